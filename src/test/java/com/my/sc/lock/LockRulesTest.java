/*
 * Exercises LockManager and ControlManager rules directly, without the screens that normally drive
 * them. Time comes from the looper clock set by LockFlowTest.device(). The foreground app is fed
 * in as UsageStatsManager events, and each event is followed by a second of looper time so the
 * heartbeat can read it. Locks are started with LockManager.start and observed through
 * mLockStatus, getRestDuration and the current lock record; free unlocks are read back from the
 * lock shared preferences.
 */
package com.my.sc.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.lf.app.App;
import com.my.sc.app.AppManager;
import com.my.sc.control.AppLock;
import com.my.sc.control.ControlManager;
import com.my.sc.control.LockPlan;
import com.my.shop.ui.PayActivity;
import com.my.ui.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.lang.reflect.Field;
import java.util.List;

/** The rules locking rests on: record cap, rest time at a slice end, monthly free unlock, pause/relock. */
// App code reads System.currentTimeMillis(): instrumented, it follows the looper clock.
@Config(instrumentedPackages = {"com.my.", "com.lf."})
@RunWith(RobolectricTestRunner.class)
public class LockRulesTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Application app;
    private LockManager lm;
    private Field topEvents;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
        // Overlay permission on, frames paused and the clock fixed, the same setup the lock flow
        // tests use.
        com.my.sc.ui.LockFlowTest.device();
        topEvents = AppManager.class.getDeclaredField("topEvents");
        topEvents.setAccessible(true);
        ((List<?>) topEvents.get(null)).clear();
        lm = LockManager.getInstance();
    }

    private void front(String pkg, String cls) {
        event(pkg, cls, UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    private void event(String pkg, String cls, int type) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(cls)
                .setTimeStamp(ShadowSystem.currentTimeMillis()).setEventType(type).build());
        // A second of looper time lets the heartbeat read the new event before the caller asserts.
        com.my.sc.ui.LockFlowTest.idle(1000);
    }

    @Test
    public void recordsAreCappedAtHundredButCounted() {
        // Start times 1 to 101 make 101 distinct records.
        for (int i = 1; i <= 101; i++) {
            LockRecord r = new LockRecord();
            r.startTime = i;
            lm.setLockRecord(r);
        }
        LockRecord again = new LockRecord();
        again.startTime = 101;
        again.stopTime = 500;
        // This record has the same startTime as the last one, so it replaces that record instead
        // of adding one: the count stays 101 and that record's stopTime becomes 500. The list
        // keeps the newest 100 first, so index 0 is start 101 and index 99 is start 2; start 1 has
        // dropped out.
        lm.setLockRecord(again);
        assertEquals(100, lm.getLockRecords().size());
        assertEquals(101, lm.getLockRecordCount());
        assertEquals(500, lm.getLockRecords().get(0).stopTime);
        assertEquals(2, lm.getLockRecords().get(99).startTime);
    }

    @Test
    public void planLockWithoutDurationEndsAtSliceEnd() {
        long now = ShadowSystem.currentTimeMillis();
        // now % DAY is the time of day in UTC milliseconds, the frame the slice is built in; the
        // slice starts a minute back (never below 0) and ends two minutes ahead.
        long tod = now % DAY;
        LockPlan plan = new LockPlan();
        plan.type = LockPlan.TYPE_PLAN;
        plan.id = "p1";
        // With no duration, the slice end alone sets the lock's length, so the rest is exactly the
        // two minutes to that end.
        plan.duration = -1;
        AppLock.TimeSlice slice = new AppLock.TimeSlice();
        slice.start = Math.max(0, tod - 60000);
        slice.end = tod + 2 * 60000;
        plan.time_slice.add(slice);
        lm.start(app, plan);
        assertEquals(LockManager.LOCK, lm.mLockStatus);
        assertEquals(2 * 60000, lm.getRestDuration());
        assertEquals(now + 2 * 60000, lm.getCurnLockRecord().endTime);
        // Ten milliseconds past the slice end the lock is off, and the rest then reads -1.
        com.my.sc.ui.LockFlowTest.idle(2 * 60000 + 10);
        assertEquals(LockManager.UNLOCK, lm.mLockStatus);
        assertEquals(-1, lm.getRestDuration());
    }

    @Test
    public void freeUnlocksOlderThanThirtyDaysNoLongerCount() {
        long now = ShadowSystem.currentTimeMillis();
        app.getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("free_record",
                "[{\"time\":" + (now - 31 * DAY) + "},{\"time\":" + (now - 29 * DAY) + "}]").commit();
        assertEquals(1, ControlManager.getInstance().getFreeRecords().size());
    }

    @Test
    public void pauseKeepsToAllowedAppsAndRelocks() throws Exception {
        LockPlan plan = new LockPlan();
        // A 60-minute lock with no type or id set.
        plan.duration = 60;
        lm.start(app, plan);
        // An incoming call screen pauses the lock; gone to the background, the app below it is in front and relocks.
        front("com.example.game", "Main");
        front("com.android.incallui", "InCall");
        assertEquals(LockManager.PAUSE, lm.mLockStatus);
        event("com.android.incallui", "InCall", UsageEvents.Event.MOVE_TO_BACKGROUND);
        assertEquals(LockManager.LOCK, lm.mLockStatus);
        // However often the heartbeat reads the same window, each app stays in the top list once.
        assertEquals(1, ((List<?>) topEvents.get(null)).size());
        front("com.android.incallui", "InCall");
        assertEquals(LockManager.PAUSE, lm.mLockStatus);
        // The app's own pay screen and Alipay's pay activity keep the pause; the app's other screens relock.
        front(App.mContext.getPackageName(), PayActivity.class.getName());
        assertEquals(LockManager.PAUSE, lm.mLockStatus);
        front(LockManager.AlIPAY_PN, "com.alipay.android.app.TransProcessPayActivity");
        assertEquals(LockManager.PAUSE, lm.mLockStatus);
        front(App.mContext.getPackageName(), "com.my.ui.MainActivity");
        assertEquals(LockManager.LOCK, lm.mLockStatus);
        // A home press or screen on while paused relocks.
        lm.pause();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        com.my.sc.ui.LockFlowTest.idle(10);
        assertEquals(LockManager.LOCK, lm.mLockStatus);
        lm.pause();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        com.my.sc.ui.LockFlowTest.idle(10);
        assertEquals(LockManager.LOCK, lm.mLockStatus);
        assertTrue(lm.getRestDuration() > 0);
    }
}
