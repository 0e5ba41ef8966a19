/*
 * Tests for today's usage figures, built from shadow usage events. setUp fixes the clock, installs
 * three apps and records foreground/background event pairs. It then accepts the agreement by
 * broadcast and opens MainActivity on its second tab. One test checks ControlManager's total and
 * the top-three preview against the full list screen. The other sets a half-hour daily limit
 * through the time-picker dialog, then follows the LockCountActivity start to the running lock
 * record.
 */
package com.my.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.TimeFormatUtils;
import com.my.app.R;
import com.my.sc.control.ControlManager;
import com.my.sc.control.LockPlan;
import com.my.sc.lock.LockManager;
import com.my.sc.lock.LockRecord;
import com.my.ui.AgreementActivity;
import com.my.ui.MainActivity;
import com.my.ui.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystem;


/** Today's use per app and in total from the usage events, its preview and list, and the daily limit. */
@Config(instrumentedPackages = {"com.my.", "com.lf."})
@RunWith(RobolectricTestRunner.class)
public class UsageStatsTest {
    // One minute in milliseconds, as a long, so every product with it stays in long arithmetic.
    static final long MIN = 60 * 1000L;
    /** The app reads the looper clock (instrumented), set to 14:00 China time on 2026-01-01. */
    private long mNow;
    private Application mApp;
    private ActivityController<MainActivity> mMain;

    // Records one session of to − from ms for pkg, as a foreground event followed by a background
    // event.
    private void use(String pkg, long from, long to) {
        UsageStatsManager usm = (UsageStatsManager) mApp.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(pkg, from, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent(pkg, to, UsageEvents.Event.MOVE_TO_BACKGROUND);
    }

    @Before
    public void setUp() {
        TestDevice.setUp();
        mNow = 1767247200000L;
        // Every session below is placed relative to this instant, so the results do not depend on
        // the real clock.
        SystemClock.setCurrentTimeMillis(mNow);
        TestDevice.installApp("com.example.video", "Video");
        TestDevice.installApp("com.example.chat", "Chat");
        TestDevice.installApp("com.example.game", "Game");
        mApp = RuntimeEnvironment.getApplication();
        // Today's sessions in minutes: video 30, chat 10, launcher 1, this app 5, game 2 and 1.
        // The counted total is 43 = 30 + 10 + 3.
        use("com.example.video", mNow - 26 * 60 * MIN, mNow - 25 * 60 * MIN); // yesterday
        use("com.example.video", mNow - 60 * MIN, mNow - 30 * MIN);
        use("com.example.chat", mNow - 25 * MIN, mNow - 15 * MIN);
        use(TestDevice.LAUNCHER, mNow - 15 * MIN, mNow - 14 * MIN);
        use(mApp.getPackageName(), mNow - 14 * MIN, mNow - 9 * MIN);
        use("com.example.game", mNow - 9 * MIN, mNow - 7 * MIN);
        use("com.example.game", mNow - 6 * MIN, mNow - 5 * MIN);
        // The agreement broadcast goes out before MainActivity is built, and it is addressed to
        // this package only.
        mApp.sendBroadcast(new Intent(AgreementActivity.ACTION_AGREE).setPackage(mApp.getPackageName()));
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) mMain.get().findViewById(R.id.tab_pager)).setCurrentItem(1);
        // Idling lets the control fragment on tab 1 load and draw its cards before any test reads
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    // Joins "name duration;" for each row in order, so one string checks both the ranking and the
    // formatting.
    private static String times(ViewGroup list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            sb.append(text(row, R.id.us_text_name)).append(' ').append(text(row, R.id.us_text_duration)).append(';');
        }
        return sb.toString();
    }

    @Test
    public void todaysUseTopThreeAndFullList() {
        // Game's two visits add up; yesterday, the launcher and the app itself stay out of the total.
        assertEquals(43 * MIN, ControlManager.getInstance().getPhoneUsedTime());
        View preview = mMain.get().findViewById(R.id.control_fragment_us);
        String label = mApp.getPackageManager().getApplicationLabel(mApp.getApplicationInfo()).toString();
        // The preview keeps the top three by time. Game, with 3 minutes, is left out, and the app
        // itself appears with its 5 minutes even though the total excludes it.
        assertEquals("Video 30分;Chat 10分;" + label + " 05分;",
                times(preview.findViewById(com.my.m.R.id.simple_fenye_list)));

        preview.findViewById(R.id.wa_layout_title).performClick();
        Intent i = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(UsageStatsListActivity.class.getName(), i.getComponent().getClassName());
        UsageStatsListActivity all = Robolectric.buildActivity(UsageStatsListActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String list = times(all.findViewById(com.my.m.R.id.simple_fenye_list));
        // The full list adds game last, shorter than every other entry.
        assertEquals("Video 30分;Chat 10分;" + label + " 05分;Game 03分;", list);
    }

    @Test
    public void dailyLimitLocksUntilEndOfDay() {
        View card = mMain.get().findViewById(R.id.control_fragment_pu);
        assertEquals("24hr", text(card, R.id.pu_text_duration));
        // No limit yet reads as 24 h, so the time left is 24:00 − 0:43 = 23:17, and the progress
        // is 1440 − 43 = 1397 minutes in ms.
        assertEquals("剩余：23:17", text(card, R.id.pu_text_rest));
        assertEquals((int) (24 * 60 * MIN - 43 * MIN), ((ProgressBar) card.findViewById(R.id.pu_progress)).getProgress());

        card.findViewById(R.id.pu_layout_title).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker picker = d.findViewById(R.id.base_dialog_time_picker);
        picker.setHour(0);
        picker.setMinute(30);
        d.findViewById(com.my.m.R.id.base_dialog_text_button).performClick();
        assertEquals("0.5hr", text(card, R.id.pu_text_duration));
        // A 30-minute limit under 43 minutes of use reads as over time.
        assertEquals("已超时", text(card, R.id.pu_text_rest));
        assertEquals(30 * MIN, ControlManager.getInstance().getPhoneUsageSettingTime());

        // Past the limit: LockCountActivity with the "today" plan that runs to the end of the day.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(mApp).getNextStartedActivity();
        // The app may start other activities first, so started intents are skipped until
        // LockCountActivity. If none is found, i ends up null.
        while (i != null && !LockCountActivity.class.getName().equals(i.getComponent().getClassName())) {
            i = shadowOf(mApp).getNextStartedActivity();
        }
        assertNotNull(i);
        LockPlan plan = GsonUtil.getGson().fromJson(i.getStringExtra("data"), LockPlan.class);
        assertEquals("today", plan.id);
        assertEquals(LockPlan.TYPE_TODAY, plan.type);
        // End of day is the day's start plus 24 h minus one second. The plan's duration, in
        // minutes, must match the time left until then to within one minute.
        long endOfDay = TimeFormatUtils.getDateStart(mNow) + 24 * 60 * MIN - 1000;
        assertEquals((endOfDay - ShadowSystem.currentTimeMillis()) / MIN, plan.duration, 1);
        // A lock that can show: overlay allowed, frames only as the clock moves (see LockFlowTest).
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing the choreographer lets frames run only as LockFlowTest.idle advances the clock.
        ShadowChoreographer.setPaused(true);
        Robolectric.buildActivity(LockCountActivity.class, i).setup();
        LockFlowTest.idle(6000);
        LockRecord record = LockManager.getInstance().getCurnLockRecord();
        assertEquals("today", record.lock_plan_id);
        // The record must end near the end of day, within five minutes.
        assertEquals(endOfDay, record.endTime, 5 * MIN);
    }
}
