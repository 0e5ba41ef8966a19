/*
 * Handles pushed messages whose content is an order as JSON. onMsg parses the content into an
 * Order and stores it in the shared OrderUpdateLoader, whose addOrder also broadcasts the change.
 * It then posts a system notification titled by the order's status that opens OrderDetailActivity
 * with the raw JSON. It returns true after handling, including when the content isn't valid JSON.
 */
package com.my.shop.order;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;
import com.lf.tools.comm.MsgBean;
import com.lf.tools.comm.MyMsgHandler;
import com.my.app.R;
import com.my.shop.ui.OrderDetailActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderUpdateHandler implements MyMsgHandler.MsgListener {
    public static final String DO_WHAT = "UpdateOrderStatus";
    private Context mContext;

    public OrderUpdateHandler(Context context) {
        mContext = context;
    }

    @Override
    public boolean onMsg(MsgBean msgBean) {
        try {
            JSONObject jsonObject = new JSONObject(msgBean.getContent());
            Gson gson = new Gson();
            Order order = gson.fromJson(jsonObject.toString(), Order.class);
            // Stores and broadcasts before building the notification, so listeners can see the new
            // order even if notifying fails.
            OrderUpdateLoader.getInstance().addOrder(order.getOrder_sn(), order);
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext);
            // Status codes not matched below, such as 5 or 7, leave the title empty. The checks
            // run in the order 0, 1, 2, 6, 4, 3.
            String title = "";
            if (order.getStatus() == 0)
                title = mContext.getString(R.string.order_detail_unpay_1);
            else if (order.getStatus() == 1)
                title = mContext.getString(R.string.order_detail_payed_1);
            else if (order.getStatus() == 2)
                title = mContext.getString(R.string.order_detail_expressed_1);
            else if (order.getStatus() == 6)
                title = mContext.getString(R.string.order_detail_received_1);
            else if (order.getStatus() == 4)
                title = mContext.getString(R.string.order_detail_canceled_1);
            else if (order.getStatus() == 3)
                title = mContext.getString(R.string.order_detail_successed_1);
            builder.setContentTitle(title)
                    .setContentText(String.format("单号：%s，点击查看 》", order.getOrder_sn()))
                    .setWhen(System.currentTimeMillis())
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setAutoCancel(true)
                    .setOngoing(false)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setSmallIcon(R.mipmap.ic_launcher);
            Intent intent = new Intent(mContext, OrderDetailActivity.class);
            // The detail screen gets the full order JSON under the extra key "data".
            intent.putExtra("data", jsonObject.toString());
            // NEW_TASK is required to start an activity from a context that may not be an
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The order id serves as both the request code and the notification id, so a later
            // message for the same order replaces the earlier notification.
            PendingIntent pi = PendingIntent.getActivity(mContext, order.getId(), intent, Intent.FLAG_ACTIVITY_NEW_TASK);
            builder.setContentIntent(pi);
            Notification notification = builder.build();
            notificationManager.notify(order.getId(), notification);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return true;
    }
}
