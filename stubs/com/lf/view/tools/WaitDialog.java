// Stand-in for the maker's class com.lf.view.tools.WaitDialog: one progress dialog per activity.
package com.lf.view.tools;

import android.app.Activity;
import android.app.ProgressDialog;

import java.util.WeakHashMap;

public class WaitDialog {
    private static final WeakHashMap<Activity, ProgressDialog> sDialogs = new WeakHashMap<>();

    public static void show(Activity a, String message, boolean cancelable) {
        if (a.isFinishing()) {
            return;
        }
        ProgressDialog d = sDialogs.get(a);
        if (d == null) {
            d = new ProgressDialog(a);
            sDialogs.put(a, d);
        }
        d.setMessage(message);
        d.setCancelable(cancelable);
        d.show();
    }

    public static void cancel(Activity a) {
        ProgressDialog d = sDialogs.remove(a);
        if (d != null && d.isShowing()) {
            d.dismiss();
        }
    }
}
