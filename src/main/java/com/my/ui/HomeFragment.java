/*
 * Builds the home screen. onCreateView inflates the layout, and onActivityCreated then registers
 * an account-event receiver, picks a greeting by hour, shifts views below a translucent status
 * bar, fades in three notes one after another and ties fades and the top image offset to
 * scrolling. On each resume the embedded lock-plan list is sized to its plan count, and at most
 * one first-run guide overlay is shown. The overlay lives in guideView, which onPause and
 * onBackPressed clear through hideGuide, while the receiver stays registered until onDestroy.
 */
package com.my.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import com.lf.app.App;
import com.lf.view.tools.GuideView;
import com.lf.view.tools.QMUIDisplayHelper;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.my.app.R;
import com.my.m.user.UserManager;
import com.my.sc.control.ControlManager;
import com.my.sc.control.LockPlan;
import com.my.sc.ui.LockPlanListFragment;
import com.my.sc.ui.SystemSettingsActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment {

    /**
     * Overlay currently built by changeGuide, or null; onBackPressed treats non-null as "a guide
     * is up".
     */
    GuideView guideView;

    View noteView, topImage, topBg;

    int mScrollHeight=-1;
    /**
     * Registered in onActivityCreated for the three UserManager actions and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver(){
        public void onReceive(Context context, Intent intent){
            String str = intent.getStringExtra("message");
            if ("OK".equals(str)) {
            }
            String action = intent.getAction();
            if ((action.equals(UserManager.getInstance(App.mContext).getLoginAction())) ||
                    (action.equals(UserManager.getInstance(App.mContext).getRegistAndLoginAction())) ||
                    (action.equals(UserManager.getInstance(App.mContext).getRegistAction()))) {
            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserManager.getInstance().getLoginAction());
        intentFilter.addAction(UserManager.getInstance().getRegistAndLoginAction());
        intentFilter.addAction(UserManager.getInstance().getRegistAction());
        getContext().registerReceiver(mBroadcastReceiver, intentFilter);

        TextView noteText3 = getView().findViewById(R.id.home_text_note3);
        // Two-digit 24-hour value of the local time, e.g. 14:30 gives 14, which lands in the 13–17
        // afternoon branch.
        int curr_hour = Integer.valueOf(new SimpleDateFormat("HH").format(new Date()));
        // Inner ranges cover 6 through 22 without gaps, so each hour gets exactly one greeting;
        // hours 23 through 5 fall to the night greeting.
        if(curr_hour>=6 && curr_hour<23){
            if(6<=curr_hour && curr_hour<9){
                noteText3.setText("早上好，我的朋友~");
            }else if(9<=curr_hour && curr_hour<11){
                noteText3.setText("上午好，我的朋友~");
            }else if(11<=curr_hour && curr_hour<13){
                noteText3.setText("中午好，我的朋友~");
            }else if(13<=curr_hour && curr_hour<17){
                noteText3.setText("下午好，我的朋友~");
            }else if(17<=curr_hour && curr_hour<19){
                noteText3.setText("傍晚好，我的朋友~");
            }else if(19<=curr_hour && curr_hour<23){
                noteText3.setText("晚上好，我的朋友~");
            }
        }else{
            noteText3.setText("夜间好，我的朋友~");
        }

        // With a translucent status bar, the title and scroll view are pushed down by the status
        // bar height, and the title background grows to status bar height plus 44dp so it also
        // covers the bar area.
        if (QMUIStatusBarHelper.supportTransclentStatusBar6()) {
            View titleView = getView().findViewById(R.id.home_layout_title);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            params.setMargins(0, QMUIStatusBarHelper.getStatusbarHeight(getContext()), 0, 0);
            titleView.setLayoutParams(params);
            View titleBg = getView().findViewById(R.id.home_view_title_bg);
            params = (RelativeLayout.LayoutParams) titleBg.getLayoutParams();
            params.height = QMUIStatusBarHelper.getStatusbarHeight(getContext()) + QMUIDisplayHelper.dp2px(getContext(), 44);
            titleBg.setLayoutParams(params);
            View scrollView = getView().findViewById(R.id.home_scroll);
            params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
            params.setMargins(0, QMUIStatusBarHelper.getStatusbarHeight(getContext()), 0, 0);
            scrollView.setLayoutParams(params);
        }

        // Runs 50 ms later; each note fades in over one second, starting at 0, 1000 and 2000 ms,
        // so they appear in sequence.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AlphaAnimation alpa = new AlphaAnimation(0, 1);
                AnimationSet animationSet = new AnimationSet(true);//true表示使用Animation的interpolator
                alpa.setDuration(1000);
                alpa.setFillAfter(true);
                animationSet.addAnimation(alpa);
                getView().findViewById(R.id.home_text_note1).startAnimation(animationSet);

                // Duration, fill and offset are set on the set here rather than on the alpha as
                // above; the set applies its duration to the child animation.
                alpa = new AlphaAnimation(0, 1);
                animationSet = new AnimationSet(true);//true表示使用Animation的interpolator
                animationSet.addAnimation(alpa);
                animationSet.setDuration(1000);
                animationSet.setFillAfter(true);
                animationSet.setStartOffset(1000);
                getView().findViewById(R.id.home_text_note2).startAnimation(animationSet);

                alpa = new AlphaAnimation(0, 1);
                animationSet = new AnimationSet(true);//true表示使用Animation的interpolator
                animationSet.addAnimation(alpa);
                animationSet.setDuration(1000);
                animationSet.setFillAfter(true);
                animationSet.setStartOffset(2000);
                getView().findViewById(R.id.home_text_note3).startAnimation(animationSet);
            }
        },50);

        noteView = getView().findViewById(R.id.home_layout_top);
        topImage = getView().findViewById(R.id.home_image_top);
        topBg = getView().findViewById(R.id.home_view_title_bg);
        NestedScrollView scrollView = getView().findViewById(R.id.home_scroll);
        // View.setOnScrollChangeListener needs API 23, so on older devices the scroll-linked fades
        // and image shift don't happen.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            scrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // The note block fades out over the first 300 px, e.g. scrollY 150 gives alpha
                    // 0.5, and from 300 on it stays at 0.
                    float s = 300 - scrollY;
                    if(s>0)
                        noteView.setAlpha(s/300f);
                    else
                        noteView.setAlpha(0f);

                    // The title background fades in as 1 - (600 - scrollY) / 600: scrollY 0 gives
                    // 0 and 300 gives 0.5; from 600 on it stays 1.
                    s = 600 - scrollY;
                    if(s>0)
                        topBg.setAlpha(1f-(s/600f));
                    else
                        topBg.setAlpha(1f);

                    // A negative top margin equal to the scroll offset moves the top image up with
                    // the content, e.g. scrollY 120 gives topMargin -120.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topImage.getLayoutParams();
                    params.topMargin = -scrollY;
                    topImage.setLayoutParams(params);
                }
            });
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState){
        return inflater.inflate(R.layout.base_activity_home, null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The lock-plan child fragment comes from the layout; its height is 162dp per plan, e.g.
        // three plans give dp2px(486), recomputed on every resume so added or removed plans resize
        // it.
        LockPlanListFragment f = (LockPlanListFragment) getChildFragmentManager().findFragmentById(R.id.home_fragment_lp);
        List<LockPlan> plans = ControlManager.getInstance().getLockPlans();
        ViewGroup.LayoutParams params = f.getView().getLayoutParams();
        params.height = QMUIDisplayHelper.dp2px(getContext(),plans.size()*162);
        f.getView().setLayoutParams(params);

        SharedPreferences sp = getContext().getSharedPreferences("lock", Context.MODE_PRIVATE);
        // Each guide is shown at most once and at most one per resume; the second waits until the
        // first has been shown and canShowLockWithAccessibility() allows it.
        if(!sp.getBoolean("home_system_guide", false)) {
            changeGuide(getView().findViewById(R.id.home_layout_system_settings), "体验锁机前需要开启一些必要权限。");
            // commit writes synchronously, so the flag is stored before this branch can be reached
            // again.
            sp.edit().putBoolean("home_system_guide", true).commit();
        }else if(!sp.getBoolean("home_system_guide1", false) && SystemSettingsActivity.canShowLockWithAccessibility()){
            changeGuide(getView().findViewById(R.id.ls_button_1), "先体验1分钟，提前解锁有惩罚哦");
            sp.edit().putBoolean("home_system_guide1", true).commit();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated.
        getContext().unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing guideView here means the next resume builds a fresh overlay instead of toggling
        // a stale one.
        hideGuide();
    }

    /**
     * Toggles the overlay: when none exists or it isn't shown, it builds and shows a new one
     * around view; otherwise it hides the visible one but keeps the reference. The highlight
     * radius is half the target's height, which is 0 if the view hasn't been laid out yet.
     */
    public void changeGuide(View view, String text) {
        if (guideView == null || !guideView.isShown()) {
            //ClickGuideView
            ImageView imageView = new ImageView(getContext());
            imageView.setImageResource(R.drawable.base_image_click_guide);
            // A 40dp square hint image is placed at the highlighted spot.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    QMUIDisplayHelper.dp2px(getContext(),40),
                    QMUIDisplayHelper.dp2px(getContext(),40));
            imageView.setLayoutParams(lp);
            //TextGuideView
            View textGuideView = View.inflate(getContext(), R.layout.base_layout_guide_text, null);
            TextView guideText = textGuideView.findViewById(R.id.guide_text);
            guideText.setText(text);
            guideView = GuideView.Builder.newInstance(getContext())
                    .setTargetView(view)//设置需要高亮显示的View
                    .setTextGuideView(textGuideView)//设置文本提示的View
                    .setRadius(view.getHeight() / 2)//圆形高亮的半径
                    .setClickGuideView(imageView)//点击时候的提示圆圈View
                    .build();
            guideView.show();
        }else{
            guideView.hide();
        }
    }

    /**
     * Nulls the field after hiding, so repeat calls do nothing and onBackPressed stops consuming
     * Back.
     */
    public void hideGuide(){
        if(guideView!=null){
            guideView.hide();
            guideView = null;
        }
    }

    /**
     * 回调返回键
     * @return true 表示消耗掉此次点击事件
     */
    public boolean onBackPressed() {
        // Back is consumed only while an overlay reference exists, and doing so also dismisses it.
        if(guideView!=null){
            hideGuide();
            return true;
        }
        return false;
    }
}
