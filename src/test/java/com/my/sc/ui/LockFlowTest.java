/*
 * Runs whole lock sessions end to end: the quick-lock countdown, the floating lock window, pausing
 * for allowed apps or the phone, forced unlock by the free use or by a paid order, and the screen
 * shown after an unlock. Every test starts from device(), and time moves only through idle(),
 * which steps the main looper 100 ms at a time. Locks are started either from MainActivity buttons
 * or by passing a LockPlan to LockManager.start. The lock window is read from FloatWindowManager,
 * the foreground app is faked with UsageStatsManager events, and started activities and services
 * are read from the application's shadow. LockRulesTest also uses its static helpers.
 */
package com.my.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lf.controler.tools.GsonUtil;
import com.lf.pay.PayListener;
import com.lf.pay.PayManager;
import com.lf.view.tools.activity.WebActivity;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.sc.app.AppManager;
import com.my.sc.control.ControlManager;
import com.my.sc.control.LockPlan;
import com.my.sc.lock.LockManager;
import com.my.sc.lock.LockRecord;
import com.my.shop.order.Order;
import com.my.shop.ui.PayActivity;
import com.my.ui.MainActivity;
import com.my.ui.TestDevice;
import com.my.ui.UserLoginActivityJG;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowUsageStatsManager;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.List;

