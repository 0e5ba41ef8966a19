/*
 * Robolectric tests of what the application sets up when it starts. The first test follows
 * MainActivity to AgreementActivity, uses the identity of Config.getConfig() to tell whether
 * init() has run, and checks that agreeing runs it exactly once. The second checks the periodic
 * job scheduled at start, the boot receiver's log line, and that screen-off and screen-on
 * broadcasts remove and repost handler runnables of ControlManager and LockManager. Both tests
 * read private fields by reflection through field() and pending().
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.Config;
import com.my.app.R;
import com.my.m.server.ShopServer;
import com.my.sc.control.ControlManager;
import com.my.sc.control.LockPlan;
import com.my.sc.lock.LockManager;
import com.my.sc.ui.ScheduleService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.List;

/** MyApplication's start: the agreement gate before init(), the periodic job and the background receivers. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Application app;

    @BeforeClass
    public static void server() {
        ShopServer.start();
    }

    @Before
    public void setUp() {
        TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    /** Polls (up to 5 s) for a reply of the stand-in server. */
    static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 250 polls of 20 ms give the 5 s limit; the main looper is idled each time so that
        // replies posted to it get processed.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition is still false after the last poll.
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void agreementGateRunsInitOnce() throws Exception {
        // Kept for an identity check: the same object means init() has not replaced the config
        // yet.
        Config before = Config.getConfig();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), next.getComponent().getClassName());
        assertSame("init() waits for the agreement", before, Config.getConfig());

        AgreementActivity agreement = Robolectric.buildActivity(AgreementActivity.class, next).setup().get();
        agreement.findViewById(R.id.agreement_button_agree).performClick();
        // Idling delivers the agree broadcast that runs init().
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(agreement.isFinishing());
        assertFalse(AgreementActivity.needShow(app));
        Config config = Config.getConfig();
        assertNotSame(before, config);
        // The key comes from the config fetched from the server, so its presence shows that init()
        // has loaded it.
        await(() -> config.getString("feedback_default_message", null) != null);

        // A second ACTION_AGREE (and a later start) does not run init() again.
        app.sendBroadcast(new Intent(AgreementActivity.ACTION_AGREE).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(config, Config.getConfig());
        Robolectric.buildActivity(MainActivity.class).setup();
        // Drains every activity the application was asked to start; none of them may be the
        // agreement screen.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertNotEquals(AgreementActivity.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void backgroundJobAndReceivers() throws Exception {
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        // The job has id 1024, is periodic, is persisted across reboots and is run by
        // ScheduleService.
        assertEquals(1024, job.getId());
        assertTrue(job.isPeriodic() && job.isPersisted());
        assertEquals(ScheduleService.class.getName(), job.getService().getClassName());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The boot receiver's only effect checked here is its log line under the selfControl tag.
        assertTrue(ShadowLog.getLogsForTag("selfControl").stream()
                .anyMatch(l -> l.msg.equals("BootBroadcastReceiver-onReceive")));

        ControlManager control = ControlManager.getInstance();
        control.restart();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // After screen off, neither runnable may be waiting; after screen on, both must be.
        assertFalse(pending(control, "mAppLockRunnable") || pending(control, "mRefreshUsedTimeRunnable"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pending(control, "mAppLockRunnable") && pending(control, "mRefreshUsedTimeRunnable"));

        // Overlay drawing is allowed so that start() can put up the lock; status LOCK confirms
        // that it did.
        ShadowSettings.setCanDrawOverlays(true);
        LockPlan plan = new LockPlan();
        plan.id = "t";
        plan.duration = 30;
        LockManager lock = LockManager.getInstance();
        lock.start(app, plan);
        assertEquals(LockManager.LOCK, lock.mLockStatus);
        // Idling now would run the lock window's endless animation (and the clock) to the lock's
        // end, so the registered screen receiver is found and called in place.
        BroadcastReceiver screen = (BroadcastReceiver) field(lock, "mReceiver");
        // The receiver read from mReceiver must be the one registered for screen-off, so calling
        // it directly matches what a delivered broadcast would do.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).contains(screen));
        screen.onReceive(app, new Intent(Intent.ACTION_SCREEN_OFF));
        assertFalse(pending(lock, "mHeartRunnable"));
        screen.onReceive(app, new Intent(Intent.ACTION_SCREEN_ON));
        // Screen off drops the heart runnable and screen on posts it again.
        assertTrue(pending(lock, "mHeartRunnable"));
        // Ends the lock started above.
        lock.stop();
    }

    /** Whether the manager's handler has the named runnable of it waiting. */
    private static boolean pending(Object manager, String runnable) throws ReflectiveOperationException {
        // Handler.hasCallbacks needs API 29 or later; both the handler and the runnable are read
        // from the manager by field name.
        return ((Handler) field(manager, "mHandler")).hasCallbacks((Runnable) field(manager, runnable));
    }

    private static Object field(Object o, String name) throws ReflectiveOperationException {
        // getDeclaredField looks only at the runtime class itself, so the field must be declared
        // there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
