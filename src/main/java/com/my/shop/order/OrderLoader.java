package com.my.shop.order;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader2;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.Result;
import com.my.app.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages through the user's orders from /order/getOrderList. The caller's LoadParam picks the
 * order_type and the status (-1 or none for all).
 */
public class OrderLoader extends FenYeMapLoader2<Order> {
    private static OrderLoader mInstance;

    private OrderLoader(Context context) {
        super(context);
    }

    public static OrderLoader getInstance() {
        if (mInstance == null) {
            mInstance = new OrderLoader(App.mContext);
        }
        return mInstance;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = App.mContext.getString(R.string.app_absolute_host) + "/order/getOrderList";
        task.addParams("appKey", App.mContext.getString(R.string.app_key));
        // The other order loaders use the same cookie file path.
        task.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        task.cookieStatus = 2;
        LoadUtils.addUniversalParam(App.mContext, task);
        return task;
    }

    /**
     * Reads {"status":"ok","data":[order, ...]}; any other status fails with the server message.
     */
    @Override
    protected Result<ArrayList<Order>> onParse(String res) {
        Result<ArrayList<Order>> result = new Result<ArrayList<Order>>();
        result.mBean = new ArrayList<Order>();
        try {
            JSONObject json = new JSONObject(res);
            if (!"ok".equals(json.getString("status"))) {
                result.mIsSuccess = false;
                result.mMessage = json.optString("message");
                return result;
            }
            JSONArray data = json.getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                Order order = GsonUtil.getGson().fromJson(data.getJSONObject(i).toString(), Order.class);
                if (order != null) {
                    result.mBean.add(order);
                }
            }
            result.mIsSuccess = true;
        } catch (Exception e) {
            result.mIsSuccess = false;
            result.mMessage = e.toString();
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "count";
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "page";
    }
}
