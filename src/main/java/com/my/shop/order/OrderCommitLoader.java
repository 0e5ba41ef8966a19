/*
 * Submits a one-photo order to the server's add-order endpoint and caches the order the server
 * returns. commitOrder fills the PRODUCT template from the Photo and posts it with the order type
 * and a caller-chosen time stamp. The inherited loadWithParams uses the request set up in
 * initDownloadTask. parse reads the reply and, on success, stores the parsed Order under that time
 * stamp. Callers then fetch the order with getOrder using the same stamp.
 */
package com.my.shop.order;

import android.content.Context;

import com.google.gson.Gson;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;
import com.my.app.R;
import com.my.photo.Photo;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class OrderCommitLoader extends NetLoader {

    public static final String PRODUCT = "[{\"imageurl\": \"@imageurl\",\"sp_data\": {\"printing_size\":\"@printing_size\",\"pixel_size\":\"@pixel_size\",\"resolution\":\"@resolution\",\"file_size\":\"@file_size\",\"file_format\":\"jpg\"},\"quantity\":\"@quantity\",\"product_name\":\"@product_name\"}]";
    private static OrderCommitLoader mInstance;
    /**
     * Maps each time stamp sent by commitOrder to the Order from its successful reply; a repeated
     * stamp replaces the earlier order.
     */
    private HashMap<String, Order> mCommitOrders = new HashMap<>();

    public OrderCommitLoader(Context context) {
        super(context);
    }

    /**
     * Lazily creates one shared instance bound to App.mContext.
     */
    public static OrderCommitLoader getInstance() {
        if (mInstance == null) {
            mInstance = new OrderCommitLoader(App.mContext);
        }
        return mInstance;
    }

    /**
     * type is sent as order_type and timeStamp becomes the cache key. For example, number 2 puts
     * "quantity":"2" into the product JSON.
     */
    public void commitOrder(Photo photo, String timeStamp, int number, int type) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("order_type", type + "");
        params.put("time_stamp", timeStamp);
        String product = PRODUCT.replaceFirst("@imageurl", photo.finalUrl)
                .replaceFirst("@printing_size", photo.printing_size)
                .replaceFirst("@pixel_size", photo.pixel_size)
                .replaceFirst("@resolution", photo.resolution)
                .replaceFirst("@file_size", photo.file_size)
                .replaceFirst("@quantity", number + "")
                .replaceFirst("@product_name",photo.product_name);

        params.put("product", product);

        // The first map is empty; the second carries the order fields.
        loadWithParams(new HashMap<String, String>(), params);
    }

    @Override
    public String parse(String jsonStr, Object... attach) {
        try {
            JSONObject json = new JSONObject(jsonStr);
            String status = json.getString("status");
            if ("ok".equals(status)) {
                // parse expects the posted parameter map as its first attachment, since that map
                // holds the time stamp.
                HashMap<String, String> params = (HashMap<String, String>) attach[0];
                String timeStamp = params.get("time_stamp");
                String data = json.getString("data");
                Gson gson = new Gson();
                Order order = gson.fromJson(data, Order.class);
                mCommitOrders.put(timeStamp, order);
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
        // The host comes from a string resource. The fixed method=add parameter selects the add
        // action.
        checkTask.mUrl = getContext().getString(R.string.app_absolute_host) + "/order/addOrder";
        checkTask.addMustParams("method");
        checkTask.addParams("method", "add");
        // Uses the same cookie file path as the detail and update loaders.
        checkTask.cookiePath = App.mContext.getFilesDir() + File.separator + "cookie";
        checkTask.cookieStatus = 2;
        LoadUtils.addUniversalParam(App.mContext, checkTask);
        checkTask.addParams("appKey", App.mContext.getString(R.string.app_key));
        return checkTask;
    }

    /**
     * Returns null until a reply for that stamp has been parsed successfully.
     */
    public Order getOrder(String timeStamp) {
        return mCommitOrders.get(timeStamp);
    }
}
