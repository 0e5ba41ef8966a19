// Stand-in for the maker's class com.lf.view.tools.BrandUtil: tells the phone maker from Build.BRAND / Build.MANUFACTURER.
package com.lf.view.tools;

import android.os.Build;

public class BrandUtil {
    private static boolean is(String... names) {
        for (String n : names) {
            if (n.equalsIgnoreCase(Build.BRAND) || n.equalsIgnoreCase(Build.MANUFACTURER)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBrandXiaoMi() { return is("xiaomi", "redmi"); }

    public static boolean isBrandHuawei() { return is("huawei", "honor"); }

    public static boolean isBrandOppo() { return is("oppo"); }

    public static boolean isBrandVivo() { return is("vivo"); }

    public static boolean isBrandMeizu() { return is("meizu"); }

    public static boolean isBrandSamsung() { return is("samsung"); }

    public static boolean isBrandLetv() { return is("letv", "leeco"); }

    public static boolean isBrand360() { return is("360", "qiku"); }
}
