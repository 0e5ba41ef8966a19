/*
 * Robolectric tests of the lock-plan list on the home tab and of the plan settings screen, driven
 * only through views, dialogs, toasts and started intents. The home test shows two plans present
 * after TestDevice.setUp, and both tests that save count on that: the first saved plan lands at
 * index 2. The static helpers here (idle, drain, list, findByText, click, pick, opened, text) are
 * shared with the other test classes in this package. The tests call drain after the main screen
 * starts, so intent checks see only the test's own launches. They call idle before list, so posted
 * work has run before rows are measured.
 */
package com.my.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.lf.app.App;
import com.lf.view.tools.QMUIDisplayHelper;
import com.my.app.R;
import com.my.sc.control.ControlManager;
import com.my.sc.control.LockPlan;
import com.my.ui.MainActivity;
import com.my.ui.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class LockPlanListTest {

    @Before
    public void setUp() {
        // Runs before each test, and the home test then finds two plans in the list.
        TestDevice.setUp();
    }

    static void idle() {
        // Advances the paused main-looper clock by 50 ms and runs every task due by then, so
        // posted and briefly delayed UI work finishes before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Drops the screens started so far (the agreement on a fresh start). */
    static void drain(Activity a) {
        // Each call pops one queued intent, so the empty-bodied loop ends once the queue is empty
        // and later getNextStartedActivity calls return only launches the test caused.
        while (shadowOf(a).getNextStartedActivity() != null) {
        }
    }

    /** The home tab's plan list, laid out at the height the home tab gave it. */
    static RecyclerView list(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.simple_fenye_list);
        // The list is measured and laid out by hand: 1080 px wide and exactly as tall as its
        // parent's layout height, which the home tab sets to 162 dp per plan. RecyclerView binds
        // only rows that fit that height, so getChildCount then equals the number of plans.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(((View) list.getParent()).getLayoutParams().height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
        return list;
    }

    static View findByText(View v, String text) {
        // contentEquals compares the characters of any CharSequence, including styled text, which
        // String.equals would not match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // Depth-first and pre-order: the first view in tree order showing exactly this text wins,
        // and null comes back when none matches.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findByText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void click(Activity a, String text) {
        // If no view under the content root shows the text, findByText returns null and the click
        // throws NullPointerException, so the test fails at this step.
        findByText(a.findViewById(android.R.id.content), text).performClick();
    }

    /** Picks a time through the settings screen's time-picker dialog. */
    static void pick(Activity a, int viewId, int hour, int minute) {
        a.findViewById(viewId).performClick();
        // The click opens the picker dialog, and the most recently shown dialog is taken to be it.
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker tp = d.findViewById(R.id.base_dialog_time_picker);
        tp.setHour(hour);
        tp.setMinute(minute);
        // Confirming with the text button applies the time, and the assertion checks that it also
        // closed the dialog.
        d.findViewById(R.id.base_dialog_text_button).performClick();
        assertFalse(d.isShowing());
    }

    /** Opens the time picker of a slice field, and closes it with OK unchanged; returns the time it showed. */
    static String opened(Activity a, int viewId) {
        a.findViewById(viewId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TimePicker tp = d.findViewById(R.id.base_dialog_time_picker);
        // Zero-padded, so 6:30 reads 06:30, the same format as the field text it is compared with.
        String shown = String.format("%02d:%02d", tp.getHour(), tp.getMinute());
        d.findViewById(R.id.base_dialog_text_button).performClick();
        return shown;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    @Test
    public void homeListsPlansAndSavesNewPlan() {
        // setup() runs create, start and resume, so the home tab is already built from the plans
        // present.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = c.get();
        drain(main);
        idle();
        RecyclerView list = list(main);
        // Two plans at 162 dp each give a 324 dp container, converted to pixels at the device
        // density.
        assertEquals(QMUIDisplayHelper.dp2px(main, 2 * 162), ((View) list.getParent()).getLayoutParams().height);
        assertEquals(2, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("早睡", text(row, R.id.name));
        // The slice text starts with a space and joins the start and end times with a dash.
        assertEquals(" 23:00-23:59", text(row, R.id.al_text_slice));
        assertNotNull(((ImageView) row.findViewById(R.id.icon)).getDrawable());
        // This plan's day-0 marker shows, while the new plan saved below, with day 0 turned off,
        // hides it.
        assertEquals(View.VISIBLE, row.findViewById(R.id.al_button_week0).getVisibility());
        assertFalse(((Switch) row.findViewById(R.id.al_switch)).isChecked());
        assertEquals("阅读", text(list.getChildAt(1), R.id.name));

        // Long press shows the edit overlay; close hides it; edit opens the plan's settings.
        assertTrue(row.performLongClick());
        assertEquals(View.VISIBLE, row.findViewById(R.id.al_layout_edit).getVisibility());
        row.findViewById(R.id.al_button_close).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.al_layout_edit).getVisibility());
        row.performLongClick();
        row.findViewById(R.id.al_button_edit).performClick();
        // The edit button launches the settings screen, and building that screen from the same
        // intent shows that the plan travels in the intent.
        Intent edit = shadowOf(main).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(LockPlanSettingsActicity.class, edit).setup().get();
        assertEquals("早睡", text(editor, R.id.ls_edit_name));
        assertEquals("23:00", text(editor, R.id.als_text_ts1_start));

        // A new plan from the home tab: name, icon, days, one slice, saved and opened.
        click(main, "+ 新建计划");
        // Launched from the new-plan button, the settings screen uses the new-plan title checked
        // next.
        Activity s = Robolectric.buildActivity(LockPlanSettingsActicity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("新建锁机计划", ((Toolbar) s.findViewById(R.id.toolbar)).getTitle().toString());
        ((EditText) s.findViewById(R.id.ls_edit_name)).setText("午休");
        // Icons are found by tag, and the same tag string ends up in LockPlan.icon.
        s.findViewById(R.id.ls_layout_icon).findViewWithTag("sc_image_lock_plan_read").performClick();
        // Day tags toggle. The form starts with all days on, so tapping tag 0 leaves days 1 to 6,
        // as the saved week shows.
        s.findViewById(R.id.als_layout_week).findViewWithTag("0").performClick();
        // Picking a start and then an end in the ts4 row adds a slice, here 12:30 to 14:00.
        pick(s, R.id.als_text_ts4_start, 12, 30);
        pick(s, R.id.als_text_ts4_end, 14, 0);
        click(s, "保存并开启");
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(s.isFinishing());
        // The new plan is appended after the two plans already present, at index 2, and is open
        // because it was saved with the save-and-open button.
        LockPlan p = ControlManager.getInstance().getLockPlans().get(2);
        assertEquals("午休 sc_image_lock_plan_read true [1, 2, 3, 4, 5, 6] 1",
                p.name + " " + p.icon + " " + p.is_open + " " + p.week + " " + p.time_slice.size());
        // The plan list is also written as a string under lock_plan in the lock preferences.
        assertTrue(App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE).getString("lock_plan", "").contains("午休"));

        // Pausing and resuming the home screen rebinds the list, now three plans, so the container
        // grows to 3 × 162 = 486 dp.
        c.pause().resume();
        idle();
        list = list(main);
        assertEquals(QMUIDisplayHelper.dp2px(main, 3 * 162), ((View) list.getParent()).getLayoutParams().height);
        View third = list.getChildAt(2);
        assertEquals("午休", text(third, R.id.name));
        assertEquals(" 12:30-14:00", text(third, R.id.al_text_slice));
        // Day 0 was turned off for this plan, so its day-0 marker is hidden.
        assertEquals(View.GONE, third.findViewById(R.id.al_button_week0).getVisibility());
        assertTrue(((Switch) third.findViewById(R.id.al_switch)).isChecked());
    }

    @Test
    public void saveChecksAndSlices() {
        // With no extra, the screen starts an empty new plan. Save checks name, icon, days and
        // slices in that order and shows one toast for the first missing item.
        Activity s = Robolectric.buildActivity(LockPlanSettingsActicity.class).setup().get();
        click(s, "保存");
        assertEquals("请填写计划名称", ShadowToast.getTextOfLatestToast());
        ((EditText) s.findViewById(R.id.ls_edit_name)).setText("学习");
        click(s, "保存");
        assertEquals("请选择计划图标", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.ls_layout_icon).findViewWithTag("sc_image_lock_plan_sleep").performClick();
        View week = s.findViewById(R.id.als_layout_week);
        // All seven days start on, so tapping each tag once turns every day off.
        for (int i = 0; i < 7; i++) {
            week.findViewWithTag("" + i).performClick();
        }
        click(s, "保存");
        assertEquals("请选择星期/周期", ShadowToast.getTextOfLatestToast());
        week.findViewWithTag("3").performClick();
        click(s, "保存");
        assertEquals("请选择时间段", ShadowToast.getTextOfLatestToast());
        assertFalse(s.isFinishing());

        // An end before the start is swapped; three slices hide the add row; a removed slice
        // brings it back.
        pick(s, R.id.als_text_ts4_start, 22, 0);
        // The end, 21:00, falls before the start, 22:00, so the two are swapped into 21:00-22:00.
        pick(s, R.id.als_text_ts4_end, 21, 0);
        assertEquals("21:00-22:00", text(s, R.id.als_text_ts1_start) + "-" + text(s, R.id.als_text_ts1_end));
        pick(s, R.id.als_text_ts4_start, 6, 30);
        pick(s, R.id.als_text_ts4_end, 7, 0);
        pick(s, R.id.als_text_ts4_start, 8, 0);
        pick(s, R.id.als_text_ts4_end, 9, 0);
        // Three slices are now filled (21:00-22:00, 06:30-07:00, 08:00-09:00), so the third row
        // shows and the add row hides.
        assertEquals(View.VISIBLE, s.findViewById(R.id.als_layout_ts3).getVisibility());
        assertEquals(View.GONE, s.findViewById(R.id.als_layout_ts4).getVisibility());
        // Removing the first slice moves the others up, so 06:30 lands in the first row and the
        // add row returns.
        s.findViewById(R.id.als_button_ts1_remove).performClick();
        assertEquals("06:30", text(s, R.id.als_text_ts1_start));
        assertEquals(View.GONE, s.findViewById(R.id.als_layout_ts3).getVisibility());
        assertEquals(View.VISIBLE, s.findViewById(R.id.als_layout_ts4).getVisibility());
        // A slice before 08:00 opens at its own time and saves unchanged; a new one opens at 08:00.
        assertEquals("06:30", opened(s, R.id.als_text_ts1_start));
        // Confirming the picker without a change keeps the slice's time.
        assertEquals("06:30", text(s, R.id.als_text_ts1_start));
        // The empty add row opens at 08:00.
        assertEquals("08:00", opened(s, R.id.als_text_ts4_start));
        // A kept slice whose start is moved past its end is put in order on save.
        pick(s, R.id.als_text_ts1_start, 8, 30);
        click(s, "保存");
        assertTrue(s.isFinishing());
        LockPlan p = ControlManager.getInstance().getLockPlans().get(2);
        // A plain save, unlike save-and-open, leaves the plan closed.
        assertFalse(p.is_open);
        assertEquals(2, p.time_slice.size());
        // Slices are kept as the millis of a local time on 1970-01-01. These values match a
        // default zone of UTC+8: 07:00 local is 23:00 UTC the day before, so it is -3,600,000, and
        // 08:30 local is 30 minutes after the epoch.
        assertEquals(-60 * 60 * 1000L, p.time_slice.get(0).start);
        assertEquals(30 * 60 * 1000L, p.time_slice.get(0).end);
    }

    @Test
    public void slicesOnADeviceInAnotherZone() {
        TimeZone china = TimeZone.getDefault();
        // Sets the JVM default zone to UTC for this test only, and the finally block puts the old
        // zone back for the other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            LockPlanSettingsActicity s = Robolectric.buildActivity(LockPlanSettingsActicity.class).setup().get();
            pick(s, R.id.als_text_ts4_start, 22, 0);
            pick(s, R.id.als_text_ts4_end, 23, 30);
            // Shown, reopened and kept (as local time on 1970-01-01) as picked.
            assertEquals("22:00-23:30", text(s, R.id.als_text_ts1_start) + "-" + text(s, R.id.als_text_ts1_end));
            assertEquals("23:30", opened(s, R.id.als_text_ts1_end));
            // In UTC, 22:00 on 1970-01-01 is exactly 22 hours after the epoch.
            assertEquals(22 * 60 * 60 * 1000L, s.mLockPlan.time_slice.get(0).start);
        } finally {
            TimeZone.setDefault(china);
        }
    }
}
