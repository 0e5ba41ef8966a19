/*
 * Screen shown after a payment succeeds, with two exits: back to MainActivity, or to
 * OrderDetailActivity for the order_sn it was started with. Both exits finish this screen.
 */
package com.my.shop.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.my.app.R;
import com.my.ui.BaseTitleActivity;
import com.my.ui.MainActivity;

public class PaySuccessActivity extends BaseTitleActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_order_pay_success);
    }

    public void goHome(View v){
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        // CLEAR_TOP closes the activities above an existing MainActivity in the task instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void goToOrderDetail(View v){
        Intent intent = new Intent(getContext(), OrderDetailActivity.class);
        intent.putExtra("order_sn", getIntent().getStringExtra("order_sn"));
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
