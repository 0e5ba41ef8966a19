// Stand-in for JiGuang's cn.jiguang.verifysdk.api.JVerificationInterface: no carrier verification here, so no one-click login is offered.
package cn.jiguang.verifysdk.api;

import android.content.Context;

public class JVerificationInterface {
    private static boolean sDebug;

    public static void setDebugMode(boolean b) {
        sDebug = b;
    }

    public static void init(Context c) {
    }

    /** Always false: one-click login is not available. */
    public static boolean checkVerifyEnable(Context c) {
        return false;
    }
}
