package com.my.sc.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Checks the "display over other apps" permission the lock window needs.
 */
public class SettingsCompat {

    /**
     * @param requestIfDenied when denied, opens the system overlay permission page for this app
     * @param flag2           no caller sets it; kept for the callers' signature and unused
     * @return whether the permission is granted now
     */
    public static boolean canDrawOverlays(Context c, boolean requestIfDenied, boolean flag2) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(c))
            return true;
        if (requestIfDenied) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + c.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                c.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
