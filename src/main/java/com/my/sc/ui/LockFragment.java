/*
 * Shows the full-screen lock view for the session held by LockManager, with its countdown,
 * progress bar, date and time, a whitelist app list, a dial button and an unlock flow. A
 * one-second Handler heartbeat redraws the remaining time while the lock status is LOCK. The dial
 * button, whitelisted apps and the payment screen share one pending target (mLaunchingIntent and
 * mLaunchingAppInfo). mLaunchIntentRunnale waits until five seconds after the press-home time,
 * then pauses the lock and starts that target. Unlocking either uses a free chance or builds a
 * paid order, and the pay-action receiver registered in onActivityCreated then stops the lock;
 * onDestroy unregisters it.
 */
package com.my.sc.ui;

import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.AnimationMaskView;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.lf.view.tools.TimeFormatUtils;
import com.lf.view.tools.TimeText;
import com.my.app.R;
import com.my.sc.app.AppInfo;
import com.my.sc.control.ControlManager;
import com.my.sc.control.FreeRecord;
import com.my.sc.control.LockPlan;
import com.my.sc.lock.FeeLoader;
import com.my.sc.lock.LockManager;
import com.my.sc.lock.LockRecord;
import com.my.shop.order.Order;
import com.my.shop.ui.PayActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

public class LockFragment extends Fragment {
    /**
     * The free path is offered while fewer free records exist than this value; with 1, a single
     * stored free record switches the unlock button to the paid path.
     */
    int freeChangce = 1;
    Handler mHandler=new Handler();
    /**
     * The heartbeat reposts itself before checking the status, so the chain keeps running even
     * when not locked; callers remove it before posting so only one chain exists.
     */
    Runnable mRunnable=new Runnable() {
        @Override
        public void run() {
            Log.i("selfControl","lock heart");
            //1秒后再来
            mHandler.postDelayed(mRunnable,1000);
            if(LockManager.getInstance().mLockStatus==LockManager.LOCK)
                refreshDuration();
        }
    };
    /**
     * Built once in onActivityCreated, started on each onResume and cleared in the last second, on
     * free unlock or on payment.
     */
    AnimationSet blinkAnimation;
    SimpleDateFormat minuteSecondFormat=new SimpleDateFormat("mm:ss");
    /**
     * Used for durations over an hour; refreshDuration subtracts this format's time-zone offset
     * before formatting with it.
     */
    SimpleDateFormat hourMinuteSecondFormat=new SimpleDateFormat("HH:mm:ss");
    /**
     * Pending launch target read by mLaunchIntentRunnale and cleared by doLaunchIntent; a null app
     * info means a non-app target such as dial or payment, shown with "please wait" and no icon.
     */
    AppInfo mLaunchingAppInfo;
    Intent mLaunchingIntent;
    /**
     * Last order built for a paid unlock; its serial is "unlock_" followed by the current
     * milliseconds.
     */
    Order mOrder;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i("selfControl","LockFragment onActivityCreated");
        View root=getView();

