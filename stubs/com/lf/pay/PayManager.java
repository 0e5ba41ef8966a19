// Stand-in for the maker's billing class com.lf.pay.PayManager: no payment channel here, so every pay() is answered unpaid.
package com.lf.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PayManager {
    /** The resultCode reported for every payment: not paid (1 would mean paid). */
    public static final int RESULT_UNPAID = 0;
    private static PayManager sInstance;
    private String mAppKey, mUserId;
    private PayListener mListener;

    public static synchronized PayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PayManager();
        }
        return sInstance;
    }

    public void setAppKey(String k) {
        mAppKey = k;
    }

    public void init(Context c) {
    }

    public void setUserId(String id) {
        mUserId = id;
    }

    public void setPayListener(PayListener l) {
        mListener = l;
    }

    /** Reports unpaid to the listener, later on the main thread. */
    public void pay(Activity a, final int payType, final PayBean b) {
        final PayListener l = mListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l != null) {
                l.payResult(b.mOrderId, RESULT_UNPAID, payType, "支付不可用");
            }
        });
    }
}
