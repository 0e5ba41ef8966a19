// Stand-in for the maker's framework class com.lf.controler.tools.SoftwareData: reads the app's manifest meta-data.
package com.lf.controler.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class SoftwareData {
    /** The meta-data value as text, or "" when the manifest has none. */
    public static String getMetaData(String key, Context c) {
        try {
            Bundle b = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object v = b == null ? null : b.get(key);
            return v == null ? "" : v.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
