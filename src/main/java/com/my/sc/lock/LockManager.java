/*
 * Runs a timed app lock as a lazily created singleton with the states UNLOCK, PAUSE and LOCK.
 * start(Context, LockPlan) saves a LockRecord built from the plan, then the private start shows
 * the lock window and LockActivity, starts LockService, arms mUnlockRunnable to call stop() at the
 * record's endTime, and starts mHeartRunnable polling the foreground app. The heartbeat pauses the
 * lock for lock-time white-listed system apps and relocks a paused lock when the user leaves the
 * allowed apps and payment screens. Records are kept as one JSON list in the lm preferences,
 * cached newest first, and the head of that list is the current lock while it is unstopped and
 * unexpired.
 */
package com.my.sc.lock;

import android.app.usage.UsageEvents;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.TimeFormatUtils;
import com.lf.wxpay.tools.WxWebActivity;
import com.my.app.R;
import com.my.sc.app.AppManager;
import com.my.sc.control.AppLock;
import com.my.sc.control.ControlManager;
import com.my.sc.control.LockPlan;
import com.my.sc.ui.FloatWindowManager;
import com.my.sc.ui.LockActivity;
import com.my.sc.ui.LockService;
import com.my.sc.ui.LockView;
import com.my.sc.ui.MyAccessibilityService;
import com.my.sc.ui.SystemSettingsActivity;
import com.my.sc.ui.UnlockSuccessActivity;
import com.my.shop.ui.PayActivity;
import com.my.ui.UserLoginActivityJG;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LockManager {
    public static final int UNLOCK = 0;   //没有加锁
    public static final int PAUSE  = 1;   //加锁暂停
    public static final int LOCK   = 2;   //加锁中...

    private static LockManager mInstance;

    /**
     * Within this class, start and restart set LOCK, pause sets PAUSE and stop sets UNLOCK.
     */
    public int mLockStatus = UNLOCK;

    /**
     * Wall-clock time of the last home, recents or gesture close seen by mReceiver; it is 0 until
     * one arrives.
     */
    private long mPressHomeTime;
    Handler mHandler = new Handler();
    Context mContext;

    /**
     * Posted with the remaining lock time as its delay, so it ends the lock at endTime. Every
     * rescheduling removes it first, so only one copy waits.
     */
    Runnable mUnlockRunnable = new Runnable() {
        @Override
        public void run() {
            stop();
        }
    };
    Runnable mHeartRunnable = new Runnable() {
        @Override
        public void run() {
            UsageEvents.Event event = AppManager.getInstance().getTopEvent(3000);
            // With no usage event there is nothing to decide, so the check is simply retried in
            // 500 ms.
            if(null == event){
                mHandler.postDelayed(mHeartRunnable,500);
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String packageName = event.getPackageName();
              String  activity = event.getClassName();
                // While locked, a lock-time white-listed system app in front pauses the lock and
                // polls again in 300 ms; any other app stays under the lock window and is checked
                // again in 1 s.
                if (mLockStatus == LOCK) {
                    //前台属于锁定时的系统白名单 App，自动暂停
                    if (AppManager.getInstance().isLockSysWhiteApp(packageName)) {
                        //事件类型 12：通知打断
                        if (event.getEventType() == 12) {
                            Intent intent = new Intent("android.intent.action.DIAL");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            App.mContext.startActivity(intent);
                        }
                        // pause() switches the status to PAUSE, so the PAUSE check below also runs
                        // in this same pass and, since the app is white-listed, keeps the pause.
                        pause();
                        mHandler.postDelayed(mHeartRunnable, 300);
                    } else {
                        mHandler.postDelayed(mHeartRunnable, 1000);
                    }
                }
                if (mLockStatus == PAUSE) {
                    // While paused, the foreground app is checked every 300 ms, and any app
                    // outside the allowed sets calls restart().
                    mHandler.postDelayed(mHeartRunnable, 300);
                    //如果跳转到本app内部的 支付Activity可以显示
                    if (App.mContext.getPackageName().equals(packageName)) {
                        // Inside this app, only the screens listed in mPayActivitys keep the
                        // pause.
                        if (!mPayActivitys.contains(activity)) {
                            restart();
                        }
                    } else if (AppManager.getInstance().isWhiteApp(packageName)
                            || AppManager.getInstance().isSysWhiteApp(packageName)
                            || AppManager.getInstance().isLockSysWhiteApp(packageName)) {
                        //白名单 App 保持暂停
                    } else if (AlIPAY_PN.equals(packageName)) {
                        //如果跳转到支付宝支付Activity可以可以显示
                        if (!mAliPayActivitys.contains(activity)) {
                            // Only the listed activities of the AlIPAY_PN package keep the pause;
                            // the WX_PN branch below works the same way.
                            restart();
                        }
                    } else if (WX_PN.equals(packageName)) {
                        //如果跳转到微信支付Activity，可以显示
                        if (!mWXPayActivitys.contains(activity)) {
                            restart();
                        }
                    } else {
                        restart();
                    }
                }
                // Returning skips the 500 ms repost. In UNLOCK neither branch posts again, so
                // after stop() polling ends here once an event is read.
                return;
            }
            mHandler.postDelayed(mHeartRunnable, 500);
        }
    };

    /**
     * Null until getLockRecords first loads it; afterwards setLockRecord mutates this same list.
     */
    ArrayList<LockRecord> mLockRecords;
    /**
     * Found lazily by getCurnLockRecord and cleared by stop().
     */
    LockRecord mCurLockRecord;

    public static LockManager getInstance() {
        if (mInstance == null) {
            mInstance = new LockManager();
        }
        return mInstance;
    }

    /**
     * 开始计划
     */
    public void startIfNeed(Context context) {
        Log.d("selfControl", "Lock Manager startIfNeed");
        // getRestDuration is -1 with no current record and negative once endTime has passed, so
        // only a saved lock that is still running is resumed.
        if (getRestDuration() > 0) {
            start(context);
        }
    }

    /**
     * 开始计划
     */
    public void start(Context context, LockPlan plan) {
        Log.d("selfControl", "Lock Manager start:"+mLockStatus);
        // Only an unlocked manager that can show the lock starts; a running or paused lock is left
        // as it is, and no record is saved for a lock that can't show.
        if (mLockStatus != UNLOCK || !SystemSettingsActivity.canShowLock()) return;
        mContext = context;
        // A record is built only when mCurLockRecord is null; otherwise the existing one is kept,
        // whatever plan is passed.
        if (mCurLockRecord == null) {
            LockRecord record = new LockRecord();
            record.name = plan.name;
            record.icon = plan.icon;
            record.lock_plan_id = plan.id;
            record.startTime = System.currentTimeMillis();

            if (-1 != plan.duration) {
                // plan.duration counts minutes: 30 gives an endTime 30 × 60 × 1000 = 1,800,000 ms
                // after startTime.
                record.endTime = record.startTime + plan.duration * 60 * 1000;
            } else {
                // A duration of -1 ends the lock at slice.end: the gap from the start's
                // getTimeWithOutDate value to slice.end is added to startTime, so a gap of 600,000
                // gives a 600,000 ms lock.
                AppLock.TimeSlice slice = ControlManager.getInstance().getOutTimeTimeSlice(plan);
                record.endTime = record.startTime + slice.end - TimeFormatUtils.getTimeWithOutDate(record.startTime);
            }
            record.type = plan.type;
            // The new startTime puts the record at the head of the list, where getCurnLockRecord
            // finds it for the events below.
            setLockRecord(record);
        }

        //统计加锁次数
        DataCollect.getInstance(App.mContext).addEvent(context, "lock_name", "" + getCurnLockRecord().name);
        DataCollect.getInstance(App.mContext).addEvent(context, "lock", "" + getCurnLockRecord().type);
        //统计加锁最综合转化率
        DataCollect.getInstance(App.mContext).onceEvent(context, "once_lock");
        start(context);
    }

    /**
     * 开始计划
     */
    private void start(Context context) {
        Log.d("selfControl", "Lock Manager start step1");
        // Returning here leaves the status at UNLOCK.
        if (!SystemSettingsActivity.canShowLock()) {
            return;
        }
        Log.d("selfControl", "Lock Manager start step2");
        // In accessibility mode the window is built on the service's context; if that context is
        // null, the method returns with the status still UNLOCK.
        if (SystemSettingsActivity.canShowLockWithAccessibility()) {
            if (null == MyAccessibilityService.mContext) return;
            FloatWindowManager.getInstance().initManagerAcc(MyAccessibilityService.mContext, R.layout.sc_fragment_lock2);
            ((LockView) FloatWindowManager.getInstance().getView()).init();
            FloatWindowManager.getInstance().showFloatWindow();
        } else {
            FloatWindowManager.getInstance().initManager(context, R.layout.sc_fragment_lock2);
            ((LockView) FloatWindowManager.getInstance().getView()).init();
            FloatWindowManager.getInstance().showFloatWindow();
        }

        mLockStatus = LOCK;

        Intent intent = new Intent();
        intent.setClass(context, LockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        //Android 8.0 开始有后台限制
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(new Intent(App.mContext, LockService.class));
        } else {
            context.startService(new Intent(App.mContext, LockService.class));
        }

        // Each timer is removed before it is posted, so a repeated start leaves one pending unlock
        // and one pending heartbeat.
        mHandler.removeCallbacks(mUnlockRunnable);
        mHandler.postDelayed(mUnlockRunnable, getRestDuration());

        mHandler.removeCallbacks(mHeartRunnable);
        mHandler.postDelayed(mHeartRunnable, 1000);

        Log.d("selfControl", "Lock Manager start step3");

        // The receiver watches home presses and screen changes while the lock lasts; stop()
        // unregisters it.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        App.mContext.registerReceiver(mReceiver, filter);
    }

    public void onResume() {
        // Handler delays count uptime, which does not advance in deep sleep, so the timer is
        // re-armed from the wall-clock endTime. An overdue or missing record (-1) ends the lock
        // instead.
        if (0 > getRestDuration()) {
            stop();
        } else {
            mHandler.removeCallbacks(mUnlockRunnable);
            mHandler.postDelayed(mUnlockRunnable, getRestDuration());
        }
    }

    /**
     * 停止计划
     */
    public void stop() {
        // A second call does nothing, so the success screen and the stopTime stamp happen once per
        // lock.
        if (mLockStatus == UNLOCK)
            return;
        Log.d("selfControl", "Lock Manager stop");
        mLockStatus = UNLOCK;
        /**
         * 计划结束之后，需要启动SuccessActivity
         */
        App.mContext.stopService(new Intent(App.mContext, LockService.class));
        FloatWindowManager.getInstance().stop();

        LockActivity.finishStatic();
        mHandler.removeCallbacks(mHeartRunnable);
        mHandler.removeCallbacks(mUnlockRunnable);
        mCurLockRecord = null;
        Intent intent = new Intent();
        intent.setClass(App.mContext, UnlockSuccessActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);

        // The head of the list is taken as the lock that just ended. Its stopTime is saved, which
        // keeps getCurnLockRecord from choosing it again, and the record goes to
        // UnlockSuccessActivity as JSON in the data extra.
        ArrayList<LockRecord> records = getLockRecords();
        if(records.size() > 0) {
            LockRecord record = records.get(0);
            record.stopTime = System.currentTimeMillis();
            setLockRecord(record);
            intent.putExtra("data", GsonUtil.getGson().toJson(record));
        }
        App.mContext.startActivity(intent);
        App.mContext.unregisterReceiver(mReceiver);
    }

    /**
     * 暂停，显示仅仅是暂停
     */
    public void pause() {
        // Only a running lock pauses. The window is hidden but LockActivity stays, and the
        // heartbeat is re-armed to decide when to relock.
        if (mLockStatus != LOCK)
            return;
        Log.d("selfControl", "Lock Manager pause");
        mLockStatus = PAUSE;
        mHandler.removeCallbacks(mHeartRunnable);
        mHandler.postDelayed(mHeartRunnable, 800);
        FloatWindowManager.getInstance().stop();
    }

    /**
     * 重新开始
     */
    public void restart() {
        // Sets LOCK from any state and brings back only the window and LockActivity; the timers
        // and the receiver are left as they are.
        Log.d("selfControl", "Lock Manager restart");
        mLockStatus = LOCK;
        FloatWindowManager.getInstance().showFloatWindow();

        Intent intent = new Intent();
        intent.setClass(App.mContext, LockActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        App.mContext.startActivity(intent);
    }

    /**
     * Records match by startTime through LockRecord.equals. An unseen record goes to the head and
     * bumps lock_record_count, and a known one is replaced in place. Adding to 100 records gives
     * 101, and index 100 is dropped. Since records is the cached list, mLockRecords changes as
     * well before the list is rewritten.
     */
    public void setLockRecord(LockRecord record) {
        SharedPreferences sp = App.mContext.getSharedPreferences("lm", Context.MODE_PRIVATE);
        ArrayList<LockRecord> records = getLockRecords();
        int index = records.indexOf(record);
        if (-1 == index) {
            records.add(0, record);
            int count = getLockRecordCount();
            sp.edit().putInt("lock_record_count", count + 1).commit();
        } else {
            records.remove(index);
            records.add(index, record);
        }
        if (records.size() > 100) {
            records.remove(100);
        }
        sp.edit().putString("lock_record", GsonUtil.getGson().toJson(records)).commit();
    }

    /**
     * Counts every record ever added, so unlike the stored list it is not capped at 100.
     */
    public int getLockRecordCount() {
        SharedPreferences sp = App.mContext.getSharedPreferences("lm", Context.MODE_PRIVATE);
        return sp.getInt("lock_record_count", 0);
    }

    public ArrayList<LockRecord> getLockRecords() {
        SharedPreferences sp = App.mContext.getSharedPreferences("lm", Context.MODE_PRIVATE);
        String recordJson = sp.getString("lock_record", "");
        // The JSON is parsed and sorted only on the first call, newest startTime first; a missing
        // or empty string gives a new empty list.
        if (null == mLockRecords && !TextUtils.isEmpty(recordJson)) {
            mLockRecords = GsonUtil.jsonToArrayList(recordJson, LockRecord.class);
            Collections.sort(mLockRecords, new Comparator<LockRecord>() {
                @Override
                public int compare(LockRecord lhs, LockRecord rhs) {
                    return Long.compare(rhs.startTime, lhs.startTime);
                }
            });
        }
        if (null == mLockRecords) {
            mLockRecords = new ArrayList<>();
        }
        return mLockRecords;
    }

    public LockRecord getCurnLockRecord() {
        if (null == mCurLockRecord) {
            ArrayList<LockRecord> records = getLockRecords();
            if (records.size() > 0) {
                LockRecord record = records.get(0);
                // The head is chosen only while it has no stopTime and its endTime is still ahead.
                // Once chosen, it stays until stop() clears it, even after endTime passes.
                if (0 == record.stopTime && record.endTime > System.currentTimeMillis()) {
                    mCurLockRecord = record;
                }
            }
        }
        return mCurLockRecord;
    }

    /**
     * 结束时间减去当前时间，返回毫秒
     */
    public long getRestDuration() {
        // With a record, the result is endTime minus now: an endTime 30,000 ms ahead returns
        // 30000, and the value turns negative once the end passes.
        LockRecord record = getCurnLockRecord();
        if (null != record) {
            return record.endTime - System.currentTimeMillis();
        }
        return -1;
    }

    public long getPressHomeTime() {
        return mPressHomeTime;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent i) {
            if (i.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = i.getStringExtra("reason");
                Log.i("selfControl", "ACTION_CLOSE_SYSTEM_DIALOGS:" + reason);
                // Only these reason values count as leaving the lock; they record the time and
                // relock a paused lock.
                if ("homekey".equals(reason) || "recentapps".equals(reason) || "fs_gesture".equals(reason)) {
                    mPressHomeTime = System.currentTimeMillis();
                    //暂停中则重新加锁
                    if (mLockStatus == PAUSE) {
                        restart();
                    }
                }
            } else if (i.getAction().equals(Intent.ACTION_SCREEN_ON)) {       //  屏幕点亮
                FloatWindowManager.getInstance().showFloatWindow();
                //暂停中则重新加锁
                if (mLockStatus == PAUSE) {
                    restart();
                }
                /**
                 * 暂停时，点击唤醒屏幕，也要重新计算结束时间
                 */
                mHandler.removeCallbacks(mUnlockRunnable);
                // The remaining time is recomputed here, and the heartbeat runs at once instead of
                // waiting.
                mHandler.postDelayed(mUnlockRunnable, getRestDuration());

                mHandler.removeCallbacks(mHeartRunnable);
                mHandler.post(mHeartRunnable);

            } else if (i.getAction().equals(Intent.ACTION_SCREEN_OFF)) {     //  屏幕关闭
                // Screen off hides the window and stops polling, but the unlock timer stays
                // queued.
                FloatWindowManager.getInstance().stop();
                mHandler.removeCallbacks(mHeartRunnable);
            }
        }
    };

    /**
     * The heartbeat compares the foreground package with this name, and only the activities in
     * mWXPayActivitys keep a pause there.
     */
    public static String WX_PN = "com.tencent.mm";
    public static ArrayList<String> mWXPayActivitys = new ArrayList<>();

    static {
        mWXPayActivitys.add("com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");//微信付款
        mWXPayActivitys.add("com.tencent.mm.framework.app.UIPageFragmentActivity");//微信付款
        mWXPayActivitys.add("com.tencent.mm.plugin.base.stub.WXCustomSchemeEntryActivity");//微信付款
    }

    public static String AlIPAY_PN = "com.eg.android.AlipayGphone";
    public static ArrayList<String> mAliPayActivitys = new ArrayList<>();

    static {
        mAliPayActivitys.add("com.alipay.android.app.TransProcessPayActivity");//支付宝付款
        mAliPayActivitys.add("com.alipay.android.msp.ui.views.MspContainerActivity");//支付宝续费
        mAliPayActivitys.add("com.alipay.mobile.verifyidentity.module.fingerprint.FingerprintCheckActivity");//支付宝续费
    }

    /**
     * This app's own pay activities, and the login screen a signed-out payer passes, which keep a
     * pause while shown.
     */
    public static ArrayList<String> mPayActivitys = new ArrayList<>();

    static {
        // These class names are compared with the activity name in the usage event.
        mPayActivitys.add(PayActivity.class.getName());
        mPayActivitys.add(WxWebActivity.class.getName());
        mPayActivitys.add(UserLoginActivityJG.class.getName());
    }
}
