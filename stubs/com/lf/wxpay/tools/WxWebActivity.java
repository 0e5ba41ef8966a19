// Stand-in for the maker's billing class com.lf.wxpay.tools.WxWebActivity: the WeChat pay web page; here it pays
// nothing and just closes.
package com.lf.wxpay.tools;

import android.app.Activity;
import android.os.Bundle;

public class WxWebActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
