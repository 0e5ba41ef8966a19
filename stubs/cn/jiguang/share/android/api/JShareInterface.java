// Stand-in for JiGuang's cn.jiguang.share.android.api.JShareInterface: no sharing service here; only records the debug flag.
package cn.jiguang.share.android.api;

public class JShareInterface {
    private static boolean sDebug;

    public static void setDebugMode(boolean b) {
        sDebug = b;
    }
}
