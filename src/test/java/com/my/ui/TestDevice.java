/*
 * Prepares Robolectric's package manager and the app's static state so the app under test sees a
 * phone-like device. setUp must run before any activity is built: it nulls the static singleton
 * fields of several app classes by reflection, then registers a home launcher activity. installApp
 * adds further packages, each with a launcher entry, and is called after setUp.
 */
package com.my.ui;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;

/** Test helper: sets up the Robolectric device the way a phone is (a home screen, installed apps). */
public final class TestDevice {
    /**
     * Package of the home app that setUp registers; its activity is LAUNCHER + ".Launcher".
     */
    public static final String LAUNCHER = "com.android.launcher3";

    private TestDevice() {
    }

    /** Clears the app's singletons kept from an earlier test in the same sandbox, then installs the home app. */
    public static void setUp() {
        // Each entry is a class name, optionally followed by "#field"; without the suffix the
        // field cleared is mInstance. For example, "com.my.m.user.UserManager#sInstance" clears
        // UserManager.sInstance, while "com.my.sc.lock.LockManager" clears LockManager.mInstance.
        for (String name : new String[]{"com.my.sc.app.AppManager", "com.my.sc.control.ControlManager",
                "com.my.sc.lock.LockManager", "com.my.sc.lock.FeeLoader", "com.my.swithcer.Switcher", "com.my.m.user.UserManager#sInstance",
                "com.lf.controler.tools.NetWorkManager#sInstance"}) {
            try {
                String[] classAndField = name.split("#");
                Field f = Class.forName(classAndField[0]).getDeclaredField(classAndField.length > 1 ? classAndField[1] : "mInstance");
                f.setAccessible(true);
                // The field is static, so the target object is null; a missing class or field
                // fails the test with AssertionError instead of being skipped.
                f.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        ComponentName home = new ComponentName(LAUNCHER, LAUNCHER + ".Launcher");
        // IfNotPresent keeps repeated setUp calls in one sandbox from adding the activity twice.
        pm.addActivityIfNotPresent(home);
        // MAIN plus HOME plus DEFAULT is the filter that a query for the default home activity
        // matches.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(home, filter);
    }

    /** Installs a launchable app with the given label. */
    public static void installApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // With nonLocalizedLabel set, loading the app's label returns this text directly, without
        // a string resource.
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        // The launcher activity is always pkg + ".Main", for example com.example.reader.Main; its
        // MAIN plus LAUNCHER filter makes it show up in queries for launchable apps.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
