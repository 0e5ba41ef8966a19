// Stand-in for the maker's class com.lf.view.tools.ScreenParameter: screen size in pixels.
package com.lf.view.tools;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenParameter {
    public static int[] getDisplayWidthAndHeight(Context c) {
        DisplayMetrics dm = c.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }
}
