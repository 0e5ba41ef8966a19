/*
 * Posts changes for existing orders to the updOrder endpoint and keeps the latest Order for each
 * order number. Each public update method sends the order_sn, a status code and at most one extra
 * field through the inherited loadWithParams. parse caches the order returned by a successful
 * reply. addOrder lets OrderUpdateHandler insert pushed orders into the same cache and announce
 * them. Both paths share the one lazily created instance from getInstance.
 */
package com.my.shop.order;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.app.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderUpdateLoader extends NetLoader {
    private static OrderUpdateLoader mInstance;
    /**
     * Keyed by order_sn and filled by both parse and addOrder; a later entry for the same number
     * replaces the earlier one.
     */
    private HashMap<String, Order> mOrders = new HashMap<>();

    public static OrderUpdateLoader getInstance() {
        if (mInstance == null) {
            mInstance = new OrderUpdateLoader(App.mContext);

        }
        return mInstance;
    }

    public OrderUpdateLoader(Context context) {
        super(context);
    }

    /**
     * Sends the given status code as text, for example 3 becomes "3".
     */
    public void updateOrder(Order order, int status) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_sn", order.getOrder_sn());
        params.put("status", "" + status);
        loadWithParams(new HashMap<String, String>(), params);
    }

    /**
     * Always sends status "2" together with the delivery_sn.
     */
    public void updateDeliverySn(Order order, String delivery_sn) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_sn", order.getOrder_sn());
        params.put("status", "2");
        params.put("delivery_sn", delivery_sn);
        loadWithParams(new HashMap<String, String>(), params);

    }

    /**
     * Resends the order's current status along with the new address_id.
     */
    public void updateAddress(Order order, String addressId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_sn", order.getOrder_sn());
        params.put("status", order.getStatus() + "");
        params.put("address_id", addressId);
        loadWithParams(new HashMap<String, String>(), params);
    }

    /**
     * Also sends status "2", but carries the number under the key logistics_order rather than
     * delivery_sn.
     */
    public void sendOrder(Order order, String logisticsOrder) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_sn", order.getOrder_sn());
        params.put("status", String.valueOf(2));
        params.put("logistics_order", logisticsOrder);
        loadWithParams(new HashMap<String, String>(), params);

    }

    /**
     * Sends status "4" with the given reason text.
     */
    public void refund(Order order, String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("order_sn", order.getOrder_sn());
        params.put("status", String.valueOf(4));
        params.put("reason", reason);
        loadWithParams(new HashMap<String, String>(), params);
    }

    @Override
    public String parse(String jsonStr, Object... attach) {
        try {
            Log.i("ccc", "jsonStr   " + jsonStr);
            JSONObject json = new JSONObject(jsonStr);
            String status = json.getString("status");
            if ("ok".equals(status)) {
                String data = json.getString("data");
                Gson gson = new Gson();
                Order order = gson.fromJson(data, Order.class);

                // Keys the cache by the order number in the reply, not by the parameters that were
                // sent.
                mOrders.put(order.getOrder_sn(), order);
            } else {
                return json.getString("message");
            }
            return "OK";
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask checkTask = new DownloadCheckTask();
        checkTask.mIsSimple = true;
        checkTask.requestMethod = "POST";
        // The host comes from the same string resource the other order loaders use.
        checkTask.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/order/updOrder";
        checkTask.addMustParams("method");
        checkTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        checkTask.cookieStatus = 2;
        LoadUtils.addUniversalParam(App.mContext, checkTask);
        checkTask.addParams("appKey", App.mContext.getString(R.string.app_key));
        return checkTask;
    }

    public Order getOrder(String order_sn) {
        return mOrders.get(order_sn);
    }

    /**
     * Caches the order without any network request. It then broadcasts success with a params map
     * of order_sn and method "update", so listeners can tell which order changed.
     */
    public void addOrder(String orderSn, Order order) {
        mOrders.put(orderSn, order);
        HashMap<String, String> params = new HashMap<>();
        params.put("order_sn", orderSn);
        params.put("method", "update");
        sendBroadCast(getContext(), true, "OK", params);
    }
}
