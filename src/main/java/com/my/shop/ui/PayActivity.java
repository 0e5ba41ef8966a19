/*
 * Pays the amount of an order passed as JSON under the "order" extra, through PayManager, with one
 * of two pay types picked by a pair of checkboxes. goToPay builds a PayBean from the order,
 * registers a result listener, checks that the matching wallet app is installed, and only then
 * starts payment and shows a wait dialog. On success it broadcasts the order_sn under the
 * getAction action and closes. On failure it toasts the result, and both outcomes are logged
 * through DataCollect.
 */
package com.my.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.ApkUtil;
import com.lf.controler.tools.GsonUtil;
import com.lf.pay.PayBean;
import com.lf.pay.PayListener;
import com.lf.pay.PayManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.WaitDialog;
import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.my.shop.order.Order;
import com.my.ui.BaseTitleActivity;

public class PayActivity extends BaseTitleActivity {
    private Order mOrder;
    private Handler mHandler = new Handler();
    Runnable mTimeRun = new Runnable() {
        @Override
        public void run() {
            refreshRestTime();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        getSupportActionBar().setTitle("支付罚金");
        // Callers must pass the order as JSON under "order", since everything below reads mOrder.
        mOrder = GsonUtil.getGson().fromJson(getIntent().getStringExtra("order"), Order.class);
        ((TextView)findViewById(R.id.tv_pay_value)).setText(mOrder.getPay_amount() + "");

        refreshRestTime();
    }

    private void refreshRestTime(){
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mTimeRun);
    }

    public void onChangePay(View v){
        CheckBox alipayCheckBox = findViewById(R.id.checkbox_alipay);
        CheckBox wechatCheckBox = findViewById(R.id.checkbox_wechat);
        // Tapping either the row or its checkbox selects that option and clears the other, so the
        // two boxes act as a radio pair.
        if (R.id.layout_alipay == v.getId() || R.id.checkbox_alipay == v.getId()) {
            alipayCheckBox.setChecked(true);
            wechatCheckBox.setChecked(false);
        }
        else if(R.id.layout_wechat == v.getId() || R.id.checkbox_wechat == v.getId()){
            alipayCheckBox.setChecked(false);
            wechatCheckBox.setChecked(true);
        }
    }

    public void goToPay(View v){
        ImManager.getInstance().login();

        PayBean bean = new PayBean();
        bean.setSubject("强制解锁惩罚");
        bean.setBody("强制解锁惩罚");
        bean.setPrice(mOrder.getPay_amount());
        bean.setGoodsId(mOrder.getOrder_sn());

        User user = UserManager.getInstance().getUser();
        PayManager.getInstance().setUserId(user.getId());
        // The order id comes from the current time, so each attempt sends a new id, while goodsId
        // carries the order_sn.
        bean.setOrderId("id" + System.currentTimeMillis());
        // The listener is registered anew on each tap, before pay() is called, so the callback is
        // in place for the result.
        PayManager.getInstance().setPayListener(new PayListener() {
            @Override
            public void payResult(String payId, int resultCode, int payType, String result) {
                if (1 == resultCode) {
                    Intent intent = new Intent(getAction());
                    intent.putExtra("order_sn", mOrder.getOrder_sn());
                    sendBroadcast(intent);
                    // Exceptions from closing the dialog or finishing are swallowed, so the
                    // success event below is still logged.
                    try {
                        WaitDialog.cancel(PayActivity.this);
                        finish();
                    } catch (Exception e) {

                    }
                    DataCollect.getInstance(App.mContext).addEvent(getContext(), "order_pay_success", payType + "");
                }
                else {
                    try {
                        WaitDialog.cancel(PayActivity.this);
                        Toast.makeText(PayActivity.this, result, Toast.LENGTH_LONG).show();
                    } catch (Exception e) {

                    }
                    DataCollect.getInstance(App.mContext).addEvent(getContext(), "order_pay_failed", result + "");
                }
            }
        });

        // A checked Alipay box gives type 1. Otherwise type 4 is used, even when neither box is
        // checked.
        int payType = 1;
        if (((CheckBox) findViewById(R.id.checkbox_alipay)).isChecked()) {
            payType = 1;
        } else {
            payType = 4;
        }

        // Returning here skips both pay() and the wait dialog when the app for the chosen type is
        // missing.
        if (payType == 4 && !ApkUtil.isInstall(this, "com.tencent.mm")) {
            Toast.makeText(this, R.string.order_detail_no_wechat, Toast.LENGTH_SHORT).show();
            return;
        } else if (payType == 1 && !ApkUtil.isInstall(this, "com.eg.android.AlipayGphone")) {
            Toast.makeText(this, R.string.order_detail_no_alipay, Toast.LENGTH_SHORT).show();
            return;
        }

        PayManager.getInstance().pay(this, payType, bean);
        WaitDialog.show(this, "", true);
    }

    /**
     * Action of the success broadcast; receivers read the paid order's order_sn extra from it.
     */
    public static String getAction(){
        return "order.pay.success";
    }
}
