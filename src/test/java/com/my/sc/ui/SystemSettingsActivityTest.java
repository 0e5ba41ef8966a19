/*
 * Robolectric tests that drive SystemSettingsActivity and MainActivity through simulated
 * permission grants. Each test sets shadow state: the overlay flag, the enabled accessibility
 * list, usage stats, battery optimization, an AppOps mode and the build brand. It then cycles the
 * activity through pause and resume and checks which row shows the check drawable, which view the
 * GuideView highlights, and which intent the app fired. The helpers grantAccessibility, granted,
 * guided and nextAction are used by every test. setUp runs TestDevice.setUp before each test and
 * caches the application for system services and shadow lookups.
 */
package com.my.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;

import com.lf.view.tools.GuideView;
import com.lf.view.tools.activity.WebActivity;
import com.my.app.R;
import com.my.ui.MainActivity;
import com.my.ui.SettingsActivity;
import com.my.ui.TestDevice;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager.UsageStatsBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/** The permission guide: rows flip as the device grants each permission; brand branches; canShowLock(2). */
@RunWith(RobolectricTestRunner.class)
public class SystemSettingsActivityTest {
    /**
     * The Robolectric application, used for system services and, through shadowOf(app), for
     * activities started from any context.
     */
    private Application app;

    @Before
    public void setUp() {
        TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
    }

