/*
 * Blocking screen shown over a locked app, built from the AppInfo and AppLock JSON passed as the
 * "data" and "app_lock" extras. The text explains why the app is blocked: either its daily minutes
 * are used up or the current time falls inside a blocked time slice. A streak day count is added
 * to that text. The UnlockButton gesture reveals a penalty panel, and its unlock action opens
 * PayActivity with an order for the unlock fee. When PayActivity's broadcast arrives, the package
 * is marked as unlocked for today and the screen closes. ControlManager is stopped while this
 * screen is resumed and restarted when it pauses.
 */
package com.my.sc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.lf.view.tools.TimeFormatUtils;
import com.my.app.R;
import com.my.sc.app.AppInfo;
import com.my.sc.control.AppLock;
import com.my.sc.control.ControlManager;
import com.my.sc.lock.FeeLoader;
import com.my.sc.lock.LockManager;
import com.my.shop.order.Order;
import com.my.shop.ui.PayActivity;
import com.my.ui.BaseActivity;

import java.text.SimpleDateFormat;

public class AppLockActivity extends BaseActivity {

    AppInfo mAppInfo;
    Order mOrder;
    AppLock mAppLock;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("selfControl", "ALA onCreate");
        setContentView(R.layout.sc_activity_app_lock);

        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        String appInfoJson = getIntent().getStringExtra("data");
        // Either extra may be missing. Later uses of mAppInfo and mAppLock guard for null in some
        // places only.
        mAppInfo = GsonUtil.getGson().fromJson(appInfoJson, AppInfo.class);
        String appLockJson = getIntent().getStringExtra("app_lock");
        mAppLock = GsonUtil.getGson().fromJson(appLockJson, AppLock.class);
        DataCollect.getInstance(App.mContext).addEvent(getContext(), "app_lock", mAppLock.name + "");

        // Fades the note dot from opaque to transparent over 500 ms, starting after a 500 ms
        // offset, to draw the eye.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        AnimationSet blinkAnimation = new AnimationSet(true);
        alphaAnimation.setDuration(500);//设置动画持续时间
        alphaAnimation.setStartOffset(500);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.addAnimation(alphaAnimation);
        findViewById(R.id.al_image_note1_point).startAnimation(blinkAnimation);

        // The penalty fragment is declared in the layout, so its view already exists here. It
        // stays hidden until the unlock gesture completes.
        LockPunishFragment lockPunishFragment = (LockPunishFragment) getSupportFragmentManager().findFragmentById(R.id.lock_fragment_punish);
        lockPunishFragment.getView().setVisibility(View.GONE);

        UnlockButton unlockButton = findViewById(R.id.al_layout_unlock);
        unlockButton.setOnUnlockListener(new UnlockButton.OnUnlockListener() {
            @Override
            public void onUnlock() {
                lockPunishFragment.getView().setVisibility(View.VISIBLE);
            }
        });

