/*
 * Drives the app-lock settings screen the way a user would. MainActivity's control tab opens
 * AppLockSettingsActicity, its 添加应用 button opens AppPickActivity, and the test hands the picker's
 * result back itself through receiveResult. Views are found by their visible text and clicked
 * through the nearest ancestor that has a click listener. The looper is drained after every click
 * so that toasts, dialogs and started activities can be read. Saved locks are checked in
 * ControlManager, in the lock shared preferences and in the list on the control tab, which is
 * refreshed by pausing and resuming MainActivity.
 */
package com.my.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.viewpager.widget.ViewPager;

import com.my.app.R;
import com.my.sc.control.AppLock;
import com.my.sc.control.ControlManager;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** New app lock from the control tab, the app picker, the checks on save and the lock list. */
@RunWith(RobolectricTestRunner.class)
public class AppLockSettingsTest {
    /**
     * Kept for the whole test so that the list on the control tab can be refreshed with pause and
     * resume after a save.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() {
        TestDevice.setUp();
        TestDevice.installApp("com.example.video", "Video");
        TestDevice.installApp("com.example.chat", "Chat");
        TestDevice.installApp("com.example.game", "Game");
        Application app = RuntimeEnvironment.getApplication();
        // The agreement broadcast is sent and drained before MainActivity is built.
        app.sendBroadcast(new Intent(AgreementActivity.ACTION_AGREE).setPackage(app.getPackageName()));
        idle();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        ((ViewPager) mMain.get().findViewById(R.id.tab_pager)).setCurrentItem(1);
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string; returns null
     * if none matches.
     */
    static View byText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = byText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void click(Activity a, String text) {
        View v = byText(a.getWindow().getDecorView(), text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** 添加应用, tap the apps, hand the result back. */
    private Intent pick(Activity settings, String... names) {
        click(settings, "添加应用");
        return picked(settings, names);
    }

    /** In the picker settings has just opened, tap the apps and hand the result back. */
    private Intent picked(Activity settings, String... names) {
        // The intent that settings started must be for the picker; the picker is built from that
        // intent so it sees the same extras.
        Intent i = shadowOf(settings).getNextStartedActivity();
        assertEquals(AppPickActivity.class.getName(), i.getComponent().getClassName());
        Activity pick = Robolectric.buildActivity(AppPickActivity.class, i).setup().get();
        idle();
        for (String n : names) click(pick, n);
        Intent result = shadowOf(pick).getResultIntent();
        // A picker that refused every tap sets no result, so nothing is passed back and null is
        // returned.
        if (result != null) shadowOf(settings).receiveResult(i, Activity.RESULT_OK, result);
        idle();
        return result;
    }

    private Activity openSettings() {
        mMain.get().findViewById(R.id.control_button_add_al).performClick();
        Intent i = shadowOf(mMain.get()).getNextStartedActivity();
        return Robolectric.buildActivity(AppLockSettingsActicity.class, i).setup().get();
    }

    private void pickTime(Activity a, int viewId, int hour) {
        a.findViewById(viewId).performClick();
        idle();
        // The time dialog is the latest one shown; the hour is set, the minutes are zeroed, and
        // its text button confirms.
        Dialog d = ShadowDialog.getLatestDialog();
        ((TimePicker) d.findViewById(R.id.base_dialog_time_picker)).setHour(hour);
        ((TimePicker) d.findViewById(R.id.base_dialog_time_picker)).setMinute(0);
        d.findViewById(com.my.m.R.id.base_dialog_text_button).performClick();
        idle();
    }

    @Test
    public void createSaveAndList() {
        Activity settings = openSettings();
        // Saving with nothing chosen fails first on the missing apps.
        click(settings, "保存");
        assertEquals("请添加要监督的应用", ShadowToast.getTextOfLatestToast());

        pick(settings, "Chat");
        // Every day starts selected and a tap toggles it, so seven taps clear the week; tapping 三
        // afterwards leaves only day 3.
        for (String d : new String[]{"一", "二", "三", "四", "五", "六", "日"}) click(settings, d);
        click(settings, "保存");
        assertEquals("请选择星期/周期", ShadowToast.getTextOfLatestToast());
        click(settings, "三");
        click(settings, "保存");
        assertEquals("请选择时长或时间段", ShadowToast.getTextOfLatestToast());
        // A second tap on the chosen duration clears it.
        click(settings, "1小时");
        click(settings, "1小时");
        click(settings, "保存");
        assertEquals("请选择时长或时间段", ShadowToast.getTextOfLatestToast());
        click(settings, "1小时");
        // A slice before 08:00 with minutes reopens at its own time and saves unchanged.
        LockPlanListTest.pick(settings, R.id.als_text_ts4_start, 7, 30);
        LockPlanListTest.pick(settings, R.id.als_text_ts4_end, 7, 45);
        assertEquals("07:30", LockPlanListTest.opened(settings, R.id.als_text_ts1_start));
        assertEquals("07:30", ((TextView) settings.findViewById(R.id.als_text_ts1_start)).getText().toString());
        // 保存并开启 saves the lock and closes the settings screen.
        click(settings, "保存并开启");
        assertTrue(settings.isFinishing());

        List<AppLock> locks = ControlManager.getInstance().getAppLocks();
        assertEquals(1, locks.size());
        assertEquals("com.example.chat", locks.get(0).apps.get(0).mPackage);
        // 1小时 is stored as 60 minutes, and the week holds the one day left selected.
        assertEquals(60, locks.get(0).duration);
        assertEquals("[3]", locks.get(0).week.toString());
        // The lock is persisted in the lock preferences under app_lock.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("lock", 0)
                .getString("app_lock", "").contains("com.example.chat"));

        mMain.pause().resume();
        idle();
        View list = mMain.get().findViewById(R.id.home_fragment_al);
        View row = ((ViewGroup) list.findViewById(com.my.m.R.id.simple_fenye_list)).getChildAt(0);
        assertEquals("可用时长:1小时", ((TextView) row.findViewById(R.id.al_text_duration)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.al_button_week3).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.al_button_week1).getVisibility());
        assertTrue(((Switch) row.findViewById(R.id.al_switch)).isChecked());
        float density = settings.getResources().getDisplayMetrics().density;
        // The list height is 183 dp converted to pixels and rounded to the nearest pixel, e.g. 366
        // px at density 2 or 275 px at density 1.5.
        assertEquals((int) (183 * density + 0.5f), list.getLayoutParams().height);
    }

