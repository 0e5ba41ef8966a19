// Stand-in for the maker's framework class com.lf.controler.tools.download.helper.NetRefreshBean: a refresh interval, recorded only (every load goes to the server).
package com.lf.controler.tools.download.helper;

public class NetRefreshBean {
    final NetEnumRefreshTime mUnit;
    int mValue;

    public NetRefreshBean(NetEnumRefreshTime t) {
        mUnit = t;
    }

    public void setTimeValue(int v) {
        mValue = v;
    }
}
