/*
 * Inflates the control screen and, as the user scrolls, fades the title background in and slides
 * the top image up. On devices where the status bar can be made transparent, it pushes the title
 * and the scroll view down by the status bar height. On each resume it sets the height of the
 * embedded app-lock list fragment to 183 dp per lock held by ControlManager. Views are looked up
 * in onActivityCreated, which runs after onCreateView has inflated the layout, so getView() is
 * non-null there.
 */
package com.my.sc.ui;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.lf.view.tools.QMUIDisplayHelper;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.my.app.R;
import com.my.sc.control.AppLock;
import com.my.sc.control.ControlManager;

import java.util.List;

public class ControlFragment extends Fragment {
    View topImage;
    View topBg;
    View noteView;
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        topImage = getView().findViewById(R.id.home_image_top);
        topBg = getView().findViewById(R.id.home_view_title_bg);
        NestedScrollView scrollView = getView().findViewById(R.id.home_scroll);
        // View's scroll listener needs API 23. On older devices the title keeps its initial alpha
        // and the image never moves.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M){
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    Log.i("selfControl"," scrollY = "+scrollY +" oldScrollY = "+oldScrollY);
                    // The alpha works out to scrollY / 600, e.g. scrollY 150 gives 0.25. From 600
                    // px on it is 1.
                    float pxLeft = 600-scrollY;
                    if(pxLeft>0){
                        float alpha = 1-pxLeft/600;
                        topBg.setAlpha(alpha);
                    }else{
                        topBg.setAlpha(1);
                    }
                    // A negative top margin equal to scrollY moves the image up by exactly the
                    // scrolled distance, e.g. scrollY 200 gives topMargin -200. The cast requires
                    // the image's parent to be a RelativeLayout.
                    RelativeLayout.LayoutParams layoutParams =(RelativeLayout.LayoutParams)topImage.getLayoutParams();
                    layoutParams.topMargin=-scrollY;
                    topImage.setLayoutParams(layoutParams);
                }
            });
        }
        // The title and the scroll view both get a top margin of the status bar height. The title
        // background grows to status bar height plus 44 dp, so it also fills the area behind the
        // translucent status bar.
        if(QMUIStatusBarHelper.supportTransclentStatusBar6()){
            View titleLayout = getView().findViewById(R.id.home_layout_title);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleLayout.getLayoutParams();
            layoutParams.setMargins(0,QMUIStatusBarHelper.getStatusbarHeight(getContext()),0,0);
            titleLayout.setLayoutParams(layoutParams);
            // This is the same view as topBg, looked up again by the same id.
            View titleVIew = getView().findViewById(R.id.home_view_title_bg);
            RelativeLayout.LayoutParams layoutParamsbg = (RelativeLayout.LayoutParams) titleVIew.getLayoutParams();
            layoutParamsbg.height = QMUIStatusBarHelper.getStatusbarHeight(getContext())+QMUIDisplayHelper.dp2px(getContext(),44);
            titleVIew.setLayoutParams(layoutParamsbg);
            View scrool = getView().findViewById(R.id.home_scroll);
            RelativeLayout.LayoutParams layoutParamsSc = (RelativeLayout.LayoutParams) scrool.getLayoutParams();
            layoutParamsSc.setMargins(0,QMUIStatusBarHelper.getStatusbarHeight(getContext()),0,0);
            scrool.setLayoutParams(layoutParamsSc);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Done on every resume so the height follows locks added or removed elsewhere. For
        // example, 3 locks give 549 dp, and no locks give a height of 0. This requires a child
        // fragment with a view at R.id.home_fragment_al.
        AppLockListFragment appLockList= (AppLockListFragment) getChildFragmentManager().findFragmentById(R.id.home_fragment_al);
        List<AppLock> appLocks = ControlManager.getInstance().getAppLocks();
        ViewGroup.LayoutParams params = appLockList.getView().getLayoutParams();
        params.height = QMUIDisplayHelper.dp2px(getContext(),183*appLocks.size());
        appLockList.getView().setLayoutParams(params);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's XML layout params are not resolved against
        // the container.
        return inflater.inflate(R.layout.sc_activity_control,null);
    }
}
