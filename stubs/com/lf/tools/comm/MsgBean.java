// Stand-in for the maker's framework class com.lf.tools.comm.MsgBean: a pushed message {"dowhat":..., "content":...}.
package com.lf.tools.comm;

import org.json.JSONObject;

public class MsgBean {
    private String mDowhat;
    private String mContent;

    /** content may be a string or a JSON object (kept as its JSON text); bad JSON leaves both null. */
    public MsgBean(String json) {
        try {
            JSONObject o = new JSONObject(json);
            mDowhat = o.optString("dowhat", null);
            Object c = o.opt("content");
            mContent = c == null || c == JSONObject.NULL ? null : c.toString();
        } catch (Exception e) {
        }
    }

    public String getDowhat() {
        return mDowhat;
    }

    public String getContent() {
        return mContent;
    }
}
