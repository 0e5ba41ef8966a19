// Stand-in for the maker's framework class com.lf.controler.tools.download.helper.DetailLoader: loads one item ({"status":"ok","data":{...}}) and keeps it by its getMainKey() value.
package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class DetailLoader<T> {
    private final Context mContext;
    private final HashMap<String, T> mData = new HashMap<>();

    public DetailLoader(Context c) {
        mContext = c;
    }

    public String getAction() {
        return getClass().getName();
    }

    /** The item loaded under this main-key value, or null. */
    public T getData(String key) {
        return mData.get(key);
    }

    /** Loads with the task's params plus params; the broadcast carries them (and the status). */
    public void refresh(HashMap<String, String> params) {
        DownloadCheckTask task = initDownloadTask();
        LinkedHashMap<String, String> all = task.getParams();
        if (params != null) all.putAll(params);
        LoadUtils.load(mContext, getAction(), task, all, (content, error) -> {
            if (error != null) return error;
            try {
                JSONObject json = new JSONObject(content);
                if (!"ok".equals(json.optString("status"))) return json.optString("message", "fail");
                JSONObject data = json.getJSONObject("data");
                T bean = onParseBean(data);
                if (bean == null) return "parse failed";
                mData.put(data.optString(getMainKey(), all.get(getMainKey())), bean);
                return "OK";
            } catch (Exception e) {
                return e.toString();
            }
        });
    }

    protected abstract DownloadCheckTask initDownloadTask();

    protected abstract T onParseBean(JSONObject json);

    protected abstract String getMainKey();
}
