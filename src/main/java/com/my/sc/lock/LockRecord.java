/*
 * Describes one lock session as plain public fields that LockManager saves as JSON. Two records
 * are equal exactly when their startTime values match, which is how setLockRecord finds an entry
 * to replace.
 */
package com.my.sc.lock;

import com.my.sc.control.LockPlan;

import java.util.Objects;

/**
 * 一次加锁记录
 */
public class LockRecord {

    public String name;
    public String icon;
    public String lock_plan_id;
    public long startTime;
    public long endTime;
    public long stopTime;
    public int type = LockPlan.TYPE_TEMP;
    public boolean isPunish;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        LockRecord that = (LockRecord) o;
        return startTime == that.startTime;
    }

    @Override
    public int hashCode() {
        return Objects.hash(startTime);
    }
}
