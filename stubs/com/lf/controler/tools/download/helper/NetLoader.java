// Stand-in for the maker's framework class com.lf.controler.tools.download.helper.NetLoader: one HTTP request, parse() on the main thread, then a broadcast of getAction().
package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class NetLoader {
    private final Context mContext;
    private NetRefreshBean mRefreshTime;

    public NetLoader(Context c) {
        mContext = c;
    }

    /** Recorded only: every load goes to the server. */
    public void setRefreshTime(NetRefreshBean b) {
        mRefreshTime = b;
    }

    public Context getContext() {
        return mContext;
    }

    public String getAction() {
        return getClass().getName();
    }

    /**
     * Sends the task's params, then params, then attach[0] when it is a map; parse gets the reply
     * and attach, and its "OK" makes baseloader_status true (any other return is the message).
     */
    @SuppressWarnings("unchecked")
    public void loadWithParams(HashMap<String, String> params, Object... attach) {
        DownloadCheckTask task = initDownloadTask();
        LinkedHashMap<String, String> all = task.getParams();
        if (params != null) all.putAll(params);
        if (attach != null && attach.length > 0 && attach[0] instanceof Map) all.putAll((Map<String, String>) attach[0]);
        if (isNeedMD5()) all.put("sign", LoadUtils.sign(all));
        LoadUtils.load(mContext, getAction(), task, all,
                (content, error) -> error != null ? error : parse(content, attach));
    }

    public void sendBroadCast(Context c, boolean status, String message, HashMap<String, String> params) {
        LoadUtils.broadcast(c, getAction(), status, message, params);
    }

    protected abstract String parse(String content, Object... attach);

    protected abstract DownloadCheckTask initDownloadTask();

    /** When true, a "sign" param (md5 of the sorted params) is added. */
    protected boolean isNeedMD5() {
        return false;
    }
}
