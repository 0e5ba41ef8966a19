// Stand-in for the maker's framework class com.lf.controler.tools.ApkUtil: asks the PackageManager whether an app is installed.
package com.lf.controler.tools;

import android.content.Context;
import android.content.pm.PackageManager;

public class ApkUtil {
    public static boolean isInstall(Context c, String packageName) {
        try {
            c.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