    @Test
    public void cantPickSlicesAndPunishGate() {
        Activity first = openSettings();
        pick(first, "Chat");
        // First lock: Chat with a 30-minute cap, saved so the second screen finds Chat already
        // taken.
        click(first, "30分钟");
        click(first, "保存");

        Activity second = openSettings();
        Intent result = pick(second, "Chat");
        // Chat already belongs to the first lock, so the picker refuses it with a toast and
        // returns no result.
        assertEquals("该App已经在其他监督组中了", ShadowToast.getTextOfLatestToast());
        assertNull(result);
        result = pick(second, "Game");
        assertTrue(result.getStringExtra("data").contains("com.example.game"));
        // The chosen-apps grid opens the same picker, which refuses Chat too.
        ShadowToast.reset();
        ((ViewGroup) second.findViewById(R.id.als_fragment_apps).findViewById(com.my.m.R.id.simple_fenye_list))
                .getChildAt(0).performClick();
        assertNull(picked(second, "Chat"));
        assertEquals("该App已经在其他监督组中了", ShadowToast.getTextOfLatestToast());
        // Three slices at most: the entry row goes once the third is added.
        for (int h = 9; h < 15; h += 2) {
            pickTime(second, R.id.als_text_ts4_start, h + 1);
            pickTime(second, R.id.als_text_ts4_end, h);
        }
        assertEquals(View.GONE, second.findViewById(R.id.als_layout_ts4).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.als_layout_ts3).getVisibility());
        assertEquals("13:00", ((TextView) second.findViewById(R.id.als_text_ts3_start)).getText().toString());
        click(second, "保存");
        // Index 1 is the slices-only lock; with no duration chosen, its duration is -1.
        AppLock slices = ControlManager.getInstance().getAppLocks().get(1);
        assertEquals(-1, slices.duration);
        assertEquals(3, slices.time_slice.size());
        assertTrue(slices.time_slice.get(0).start < slices.time_slice.get(0).end);

        mMain.pause().resume();
        idle();
        ViewGroup rv = mMain.get().findViewById(R.id.home_fragment_al).findViewById(com.my.m.R.id.simple_fenye_list);
        View row = rv.getChildAt(1);
        assertEquals("不可用: 09:00-10:00 11:00-12:00 13:00-14:00",
                ((TextView) row.findViewById(R.id.al_text_slice)).getText().toString());
        // Long press shows the edit overlay, 取消 hides it.
        row.performLongClick();
        assertEquals(View.VISIBLE, row.findViewById(R.id.al_layout_edit).getVisibility());
        row.findViewById(R.id.al_button_close).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.al_layout_edit).getVisibility());
        // Updated 7 h ago: deleting goes through LockPunishActivity first.
        slices.update_time -= 7 * 3600 * 1000L;
        row.findViewById(R.id.al_button_delete).performClick();
        // The delete starts LockPunishActivity with the lock in its data extra, and nothing is
        // deleted yet.
        Intent punish = shadowOf(mMain.get()).getNextStartedActivity();
        assertEquals(LockPunishActivity.class.getName(), punish.getComponent().getClassName());
        assertNotNull(punish.getStringExtra("data"));
        assertEquals(2, ControlManager.getInstance().getAppLocks().size());
        // A fresh lock is deleted at once.
        rv.getChildAt(0).findViewById(R.id.al_button_delete).performClick();
        assertEquals(1, ControlManager.getInstance().getAppLocks().size());
    }
}
