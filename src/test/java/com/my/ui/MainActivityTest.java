/*
 * Robolectric test that building MainActivity gives three titled tabs and a ViewPager whose pages
 * are HomeFragment, ControlFragment and MeFragment in that order, each with an attached view.
 */
package com.my.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.app.R;
import com.my.sc.ui.ControlFragment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: the application starts and MainActivity shows its three tabs. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestDevice.setUp();
    }

    @Test
    public void startShowsThreeTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work posted to the main looper during start-up before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount());
        assertEquals("首页", tabs.getTabAt(0).getText());
        assertEquals("管控", tabs.getTabAt(1).getText());
        assertEquals("我的", tabs.getTabAt(2).getText());
        Class<?>[] pages = {HomeFragment.class, ControlFragment.class, MeFragment.class};
        ViewPager pager = main.findViewById(R.id.tab_pager);
        // The fragments are compared in the order they were added, which must match the tab order.
        List<Fragment> added = main.getSupportFragmentManager().getFragments();
        for (int i = 0; i < 3; i++) {
            Fragment f = added.get(i);
            assertTrue(pages[i].isInstance(f));
            // Each page has a view with a parent, so all three pages are attached, not only the
            // current one.
            assertTrue(f.getView() != null && f.getView().getParent() != null);
            tabs.getTabAt(i).select();
            // Selecting tab i must move the pager to page i.
            assertEquals(i, pager.getCurrentItem());
        }
    }
}
