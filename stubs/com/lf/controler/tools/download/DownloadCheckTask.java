// Stand-in for the maker's framework class com.lf.controler.tools.download.DownloadCheckTask: the URL, method and fixed params of one request.
package com.lf.controler.tools.download;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class DownloadCheckTask {
    public String mUrl;
    /** Recorded only. */
    public boolean mIsSimple;
    /** null or "GET": query string; "POST": form body. */
    public String requestMethod;
    /** Recorded only: no cookies are kept here. */
    public String cookiePath;
    public int cookieStatus;
    private final LinkedHashMap<String, String> mParams = new LinkedHashMap<>();
    private final ArrayList<String> mMustParams = new ArrayList<>();

    public void addParams(String name, String value) {
        mParams.put(name, value);
    }

    /** Recorded only: a missing must-param does not stop the request. */
    public void addMustParams(String name) {
        mMustParams.add(name);
    }

    public LinkedHashMap<String, String> getParams() {
        return new LinkedHashMap<>(mParams);
    }
}
