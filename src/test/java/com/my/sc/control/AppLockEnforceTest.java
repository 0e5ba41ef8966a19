package com.my.sc.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.lf.pay.PayListener;
import com.lf.view.tools.TimeFormatUtils;
import com.lf.pay.PayManager;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.sc.app.AppInfo;
import com.my.sc.ui.AppLockActivity;
import com.my.sc.ui.LockCountActivity;
import com.my.shop.ui.PayActivity;
import com.my.ui.AgreementActivity;
import com.my.ui.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/** The 1 s tick locks an app over its daily minutes or inside a slice; a paid forced unlock frees it for today. */
@Config(instrumentedPackages = {"com.my.", "com.lf."})
@RunWith(RobolectricTestRunner.class)
public class AppLockEnforceTest {
    static final long MIN = 60 * 1000L;
    /** The app reads the looper clock (instrumented), set to 14:00 China time. */
    static final long NOW = 1767247200000L;
    /** The week day it takes from new Date(), which keeps the JVM's clock. */
    private final int mToday = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
    private Application mApp;

    @Before
    public void setUp() {
        TestDevice.setUp();
        SystemClock.setCurrentTimeMillis(NOW);
        TestDevice.installApp("com.example.game", "Game");
        TestDevice.installApp("com.example.chat", "Chat");
        TestDevice.installApp("com.eg.android.AlipayGphone", "Alipay");
        mApp = RuntimeEnvironment.getApplication();
    }

    private void use(String pkg, long from, long to) {
        UsageStatsManager usm = (UsageStatsManager) mApp.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(pkg, from, UsageEvents.Event.MOVE_TO_FOREGROUND);
        if (to > 0) shadowOf(usm).addEvent(pkg, to, UsageEvents.Event.MOVE_TO_BACKGROUND);
    }

    private void start() {
        mApp.sendBroadcast(new Intent(AgreementActivity.ACTION_AGREE).setPackage(mApp.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private AppLock lock(String pkg, int duration, int week) {
        AppLock lock = new AppLock();
        AppInfo ai = new AppInfo();
        ai.mPackage = pkg;
        lock.apps.add(ai);
        lock.week.add(week);
        lock.duration = duration;
        lock.is_open = true;
        lock.id = pkg;
        return lock;
    }

    /** Runs the 1 s tick with pkg just come to the front; returns the intent of the AppLockActivity it started, or null. */
    private Intent tick(String pkg) {
        use(pkg, ShadowSystem.currentTimeMillis() - 1, 0);
        ShadowLooper.idleMainLooper(1100, java.util.concurrent.TimeUnit.MILLISECONDS);
        for (Intent i; (i = shadowOf(mApp).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().endsWith(".AppLockActivity")) return i;
        }
        return null;
    }

    private static AppLockActivity open(Intent i) {
        ActivityController<AppLockActivity> c = Robolectric.buildActivity(AppLockActivity.class, i).create();
        // Its dot blinks forever, which keeps Robolectric's looper from going idle.
        c.get().findViewById(R.id.al_image_note1_point).clearAnimation();
        return c.start().resume().visible().get();
    }

    @Test
    public void overDailyMinutesLocksUntilPaid() throws Exception {
        // Two minutes of use today against a one-minute cap.
        use("com.example.game", NOW - 2 * MIN, NOW - MIN);
        start();
        ControlManager.getInstance().addAppLock(lock("com.example.game", 1, mToday));
        Intent i = tick("com.example.game");
        assertNotNull(i);
        AppLockActivity a = open(i);
        assertEquals("Game", ((TextView) a.findViewById(R.id.al_text_name)).getText().toString());
        assertEquals("今天1分钟已用完，不能再用喽~\n这是第1天，万事开头难，加油！",
                ((TextView) a.findViewById(R.id.al_text_note1)).getText().toString());

        // Forced unlock: an app_unlock_ order goes to the pay screen.
        a.findViewById(R.id.lock_button_unlock).performClick();
        Intent payIntent = shadowOf(a).getNextStartedActivity();
        assertEquals(PayActivity.class.getName(), payIntent.getComponent().getClassName());
        assertTrue(payIntent.getStringExtra("order").contains("\"app_unlock_"));
        UserManager.getInstance().login("13800000000");
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent).setup().get();
        pay.goToPay(null);
        shadowOf(Looper.getMainLooper()).idle();
        // The billing stand-in answers unpaid; here the test reports the payment as made.
        Field f = PayManager.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((PayListener) f.get(PayManager.getInstance())).payResult("id", 1, 1, "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertTrue(ControlManager.getInstance().getUnlockToday("com.example.game"));
        assertNull(tick("com.example.game"));
    }

    @Test
    public void sliceWeekDayAndBack() {
        start();
        // A slice around now (time of day as the app keeps it) on another week day does not lock.
        long time = TimeFormatUtils.getTimeWithOutDate(NOW);
        AppLock lock = lock("com.example.chat", -1, (mToday + 1) % 7);
        AppLock.TimeSlice ts = new AppLock.TimeSlice();
        ts.start = time - 10 * MIN;
        ts.end = time + 10 * MIN;
        lock.time_slice.add(ts);
        ControlManager.getInstance().addAppLock(lock);
        assertNull(tick("com.example.chat"));
        // Under its 30 minute cap on a locked day it does not lock either.
        lock.week.add(mToday);
        lock.time_slice.clear();
        lock.duration = 30;
        ControlManager.getInstance().addAppLock(lock);
        assertNull(tick("com.example.chat"));
        // Inside the slice on a locked day it does.
        lock.time_slice.add(ts);
        ControlManager.getInstance().addAppLock(lock);
        Intent i = tick("com.example.chat");
        assertNotNull(i);
        AppLockActivity a = open(i);
        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        assertTrue(((TextView) a.findViewById(R.id.al_text_note1)).getText().toString()
                .startsWith(hm.format(ts.start) + "-" + hm.format(ts.end) + "不可用"));
        // Back leaves for the home screen, not the locked app.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        Intent home = shadowOf(a).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        // The lock countdown stops the tick; back on it cancels like its cancel button and the tick runs again.
        LockCountActivity count = Robolectric.buildActivity(LockCountActivity.class).setup().get();
        assertNull(tick("com.example.chat"));
        count.onBackPressed();
        assertNotNull(tick("com.example.chat"));
    }
}
