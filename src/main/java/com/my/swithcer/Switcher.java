/*
 * Fetches an on/off flag from the app host's blacklist endpoint through the NetLoader base and
 * keeps it in memory for getSwitcher. getInstance creates one instance lazily. load sends a
 * request with no extra params, initDownloadTask supplies the URL and fixed params, and parse
 * turns the JSON reply into the flag.
 */
package com.my.swithcer;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetLoader;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.my.m.R;

import java.util.HashMap;

import org.json.JSONObject;

public class Switcher extends NetLoader {
    private static Switcher mInstance;
    /**
     * Stays true until a reply with status "ok" arrives; a failed or rejected load leaves it
     * unchanged.
     */
    private boolean mSwitcher = true;

    public Switcher(Context context){
        super(context);
        NetRefreshBean bean = new NetRefreshBean(NetEnumRefreshTime.Time_Day);
        bean.setTimeValue(10000);
        setRefreshTime(bean);
    }

    public static Switcher getInstance(Context context){
        // Not synchronized, and once the instance exists later calls ignore their context.
        if(mInstance == null){
            mInstance = new Switcher(context);
        }
        return mInstance;
    }

    public void load(){
        loadWithParams(new HashMap<String, String>());
    }

    @Override
    public String parse(String content, Object... objects) {
        try {
            JSONObject json = new JSONObject(content);
            if ("ok".equals(json.getString("status"))) {
                String message = json.getString("message");
                // Only message "success" turns the flag on; any other message under an "ok" status
                // turns it off.
                mSwitcher = (message != null && message.equals("success"));
                return "OK";
            } else {
                return json.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        }
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        DownloadCheckTask bean = new DownloadCheckTask();
        bean.mUrl = App.mContext.getString(R.string.app_host) + "entrance/blacklist.json";
        bean.mIsSimple = true;
        bean.addParams("codeVersion", "1");
        bean.addParams("appKey", App.string("app_key"));
        LoadUtils.addUniversalParam(getContext(), bean);
        return bean;
    }

    @Override
    public boolean isNeedMD5() {
        return true;
    }

    public boolean getSwitcher(){
        return mSwitcher;
    }
}
