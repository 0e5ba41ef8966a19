/*
 * Application class that wires login gating, a user-agreement gate and a pluggable sub-application
 * into app startup. The constructor records which activities need login and builds one broadcast
 * receiver. onCreate registers that receiver for the agreement action, then either runs init() at
 * once or waits for that broadcast. init() does its setup once, in the process named after the
 * package: analytics, messaging, payment, verification, auto-login and entry loading, then it
 * hands off to mSubApp. The receiver then routes login, registration and logout broadcasts to the
 * user, entry, rights and messaging managers and to mSubApp; WiFi switches retry auto-login.
 */
package com.my.ui;

import android.app.AppOpsManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;

import cn.jiguang.share.android.api.JShareInterface;
import cn.jiguang.verifysdk.api.JVerificationInterface;

import com.lf.app.App;
import com.lf.controler.tools.Config;
import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.NetWorkManager;
import com.lf.controler.tools.SoftwareData;
import com.lf.entry.EntryManager;
import com.lf.pay.PayManager;
import com.lf.tools.comm.MyMsgHandler;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.app.R;
import com.my.m.im.ImManager;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.my.photo.ui.PhotoAddEOrderActivity;
import com.my.sc.app.AppManager;
import com.my.sc.control.ControlManager;
import com.my.sc.lock.LockManager;
import com.my.sc.ui.ScheduleService;
import com.my.shop.order.OrderUpdateHandler;
import com.my.shop.ui.OrderDetailActivity;
import com.my.shop.ui.OrderListActivity;
import com.my.shop.ui.PayActivity;
import com.my.ui.m.CollectionListActivity;
import com.my.ui.txim.ChatActivity;
import com.my.ui.txim.IMConversationActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.zw.zuji.right.RightsManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class MyApplication extends App implements
        NetWorkManager.IMobileDataListener,
        NetWorkManager.IWifiListener {


    /**
     * 入口ID列表
     */
    public static String ENTRY_IDS = "wode,xuanfu";

    /**
     * Receives the lifecycle hooks from this class; PhotoApp is an inner class, so it reaches the
     * application's context methods and mContext directly.
     */
    public SubApp mSubApp = new PhotoApp();
    /**
     * Becomes true only after init() passes the process check; it guards both the second receiver
     * registration and the one-time setup.
     */
    boolean mIsInited = false;
    /**
     * Forwards granted permissions to mSubApp; refused ones are dropped with no action.
     */
    public PermissionHelper.PermissionCallBack mPermissionCallBack = new PermissionHelper.PermissionCallBack() {
        @Override
        public void onGetPermissions(ArrayList<String> permissions) {
            mSubApp.onGetPermissions(permissions);
        }

        @Override
        public void onRefusedPermissions(ArrayList<String> permissions) {
        }
    };
    /**
     * One receiver serves the agreement, login, registration, logout and cancel actions; onCreate
     * registers it for the agreement action alone and init() adds the full filter.
     */
    private BroadcastReceiver mReceiver;

    /**
     * NEED_LOGIN_ACTIVITIES is static, so these names are shared by every activity through
     * BaseActivity.
     */
    public MyApplication() {
        BaseActivity.NEED_LOGIN_ACTIVITIES.add(UserAccountActivity.class.getName());
        BaseActivity.NEED_LOGIN_ACTIVITIES.add(CollectionListActivity.class.getName());
        BaseActivity.NEED_LOGIN_ACTIVITIES.add(OrderListActivity.class.getName());
        BaseActivity.NEED_LOGIN_ACTIVITIES.add(OrderDetailActivity.class.getName());
        BaseActivity.NEED_LOGIN_ACTIVITIES.add(PhotoAddEOrderActivity.class.getName());
        BaseActivity.NEED_LOGIN_ACTIVITIES.add(PayActivity.class.getName());

        BaseActivity.LOGIN_ACTIVITIE = UserLoginActivityJG.class; // 登陆界面

        // 配置登入activity列表以及登入activity类名，然后判断是否需要登入时就会使用activity

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // Agreeing starts the deferred init(); this branch does not return, so the intent
                // still reaches the status check below.
                if (AgreementActivity.ACTION_AGREE.equals(action)) {
                    init();
                } else if (action.equals(UserManager.getInstance().getActionLogout())
                        || action.equals(UserManager.getInstance().getCancelAction())) {
                    // Logout and account cancellation clear messaging state and return before the
                    // status check, since these broadcasts need no success flag.
                    ImManager.getInstance().logout();
                    MyMsgHandler.getInstance().cleanMsg();
                    mSubApp.onLogout();
                    return;
                }

                // 只有请求成功才继续处理
                boolean status = intent.getBooleanExtra("baseloader_status", false);
                // Any broadcast without a true baseloader_status extra ends here, including a
                // login or registration whose request failed.
                if (!status)
                    return;

                // 如果登入成功
                if (action.equals(UserManager.getInstance(mContext).getLoginAction())
                        || action.equals(UserManager.getInstance(mContext).getRegistAction())
                        || action.equals(UserManager.getInstance(mContext).getRegistAndLoginAction())) {
                    if (status) {
                        // The user id keys entry data and the phone number keys rights, so both
                        // follow the account that just signed in; with no user object only mSubApp
                        // is told.
                        User user = UserManager.getInstance(mContext).getUser();
                        if (user != null) {
                            EntryManager.getInstance(mContext).setUserId(user.getId());
                            RightsManager.getInstance().setCurUserId(user.getPhone());
                        }

                        mSubApp.onLogin();
                    }

                }

            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();


        Log.i("selfControl", "onCreate1");
        // Registered here so a later agreement broadcast can trigger init().
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AgreementActivity.ACTION_AGREE);
        intentFilter.setPriority(1000);
        registerReceiver(mReceiver, intentFilter);

        /**
         * 重置VM策略，使file:// URI不再被检测
         */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            builder.detectFileUriExposure();
        }
        Log.i("selfControl", "onCreate2");
        // Until the agreement is accepted only Umeng's preInit runs; full analytics and every
        // other service start in init().
        if (!AgreementActivity.needShow(this)) {
            Log.i("selfControl", "onCreate3");
            init();
        } else {
            UMConfigure.preInit(this, SoftwareData.getMetaData("UMENG_APPKEY", this), SoftwareData.getMetaData("UMENG_CHANNEL", this));
        }

        // Runs whether or not the agreement was accepted, unlike mSubApp.init(), which only init()
        // calls.
        mSubApp.onCreate();

        // 关闭隐藏API警告弹窗
        closeAndroid10Dialog();
    }

    private void init() {

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(UserManager.getInstance().getLoginAction());
        intentFilter.addAction(UserManager.getInstance().getRegistAndLoginAction());
        intentFilter.addAction(UserManager.getInstance().getActionLogout());
        intentFilter.addAction(UserManager.getInstance().getCancelAction());
        intentFilter.addAction(UserManager.getInstance().getRegistAction());
        intentFilter.addAction(AgreementActivity.ACTION_AGREE);
        intentFilter.setPriority(1000);
        // Registered once: a second init() (e.g. from the agree broadcast) must not add duplicate
        // filters, which would deliver each broadcast more than once.
        if (!mIsInited) {
            registerReceiver(mReceiver, intentFilter);
        }

        // getCurProcessName comes from App; when the process name differs from the package name,
        // setup stops after the receiver registration.
        if (!getCurProcessName(this).equals(getPackageName())) {
            return;
        }

        // Checked after the process test so a second call, such as an agreement broadcast after
        // init() already ran from onCreate, does not start services again.
        if (mIsInited) {
            return;
        }
        mIsInited = true;


        DeviceData.initDid(this);
        new Config(this).loadWithParams(null);


        UMConfigure.init(this, UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);

        // The message handler is passed to the IM manager and gets an OrderUpdateHandler for
        // OrderUpdateHandler.DO_WHAT; the two activity classes are bound as the conversation and
        // chat screens.
        ImManager.getInstance().init(this, MyMsgHandler.getInstance());
        MyMsgHandler.getInstance().addMsgListener(OrderUpdateHandler.DO_WHAT, new OrderUpdateHandler(this));
        ImManager.getInstance().bindIActivity(IMConversationActivity.class, ChatActivity.class);

        NetWorkManager.getInstance(this).addMobileDataListener(this);
        NetWorkManager.getInstance(this).addWifiListener(this);

        // The pay key comes from the app_key string resource and is set before PayManager.init
        // runs.
        PayManager.getInstance().setAppKey(getString(R.string.app_key));
        PayManager.getInstance().init(this);

        //极光认证
        JVerificationInterface.setDebugMode(true);
        JVerificationInterface.init(this);

        //极光分享
        JShareInterface.setDebugMode(true);


        // Its result broadcast reaches the receiver registered above, which on success updates the
        // entry and rights ids and calls mSubApp.onLogin.
        UserManager.getInstance(mContext).autoLogin();

        // ENTRY_IDS is the comma-separated list, here "wode" and "xuanfu", handed to EntryManager.
        EntryManager.getInstance(mContext).load(ENTRY_IDS);


        // 初始化配置
        mSubApp.init();

    }


    /**
     * Mobile-data state changes are ignored; only WiFi switches trigger work.
     */
    @Override
    public void onStateChange(int state) {

    }

    /**
     * WiFi切换时，已联网且未登录则自动登录
     *
     * @param connect
     */
    @Override
    public void onSwitch(boolean connect) {
        // Runs on both connect and disconnect events but acts only when the network is up and no
        // user is logged in; the connect argument is not read.
        if (NetWorkManager.getInstance(mContext).isConnect() && !UserManager.getInstance().isLogin()) {
            UserManager.getInstance(this).autoLogin();
        }
    }


    /**
     * 应用程序管理
     */
    public interface SubApp {
        /**
         * Called by MyApplication: onCreate from its onCreate, init at the end of init(), onLogin
         * and onLogout from the receiver, onGetPermissions from mPermissionCallBack.
         */
        void onCreate();

        void init();

        void onDestory();

        void onLogin();

        void onLogout();

        /**
         * 申请权限
         */
        ArrayList<String> getPermissions();

        void onGetPermissions(ArrayList<String> permissions);
    }


    /**
     * Sub-application for the control features: a periodic job, the app list, the lock screen and
     * usage-time control.
     */
    public class PhotoApp implements SubApp {
        @Override
        public void onCreate() {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // cancelAll removes every job this app has scheduled, including persisted ones, so
                // each start leaves at most this one job.
                JobScheduler jobScheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
                jobScheduler.cancelAll();
                // Job id 1024 targets ScheduleService; schedule rejects a component that is not a
                // JobService declared in the manifest.
                JobInfo.Builder builder = new JobInfo.Builder(1024, new ComponentName(getPackageName(),
                        ScheduleService.class.getName()));
                // 1 * 60 * 1000 is 60000 ms, one minute; from Android 7.0 the platform raises
                // shorter periods to its 15-minute minimum.
                builder.setPeriodic(1 * 60 * 1000);
                // Persisting requires the RECEIVE_BOOT_COMPLETED permission; schedule throws
                // without it.
                builder.setPersisted(true); // 支持重启

                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
                //开始定时执行该系统任务
                int schedule = jobScheduler.schedule(builder.build());
                // schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0); failure is only
                // logged and startup continues.
                if (schedule <= 0) {//任务失败执行
                    Log.w("selfControl", "schedule error！");
                }
            }
        }


        /**
         * The used duration is refreshed before restart so control restarts from current usage.
         */
        @Override
        public void init() {
            // 初始化限制内容
            AppManager.getInstance().refreshApps();


            // 启动锁屏
            LockManager.getInstance().startIfNeed(mContext);

            // 刷新时间为最新的时间
            ControlManager.getInstance().refreshUsedDuration();
            ControlManager.getInstance().restart();

        }

        @Override
        public ArrayList<String> getPermissions() {
            // Asks for no permissions: the returned list is always empty.
            ArrayList<String> permissions = new ArrayList<String>();

            return permissions;
        }

        @Override
        public void onGetPermissions(ArrayList<String> permissions) {
        }

        @Override
        public void onDestory() {

        }

        @Override
        public void onLogin() {

        }

        @Override
        public void onLogout() {

        }

        /**
         * Queries an app op through checkOpNoThrow(int, int, String) by reflection; any reflection
         * failure, or a mode other than MODE_ALLOWED, yields false.
         */
        private boolean isAllowed() {
            boolean isAllowed = false;
            AppOpsManager appOpsManager = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method method = appOpsManager.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
                int mode = (int) method.invoke(appOpsManager, 10021, android.os.Process.myUid(), getPackageName());
                isAllowed = mode == AppOpsManager.MODE_ALLOWED;
            } catch (Exception exception) {

            }
            return isAllowed;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate loads classes from secondary dex files; on
        // API 21 and later the runtime loads them itself.
        MultiDex.install(this);

    }

    /**
     * 屏蔽隐藏API的警告弹窗
     */
    public void closeAndroid10Dialog(){
        // Reflection failures in either block are printed and skipped, so startup continues where
        // these hidden members are absent.
        try {
            Class clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor constructor = clazz.getDeclaredConstructor(String.class);
            constructor.setAccessible(true);
        }catch (Exception e){
            e.printStackTrace();
        }

        // Setting mHiddenApiWarningShown to true on the current ActivityThread makes the framework
        // treat the hidden-API warning dialog as already shown, so it is not displayed.
        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
