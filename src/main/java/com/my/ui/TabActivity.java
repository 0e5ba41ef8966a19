package com.my.ui;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Titled screen whose content holds a TabLayout (tab_layout) over a ViewPager (tab_pager), as in
 * base_activity_tab_1. Subclasses set that layout, then call setupViewPager.
 */
public class TabActivity extends BaseTitleActivity implements ViewPager.OnPageChangeListener {

    public static class Page {
        final String mTitle;
        final Fragment mFragment;

        public Page(String title, Fragment fragment) {
            mTitle = title;
            mFragment = fragment;
        }
    }

    private List<Page> mPages = new ArrayList<>();

    /** Shows pages as fragments with their titles; TabFragment uses it too. */
    static class PageAdapter extends FragmentStatePagerAdapter {
        private final List<? extends Page> mPages;

        PageAdapter(FragmentManager fm, List<? extends Page> pages) {
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            mPages = pages;
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return mPages.get(position).mFragment;
        }

        @Override
        public int getCount() {
            return mPages.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mPages.get(position).mTitle;
        }
    }

    /**
     * Shows the pages with their titles as tabs. onPageSelected runs for the first page too, so a
     * subclass that loads on selection loads the page shown at start.
     */
    public void setupViewPager(List<Page> pages) {
        mPages = pages;
        ViewPager pager = getViewPager();
        pager.setAdapter(new PageAdapter(getSupportFragmentManager(), pages));
        pager.addOnPageChangeListener(this);
        getTabLayout().setupWithViewPager(pager);
        onPageSelected(pager.getCurrentItem());
    }

    public ViewPager getViewPager() {
        return findViewById(R.id.tab_pager);
    }

    public TabLayout getTabLayout() {
        return findViewById(R.id.tab_layout);
    }

    public Fragment getFragment(int position) {
        return mPages.get(position).mFragment;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