/** Quick lock, pause/relock, forced unlock, unlock success screen. */
// App code reads System.currentTimeMillis(): instrumented, it follows the looper clock.
@Config(instrumentedPackages = {"com.my.", "com.lf."})
@RunWith(RobolectricTestRunner.class)
public class LockFlowTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
        device();
        // topEvents is a static list in AppManager; it is emptied by reflection so that foreground
        // events from an earlier test do not carry over.
        Field f = AppManager.class.getDeclaredField("topEvents");
        f.setAccessible(true);
        ((List<?>) f.get(null)).clear();
    }

    /** Overlay permission, a real date, and frames only as the clock moves (the lock window's endless animations would otherwise run the looper on to the unlock). */
    public static void device() {
        ShadowSettings.setCanDrawOverlays(true);
        ShadowChoreographer.setPaused(true);
        // Every test that calls device() starts at this same wall-clock instant.
        SystemClock.setCurrentTimeMillis(1767225600000L);
    }

    /** Runs the main looper for ms, in small steps so frames and the tasks behind them keep pace. */
    public static void idle(long ms) {
        // The last step is cut to whatever time is left: idle(250) runs 100, 100 and 50 ms.
        for (long t = 0; t < ms; t += 100) {
            ShadowLooper.idleMainLooper(Math.min(100, ms - t), java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /** The next started activity of class c, skipping the others. */
    Intent started(Class<?> c) {
        // Intents of other classes are taken off the queue as they are skipped, so a later call
        // cannot find them; returns null when none of class c remains.
        Intent i;
        while ((i = shadowOf(app).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) return i;
        }
        return null;
    }

    void foreground(String pkg) {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A foreground event stamped with the current looper time, which the heartbeat reads on
        // its next pass.
        shadowOf(usm).addEvent(pkg, ShadowSystem.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
    }

    static LockView window() {
        // The floating view that FloatWindowManager currently holds, cast to the lock window.
        return (LockView) FloatWindowManager.getInstance().getView();
    }

    /** Starts a lock of the given type through LockManager and lays its window out. */
    LockView lock(int type, String id, int minutes) {
        LockPlan plan = new LockPlan();
        plan.type = type;
        plan.id = id;
        plan.duration = minutes;
        // start() shows the lock window; 100 ms of looper time lets it attach and lay out before
        // the view is returned.
        LockManager.getInstance().start(app, plan);
        idle(100);
        return window();
    }

    /** Drags the UnlockButton's block (child 0) to the right end. */
    static void slide(UnlockButton b) {
        long t = SystemClock.uptimeMillis();
        // A touch down near the left edge, a move to the full width and a release there, 50 and 60
        // ms apart, as one drag gesture.
        b.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, b.getWidth(), 5, 0));
        b.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, b.getWidth(), 5, 0));
    }

    // The same depth-first text search as AppLockSettingsTest.byText.
    static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = byText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void quickLockRunsToSuccessScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(100);
        // Without the overlay permission the lock can't show and leaves no record for the next one.
        ShadowSettings.setCanDrawOverlays(false);
        main.findViewById(R.id.ls_button_30).performClick();
        // The countdown screen is built so that its count can run; 5.6 s is past its 5 s count.
        Robolectric.buildActivity(LockCountActivity.class, started(LockCountActivity.class)).setup();
        idle(5600);
        assertNull(LockManager.getInstance().getCurnLockRecord());
        ShadowSettings.setCanDrawOverlays(true);
        // ls_button_1 asks for a one-minute lock, as the rest check below shows.
        main.findViewById(R.id.ls_button_1).performClick();
        Intent count = started(LockCountActivity.class);
        assertNotNull(count);
        LockCountActivity ca = Robolectric.buildActivity(LockCountActivity.class, count).setup().get();
        TextView countText = ca.findViewById(R.id.lock_text_count);
        // The count starts at 5 and reads 1 after 4.5 s, with the lock not yet on; 1.1 s later it
        // locks and the countdown screen closes.
        assertEquals("5", countText.getText().toString());
        idle(4500);
        assertEquals("1", countText.getText().toString());
        assertEquals(LockManager.UNLOCK, LockManager.getInstance().mLockStatus);
        idle(1100);
        assertEquals(LockManager.LOCK, LockManager.getInstance().mLockStatus);
        assertTrue(ca.isFinishing());

        LockView view = window();
        assertTrue(view.isAttachedToWindow());
        assertNotNull(started(LockActivity.class));
        // Locking starts LockService; creating it and sending it a start command puts it in the
        // foreground with a notification.
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        long rest = LockManager.getInstance().getRestDuration();
        // Under a minute but more than 55 s, given the time that has passed since the lock began.
        assertTrue(rest > 55000 && rest <= 60000);
        LockService service = Robolectric.buildService(LockService.class).create().startCommand(0, 1).get();
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        idle(1000);
        assertTrue(((TextView) view.findViewById(R.id.loct_text_sentence)).getText().length() > 2);
        // The remaining time is drawn as mm:ss, so with under a minute left it begins with 00:5.
        assertTrue(((TextView) view.findViewById(R.id.lock_text_duration)).getText().toString().startsWith("00:5"));
        assertTrue(((TextView) view.findViewById(R.id.lock_text_time)).getText().length() > 0);

        // A full minute more passes the lock's end: the window detaches, the service stops and
        // UnlockSuccessActivity receives the record as JSON.
        idle(60000);
        assertEquals(LockManager.UNLOCK, LockManager.getInstance().mLockStatus);
        assertFalse(view.isAttachedToWindow());
        assertEquals(LockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent success = started(UnlockSuccessActivity.class);
        LockRecord record = GsonUtil.getGson().fromJson(success.getStringExtra("data"), LockRecord.class);
        // Start to stop is about 60 s, within a second; the failed first attempt left no record,
        // so the count is 1.
        assertEquals(60000, record.stopTime - record.startTime, 1000);
        assertEquals(1, LockManager.getInstance().getLockRecordCount());
    }

    @Test
    public void whiteAppAndPhonePauseThenHeartbeatRelocks() {
        TestDevice.installApp("com.android.contacts", "联系人");
        TestDevice.installApp("com.example.game", "游戏");
        // refreshApps picks up the two apps just installed.
        AppManager.getInstance().refreshApps();
        LockView view = lock(LockPlan.TYPE_TEMP, null, 30);

        // Within 5 s of a home press the launch waits with a count.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        idle(10);
        view.findViewById(R.id.lock_button_apps).performClick();
        RecyclerView grid = view.findViewById(R.id.lock_fragment_apps);
        idle(500);
        // The lock's app grid offers only one app, and the launch below shows it is contacts.
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getLayoutManager().findViewByPosition(0).performClick();
        idle(100);
        assertEquals(View.VISIBLE, view.findViewById(R.id.lock_layout_launching).getVisibility());
        assertEquals("5", ((TextView) view.findViewById(R.id.lock_text_launching_count)).getText().toString());
        // Four seconds into the five-second count the lock still holds; the started-activity queue
        // is then cleared so that only the launch is read next.
        idle(4000);
        assertEquals(LockManager.LOCK, LockManager.getInstance().mLockStatus);
        shadowOf(app).clearNextStartedActivities();
        // Once the count runs out, the lock pauses, the window detaches and contacts is started.
        idle(2000);
        assertEquals(LockManager.PAUSE, LockManager.getInstance().mLockStatus);
        assertFalse(view.isAttachedToWindow());
        Intent launched = shadowOf(app).getNextStartedActivity();
        assertEquals("com.android.contacts", launched.getComponent().getPackageName());

        // The white app in front keeps the pause; another app relocks.
        foreground("com.android.contacts");
        idle(1000);
        assertEquals(LockManager.PAUSE, LockManager.getInstance().mLockStatus);
        foreground("com.example.game");
        idle(1000);
        assertEquals(LockManager.LOCK, LockManager.getInstance().mLockStatus);
        assertTrue(view.isAttachedToWindow());
        // Relocking starts LockActivity again.
        assertNotNull(started(LockActivity.class));

        // The phone button: no home press for a while, so the dialler starts at once.
        view.findViewById(R.id.lock_button_phone).performClick();
        idle(100);
        assertEquals(LockManager.PAUSE, LockManager.getInstance().mLockStatus);
        // The phone button pauses the lock and starts ACTION_DIAL.
        assertEquals(Intent.ACTION_DIAL, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void forcedUnlockFreeOnceThenPaid() throws Exception {
        // A TODAY lock with the id today; freeing it marks that id as unlocked for today.
        LockView view = lock(LockPlan.TYPE_TODAY, "today", 60);
        UnlockButton button = view.findViewById(R.id.lock_layout_unlock);
        View panel = view.findViewById(R.id.lock_fragment_punish);
        assertEquals(View.GONE, panel.getVisibility());
        // The punish panel stays hidden until the unlock button is slid to its end.
        slide(button);
        assertEquals(View.VISIBLE, panel.getVisibility());
        TextView unlock = view.findViewById(R.id.lock_button_unlock);
        assertEquals("免惩罚解锁", unlock.getText().toString());
        // One free unlock is left, so the button offers the unlock without punishment.
        assertTrue(((TextView) view.findViewById(R.id.lock_text_unlock_note)).getText().toString().contains("剩余1次"));
        // The free unlock ends the lock at once, adds a free record and marks today as unlocked.
        unlock.performClick();
        assertEquals(LockManager.UNLOCK, LockManager.getInstance().mLockStatus);
        assertEquals(1, ControlManager.getInstance().getFreeRecords().size());
        assertTrue(ControlManager.getInstance().getUnlockToday("today"));
        assertNotNull(started(UnlockSuccessActivity.class));

        // The free unlock is used: the next one is paid.
        view = lock(LockPlan.TYPE_TEMP, null, 30);
        button = view.findViewById(R.id.lock_layout_unlock);
        slide(button);
        unlock = view.findViewById(R.id.lock_button_unlock);
        // With the free use spent, the same button becomes the paid forced unlock.
        assertEquals("强制解锁", unlock.getText().toString());
        unlock.performClick();
        idle(100);
        Intent pay = started(PayActivity.class);
        Order order = GsonUtil.getGson().fromJson(pay.getStringExtra("order"), Order.class);
        // The order's sn starts with unlock_ and it costs 5.0; the lock stays paused while the
        // user pays.
        assertTrue(order.getOrder_sn().startsWith("unlock_"));
        assertEquals(5.0, order.getPay_amount(), 0.001);
        assertEquals(LockManager.PAUSE, LockManager.getInstance().mLockStatus);

        // Signed out, the pay screen gives way to the login screen, which keeps the pause.
        assertTrue(Robolectric.buildActivity(PayActivity.class, pay).setup().get().isFinishing());
        assertNotNull(started(UserLoginActivityJG.class));
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A foreground event for the login screen, which the heartbeat reads after a second.
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(app.getPackageName())
                .setClass(UserLoginActivityJG.class.getName()).setTimeStamp(ShadowSystem.currentTimeMillis())
                .setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        idle(1000);
        assertEquals(LockManager.PAUSE, LockManager.getInstance().mLockStatus);

        // Alipay is installed and the user is signed in, so this time the pay screen stays open
        // and shows the 5.0 price.
        TestDevice.installApp("com.eg.android.AlipayGphone", "支付宝");
        UserManager.getInstance().login("13800000000");
        PayActivity pa = Robolectric.buildActivity(PayActivity.class, pay).setup().get();
        assertEquals("5.0", ((TextView) pa.findViewById(R.id.tv_pay_value)).getText().toString());
        // The go-to-pay button is found by the text of its string resource.
        byText(pa.getWindow().getDecorView(), pa.getString(R.string.shop_go_to_pay)).performClick();
        idle(100);
        // The billing stand-in answers unpaid: the lock goes on.
        assertFalse(pa.isFinishing());
        assertTrue(ControlManager.getInstance().getPunishRecords().isEmpty());
        assertTrue(LockManager.getInstance().mLockStatus != LockManager.UNLOCK);

        // Paid, reported by the test through the listener the pay screen registered.
        Field f = PayManager.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((PayListener) f.get(PayManager.getInstance())).payResult("p", 1, 1, "ok");
        idle(100);
        assertTrue(pa.isFinishing());
        assertEquals(1, ControlManager.getInstance().getPunishRecords().size());
        assertEquals(LockManager.UNLOCK, LockManager.getInstance().mLockStatus);
        assertNotNull(started(UnlockSuccessActivity.class));
    }

    @Test
    public void unlockSuccessScreenShowsRecordAndButtons() {
        // A lock begun 90 minutes ago, resumed at the app's start, ends a second later.
        LockRecord record = new LockRecord();
        record.startTime = ShadowSystem.currentTimeMillis() - 90 * 60000;
        record.endTime = record.startTime + 90 * 60000 + 1000;
        LockManager.getInstance().setLockRecord(record);
        // startIfNeed resumes the stored record as the app would at its start; 1.5 s runs past its
        // end, which was one second ahead.
        LockManager.getInstance().startIfNeed(app);
        idle(1500);
        Intent intent = started(UnlockSuccessActivity.class);
        UnlockSuccessActivity a = Robolectric.buildActivity(UnlockSuccessActivity.class, intent).setup().get();
        // 90 minutes shows as 1.5 with the unit 小时, and the count is the one record stored.
        assertEquals("1.5", ((TextView) a.findViewById(R.id.us_text_duration)).getText().toString());
        assertEquals("小时", ((TextView) a.findViewById(R.id.us_text_duration_unit)).getText().toString());
        assertEquals("1", ((TextView) a.findViewById(R.id.us_text_count)).getText().toString());
        assertTrue(((TextView) a.findViewById(R.id.us_text_note)).getText().toString().contains("~"));
        // 给个好评 closes the screen and opens AppCommentActivity.
        byText(a.getWindow().getDecorView(), "给个好评").performClick();
        assertTrue(a.isFinishing());
        assertNotNull(started(AppCommentActivity.class));

        // A fresh screen built from the same intent tests the other button, 去反馈, which opens
        // WebActivity on the feedback URL string.
        a = Robolectric.buildActivity(UnlockSuccessActivity.class, intent).setup().get();
        byText(a.getWindow().getDecorView(), "去反馈").performClick();
        assertTrue(a.isFinishing());
        Intent web = started(WebActivity.class);
        assertEquals(a.getString(R.string.org_url_fankui), web.getStringExtra("showUri"));
    }
}
