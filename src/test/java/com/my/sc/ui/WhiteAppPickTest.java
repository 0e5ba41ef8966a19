/*
 * One test of the app list and the white list. It installs six named apps plus a camera package
 * and accepts the agreement. It then checks AppManager's list (sorted by name, launcher excluded)
 * and the default white list. Next it opens WhiteAppPickActivity from the control tab to test the
 * five-app cap, removal, the grid on the control tab, and storage: after the AppManager singleton
 * is cleared, a fresh instance reads the same list back.
 */
package com.my.sc.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.my.app.R;
import com.my.sc.app.AppInfo;
import com.my.sc.app.AppManager;
import com.my.ui.AgreementActivity;
import com.my.ui.MainActivity;
import com.my.ui.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The app list, the white list's defaults, the picker's five-app cap and what is kept. */
@RunWith(RobolectricTestRunner.class)
public class WhiteAppPickTest {

    /**
     * Sorted package names, so comparisons ignore the order AppManager returns.
     */
    private static List<String> packages(List<AppInfo> apps) {
        List<String> l = new ArrayList<>();
        for (AppInfo ai : apps) l.add(ai.mPackage);
        Collections.sort(l);
        return l;
    }

    @Test
    public void pickUpToFiveAndKeep() throws Exception {
        TestDevice.setUp();
        String[] names = {"Zeta", "Alpha", "Delta", "Beta", "Gamma", "Eta"};
        // Each package is com.example. plus the lowercased name, for example "Zeta" becomes
        // com.example.zeta.
        for (String n : names) TestDevice.installApp("com.example." + n.toLowerCase(), n);
        TestDevice.installApp("com.android.camera", "Camera");
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(AgreementActivity.ACTION_AGREE).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        // Launchable apps by name, without the home screen.
        List<AppInfo> all = AppManager.getInstance().getAllApps();
        assertFalse(packages(all).contains(TestDevice.LAUNCHER));
        assertTrue(packages(all).contains("com.example.zeta"));
        // Each neighbouring pair must be in non-decreasing String.compareTo order by name, which
        // is case-sensitive.
        for (int i = 1; i < all.size(); i++) assertTrue(all.get(i - 1).mName.compareTo(all.get(i).mName) <= 0);
        // Defaults: only the installed ones make the list.
        assertEquals("[com.android.camera]", packages(AppManager.getInstance().getWhiteApps()).toString());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((ViewPager) main.findViewById(R.id.tab_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.control_layout_white).performClick();
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(WhiteAppPickActivity.class.getName(), i.getComponent().getClassName());
        Activity pick = Robolectric.buildActivity(WhiteAppPickActivity.class, i).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The Camera label is found by its text, and its checkbox is looked up in the label's
        // parent row.
        View camera = AppLockSettingsTest.byText(pick.getWindow().getDecorView(), "Camera");
        assertTrue(((CheckBox) ((View) camera.getParent()).findViewById(R.id.ap_check)).isChecked());

        // Four picks on top of the default camera bring the list to the cap of five.
        for (String n : new String[]{"Alpha", "Beta", "Delta", "Eta"}) AppLockSettingsTest.click(pick, n);
        assertEquals(5, AppManager.getInstance().getWhiteApps().size());
        // A sixth pick is refused with a toast and does not reach AppManager.
        AppLockSettingsTest.click(pick, "Gamma");
        assertEquals("最多选5个白名单应用哦！", ShadowToast.getTextOfLatestToast());
        assertFalse(AppManager.getInstance().isWhiteApp("com.example.gamma"));
        // Removing is always allowed.
        AppLockSettingsTest.click(pick, "Camera");
        assertEquals(4, AppManager.getInstance().getWhiteApps().size());
        // Back on the control tab, its white-list grid shows them.
        controller.pause().resume();
        RecyclerView grid = main.findViewById(R.id.control_fragment_white).findViewById(com.my.m.R.id.simple_fenye_list);
        assertEquals(4, grid.getAdapter().getItemCount());

        // Kept: a fresh AppManager reads the same list back.
        Field f = AppManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
        AppManager.getInstance().refreshApps();
        assertEquals("[com.example.alpha, com.example.beta, com.example.delta, com.example.eta]",
                packages(AppManager.getInstance().getWhiteApps()).toString());
        // The camera stays removed after the reload.
        assertFalse(AppManager.getInstance().isWhiteApp("com.android.camera"));
    }
}
