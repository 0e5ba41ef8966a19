/*
 * Shows the penalty screen for changing an app lock or a lock plan early, and lets the user pay to
 * go ahead anyway. onCreate parses whichever of the "data" (AppLock) or "lock_plan" (LockPlan)
 * extras is present, writes the days left into the embedded LockPunishFragment's note, and
 * registers a receiver for PayActivity's action. goToPay opens PayActivity with a new order for
 * the unlock fee. When the broadcast arrives, the receiver returns the same object as JSON under
 * its original key with RESULT_OK and closes the screen.
 */
package com.my.sc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.my.app.R;
import com.my.sc.control.AppLock;
import com.my.sc.control.LockPlan;
import com.my.sc.lock.FeeLoader;
import com.my.shop.order.Order;
import com.my.shop.ui.PayActivity;
import com.my.ui.BaseActivity;

public class LockPunishActivity extends BaseActivity {
    LockPlan mLockPlan;
    AppLock mAppLock;
    Order mOrder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sc_activity_lock_punish);

        // The fragment is declared in the layout, so its view is expected to exist right after
        // setContentView; the note is reached through it.
        LockPunishFragment fragment = ((LockPunishFragment)getSupportFragmentManager().findFragmentById(R.id.lp_fragment));
        String data= getIntent().getStringExtra("data");
        String lock_plan= getIntent().getStringExtra("lock_plan");

        TextView note =  fragment.getView().findViewById(R.id.lock_text_unlock_note);
        if (!TextUtils.isEmpty(data)) {
            DataCollect.getInstance(App.mContext).addEvent(getContext(), "punish_update_show", "app_lock");
            mAppLock = GsonUtil.getGson().fromJson(data, AppLock.class);
            // Days left are 30 minus whole days since update_time: 12.5 days elapsed truncates to
            // 12 and shows 18, and once 30 or more days have passed the figure is zero or
            // negative.
            note.setText("还有@天才能修改该应用锁！\n良好习惯养成需要至少30日，应用锁开启30日内强制修改应用锁将会有相应惩罚~".replace("@",  "" + (30 - (System.currentTimeMillis() - mAppLock.update_time) / (24 * 60 * 60 * 1000))));
        } else if (!TextUtils.isEmpty(lock_plan)) {
            DataCollect.getInstance(App.mContext).addEvent(getContext(), "punish_update_show", "lock_plan");
            mLockPlan = GsonUtil.getGson().fromJson(lock_plan, LockPlan.class);
            note.setText("还有@天才能修改该锁机计划！\n良好习惯养成需要至少30日，锁机计划开启30日内强制修改锁机计划将会有相应惩罚~".replace("@", "" + (30 - (System.currentTimeMillis() - mLockPlan.update_time) / (24 * 60 * 60 * 1000))));
        } else {
            // With neither extra there is no update time, so a fixed message is shown.
            note.setText("还没到重新设置的时间哦！\n良好习惯养成需要至少30日，应用锁开启30日内强制修改将会有相应惩罚~");
        }
        ((Button)findViewById(R.id.lock_button_unlock)).setText("强制修改");

        IntentFilter intentFilter= new IntentFilter();
        intentFilter.addAction(PayActivity.getAction());
        registerReceiver(mReceiver, intentFilter);
    }

    BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with PayActivity's action counts as a successful payment; its extras
            // are not read.
            DataCollect.getInstance(App.mContext).addEvent(getContext(), "punish_update_pay_success");
            Intent data= new Intent();
            // An AppLock is checked first, as in onCreate, so the caller gets back the same extra
            // key it sent.
            if (mAppLock != null) {
                data.putExtra("data", GsonUtil.getGson().toJson(mAppLock));
            } else {
                data.putExtra("lock_plan", GsonUtil.getGson().toJson(mLockPlan));
            }
            LockPunishActivity.this.setResult(RESULT_OK, data);
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(mReceiver);
    }

    public void finish(View v) {
        finish();
    }

    public void goToPay(View v) {
        DataCollect.getInstance(App.mContext).addEvent(getContext(), "punish_update_pay");
        Intent intent= new Intent();
        mOrder= new Order();
        // Order numbers are "update_" plus the current time in milliseconds.
        mOrder.setOrder_sn("update_" + System.currentTimeMillis());
        // The fee is turned into text and parsed back as a Double, which works whatever
        // getUnlockFee returns, as long as its text parses as a number.
        mOrder.setPay_amount(Double.valueOf(FeeLoader.getInstance().getUnlockFee() + ""));
        intent.putExtra("order", GsonUtil.getGson().toJson(mOrder));
        intent.setClass(getContext(), PayActivity.class);
        startActivity(intent);
    }

}
