package com.my.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Locale;

/**
 * Opens the phone maker's permission page for this app, or the system app details page when the
 * maker has none or it cannot be opened.
 */
public class PermissionPageUtils {

    private final Activity mActivity;
    private final String mPackage;

    public PermissionPageUtils(Activity a) {
        mActivity = a;
        mPackage = a.getPackageName();
    }

    public void jumpPermissionPage() {
        String brand = Build.MANUFACTURER.toLowerCase(Locale.ROOT);
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (brand.contains("huawei") || brand.contains("honor")) {
            intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
        } else if (brand.contains("xiaomi") || brand.contains("redmi")) {
            intent.setAction("miui.intent.action.APP_PERM_EDITOR");
            intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity"));
            intent.putExtra("extra_pkgname", mPackage);
        } else if (brand.contains("oppo") || brand.contains("realme") || brand.contains("oneplus")) {
            intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.PermissionManagerActivity"));
            intent.putExtra("packageName", mPackage);
        } else if (brand.contains("vivo")) {
            intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
            intent.putExtra("packagename", mPackage);
        } else if (brand.contains("meizu")) {
            intent.setAction("com.meizu.safe.security.SHOW_APPSEC");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra("packageName", mPackage);
        } else if (brand.contains("samsung")) {
            intent.setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"));
        } else {
            goIntentSetting();
            return;
        }
        try {
            // A vendor page missing on this phone falls back to the app details page.
            if (mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
                goIntentSetting();
                return;
            }
            mActivity.startActivity(intent);
        } catch (Exception e) {
            goIntentSetting();
        }
    }

    /** The system app details page of this app. */
    public void goIntentSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", mPackage, null));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
