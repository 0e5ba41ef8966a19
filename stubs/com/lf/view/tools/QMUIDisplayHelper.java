// Stand-in for the maker's class com.lf.view.tools.QMUIDisplayHelper: dp to pixel conversion.
package com.lf.view.tools;

import android.content.Context;

public class QMUIDisplayHelper {
    public static int dp2px(Context c, int dp) {
        return (int) (dp * c.getResources().getDisplayMetrics().density + 0.5f);
    }
}
