/*
 * Static helpers for orders. goToPay serializes the order with Gson and opens PayActivity with it.
 * setStatueText writes getStatueText's result into a TextView and colors that view by the order's
 * status code.
 */
package com.my.shop.order;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.TextView;

import com.lf.controler.tools.GsonUtil;
import com.my.m.R;
import com.my.shop.ui.PayActivity;

//该类负责跳转订单支付页以及订单状态文字的显示。
public class OrderOperationManager {

    /**
     * The order travels as a JSON string under the extra key "order", so the receiving screen must
     * parse it back into an Order.
     */
    public static void goToPay(Context context, Order order) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("order", GsonUtil.getGson().toJson(order));
        context.startActivity(intent);
    }

    public static String getStatueText(Context context, Order order) {
        int state = order.getStatus();
        String str = "";
        if (order.getOrder_type() != 0 && order.getOrder_type() != 3 && state != 4) {
            order.getOrder_type();
        }

        return str;
    }


    public static void setStatueText(Context context, Order order, TextView statusText) {
        int state = order.getStatus();
        String text = OrderOperationManager.getStatueText(context, order);
        Log.i("ccc", "statueString    " + text);
        statusText.setText(text);
        // Colors change only when order_type isn't 1. Status 0, 5 and 9 use module_1_text_6 from
        // com.my.m.R, and status 3 uses main from com.my.app.R. Every other status leaves whatever
        // color the view already had, so a reused TextView can keep an earlier order's color.
        if (order.getOrder_type() != 1) {
            switch (state) {
                case 0:
                    statusText.setTextColor(context.getResources().getColor(R.color.module_1_text_6));
                    break;
                case 1:
                    break;
                case 2:
                    break;
                case 3:
                    statusText.setTextColor(context.getResources().getColor(com.my.app.R.color.main));
                    break;
                case 4:
                    break;
                case 5:
                    statusText.setTextColor(context.getResources().getColor(R.color.module_1_text_6));
                    break;
                case 6:
                    break;
                case 7:
                    break;
                case 9:
                    statusText.setTextColor(context.getResources().getColor(R.color.module_1_text_6));
                    break;
                default:
                    break;
            }
        }
    }

}