    private void grantAccessibility() {
        // setComponentName is called by reflection on a fresh AccessibilityServiceInfo, so the
        // service is recognised as the app's MyAccessibilityService.
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        ReflectionHelpers.callInstanceMethod(info, "setComponentName", ReflectionHelpers.ClassParameter.from(
                ComponentName.class, new ComponentName(app, MyAccessibilityService.class)));
        AccessibilityManager am = (AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Replaces the enabled list with this single service, so a second call grants nothing
        // more.
        shadowOf(am).setEnabledAccessibilityServiceList(Collections.singletonList(info));
    }

    private static boolean granted(Activity a, int button) {
        // A row counts as granted only when its ImageView's drawable was built from check_line,
        // going by the resource id the shadow drawable recorded. The cast fails if the id is not
        // an ImageView.
        return shadowOf(((ImageView) a.findViewById(button)).getDrawable()).getCreatedFromResId() == com.my.m.R.drawable.check_line;
    }

    /** The view lit by the guide shown on a's window, or null. */
    private static View guided(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // Only direct children of the decor view are searched, and the first GuideView found
        // decides the result.
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) return ((GuideView) decor.getChildAt(i)).getTargetView();
        }
        return null;
    }

    private String nextAction() {
        Intent i = shadowOf(app).getNextStartedActivity();
        // An explicit start is reported by its class name and an implicit one by its action, so
        // either kind compares as one string. Some activity must have been started, or i is null
        // and the call throws.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getAction();
    }

    @Test
    public void guideRowsFlipAsPermissionsAreGranted() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.home_layout_system_settings).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The click can start other activities first, so started intents are drained until the
        // SystemSettingsActivity one turns up.
        while (!SystemSettingsActivity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(main).getNextStartedActivity();
        }
        // Registers an activity with an intent filter for ACTION_USAGE_ACCESS_SETTINGS in the
        // default category, so that implicit intent resolves; the usage row later opens exactly
        // that action.
        ComponentName usage = new ComponentName("com.android.settings", "com.android.settings.UsageAccess");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(usage);
        IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(usage, filter);
        ActivityController<SystemSettingsActivity> c = Robolectric.buildActivity(SystemSettingsActivity.class, open).setup();
        SystemSettingsActivity a = c.get();
        // Starting state: nothing is granted, the back-start row is hidden under the default
        // brand, and the guide points at the overlay row first.
        assertFalse(granted(a, R.id.kill_button_wm) || granted(a, R.id.kill_button_acc) || granted(a, R.id.kill_button_us));
        assertEquals(View.GONE, a.findViewById(R.id.kill_layout_bs).getVisibility());
        assertEquals(a.findViewById(R.id.kill_layout_wm), guided(a));

        a.findViewById(R.id.kill_layout_wm).performClick();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextAction());
        ShadowSettings.setCanDrawOverlays(true);
        // Pausing and resuming stands in for coming back from the settings screen, and it is the
        // point where the rows and guide are checked again.
        c.pause().resume();
        assertTrue(granted(a, R.id.kill_button_wm));
        assertEquals(a.findViewById(R.id.kill_layout_acc), guided(a));

        a.findViewById(R.id.kill_layout_acc).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, nextAction());
        grantAccessibility();
        c.pause().resume();
        assertTrue(granted(a, R.id.kill_button_acc));
        assertEquals(a.findViewById(R.id.kill_layout_us), guided(a));

        a.findViewById(R.id.kill_layout_us).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, nextAction());
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // A single stats entry for this interval is enough for the usage row to flip to granted.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST, UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.reader").setFirstTimeStamp(1).setLastTimeStamp(2).build());
        c.pause().resume();
        assertTrue(granted(a, R.id.kill_button_us));
        // Then once each: the auto-start row, the background row, the closing hint on the toolbar.
        assertEquals(a.findViewById(R.id.kill_layout_auto_start), guided(a));
        // guideNext(null) moves the guide on by hand. The last step's target sits inside the
        // toolbar, which is why its parent is compared.
        a.guideNext(null);
        assertEquals(a.findViewById(R.id.kill_layout_back), guided(a));
        a.guideNext(null);
        assertEquals(a.findViewById(R.id.toolbar), guided(a).getParent());

        assertFalse(granted(a, R.id.kill_button_battery_white));
        a.findViewById(R.id.kill_layout_battery_white).performClick();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextAction());
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        c.pause().resume();
        assertTrue(granted(a, R.id.kill_button_battery_white));

        // The phone-match entry opens WebActivity with the match URL in the "showUri" extra.
        a.phoneTypeMatch(null);
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(SettingsActivity.getPhoneMatchUrl(), web.getStringExtra("showUri"));
    }

    /** MIUI's back-start op (10021) for this app. */
    private void backStart(int mode) {
        // Sets the op's mode for this process's uid and package. MODE_IGNORED leaves the row
        // ungranted and MODE_ALLOWED grants it.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(10021, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    /** Xiaomi adds the back-start row (AppOps) to canShowLock; OPPO goes through a dialog; others the app page. */
    @Test
    public void brandBranches() {
        // Overlay is granted up front, so under the first brand the back-start op is what still
        // keeps canShowLock false.
        ShadowSettings.setCanDrawOverlays(true);
        ShadowBuild.setBrand("Xiaomi");
        ShadowBuild.setManufacturer("Xiaomi");
        backStart(AppOpsManager.MODE_IGNORED);
        ActivityController<SystemSettingsActivity> c = Robolectric.buildActivity(SystemSettingsActivity.class).setup();
        SystemSettingsActivity a = c.get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.kill_layout_bs).getVisibility());
        assertFalse(granted(a, R.id.kill_button_bs) || SystemSettingsActivity.canShowLock());
        a.findViewById(R.id.kill_layout_bs).performClick();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", nextAction());
        // Clicking the back-start row also attaches the hint view held in contentLayout.
        assertTrue(a.contentLayout.getParent() != null);
        // Another row's hint takes the place of the first, which leaves the screen.
        View hint = a.contentLayout;
        // The hint is kept in a local, because opening another row's page swaps contentLayout and
        // detaches the old hint.
        a.setPowerKeeper(null);
        assertEquals("com.miui.powerkeeper.ui.HiddenAppsConfigActivity", nextAction());
        assertNull(hint.getParent());
        backStart(AppOpsManager.MODE_ALLOWED);
        c.pause().resume();
        // Idling the main looper runs the work posted on resume before the hint and the grant are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(a.contentLayout.getParent());
        assertTrue(granted(a, R.id.kill_button_bs) && SystemSettingsActivity.canShowLock());
        a.setAutoStart(null);
        assertEquals("com.miui.permcenter.autostart.AutoStartManagementActivity", nextAction());

        // Under the second brand, setAutoStart starts nothing right away and shows a dialog. Its
        // text button opens the app's details page and closes the dialog.
        ShadowBuild.setBrand("OPPO");
        ShadowBuild.setManufacturer("OPPO");
        a.setAutoStart(null);
        assertNull(shadowOf(app).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(com.my.m.R.id.base_dialog_text_button).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextAction());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Any other brand sends the power-keeper entry to the app details page as well.
        ShadowBuild.setBrand("google");
        ShadowBuild.setManufacturer("Google");
        a.setPowerKeeper(null);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextAction());
    }

    /** canShowLock needs overlay (+ usage access); canShowLockWithAccessibility also accessibility; the home guide waits for it. */
    @Test
    public void canShowLockVersusCanShowLock2() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The home guide starts on the system-settings row while overlay is missing.
        assertEquals(c.get().findViewById(R.id.home_layout_system_settings), guided(c.get()));
        assertFalse(SystemSettingsActivity.canShowLock() || SystemSettingsActivity.canShowLockWithAccessibility());
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(SystemSettingsActivity.canShowLock());
        assertFalse(SystemSettingsActivity.canShowLockWithAccessibility());
        // With overlay but no accessibility, resuming shows no guide at all. The guide waits for
        // canShowLockWithAccessibility.
        c.pause().resume();
        assertNull(guided(c.get()));
        grantAccessibility();
        assertTrue(SystemSettingsActivity.canShowLockWithAccessibility());
        c.pause().resume();
        // Once accessibility is granted, resuming moves the guide to the first lock button.
        assertEquals(c.get().findViewById(R.id.ls_button_1), guided(c.get()));
    }
}
