/*
 * Checks that the once-a-minute plan check starts a lock only for an open plan whose week day is
 * today and that is not marked unlocked for today. Each test adds a LockPlan through
 * ControlManager, advances the main looper by 61 s, and then reads LockManager's current record
 * and status. A started lock also launches LockActivity and takes its end from the slice end.
 * setUp fixes today's week day and the time of day in the picker's frame, and plan() builds a
 * slice around that time.
 */
package com.my.sc.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lf.app.App;
import com.my.sc.lock.LockManager;
import com.my.sc.lock.LockRecord;
import com.my.sc.ui.LockActivity;
import com.my.ui.TestDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PlanScheduleTest {
    private static final long MIN = 60 * 1000L;
    private int mToday;
    private long mNow;

    @Before
    public void setUp() {
        TestDevice.setUp();
        ShadowSettings.setCanDrawOverlays(true);
        // Frames are not run by the clock here: the lock screen's endless blink would otherwise
        // drive the clock on to the lock's end.
        ShadowChoreographer.setPaused(true);
        Calendar cal = Calendar.getInstance();
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting one gives 0 to 6, the values a
        // plan's week list holds; (mToday + 1) % 7 wraps 6 round to 0.
        mToday = cal.get(Calendar.DAY_OF_WEEK) - 1;
        // "Now" in the frame of the settings screen's time picker: (hour - 8) h + minutes.
        mNow = (cal.get(Calendar.HOUR_OF_DAY) - 8) * 60 * MIN + cal.get(Calendar.MINUTE) * MIN;
    }

    @After
    public void tearDown() {
        // setPaused is a static switch, so frames are resumed for whatever runs next.
        ShadowChoreographer.setPaused(false);
    }

    /** An open plan for the given day whose one slice runs from 5 minutes ago to 30 minutes ahead. */
    private LockPlan plan(String id, int day) {
        LockPlan p = new LockPlan();
        p.id = id;
        p.name = "plan" + id;
        p.icon = "sc_image_lock_plan_sleep";
        p.type = LockPlan.TYPE_PLAN;
        p.is_open = true;
        p.week.add(day);
        AppLock.TimeSlice ts = new AppLock.TimeSlice();
        ts.start = mNow - 5 * MIN;
        ts.end = mNow + 30 * MIN;
        p.time_slice.add(ts);
        return p;
    }

    private static void tick() {
        // A little over a minute, so a tick that runs once a minute comes round at least once,
        // whatever point in the minute the test starts at.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void minuteTickStartsPlanUntilSliceEnd() {
        ControlManager cm = ControlManager.getInstance();
        cm.addLockPlan(plan("a", mToday));
        // Index 2 is taken to be the plan just added; while it is closed, the tick must start
        // nothing.
        cm.getLockPlans().get(2).is_open = false;
        tick();
        assertNull(LockManager.getInstance().getCurnLockRecord());

        cm.getLockPlans().get(2).is_open = true;
        tick();
        LockRecord r = LockManager.getInstance().getCurnLockRecord();
        assertNotNull(r);
        assertEquals("a", r.lock_plan_id);
        assertEquals(LockManager.LOCK, LockManager.getInstance().mLockStatus);
        assertEquals(LockActivity.class.getName(),
                shadowOf((Application) App.mContext).getNextStartedActivity().getComponent().getClassName());
        // The lock ends at the slice end: 30 minutes from the current minute.
        long end = (System.currentTimeMillis() / MIN + 30) * MIN;
        // Two minutes of slack: the slice end was set from the minute read in setUp, and the tick
        // may run up to 61 s later.
        assertEquals(end, r.endTime, 2 * MIN);
    }

    @Test
    public void otherDayAndUnlockedTodayStayOff() {
        ControlManager cm = ControlManager.getInstance();
        cm.addLockPlan(plan("other", (mToday + 1) % 7));
        tick();
        assertNull(LockManager.getInstance().getCurnLockRecord());

        // Marking the id as unlocked today before the plan is added keeps a plan that otherwise
        // matches today from starting.
        cm.setUnlockToday("today_off");
        cm.addLockPlan(plan("today_off", mToday));
        tick();
        assertNull(LockManager.getInstance().getCurnLockRecord());
    }
}
