package com.my.sc.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A scheduled or ad hoc lock window, keyed by id, which addLockPlan and removeLockPlan use through
 * equals.
 */
public class LockPlan {

    /**
     * TYPE_PLAN marks scheduled plans, TYPE_TODAY the whole-day lock built when the usage cap is
     * exceeded, and TYPE_TEMP is the default.
     */
    public static int TYPE_PLAN = 1;
    public static int TYPE_TODAY = 2;
    public static int TYPE_TEMP = 0;


    public long create_time;
    public long update_time;
    public String id;
    /**
     * -1 means unset; the whole-day lock stores its remaining minutes here.
     */
    public int duration = -1;
    public String name;
    public String icon;
    /**
     * Day numbers 0 for Sunday through 6 for Saturday, the same numbering the manager uses for
     * today.
     */
    public List<Integer> week = new ArrayList<>();
    public List<AppLock.TimeSlice> time_slice = new ArrayList<AppLock.TimeSlice>();
    public boolean is_open;
    public int type = TYPE_TEMP;

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        LockPlan other = (LockPlan) obj;
        // Two plans with null ids count as equal.
        return Objects.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }
}