        lockPunishFragment.getView().findViewById(R.id.lock_button_close_punish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockPunishFragment.getView().setVisibility(View.GONE);
                // Re-arms the unlock gesture, so the user has to perform it again to reopen the
                // panel.
                unlockButton.resetLock();
            }
        });

        lockPunishFragment.getView().findViewById(R.id.lock_button_unlock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockPunishFragment.getView().setVisibility(View.GONE);
                unlockButton.resetLock();
                LockManager.getInstance().pause();


                Intent intent = new Intent();

                mOrder = new Order();
                // The timestamp suffix gives each unlock attempt its own order number.
                mOrder.setOrder_sn("app_unlock_" + System.currentTimeMillis());
                // The fee goes through its string form to become a Double, e.g. 3 becomes "3" and
                // then 3.0, whatever numeric type getUnlockFee returns.
                mOrder.setPay_amount(Double.valueOf("" + FeeLoader.getInstance().getUnlockFee()));
                intent.putExtra("order", GsonUtil.getGson().toJson(mOrder));

                intent.setClass(getContext(), PayActivity.class);
                startActivity(intent);
            }
        });

        if (mAppInfo != null) {
            TextView textView = findViewById(R.id.al_text_name);
            textView.setText(mAppInfo.mName);
            ImageView iconImage = lockPunishFragment.getView().findViewById(R.id.lock_image_icon);
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Clears any tint from the layout on API 21 and up, so the real app icon
                    // colours show.
                    iconImage.setImageTintList(null);
                }
                iconImage.setImageDrawable(getPackageManager().getApplicationIcon(mAppInfo.mPackage));
            } catch (Exception e) {
            }
        }
        if (mAppInfo != null && mAppLock != null) {
            TextView unlockText = lockPunishFragment.getView().findViewById(R.id.lock_text_unlock_note);
            // duration is in minutes and mUsedTime in milliseconds, and -1 means no daily limit.
            // Example: duration 90 gives 5,400,000 ms, so 1.5 hours of use selects the "used up
            // today" message; otherwise the time-slice message is used.
            if (-1 != mAppLock.duration && mAppInfo.mUsedTime >= mAppLock.duration * 60 * 1000) {
                String note = mAppInfo.mName + "今天@已用完，强制解锁使用将会有相应惩罚！\n坚持一下明天在来！";
                unlockText.setText(note.replace("@", getDurationString()));
            } else {
                String note = mAppInfo.mName + "在@不可用，强制解锁使用将会有相应惩罚！\n坚持一下等会在来！";
                unlockText.setText(note.replace("@", getTimeSliceString()));
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(PayActivity.getAction());
        // Not exported, so only this app can deliver the pay action. It is unregistered in
        // onDestroy.
        ContextCompat.registerReceiver(this, mReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with restart in onPause, so the controller is held off only while this screen is
        // in front.
        ControlManager.getInstance().stop();
        if (mAppLock != null) {
            TextView textView = findViewById(R.id.al_text_note1);
            String note;
            if (-1 != mAppLock.duration && mAppInfo.mUsedTime >= mAppLock.duration * 60 * 1000) {
                note = "今天@已用完，不能再用喽~";
                note = note.replace("@", getDurationString());
            } else {
                String timeSlice = getTimeSliceString();
                // Neither the daily limit nor any time slice applies now, so the lock no longer
                // holds and the screen closes.
                if (TextUtils.isEmpty(timeSlice)) {
                    finish();
                    return;
                }
                note = "@不可用，等会再来吧~";
                note = note.replace("@", timeSlice);
            }

            long day = getDay();
            // The note is written only when day is above 0; otherwise the layout's own text stays.
            if (day > 0) {
                note += day == 1 ? "\n这是第@天，万事开头难，加油！" : "\n你已经坚持@天啦，很棒！";
                textView.setText(note.replace("@", day + ""));
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ControlManager.getInstance().restart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("selfControl", "ALA onDestroy");
        unregisterReceiver(mReceiver);
    }

    public void finish(View view) {
        findViewById(R.id.al_image_note1_point).clearAnimation();
        finish();
        // Sends the user to the home screen instead of back to the locked app.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    @Override
    public void onBackPressed() {
        findViewById(R.id.al_image_note1_point).clearAnimation();
        finish();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        startActivity(home);
    }

    private long getDay() {
        // The +1 makes the day of update_time count as day 1, the next day day 2, and so on.
        return TimeFormatUtils.getDateDifference(mAppLock.update_time, System.currentTimeMillis()) + 1;
    }

    private String getDurationString() {
        String note = "";
        // duration is in minutes. Example: 90 gives 1 hour and 30 minutes, 60 gives only the hour
        // part, and 0 gives an empty string.
        int duration = mAppLock.duration / 60;
        if (duration > 0)
            note += "" + duration + "小时";
        duration = mAppLock.duration % 60;
        if (duration > 0)
            note += "" + duration + "分钟";

        return note;
    }

    private String getTimeSliceString() {
        String note = "";
        // Both ends of a slice are inclusive. The first slice containing the current time of day
        // is formatted as HH:mm-HH:mm, and an empty string means no slice applies now.
        long time = TimeFormatUtils.getTimeWithOutDate(System.currentTimeMillis());
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
        for (AppLock.TimeSlice timeSlice : mAppLock.time_slice) {
            if (timeSlice.start > time || time > timeSlice.end)
                continue;
            note += TimeFormatUtils.longToString(timeSlice.start, simpleDateFormat);
            note += "-";
            note += TimeFormatUtils.longToString(timeSlice.end, simpleDateFormat);
            break;
        }
        return note;
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with PayActivity's action is treated as a paid unlock for this package
            // for the rest of the day.
            ControlManager.getInstance().setUnlockToday(mAppInfo.mPackage);
            findViewById(R.id.al_image_note1_point).clearAnimation();
            finish();
        }
    };
}
