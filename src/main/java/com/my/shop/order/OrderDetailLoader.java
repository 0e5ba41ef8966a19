/*
 * Fetches one order's details from the getOrderDetail endpoint and turns the JSON object into an
 * Order with Gson. getMainKey names order_sn as the key field of the item. A single shared
 * instance is created lazily from App.mContext.
 */
package com.my.shop.order;

import android.content.Context;
import android.util.Log;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.DetailLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.my.app.R;

import java.io.File;

import org.json.JSONObject;

public class OrderDetailLoader extends DetailLoader<Order> {
    private static OrderDetailLoader mOrderDetailLoader;
    private Context mContext;

    private OrderDetailLoader(Context context) {
        super(context);

        // Keeps the application context, which initDownloadTask passes to LoadUtils for the shared
        // request parameters.
        mContext = context.getApplicationContext();
    }

    public static OrderDetailLoader getInstance() {
        if (mOrderDetailLoader == null) {
            mOrderDetailLoader = new OrderDetailLoader(App.mContext);
        }
        return mOrderDetailLoader;
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask mainTask = new DownloadCheckTask();
        mainTask.mIsSimple = true;
        mainTask.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/order/getOrderDetail";
        mainTask.addParams("appKey", App.string("app_key"));
        LoadUtils.addUniversalParam(mContext, mainTask);

        // Shares the cookie file with the other order loaders, so all of them send the same
        // session.
        mainTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        mainTask.cookieStatus = 2;

        return mainTask;
    }

    @Override
    public Order onParseBean(JSONObject jsonObject) {
        try {
            Order order = GsonUtil.getGson().fromJson(jsonObject.toString(), Order.class);
            Log.i("ccc","detail  onParseBean  "+order);
            return order;
        } catch (Exception e) {

        }
        return null;
    }

    @Override
    public String getMainKey() {
        // order_sn is the field that identifies the loaded order.
        return "order_sn";
    }
}