        root.findViewById(R.id.lock_button_phone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLaunchingIntent = new Intent(Intent.ACTION_DIAL);
                mLaunchingAppInfo = null;
                // Removing before posting makes a repeated tap restart the countdown chain instead
                // of running two chains at once.
                mHandler.removeCallbacks(mLaunchIntentRunnale);
                mHandler.post(mLaunchIntentRunnale);

            }
        });
        // Pushes the note layout down by the status bar height, added to its current top margin;
        // left, right and bottom margins are set to 0.
        if(QMUIStatusBarHelper.supportTransclentStatusBar6()){
            View mNote1Layout = getView().findViewById(R.id.lock_layout_note1);
            // 获取 relativeLayoutParams
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mNote1Layout.getLayoutParams();
            // 修改 margin ,同时维持其他方位的 margin
            params.setMargins(0, params.topMargin + QMUIStatusBarHelper.getStatusbarHeight(getContext()), 0, 0);
            mNote1Layout.setLayoutParams(params);
        }

        //锁定闪烁动画
        AlphaAnimation alphaAnimation=new AlphaAnimation(1f, 0f);
        // The dot fades from opaque to invisible over 500 ms after a 500 ms offset and repeats
        // without end.
        blinkAnimation=new AnimationSet(true);
        alphaAnimation.setDuration(500);
        alphaAnimation.setStartOffset(500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.addAnimation(alphaAnimation);

        //白名单app
        root.findViewById(R.id.lock_button_apps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showWhiteApps();
            }
        });
        root.findViewById(R.id.lock_button_close_app).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideWhiteApps();
            }
        });
        ((WhiteAppFragment)getFragmentManager().findFragmentById(R.id.lock_fragment_apps))
                .setItemClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        LockFragment.this.hideWhiteApps();
                        mLaunchingAppInfo=(AppInfo)view.getTag();
                        // getLaunchIntentForPackage can return null; the countdown still runs, and
                        // doLaunchIntent then returns without starting anything.
                        mLaunchingIntent=App.mContext.getPackageManager().getLaunchIntentForPackage(mLaunchingAppInfo.mPackage);
                        mHandler.removeCallbacks(mLaunchIntentRunnale);
                        mHandler.post(mLaunchIntentRunnale);
                    }
                });

        //处罚
        LockPunishFragment lockPunishFragment=(LockPunishFragment)getFragmentManager()
                .findFragmentById(R.id.lock_fragment_punish);
        // The punish panel stays hidden until the unlock gesture fires onUnlock.
        lockPunishFragment.getView().setVisibility(View.GONE);
        UnlockButton unlockButton=(UnlockButton)getView().findViewById(R.id.lock_layout_unlock);
        // Only builds the message and the button label; nothing is unlocked until the punish
        // panel's unlock button is pressed.
        unlockButton.setOnUnlockListener(new UnlockButton.OnUnlockListener() {
            @Override
            public void onUnlock() {
                lockPunishFragment.getView().setVisibility(View.VISIBLE);
                long restDuration=LockManager.getInstance().getRestDuration();
                String note1="还有@才能解锁！\n锁机期间强制解锁将会有相应惩罚！";
                TextView noteView=(TextView)lockPunishFragment.getView().findViewById(R.id.lock_text_unlock_note);
                Button button=(Button)lockPunishFragment.getView().findViewById(R.id.lock_button_unlock);
                String freeNote1="\n\n每月有@次免惩罚解锁的机会，您还剩余@次机会，是否使用?";

                String duration="";
                // Seconds are dropped once hours or minutes exist: 5,430,000 ms gives h=1 and
                // m=1,830,000/60,000=30, so "1小时30分钟"; 45,500 ms leaves it empty and gives "45秒",
                // and anything under 1000 ms is shown as 1 second.
                long h=restDuration/(3600*1000);
                if(h>0)
                    duration+=""+h+"小时";
                long m=restDuration%(3600*1000)/(60*1000);
                if(m>0)
                    duration+=""+m+"分钟";
                if(TextUtils.isEmpty(duration)){
                    long s=restDuration/1000;
                    if(s<1)
                        s=1;
                    duration=""+s+"秒";
                }
                String note=note1.replace("@",duration);
                ArrayList<FreeRecord> freeRecords=ControlManager.getInstance().getFreeRecords();
                if(freeRecords.size()<freeChangce){
                    button.setText("免惩罚解锁");
                    // The two replaceFirst calls fill the total and then the remaining count; with
                    // freeChangce 1 and no records the text shows 1 and 1.
                    note=note+freeNote1.replaceFirst("@",""+freeChangce).replaceFirst("@",""+(freeChangce-freeRecords.size()));
                }else
                {
                    button.setText("强制解锁");
                }
                noteView.setText(note);
            }
        });
        lockPunishFragment.getView().findViewById(R.id.lock_button_close_punish)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lockPunishFragment.getView().setVisibility(View.GONE);
                        // resetLock returns the slider to its start so the gesture can fire
                        // onUnlock again.
                        unlockButton.resetLock();
                    }
                });
        lockPunishFragment.getView().findViewById(R.id.lock_button_unlock)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        lockPunishFragment.getView().setVisibility(View.GONE);
                        unlockButton.resetLock();

                        // Free records are read again at click time, so the branch follows the
                        // current count rather than the label set in onUnlock.
                        ArrayList<FreeRecord> freeRecords=ControlManager.getInstance().getFreeRecords();
                        if(freeRecords.size()<freeChangce){//免惩罚解锁
                            getView().findViewById(R.id.lock_image_note1_point).clearAnimation();
                            //没过期只需要设置当日不锁定
                            LockRecord lockRecord=LockManager.getInstance().getCurnLockRecord();
                            // Only TYPE_TODAY and TYPE_PLAN records pass their plan id to
                            // setUnlockToday; other types go straight to adding the free record
                            // and stopping the lock.
                            if(lockRecord!=null
                                    &&(lockRecord.type== LockPlan.TYPE_TODAY||lockRecord.type==LockPlan.TYPE_PLAN))
                                ControlManager.getInstance().setUnlockToday(lockRecord.lock_plan_id);
                            ControlManager.getInstance().addFreeRecord();
                            LockManager.getInstance().stop();
                        }else {//需要付费的强制解锁 创建订单
                            Intent intent = new Intent();
                            //订单
                            mOrder=new Order();
                            mOrder.setOrder_sn("unlock_"+System.currentTimeMillis());
                            // The fee is turned into a string and parsed back as a Double; the
                            // JSON order travels in the "order" extra, and the outcome comes back
                            // through mReceiver.
                            mOrder.setPay_amount(Double.valueOf(FeeLoader.getInstance().getUnlockFee()+""));
                            intent.putExtra("order",GsonUtil.getGson().toJson(mOrder));
                            intent.setClass(getContext(), PayActivity.class);
                            mLaunchingIntent=intent;
                            mLaunchingAppInfo=null;
                            mHandler.removeCallbacks(mLaunchIntentRunnale);
                            // The payment screen goes through the same countdown as app launches
                            // rather than being started directly.
                            mHandler.post(mLaunchIntentRunnale);

                        }
                    }
                });
        // onResume removes and reposts this, so the chain started here is replaced rather than
        // doubled.
        mHandler.post(mRunnable);
        String lockSentence[]=getResources().getStringArray(R.array.lock);
        // nextInt requires a non-empty array; the chosen line is wrapped in Chinese quotation
        // marks.
        int index = new Random().nextInt(lockSentence.length);
        TextView textView=(TextView)getView().findViewById(R.id.loct_text_sentence);
        textView.setText("“"+lockSentence[index]+"”");

        //支付订单返回结果监听器
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction(PayActivity.getAction());
        // Registered as not exported, so only broadcasts sent from inside this app reach
        // mReceiver; it is unregistered in onDestroy.
        ContextCompat.registerReceiver(getContext(),mReceiver,intentFilter,ContextCompat.RECEIVER_NOT_EXPORTED);

        //启动动画
        ((AnimationMaskView)getView().findViewById(R.id.lock_view_mask)).start();

        //显示标签
        LockRecord curLock= LockManager.getInstance().getCurnLockRecord();
        // Name and icon are set only when non-empty; otherwise the layout's own text and image
        // remain.
        if(curLock!=null){
            if(!TextUtils.isEmpty(curLock.name)){
                TextView tv=(TextView)root.findViewById(R.id.lock_text_lock_name);
                tv.setText(curLock.name);
            }
            if(!TextUtils.isEmpty(curLock.icon)){
                ImageView iv=(ImageView)root.findViewById(R.id.lock_text_lock_icon);
                iv.setImageDrawable(App.drawable(curLock.icon));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with no parent means the root's XML layout parameters are not applied here.
        View root=View.inflate(getContext(),R.layout.sc_fragment_lock,null);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("selfControl","LockFragment onResume");
        // The blink restarts each time the fragment returns to the foreground.
        getView().findViewById(R.id.lock_image_note1_point).startAnimation(blinkAnimation);
        mHandler.removeCallbacks(mRunnable);
        mHandler.post(mRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.i("selfControl","LockFragment onStop");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.i("selfControl","LockFragment onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.i("selfControl","LockFragment onStart");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("selfControl","LockFragment onDestroy");
        // All three runnables are removed so that none of them touches the view after destruction.
        mHandler.removeCallbacks(mRunnable);
        mHandler.removeCallbacks(mHideWhiteRunnale);
        mHandler.removeCallbacks(mLaunchIntentRunnale);
        // Pairs with the registration in onActivityCreated; a second destroy without a new
        // registration would throw.
        getContext().unregisterReceiver(mReceiver);
    }



    //剩余时间，进度条
    public void refreshDuration(){
        // Does nothing once the rest is zero or below; the blink stops in the final second.
        long duration=LockManager.getInstance().getRestDuration();
        if(duration<=0)
            return;
        if(duration<=1000)
            getView().findViewById(R.id.lock_image_note1_point).clearAnimation();
        LockRecord lockRecord=LockManager.getInstance().getCurnLockRecord();
        if(lockRecord==null)
            return;
        // The text, progress and clock views come from the floating window's view, not from this
        // fragment's own view.
        View view=FloatWindowManager.getInstance().getView();

        long wholeDuration=lockRecord.endTime-lockRecord.startTime;//ms 总长度
        String time;
        TextView tv = (TextView) view.findViewById(R.id.lock_text_duration);
        // Up to one hour the text is mm:ss at 50sp; longer rests use HH:mm:ss at 40sp.
        if (duration<=3600*1000) {//一个小时以内，显示分：秒
            time = TimeFormatUtils.longToString(duration, minuteSecondFormat);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,50);
        } else {
            time = TimeFormatUtils.longToString(duration-hourMinuteSecondFormat.getTimeZone().getOffset(duration), hourMinuteSecondFormat);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP,40);
        }
        tv.setText(time);
        ProgressBar pb=(ProgressBar)view.findViewById(R.id.lock_progress);
        // Both values are in tenths of a second: for a 7,200,000 ms lock the maximum is 72,000,
        // and a 1,800,500 ms rest gives 1800*10=18,000, so the bar stands at 25% and shrinks as
        // time runs out.
        pb.setMax((int)wholeDuration/100);
        jindutiao(pb, pb.getProgress(),(int)duration/1000*10);

        TimeText dateText=(TimeText) view.findViewById(R.id.lock_text_date);
        dateText.show(new Date());
        TimeText timeText=(TimeText) view.findViewById(R.id.lock_text_time);
        timeText.show(new Date());


    }


    /**
     * Eases the bar from its current value to the new one over 300 ms, so once-a-second updates
     * slide rather than jump; the bar is also made visible.
     */
    public void jindutiao(final ProgressBar view, int start, int end) {
        view.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = ValueAnimator.ofInt(start, end);
        valueAnimator.setDuration(300).addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setProgress( (Integer) animation.getAnimatedValue() );
            }
        });

        valueAnimator.start();
    }

    //打开白名单applist
    private void showWhiteApps(){
        // Made visible before animating so the slide up from one own-height below can be seen;
        // fill-after keeps it in place.
        getView().findViewById(R.id.lock_layout_apps).setVisibility(View.VISIBLE);
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translate.setFillAfter(true);
        translate.setDuration(300);
        translate.setInterpolator(new AnticipateOvershootInterpolator());
        getView().findViewById(R.id.lock_layout_apps).startAnimation(translate);

    }
    private void hideWhiteApps(){
        TranslateAnimation translate = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        translate.setDuration(300);
        translate.setInterpolator(new AccelerateInterpolator());
        getView().findViewById(R.id.lock_layout_apps).startAnimation(translate);
        // The delay matches the 300 ms slide-down, which has no fill-after; without it the list
        // would snap back and stay visible.
        mHandler.postDelayed(mHideWhiteRunnale,300);
    }
    private Runnable mHideWhiteRunnale=new Runnable() {
        @Override
        public void run() {
            // The delayed run can arrive after the view is gone, hence the null check.
            if(getView()!=null)
                getView().findViewById(R.id.lock_layout_apps).setVisibility(View.GONE);
        }
    };

    private Runnable mLaunchIntentRunnale=new Runnable() {
        @Override
        public void run() {
            long curTime=System.currentTimeMillis();
            // If the home press was 2 s ago the overlay shows 3 and reposts each second; once more
            // than 5 s have passed, the first run launches with no overlay.
            long elapsedSeconds=(curTime-LockManager.getInstance().getPressHomeTime())/1000;

            if(elapsedSeconds<=5){
                getView().findViewById(R.id.lock_layout_launching).setVisibility(View.VISIBLE);
                TextView countView=(TextView)getView().findViewById(R.id.lock_text_launching_count);
                countView.setText(""+(5L-elapsedSeconds));
                ImageView iconView=(ImageView)getView().findViewById(R.id.lock_image_launch_icon);
                TextView noteView=(TextView)getView().findViewById(R.id.lock_text_launch_note);
                if(mLaunchingAppInfo!=null) {
                    noteView.setText("正在启动...\n不要玩太久哦");
                    try {
                        iconView.setVisibility(View.VISIBLE);
                        iconView.setImageDrawable(getContext().getPackageManager().getApplicationIcon(mLaunchingAppInfo.mPackage));
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }else {
                    noteView.setText("请稍后...");
                    iconView.setVisibility(View.GONE);
                }

                mHandler.postDelayed(this,1000);
            }else {
                getView().findViewById(R.id.lock_layout_launching).setVisibility(View.GONE);
                doLaunchIntent();
            }
        }
    };

    private void doLaunchIntent(){
        // With no intent it returns before clearing the fields, so mLaunchingAppInfo keeps its
        // value.
        if(mLaunchingIntent==null)
            return;
        // The lock is paused before starting the activity so the launched screen is not covered.
        LockManager.getInstance().pause();
        try {
            startActivity(mLaunchingIntent);
        }catch (Exception e){
            e.printStackTrace();
            // Nothing was launched, so the lock comes back.
            LockManager.getInstance().restart();
        }
        // Cleared so that a later run of the countdown does not start the same target again.
        mLaunchingAppInfo=null;
        mLaunchingIntent =null;
    }

    BroadcastReceiver mReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Receiving the pay action alone ends the lock; the intent's extras are not read.
            getView().findViewById(R.id.lock_image_note1_point).clearAnimation();
            //没过期只需要设置当日不锁定
            LockRecord lockRecord=LockManager.getInstance().getCurnLockRecord();
            if(lockRecord!=null
                    &&(lockRecord.type== LockPlan.TYPE_TODAY||lockRecord.type==LockPlan.TYPE_PLAN))
                ControlManager.getInstance().setUnlockToday(lockRecord.lock_plan_id);
           // A punish record is stored here, not a free record, so the free-chance count is
           // unchanged.
           ControlManager.getInstance().addPunishRecord();
            LockManager.getInstance().stop();

        }
    };

}
