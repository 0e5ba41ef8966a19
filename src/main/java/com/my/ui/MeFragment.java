/*
 * Builds the "me" page. onCreateView inflates the layout and applies a custom font.
 * onActivityCreated lays out the title area, links scrolling to the header, fills the user header
 * from UserManager and registers a receiver. The scroll listener fades the title background and
 * slides the top image as the content scrolls. The receiver refreshes the header on user, login,
 * registration and logout broadcasts until onDestroy unregisters it.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lf.app.App;
import com.lf.view.tools.Bean2View;
import com.lf.view.tools.FontHelper;
import com.lf.view.tools.QMUIDisplayHelper;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.my.app.R;
import com.my.m.user.User;
import com.my.m.user.UserManager;

public class MeFragment extends Fragment {

    View topBg;
    View topImage;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // When the helper reports support, the title and the scroll view get a top margin of the
        // status bar height so they sit below it.
        if(QMUIStatusBarHelper.supportTransclentStatusBar6()){
            View titleView = getView().findViewById(R.id.me_layout_title);
            RelativeLayout.LayoutParams params = ( RelativeLayout.LayoutParams)titleView.getLayoutParams();
            params.setMargins(0,QMUIStatusBarHelper.getStatusbarHeight(getContext()),0,0);
            titleView.setLayoutParams(params);

            View titleBg = getView().findViewById(R.id.me_view_title_bg);
            RelativeLayout.LayoutParams titleBgParams = ( RelativeLayout.LayoutParams)titleBg.getLayoutParams();
            // With a 24 px status bar and 44 dp at density 2 (88 px), the background is 112 px
            // high, covering both the status bar and the title.
            titleBgParams.height = QMUIStatusBarHelper.getStatusbarHeight(getContext()) + QMUIDisplayHelper.dp2px(getContext(), 44);//高度
            titleBg.setLayoutParams(titleBgParams);

            View scrollView = getView().findViewById(R.id.me_scroll);
            RelativeLayout.LayoutParams scrollParams = ( RelativeLayout.LayoutParams)scrollView.getLayoutParams();
            scrollParams.setMargins(0,QMUIStatusBarHelper.getStatusbarHeight(getContext()),0,0);
            scrollView.setLayoutParams(scrollParams);
        }


        // The scroll listener reads both fields on every scroll, so they are assigned before it is
        // attached; topBg is the same view as the titleBg sized above.
        topImage = getView().findViewById(R.id.me_image_top);
        topBg = getView().findViewById(R.id.me_view_title_bg);

        ScrollView scrollView = (ScrollView)getView().findViewById(R.id.me_scroll);

        // View.setOnScrollChangeListener exists only from API 23, so on older devices the header
        // neither fades nor moves.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    Log.i("selfControl", " scrollY = " + scrollY+" oldScrollY = "+oldScrollY);
                    float factor = 600;
                    // The header fades in over the first 600 px of scroll. At scrollY 150,
                    // top_height is 450 and alpha is 1 - 450/600 = 0.25. From scrollY 600 on,
                    // alpha is 1.
                    float top_height = factor - scrollY;
                    //改变透明度
                    if(top_height>0)topBg.setAlpha(1-top_height/factor);
                    else topBg.setAlpha(1);
                    //滚动块
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)topImage.getLayoutParams();
                    // A negative top margin equal to scrollY moves the image up as far as the
                    // content has scrolled; scrollY 150 gives a topMargin of -150.
                    params.topMargin = -scrollY;
                    topImage.setLayoutParams(params);
                }
            });
        }

        // Both branches set the same head_fill icon; only the logged-in branch binds the User's
        // fields into me_layout_head through Bean2View.
        if(UserManager.getInstance(App.mContext).isLogin()){
            User user = UserManager.getInstance(App.mContext).getUser();
            ((ImageView) getView().findViewById(R.id.icon_url)).setImageResource(com.my.m.R.drawable.head_fill);
            Bean2View.show(getContext(),user,getView().findViewById(R.id.me_layout_head));
        } else {
            ((ImageView) getView().findViewById(R.id.icon_url)).setImageResource(com.my.m.R.drawable.head_fill);
            ((TextView) getView().findViewById(com.my.m.R.id.name)).setText(R.string.me_unlogin);
        }

        //接收登录成功后的回调，更新UI
        IntentFilter filter = new IntentFilter();
        // The action strings come from UserManager, and onReceive compares against the same
        // getters, so any action added here also needs handling there.
        filter.addAction(UserManager.getInstance(App.mContext).getUpdateUserAction());
        filter.addAction(UserManager.getInstance(App.mContext).getLoginAction());
        filter.addAction(UserManager.getInstance(App.mContext).getRegistAndLoginAction());
        filter.addAction(UserManager.getInstance(App.mContext).getRegistAction());
        filter.addAction(UserManager.getInstance(App.mContext).getActionLogout());

        getContext().registerReceiver(mReceiver,filter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if(!isVisibleToUser)return;//非当前页面直接跳出

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in onActivityCreated, so the fragment stops receiving
        // user broadcasts once it is destroyed.
        getContext().unregisterReceiver(mReceiver);
    }
    /**
     * This handles the four user actions added to the filter above, and the two lists must stay in
     * step; logout shows the not-logged-in header again.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String ac = intent.getAction();
            // Without its view (e.g. detached off screen) there is nothing to update;
            // onActivityCreated shows the current user when the view is created again.
            if (getView() == null) {
                return;
            }
            // Logout resets only the name text; the other header fields keep whatever Bean2View
            // last set.
            if (ac.equals(UserManager.getInstance(App.mContext).getActionLogout())) {
                ((TextView) getView().findViewById(com.my.m.R.id.name)).setText(R.string.me_unlogin);
            }
            // The extra defaults to false, so an update, login or registration broadcast without
            // baseloader_status set to true leaves the header unchanged.
            boolean status = intent.getBooleanExtra("baseloader_status",false);
            if (ac.equals(UserManager.getInstance(App.mContext).getUpdateUserAction())||
                    ac.equals(UserManager.getInstance(App.mContext).getLoginAction())||
                    ac.equals(UserManager.getInstance(App.mContext).getRegistAction())||
                    ac.equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction()))
                if(status) {
                    User user = UserManager.getInstance(App.mContext).getUser();
                    Bean2View.show(getContext(),user,getView().findViewById(R.id.me_layout_head));
                }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null parent, the inflater does not apply the root's layout_* attributes; the font
        // is then applied to the whole inflated tree.
        View  view = inflater.inflate(R.layout.base_activity_me,null);
        FontHelper.applyFont(getContext(), view, "app_font.ttf");
        return view;
    }
}
