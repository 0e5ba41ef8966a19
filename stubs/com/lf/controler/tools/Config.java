// Stand-in for the maker's framework class com.lf.controler.tools.Config: loads app_host + "config.json" and keeps its key/values.
package com.lf.controler.tools;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetLoader;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

public class Config extends NetLoader {
    private static Config sLast;
    private final HashMap<String, String> mValues = new HashMap<>();

    public Config(Context c) {
        super(c);
        sLast = this;
    }

    /** The last created Config; an empty one (no values yet) when none was created. */
    public static Config getConfig() {
        if (sLast == null && App.mContext != null) {
            new Config(App.mContext);
        }
        return sLast;
    }

    public String getString(String key, String def) {
        String v = mValues.get(key);
        return v == null ? def : v;
    }

    /** Expects {"status":"ok","data":{"key":"value",...}}. */
    @Override
    protected String parse(String content, Object... attach) {
        try {
            JSONObject json = new JSONObject(content);
            if (!"ok".equals(json.optString("status"))) {
                return json.optString("message", "fail");
            }
            JSONObject data = json.getJSONObject("data");
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                mValues.put(key, data.getString(key));
            }
            return "OK";
        } catch (Exception e) {
            return e.toString();
        }
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mUrl = App.string("app_host") + "config.json";
        LoadUtils.addUniversalParam(getContext(), task);
        return task;
    }
}
