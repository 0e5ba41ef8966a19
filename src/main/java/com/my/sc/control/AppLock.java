/*
 * Describes one app lock rule: the apps it covers, the weekdays, a duration and time slices within
 * a day, plus an on/off flag and timestamps.
 */
package com.my.sc.control;

import com.my.sc.app.AppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class AppLock {
    public static class TimeSlice {
        public long start = -1;     //这一天某个时间段的开始
        public long end = -1;       //这一天某个时间段的结束
    }

    public List<AppInfo> apps = new ArrayList<>();
    public String id;
    public String name;
    public List<Integer> week = new ArrayList<>(); //锁定周期中每周的某天
    public int duration = -1; //锁定时长
    public List<TimeSlice> time_slice = new ArrayList<>(); //锁定的天中时间段，可以设置多个
    public boolean is_open;
    public long create_time;
    public long update_time;

    /**
     * Only id is compared, so two rules with the same id are equal and hash alike even if their
     * apps or times differ.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        AppLock appLock = (AppLock) obj;
        return Objects.equals(id, appLock.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
