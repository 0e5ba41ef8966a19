/*
 * Runs the permission checklist screen for the lock feature. On every resume, showGuide re-checks
 * overlay, accessibility, usage access, background pop-up (one brand only) and
 * battery-optimization status. It paints each row's icon as a check or a warning and points a
 * GuideView spotlight at the first row still missing. Each button handler logs a DataCollect event
 * and opens a system or brand-specific settings page, often with a full-screen hint text drawn
 * over it by showFloatWindow; onResume and onDestroy remove that hint. Static helpers combine the
 * same checks for other callers, and show/needShow gate on the "kill_setted" flag in the "note"
 * preferences.
 */
package com.my.sc.ui;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.AppOpsManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.BrandUtil;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.GuideView;
import com.lf.view.tools.QMUIDisplayHelper;
import com.lf.view.tools.activity.PermissionHelper;
import com.lf.view.tools.activity.WebActivity;
import com.my.app.R;
import com.my.sc.app.AppManager;
import com.my.sc.control.ControlManager;
import com.my.ui.BaseTitleActivity;
import com.my.ui.PermissionPageUtils;
import com.my.ui.SettingsActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SystemSettingsActivity extends BaseTitleActivity {


    /**
     * The spotlight that changeGuide built most recently; it is replaced on each build and stays
     * null until the first guide is needed.
     */
    GuideView guideView = null;
    /**
     * Set once some row has claimed the spotlight. Later rows in showGuide see it set and skip
     * their own guide, so only the first missing item in row order is pointed at. It is not reset
     * at the start of showGuide, so a guide left from an earlier resume keeps its row.
     */
    boolean isGuideShowed = false;
    /**
     * The overlay hint view added to the WindowManager by showFloatWindow. It stays null until the
     * first hint and is not cleared after removal.
     */
    View contentLayout;
    boolean mIsNeedShowGuide;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After inflating, the battery summary text has every "@" in the string resource replaced
        // by the app name, because String.replace substitutes all occurrences.
        setContentView(R.layout.sc_activity_kill);

        ((TextView) findViewById(R.id.kill_text_battery_white_summary)).setText(getString(R.string.kill_battery_white_note).replace("@", getString(com.umeng.R.string.app_name)));

        DataCollect.getInstance(App.mContext).onceEvent(getContext(), "permission_set_show");
    }

    /**
     * Starts the screen only while "kill_setted" is false in the "note" preferences. The flag
     * defaults to false, so on a fresh install the activity opens.
     */
    public static void show(Context context) {
        boolean isSetted = context.getSharedPreferences("note", Context.MODE_PRIVATE).getBoolean("kill_setted", false);
        if (!isSetted) {
            Intent intent = new Intent();
            intent.setClass(context, SystemSettingsActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Uses the same preference test as show, but only reports the answer without starting
     * anything.
     */
    public static boolean needShow(Context context) {
        boolean isSetted = context.getSharedPreferences("note", Context.MODE_PRIVATE).getBoolean("kill_setted", false);
        return !isSetted;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The user usually returns here from a settings page where a hint was drawn, so the hint
        // goes first. showGuide then re-reads every permission, since any of them may have changed
        // while away.
        hideFloatWindow();
        showGuide();
    }

    /**
     * Opens the in-app WebActivity on the URL from SettingsActivity.getPhoneMatchUrl, with an
     * empty title.
     */
    public void phoneTypeMatch(View view) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("showUri", SettingsActivity.getPhoneMatchUrl());
        intent.putExtra("title", "");
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The hint lives in the WindowManager rather than in this activity's window, so it must be
        // removed here or it would outlive the screen.
        hideFloatWindow();
    }


    /**
     * 忽略电池优化
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestIgnoreBatteryOptimizations(View view) {
        try {
            Intent intent = new Intent();
            String packageName = getPackageName();
            // When the app is already exempt, the per-package request dialog has nothing to ask,
            // so the general exemption list opens instead. Otherwise the request action needs the
            // "package:" URI to name this app. Any failure to start, such as a missing settings
            // screen, is only printed.
            if (isIgnoringBatteryOptimizations()) {
                intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            } else {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + packageName));
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean isIgnoringBatteryOptimizations() {
        // Reports false when the PowerManager service is unavailable, which the battery row shows
        // as not granted.
        boolean isIgnoring = false;
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            isIgnoring = powerManager.isIgnoringBatteryOptimizations(getPackageName());
        }
        return isIgnoring;
    }

    /**
     * 请求后台定位权限
     *
     * @param view
     */
    public void requestBackLocationPermission(View view) {
        PermissionHelper.PermissionCallBack myCallBack = new PermissionHelper.PermissionCallBack() {

            @Override
            public void onGetPermissions(ArrayList<String> permission_grant) {

            }

            @Override
            public void onRefusedPermissions(ArrayList<String> permission_refuse) {
            }
        };

        // Asks only for ACCESS_BACKGROUND_LOCATION through PermissionHelper. Both callback methods
        // are empty, so the outcome does not change this screen.
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);

        PermissionHelper.requestPermissions(this, permissions, myCallBack);
    }

    /**
     * 设置开机自启动
     *
     * @param view
     */
    public void setAutoStart(View view) {
        DataCollect.getInstance(App.mContext).addEvent(getContext(), "permission_set", "ziqidong");
        Intent intent = new Intent();
        try {
            // The brand branches below each pick an explicit settings component, and most draw a
            // hint first. Starting an explicit component that does not exist throws, and the catch
            // at the end falls back to setNormalAutoStart.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = null;
            if (BrandUtil.isBrandXiaoMi()) {
                showFloatWindow("下滑找到【" + getString(com.umeng.R.string.app_name) + "】→打开开关");
                componentName = new ComponentName("com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity");
            } else if (BrandUtil.isBrandHuawei()) {
                showFloatWindow("找到【" + getString(com.umeng.R.string.app_name) + "】→关闭【自动管理】→允许自启动和后台活动");
                Intent startupListIntent = new Intent();
                componentName = new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                startupListIntent.setComponent(componentName);
                startupListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // In this branch, when the startup list activity does not resolve, the
                // protect-apps activity in the same package is used instead. That avoids relying
                // on the exception path.
                if (getPackageManager().resolveActivity(startupListIntent, 0) == null) {
                    componentName = new ComponentName("com.huawei.systemmanager",
                            "com.huawei.systemmanager.optimize.process.ProtectActivity");
                }
            } else if (BrandUtil.isBrandOppo()) {
                // In this branch a dialog is shown instead of a page, and the method returns. The
                // dialog button opens the generic permission page and closes the dialog by its
                // "oppo_as" tag.
                View dialogView = View.inflate(getContext(), com.my.m.R.layout.base_layout_dialog, null);
                HashMap<Integer, String> args = new HashMap<Integer, String>();
                args.put(com.my.m.R.id.base_dialog_text_title, "重要设置");
                args.put(com.my.m.R.id.base_dialog_text_message, "点击【耗电管理】→打开【应用自启动】");
                args.put(com.my.m.R.id.base_dialog_text_button, "去设置");
                DialogClickListener dialogClickListener = new DialogClickListener() {
                    @Override
                    public void onDialogItemClick(View view, String dialogTag) {
                        setNormalAutoStart();
                        DialogManager.getDialogManager().onCancel(getActivity(), "oppo_as");
                    }
                };
                DialogManager.getDialogManager().onShow(this, dialogView, args, "oppo_as", dialogClickListener);
                return;
            } else if (BrandUtil.isBrandVivo()) {
                showFloatWindow("点击【" + getString(com.umeng.R.string.app_name) + "】→单项权限设置→打开【自启动】");
                componentName = new ComponentName("com.vivo.permissionmanager",
                        "com.vivo.permissionmanager.activity.PurviewTabActivity");
            } else if (BrandUtil.isBrandMeizu()) {
                componentName = new ComponentName("com.coloros.safecenter",
                        "com.coloros.privacypermissionsentry.PermissionTopActivity");
            } else if (BrandUtil.isBrandSamsung()) {
                componentName = new ComponentName("com.samsung.android.sm_cn",
                        "com.samsung.android.sm.ui.ram.AutoRunActivity");
            } else if (BrandUtil.isBrandLetv()) {
                // In this branch an action string is used instead of a component, so componentName
                // stays null and the check below leaves the intent implicit.
                intent.setAction("com.letv.android.permissionautoboot");
            } else if (BrandUtil.isBrand360()) {
                componentName = new ComponentName("com.yulong.android.coolsafe",
                        ".ui.activity.autorun.AutoRunListActivity");
            } else {
                // Brands not matched above go straight to the generic permission page.
                setNormalAutoStart();
                return;
            }
            if (componentName != null) {
                intent.setComponent(componentName);
            }

            startActivity(intent);
        } catch (Exception e) {
            // The hint drawn before the failing start stays up until the next onResume or
            // onDestroy removes it.
            setNormalAutoStart();
        }
    }

    /**
     * Tries PermissionPageUtils' brand page first. If that throws, it falls back to
     * goIntentSetting.
     */
    private void setNormalAutoStart() {
        PermissionPageUtils permissionPageUtils = new PermissionPageUtils(SystemSettingsActivity.this);
        try {
            permissionPageUtils.jumpPermissionPage();
        } catch (Exception e) {
            permissionPageUtils.goIntentSetting();
        }
    }

    /**
     * 设置神隐
     *
     * @param view
     */

    public void setPowerKeeper(View view) {
        // The four matched brands each have their own power-saving page helper. Every other device
        // gets this app's details page, where background and battery options usually live.
        DataCollect.getInstance(App.mContext).addEvent(getContext(), "permission_set", "houtaiyunxing");
        if (BrandUtil.isBrandXiaoMi()) { // 小米
            setPowerKeeperXiaoMi();
        } else if (BrandUtil.isBrandHuawei()) { // 华为
            setPowerKeeperHuawei();
        } else if (BrandUtil.isBrandOppo()) { // OPPO
            setPowerKeeperOppo();
        } else if (BrandUtil.isBrandVivo()) { // vivo
            setPowerKeeperVivo();
        } else {
            Intent intent = new Intent();
            // Devices on API 9 and up use the app-details action with a "package" URI. Older ones
            // start InstalledAppDetails with the package name passed as an extra.
            if (Build.VERSION.SDK_INT >= 9) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= 8) {
                intent.setAction(Intent.ACTION_VIEW);
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
            }
            startActivity(intent);
        }
    }

    private void setPowerKeeperXiaoMi() {
        // The hint is drawn before the start attempt. If the component is missing, the exception
        // is ignored and the hint stays until the next onResume or onDestroy.
        showFloatWindow("请选择【无限制】");
        Intent intent = new Intent();
        intent.putExtra("package_name", getPackageName());
        intent.putExtra("package_label", getResources().getString(com.umeng.R.string.app_name));
        try {
            intent.setComponent(new ComponentName("com.miui.powerkeeper", "com.miui.powerkeeper.ui.HiddenAppsConfigActivity"));
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    private void setPowerKeeperHuawei() {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings$HighPowerApplicationsActivity"));
            startActivity(intent);

            // The hint is drawn only after the start succeeds, so the fallback path below runs
            // without a hint.
            showFloatWindow("点击左上角【不允许】→点击【所有应用】→找到【" + getString(com.umeng.R.string.app_name) + "】→选择【不允许】");
        } catch (Exception e) {
            String packageName = getPackageName();
            Intent i = new Intent(packageName);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
            i.setComponent(componentName);
            // Checks that the fallback resolves before starting it, so a missing activity is
            // skipped instead of throwing out of the catch block.
            List infos = getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos.size() > 0) {
                startActivity(i);
            }
        }
    }

    /**
     * Draws the hint first and ignores a missing power-saving component, leaving the user on this
     * screen.
     */
    private void setPowerKeeperVivo() {
        showFloatWindow("点击【后台高耗电管理】→找到【" + getString(com.umeng.R.string.app_name) + "】→打开开关");

        Intent intent = new Intent();
        try {
            ComponentName componentName = new ComponentName("com.iqoo.powersaving", "com.iqoo.powersaving.PowerSavingManagerActivity");
            intent.setComponent(componentName);
            startActivity(intent);
        } catch (Exception ignored) {

        }
    }

    /**
     * Only the catch path shows a dialog; a successful start shows no hint. The dialog reuses the
     * "oppo_as" tag and the generic permission page from setAutoStart.
     */
    private void setPowerKeeperOppo() {
        Intent intent = new Intent();
        try {
            ComponentName componentName = new ComponentName("com.coloros.oppoguardelf", "com.coloros.powermanager.fuelgaue.PowerConsumptionActivity");
            intent.setComponent(componentName);
            startActivity(intent);
        } catch (Exception e) {
            View dialogView = View.inflate(getContext(), com.my.m.R.layout.base_layout_dialog, null);
            HashMap<Integer, String> args = new HashMap<Integer, String>();
            args.put(com.my.m.R.id.base_dialog_text_title, "重要设置");
            args.put(com.my.m.R.id.base_dialog_text_message, "点击【耗电管理】→打开【允许完全后台行为】");
            args.put(com.my.m.R.id.base_dialog_text_button, "去设置");
            DialogClickListener dialogClickListener = new DialogClickListener() {
                @Override
                public void onDialogItemClick(View view, String dialogTag) {
                    setNormalAutoStart();

                    DialogManager.getDialogManager().onCancel(getActivity(), "oppo_as");
                }
            };
            DialogManager.getDialogManager().onShow(this, dialogView, args, "oppo_as", dialogClickListener);
        }

    }

    /**
     * 系统中是否存在使用情况访问权限的设置页面
     */
    public static boolean hasUsageStatsOption() {
        // Reports whether any activity handles ACTION_USAGE_ACCESS_SETTINGS. canShowLock and
        // showGuide only demand usage access when this screen exists.
        final Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        List<ResolveInfo> list = App.mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Queries usage stats from time 0 to now and treats a null or empty list as access not
     * granted. For example, on API 21 or later with no stats returned, it answers false. Below
     * LOLLIPOP the query is skipped and the answer is always true.
     */
    public static boolean isUsageStatsOpen() {
        long ts = System.currentTimeMillis();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) App.mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, 0, ts);
            if (queryUsageStats == null || queryUsageStats.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    public void setUsageStats(View view) {
        DataCollect.getInstance(App.mContext).addEvent(getContext(), "permission_set", "shiyongqingkuang");
        try {
            // First tries the usage-access page with a "package" URI pointing at this app. If that
            // start throws, it retries the plain page without data.
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        } catch (Exception e) {
            startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        }
    }

    /**
     * 悬浮窗权限
     *
     * @param view
     */
    public void setWM(View view) {
        DataCollect.getInstance(App.mContext).addEvent(getContext(), "permission_set", "xuanfuchuang");
        // Logs the event, then leaves the overlay request entirely to FloatWindowManager.
        FloatWindowManager.getInstance().requestPermission(getContext());

    }

    /**
     * 设置后台弹出页面
     *
     * @param view
     */
    public void setBackStart(View view) {
        DataCollect.getInstance(App.mContext).addEvent(getContext(), "permission_set", "houtaitanchu");
        gotoMiuiPermission();
    }

    /**
     * Draws the hint, then starts the app-permission editor action with this package in
     * "extra_pkgname". A failure is only printed, and the hint stays until the next resume.
     */
    private void gotoMiuiPermission() {
        showFloatWindow("往下滑→打开【后台弹出界面】");
        Intent intent_permission = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent_permission.putExtra("extra_pkgname", getPackageName());
        try {
            this.startActivity(intent_permission);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Works as a toggle. If a guide is visible, the call only hides it and builds nothing.
     * Otherwise it builds a new spotlight on targetView with a 40 dp square click icon, adds
     * buttonGuide as the text view when it is given, and shows it.
     */
    private void changeGuide(View targetView, View buttonGuide) {
        if (guideView != null && guideView.isShown()) {
            guideView.hide();
        } else {
            ImageView guildClick = new ImageView(SystemSettingsActivity.this);
            guildClick.setImageResource(R.drawable.base_image_click_guide);
            guildClick.setLayoutParams(new RelativeLayout.LayoutParams(QMUIDisplayHelper.dp2px(getContext(), 40), QMUIDisplayHelper.dp2px(getContext(), 40)));
            guideView = GuideView.Builder.newInstance(this)
                    .setTargetView(targetView)
                    .setClickGuideView(guildClick)
                    .build();
            if (buttonGuide != null) {
                guideView.setTextGuideView(buttonGuide);
            }
            guideView.show();
        }
    }

    /**
     * All three must hold. Usage access counts only when the settings screen exists, and
     * background pop-up counts only on the brand checked here. For example, on another brand with
     * no usage-access screen, only the overlay permission decides.
     */
    public static boolean canShowLock() {
        return SettingsCompat.canDrawOverlays(App.mContext, false, false)//悬浮窗权限
                && (!hasUsageStatsOption() || isUsageStatsOpen())//使用情况权限
                && (!BrandUtil.isBrandXiaoMi() || isBackStartAllowed());//小米后台弹出权限
    }

    /**
     * Uses the same three checks as canShowLock, plus MyAccessibilityService being enabled under
     * isAccessibilitySettingsOn's spoken-feedback filter.
     */
    public static boolean canShowLockWithAccessibility() {
        return SettingsCompat.canDrawOverlays(App.mContext, false, false)//悬浮窗权限
                && (!hasUsageStatsOption() || isUsageStatsOpen())//使用情况权限
                && (!BrandUtil.isBrandXiaoMi() || isBackStartAllowed())//小米后台弹出权限
                && isAccessibilitySettingsOn(App.mContext, MyAccessibilityService.class.getName());
    }

    public static boolean isBackStartAllowed() {
        AppOpsManager ops = (AppOpsManager) App.mContext.getSystemService(Context.APP_OPS_SERVICE);
        try {
            // Calls the int-code overload of checkOpNoThrow by reflection with this hard-coded op
            // code, this process's uid and the package name. Only MODE_ALLOWED counts as allowed.
            // Any failure, such as a missing method, a refused call or a null result on unboxing,
            // ends in the catch and reads as not allowed.
            int op = 10021;
            // ops.checkOpNoThrow(op, uid, packageName)
            Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[]{int.class, int.class, String.class});

            Integer result = (Integer) method.invoke(ops, op, android.os.Process.myUid(), App.mContext.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            return false;
        }
    }


    public void guideNext(View view) {
        // This expects guideView to have been built. It clears the flag so showGuide can spotlight
        // the next missing row. If no row claims the spotlight, the toolbar's second child gets a
        // guide with the setup-complete text.
        guideView.hide();
        isGuideShowed = false;
        showGuide();
        if (!isGuideShowed) {
            View textGuide = View.inflate(SystemSettingsActivity.this, R.layout.base_layout_guide_text, null);
            ((TextView) textGuide.findViewById(R.id.guide_text)).setText("设置已完成，您可以先体验锁机1分钟");
            changeGuide(((Toolbar) findViewById(R.id.toolbar)).getChildAt(1), textGuide);
            isGuideShowed = true;
        }
    }

    /**
     * Rows are checked in a fixed order: overlay, accessibility, usage access, then background
     * pop-up on one brand. A missing row turns its icon to the warning look and takes the
     * spotlight only if no earlier row has. A granted row turns its icon to the check look and
     * hides the guide only if that guide targets this row. The tint calls need API M and are
     * skipped below it.
     */
    private void showGuide() {
        ImageView imageView = findViewById(R.id.kill_button_wm);

        if (SettingsCompat.canDrawOverlays(getContext(), false, false)) {//悬浮窗权限
            imageView.setImageResource(com.my.m.R.drawable.check_line);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imageView.setBackgroundTintList(getColorStateList(com.my.m.R.color.correct));
            }
            // equals compares the guide's target with this row's layout, so a guide on another row
            // is left alone. guideView is built before this can be true.
            if (isGuideShowed && guideView.getTargetView().equals(findViewById(R.id.kill_layout_wm))) {
                guideView.hide();
                isGuideShowed = false;
            }
        } else {
            imageView.setImageResource(com.my.m.R.drawable.close_line);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imageView.setBackgroundTintList(getColorStateList(com.my.m.R.color.warning));
            }
            if (!isGuideShowed) {
                isGuideShowed = true;
                changeGuide(findViewById(R.id.kill_layout_wm), null);
            }
        }
        imageView = findViewById(R.id.kill_button_acc);
        if (isAccessibilitySettingsOn(this, MyAccessibilityService.class.getName())) {//无障碍权限
            imageView.setImageResource(com.my.m.R.drawable.check_line);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imageView.setBackgroundTintList(getColorStateList(com.my.m.R.color.correct));
            }
            if (isGuideShowed && guideView.getTargetView().equals(findViewById(R.id.kill_layout_acc))) {
                guideView.hide();
                isGuideShowed = false;
            }
        } else {
            imageView.setImageResource(com.my.m.R.drawable.close_line);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imageView.setBackgroundTintList(getColorStateList(com.my.m.R.color.warning));
            }
            if (!isGuideShowed) {
                isGuideShowed = true;
                changeGuide(findViewById(R.id.kill_layout_acc), null);
            }
        }

        imageView = findViewById(R.id.kill_button_us);
        // When usage access is missing and a screen exists to grant it, the row shows the warning
        // look. Otherwise, usage access is granted or cannot be requested here.
        if (hasUsageStatsOption() && !isUsageStatsOpen()) {//使用情况权限
            imageView.setImageResource(com.my.m.R.drawable.close_line);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imageView.setBackgroundTintList(getColorStateList(com.my.m.R.color.warning));
            }
            if (!isGuideShowed) {
                isGuideShowed = true;
                changeGuide(findViewById(R.id.kill_layout_us), null);
            }
        } else {
            // Runs on every resume where this row passes, refreshing the AppManager app list and
            // the ControlManager used durations before the icon is painted.
            AppManager.getInstance().refreshApps();
            ControlManager.getInstance().refreshUsedDuration();
            imageView.setImageResource(com.my.m.R.drawable.check_line);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imageView.setBackgroundTintList(getColorStateList(com.my.m.R.color.correct));
            }
            if (isGuideShowed && guideView.getTargetView().equals(findViewById(R.id.kill_layout_us))) {
                guideView.hide();
                isGuideShowed = false;
            }
        }

        // The background pop-up row is shown only on this brand and is hidden with GONE elsewhere,
        // matching the brand check in canShowLock.
        if (BrandUtil.isBrandXiaoMi()) {
            findViewById(R.id.kill_layout_bs).setVisibility(View.VISIBLE);
            imageView = findViewById(R.id.kill_button_bs);
            if (isBackStartAllowed()) {//小米后台弹出权限
                imageView.setImageResource(com.my.m.R.drawable.check_line);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageView.setBackgroundTintList(getColorStateList(com.my.m.R.color.correct));
                }
                if (isGuideShowed && guideView.getTargetView().equals(findViewById(R.id.kill_layout_bs))) {
                    guideView.hide();
                    isGuideShowed = false;
                }
            } else {
                imageView.setImageResource(com.my.m.R.drawable.close_line);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageView.setBackgroundTintList(getColorStateList(com.my.m.R.color.warning));
                }
                if (!isGuideShowed) {
                    isGuideShowed = true;
                    changeGuide(findViewById(R.id.kill_layout_bs), null);
                }
            }
        } else {
            findViewById(R.id.kill_layout_bs).setVisibility(View.GONE);
        }

        // No required row claimed the spotlight in this pass, so the success event is logged
        // through onceEvent.
        if (!isGuideShowed) {
            DataCollect.getInstance(App.mContext).onceEvent(getContext(), "permission_set_success");
        }

        // The auto-start and background rows have no status check, so each gets a one-time guide
        // gated by its own flag in the "lock" preferences. commit() writes the flag synchronously.
        // For example, on the first resume with all rows granted, the auto-start guide shows; on
        // the next resume, the background guide shows if the app is not exempt from battery
        // optimization.
        SharedPreferences preferences = getContext().getSharedPreferences("lock", Context.MODE_PRIVATE);
        boolean hasGuide = preferences.getBoolean("ss_system_guide_as", false);
        if (!hasGuide && !isGuideShowed) {
            View textGuide = View.inflate(SystemSettingsActivity.this, R.layout.base_layout_guide_button, null);
            changeGuide(findViewById(R.id.kill_layout_auto_start), textGuide);
            isGuideShowed = true;
            preferences.edit().putBoolean("ss_system_guide_as", true).commit();
        }

        hasGuide = preferences.getBoolean("ss_system_guide_back", false);
        boolean isIgnoring = false;
        // Below API M, isIgnoring stays false, so the background guide then depends only on its
        // flag and the spotlight state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            isIgnoring = isIgnoringBatteryOptimizations();
        }
        if (!hasGuide && !isGuideShowed && !isIgnoring) {
            View textGuide = View.inflate(SystemSettingsActivity.this, R.layout.base_layout_guide_button, null);
            changeGuide(findViewById(R.id.kill_layout_back), textGuide);
            isGuideShowed = true;
            preferences.edit().putBoolean("ss_system_guide_back", true).commit();
        }

        // The battery-optimization query needs API M, so the row is hidden on older systems and
        // only painted, never spotlighted, on newer ones.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            findViewById(R.id.kill_layout_battery_white).setVisibility(View.GONE);
        } else {
            imageView = findViewById(R.id.kill_button_battery_white);
            if (isIgnoringBatteryOptimizations()) {//电池优化白名单
                imageView.setImageResource(com.my.m.R.drawable.check_line);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageView.setBackgroundTintList(getColorStateList(com.my.m.R.color.correct));
                }
            } else {
                imageView.setImageResource(com.my.m.R.drawable.close_line);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    imageView.setBackgroundTintList(getColorStateList(com.my.m.R.color.warning));
                }
            }
        }
    }

    /**
     * The overlay needs draw-over-apps permission, or addView throws and no hint shows. Each call
     * replaces contentLayout, and hideFloatWindow removes only that view, so a hint still showing
     * is removed first.
     */
    private void showFloatWindow(String text) {
        WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        hideFloatWindow();
        contentLayout = View.inflate(SystemSettingsActivity.this, R.layout.sc_layout_ss_guide_text, null);

        ((TextView) contentLayout.findViewById(R.id.guide_text)).setText(text);

        WindowManager.LayoutParams param = new WindowManager.LayoutParams();

        // From API O only TYPE_APPLICATION_OVERLAY is accepted for app overlays, and older systems
        // use TYPE_SYSTEM_ALERT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            param.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        param.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_FOCUSABLE and NOT_TOUCHABLE let key input and every touch pass through to the
        // settings page underneath. The hint covers the whole screen but cannot be tapped.
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        param.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        param.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        param.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        param.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        param.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;


        // A translucent pixel format with MATCH_PARENT size lets the layout's transparent parts
        // show the page below.
        param.format = PixelFormat.TRANSLUCENT;
        //提示窗的长与宽
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        param.height = WindowManager.LayoutParams.MATCH_PARENT;
        param.x = 0;
        param.y = 0;

        try {
            windowManager.addView(contentLayout, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * removeView throws when contentLayout is null or no longer attached. The exception is
     * swallowed, so this can be called any number of times, for example on both onResume and
     * onDestroy.
     */
    private void hideFloatWindow() {
        try {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
            windowManager.removeView(contentLayout);
        } catch (Exception e) {

        }
    }

    public void goToAccessibilitySetting(View view) {
        DataCollect.getInstance(App.mContext).addEvent(getContext(), "permission_set", "wuzhangai");
        // Two brands get an explanatory dialog first and return. The dialog's button opens
        // accessibility settings in a new task and dismisses the dialog by its own tag. The third
        // matched brand gets an overlay hint and falls through to the common start below.
        if (BrandUtil.isBrandOppo()) { // OPPO

            View dialogView = View.inflate(getContext(), com.my.m.R.layout.base_layout_dialog, null);
            HashMap<Integer, String> args = new HashMap<Integer, String>();
            args.put(com.my.m.R.id.base_dialog_text_title, "重要设置");
            args.put(com.my.m.R.id.base_dialog_text_message, "往下滑找到【" + getString(com.umeng.R.string.app_name) + "】→打开开关");
            args.put(com.my.m.R.id.base_dialog_text_button, "去设置");
            DialogClickListener dialogClickListener = new DialogClickListener() {
                @Override
                public void onDialogItemClick(View view, String dialogTag) {
                    Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    DialogManager.getDialogManager().onCancel(getActivity(), "oppo_as");
                }
            };
            DialogManager.getDialogManager().onShow(this, dialogView, args, "oppo_as", dialogClickListener);

            return;
        } else if (BrandUtil.isBrandXiaoMi()) {
            View dialogView = View.inflate(getContext(), com.my.m.R.layout.base_layout_dialog, null);
            HashMap<Integer, String> args = new HashMap<Integer, String>();
            args.put(com.my.m.R.id.base_dialog_text_title, "重要设置");
            args.put(com.my.m.R.id.base_dialog_text_message, "点击【已下载服务】→找到【" + getString(com.umeng.R.string.app_name) + "】→打开开关");
            args.put(com.my.m.R.id.base_dialog_text_button, "去设置");
            DialogClickListener dialogClickListener = new DialogClickListener() {
                @Override
                public void onDialogItemClick(View view, String dialogTag) {
                    Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);

                    DialogManager.getDialogManager().onCancel(getActivity(), "xiaomi_as");
                }
            };
            DialogManager.getDialogManager().onShow(this, dialogView, args, "xiaomi_as", dialogClickListener);
            return;
        } else if (BrandUtil.isBrandHuawei()) {
            showFloatWindow("往下滑找到【" + getString(com.umeng.R.string.app_name) + "】→打开开关");
        }

        Intent i = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);

    }

    /**
     * Only enabled services whose feedback type includes FEEDBACK_SPOKEN are listed, so the
     * service must declare that type to be found. A match is any id containing serviceName. For
     * example, an id of the form "package/full.ClassName" contains the full class name and returns
     * true. An empty list returns false.
     */
    public static boolean isAccessibilitySettingsOn(Context context, String serviceName) {
        AccessibilityManager am =
                (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);

        List<AccessibilityServiceInfo> settingsList =
                am.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_SPOKEN);
        for (AccessibilityServiceInfo info : settingsList) {
            if (info.getId().contains(serviceName)) {
                return true;
            }
        }
        return false;
    }
}
