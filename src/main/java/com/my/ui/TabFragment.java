package com.my.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.my.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment with a TabLayout over a ViewPager (base_fragment_tab). Subclasses call setupViewPager
 * from onViewCreated; the pages are child fragments.
 */
public class TabFragment extends Fragment {

    public static class Page {
        final String mTitle;
        final Fragment mFragment;

        public Page(String title, Fragment fragment) {
            mTitle = title;
            mFragment = fragment;
        }
    }

    private List<Page> mPages = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_fragment_tab, container, false);
    }

    public void setupViewPager(List<Page> pages) {
        mPages = pages;
        ViewPager pager = getView().findViewById(R.id.tab_fragment_pager);
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(),
                FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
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
        });
        getTabLayout().setupWithViewPager(pager);
    }

    public TabLayout getTabLayout() {
        return getView().findViewById(R.id.tab_fragment_tabs);
    }
}
