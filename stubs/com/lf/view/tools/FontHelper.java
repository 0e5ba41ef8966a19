// Stand-in for the maker's class com.lf.view.tools.FontHelper: applies an asset font to every TextView under a view (a missing asset leaves the fonts as they are).
package com.lf.view.tools;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;

public class FontHelper {
    private static final HashMap<String, Typeface> sFonts = new HashMap<>();

    public static void applyFont(Context c, View root, String assetPath) {
        if (root == null) {
            return;
        }
        Typeface tf = sFonts.get(assetPath);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(c.getAssets(), assetPath);
            } catch (RuntimeException e) {
                return;
            }
            sFonts.put(assetPath, tf);
        }
        apply(root, tf);
    }

    private static void apply(View v, Typeface tf) {
        if (v instanceof TextView) {
            ((TextView) v).setTypeface(tf);
        } else if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                apply(g.getChildAt(i), tf);
            }
        }
    }
}
