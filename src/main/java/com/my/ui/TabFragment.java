package com.my.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with a TabLayout over a ViewPager (base_fragment_tab). Subclasses call setupViewPager
 * from onViewCreated; the pages are child fragments.
 */
public class TabFragment extends Fragment implements ViewPager.OnPageChangeListener {

    public static class Page extends TabActivity.Page {
        public Page(String title, Fragment fragment) {
            super(title, fragment);
        }
    }

    private List<Page> mPages = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_fragment_tab, container, false);
    }

    /** As TabActivity's: onPageSelected runs for the first page too. */
    public void setupViewPager(List<Page> pages) {
        mPages = pages;
        ViewPager pager = getView().findViewById(R.id.tab_fragment_pager);
        pager.setAdapter(new TabActivity.PageAdapter(getChildFragmentManager(), pages));
        pager.addOnPageChangeListener(this);
        getTabLayout().setupWithViewPager(pager);
        onPageSelected(pager.getCurrentItem());
    }

    public Fragment getFragment(int position) {
        return mPages.get(position).mFragment;
    }

    public TabLayout getTabLayout() {
        return getView().findViewById(R.id.tab_fragment_tabs);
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
