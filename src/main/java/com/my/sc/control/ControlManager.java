/*
 * Runs the app's self-control loop from one lazily created singleton. The constructor loads
 * per-app locks and scheduled lock plans from shared preferences, registers a receiver for screen
 * and payment broadcasts, and starts a once-a-minute runnable that recomputes today's usage from
 * UsageStatsManager and starts a plan lock or a whole-day lock. A second runnable, which only
 * restart() schedules, polls the foreground app every second and opens AppLockActivity when its
 * lock rule is hit. Screen-off stops both loops and screen-on restarts them. Per-day unlock flags
 * and punish/free records live in shared preferences next to the lock data.
 */
package com.my.sc.control;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lf.app.App;
import com.lf.controler.tools.GsonUtil;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.TimeFormatUtils;
import com.my.sc.app.AppInfo;
import com.my.sc.app.AppManager;
import com.my.sc.lock.LockManager;
import com.my.sc.lock.LockRecord;
import com.my.sc.ui.AppLockActivity;
import com.my.sc.ui.LockCountActivity;
import com.my.shop.ui.PayActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class ControlManager {

    private static ControlManager mInstance;
    /**
     * Persisted as JSON under "app_lock" in the "lock" preferences; every add or remove rewrites
     * the whole list and then calls restart().
     */
    private List<AppLock> mAppLocks = new ArrayList<>();
    /**
     * Persisted under "lock_plan"; when nothing is stored yet, the constructor fills it with two
     * default plans that are not written back until a later add or remove.
     */
    private List<LockPlan> mLockPlans = new ArrayList<>();
    /**
     * Milliseconds of completed foreground sessions since the start of today, excluding this app's
     * own package; rebuilt from zero on every refreshUsedDuration() call.
     */
    private long mTotalTime = 0;
    /**
     * A no-argument Handler posts to the looper of the thread that builds the singleton, so both
     * runnables run there.
     */
    Handler mHandler = new Handler();
    /**
     * Reschedules itself every 60 s, so the usage totals and the plan check are at most about a
     * minute old; a plan lock takes priority over the daily usage cap.
     */
    Runnable mRefreshUsedTimeRunnable = new Runnable() {
        @Override
        public void run() {
            refreshUsedDuration();
            LockPlan lockPlan = getOutTimeLockPlan();
            Log.d("selfControl", "mRefreshUsedTimeRunnable lockPlan =" + GsonUtil.getGson().toJson(lockPlan));
            // A plan whose id was marked by setUnlockToday after a paid unlock is skipped for the
            // rest of that day.
            if (lockPlan != null && !getUnlockToday(lockPlan.id)) {
                LockManager.getInstance().start(App.mContext, lockPlan);
            }else if(getPhoneUsedTime() - getPhoneUsageSettingTime() > 0 && !getUnlockToday("today")){
                long now = System.currentTimeMillis();
                String currentDate = TimeFormatUtils.longToString(now, new SimpleDateFormat("yyyy-MM-dd"));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Time left until 23:59:59 today, e.g. at 22:00:00 this is 7,199,000 ms, which
                // gives 119 minutes; it never exceeds one day, so the int cast below cannot
                // overflow.
                long msLeftToday = TimeFormatUtils.stringToLong(currentDate + " 23:59:59", format) - now;
                // minutes left until the end of today
                int minutes = ((int) msLeftToday) /60 /1000;
                LockPlan todayLockPlan = new LockPlan();
                todayLockPlan.duration = minutes;
                todayLockPlan.type = LockPlan.TYPE_TODAY;
                // This id is also the key that setUnlockToday stores when the payment receiver
                // sees a TYPE_TODAY lock record.
                todayLockPlan.id = "today";
                Intent intent = new Intent();
                intent.setClass(App.mContext, LockCountActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("data", GsonUtil.getGson().toJson(todayLockPlan));
                App.mContext.startActivity(intent);
            }
            // Reposted after the check on every run; restart() removes pending copies first, so
            // there is only one chain.
            mHandler.postDelayed(mRefreshUsedTimeRunnable, 60 * 1000);
        }
    };
    /**
     * Polls once per second, but only after restart() has scheduled it; building the singleton
     * does not start this loop.
     */
    Runnable mAppLockRunnable = new Runnable() {
        @Override
        public void run() {
            AppInfo appInfo = getOutTimeApp();
            if (appInfo != null) {
                // The package name is the unlock-today key for app locks, so one payment-free
                // bypass key exists per package per day.
                if(!getUnlockToday(appInfo.mPackage)){
                    Log.i("selfControl", "app time out:" + appInfo.mName);
                    Intent intent = new Intent();
                    intent.setClass(App.mContext, AppLockActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("data", GsonUtil.getGson().toJson(appInfo));
                    AppLock appLock = getAppLockByAppInfo(appInfo);
                    // AppLockActivity receives both the app and the first lock that lists it; the
                    // lock may be null if the lists changed in between.
                    intent.putExtra("app_lock", GsonUtil.getGson().toJson(appLock));
                    App.mContext.startActivity(intent);
                }
            }
            mHandler.postDelayed(mAppLockRunnable, 1000);
        }
    };
    /**
     * Tracks screen state to pause and resume polling, and finishes a paid unlock.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                Log.i("selfControl", "ACTION_SCREEN_ON");
                restart();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                Log.i("selfControl", "ACTION_SCREEN_OFF");
                // stop() removes only the app-lock loop, so the usage loop is removed separately
                // here; restart() on screen-on brings back both.
                stop();
                mHandler.removeCallbacks(mRefreshUsedTimeRunnable);
            } else if (intent.getAction().equals(PayActivity.getAction())) {
                Log.i("selfControl", "pay_success");
                String order_sn = intent.getStringExtra("order_sn");
                // Only orders whose id starts with "unlock_" count as unlock payments; other
                // purchases through the same broadcast are ignored.
                if (!TextUtils.isEmpty(order_sn) && order_sn.startsWith("unlock_")) {
                    DataCollect.getInstance(App.mContext).addEvent(context, "punish_lock_pay_success");
                    LockRecord lockRecord = LockManager.getInstance().getCurnLockRecord();
                    // Only plan and whole-day locks get an unlock-today flag; other lock types are
                    // simply stopped.
                    if (lockRecord != null && (lockRecord.type == LockPlan.TYPE_TODAY || lockRecord.type == LockPlan.TYPE_PLAN)) {
                        setUnlockToday(lockRecord.lock_plan_id);
                    }
                    // Every paid unlock adds one punish record, whether or not a day flag was set.
                    addPunishRecord();
                    LockManager.getInstance().stop();
                }
            }
        }
    };
    /**
     * Lazy caches filled on the first getPunishRecords() or getFreeRecords() call; later reads
     * never go back to preferences.
     */
    ArrayList<PunishRecord> mPunishRecords;
    ArrayList<FreeRecord> mFreeRecords;
    /**
     * One day in milliseconds (86,400,000); also the default usage setting, which means no daily
     * cap.
     */
    long day = 24 * 60 * 60 * 1000L;
    /**
     * Needs App.mContext to be set, since it reads preferences, registers the receiver and posts
     * the usage loop right away.
     */
    private ControlManager() {
        SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
        String locks = sharedPreferences.getString("app_lock", "");
        if (!TextUtils.isEmpty(locks)) {
            mAppLocks = GsonUtil.jsonToArrayList(locks, AppLock.class);
        }
        String plan = sharedPreferences.getString("lock_plan", "");
        if (!TextUtils.isEmpty(plan)) {
            mLockPlans = GsonUtil.jsonToArrayList(plan, LockPlan.class);
        } else {
            // Two default plans cover all seven week days; is_open keeps its default false, so
            // getOutTimeLockPlan ignores them until a user enables them.
            mLockPlans = new ArrayList<>();
            LockPlan sleepPlan = new LockPlan();
            sleepPlan.type = LockPlan.TYPE_PLAN;
            sleepPlan.week.add(0);
            sleepPlan.week.add(1);
            sleepPlan.week.add(2);
            sleepPlan.week.add(3);
            sleepPlan.week.add(4);
            sleepPlan.week.add(5);
            sleepPlan.week.add(6);
            sleepPlan.name = "早睡";
            sleepPlan.time_slice = new ArrayList<>();
            AppLock.TimeSlice timeSlice = new AppLock.TimeSlice();
            // Slice bounds are milliseconds within a day: start 54,000,000 (15 h) and end
            // 57,540,000 (15 h 59 min), compared with TimeFormatUtils.getTimeWithOutDate.
            timeSlice.start = 1000 * 60 * 60 * 15L;
            timeSlice.end = 1000 * 60 * 60 * 15L + 59 * 60 * 1000;
            sleepPlan.time_slice.add(timeSlice);
            sleepPlan.icon = "sc_image_lock_plan_sleep";
            // Negative ids keep the default plans apart from plans added later, because LockPlan
            // equality uses only the id.
            sleepPlan.id = "-1";
            mLockPlans.add(sleepPlan);

            LockPlan readPlan = new LockPlan();
            readPlan.type = LockPlan.TYPE_PLAN;
            readPlan.week.add(0);
            readPlan.week.add(1);
            readPlan.week.add(2);
            readPlan.week.add(3);
            readPlan.week.add(4);
            readPlan.week.add(5);
            readPlan.week.add(6);
            readPlan.name = "阅读";
            readPlan.time_slice = new ArrayList<>();
            AppLock.TimeSlice readTimeSlice = new AppLock.TimeSlice();
            readTimeSlice.start = 1000 * 60 * 60 * 11L;
            readTimeSlice.end = 1000 * 60 * 60 * 12L;
            readPlan.time_slice.add(readTimeSlice);
            readPlan.icon = "sc_image_lock_plan_read";
            readPlan.id = "-2";
            mLockPlans.add(readPlan);
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(PayActivity.getAction());
        // On API 33 and up the receiver is registered as not exported; the system's screen
        // broadcasts still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            App.mContext.registerReceiver(mReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            App.mContext.registerReceiver(mReceiver, intentFilter);
        }
        mHandler.post(mRefreshUsedTimeRunnable);
    }

    /**
     * Creates the instance on the first call; there is no locking, so the first call should come
     * from the thread that owns the handler.
     */
    public static ControlManager getInstance() {
        if (mInstance == null) {
            mInstance = new ControlManager();
        }
        return mInstance;
    }

    /**
     * Removing pending callbacks before posting keeps each runnable at one chain; without it,
     * every restart would add another polling loop.
     */
    public void restart() {
        mHandler.removeCallbacks(mRefreshUsedTimeRunnable);
        mHandler.post(mRefreshUsedTimeRunnable);

        mHandler.removeCallbacks(mAppLockRunnable);
        // The one-second poll runs only when there is something to enforce: a lock, a plan, or a
        // usage setting below a full day.
        if (mAppLocks.size() > 0 || mLockPlans.size() > 0 || getPhoneUsageSettingTime() < day) {
            mHandler.postDelayed(mAppLockRunnable, 1000);
        }
    }

    /**
     * Leaves the usage loop running; callers that want both loops stopped must also remove
     * mRefreshUsedTimeRunnable.
     */
    public void stop() {
        mHandler.removeCallbacks(mAppLockRunnable);

    }

    public List<AppLock> getAppLocks() {
        return mAppLocks;
    }

    public List<LockPlan> getLockPlans() {
        return mLockPlans;
    }


    /**
     * Stamps update_time, sets create_time only on first save, and replaces an equal entry in
     * place so that list order is kept.
     */
    public void addAppLock(AppLock appLock) {
        if (appLock != null) {
            appLock.update_time = System.currentTimeMillis();
            if (appLock.create_time == 0) {
                appLock.create_time = appLock.update_time;
            }
            int index = mAppLocks.indexOf(appLock);
            if (index >= 0) {
                mAppLocks.remove(index);
                mAppLocks.add(index, appLock);
            } else {
                mAppLocks.add(appLock);
            }
            SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
            String locks = GsonUtil.getGson().toJson(mAppLocks);
            // commit() writes synchronously, so the stored JSON matches the list before restart()
            // re-evaluates.
            sharedPreferences.edit().putString("app_lock", locks).commit();
            restart();
        }
    }

    /**
     * Same save flow as addAppLock; because of LockPlan.equals, a plan with an existing id
     * replaces that plan.
     */
    public void addLockPlan(LockPlan lockPlan) {
        if (lockPlan != null) {
            lockPlan.update_time = System.currentTimeMillis();
            if (lockPlan.create_time == 0) {
                lockPlan.create_time = lockPlan.update_time;
            }
            int index = mLockPlans.indexOf(lockPlan);
            if (index >= 0) {
                mLockPlans.remove(index);
                mLockPlans.add(index, lockPlan);
            } else {
                mLockPlans.add(lockPlan);
            }
            SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
            String plans = GsonUtil.getGson().toJson(mLockPlans);
            sharedPreferences.edit().putString("lock_plan", plans).commit();
            restart();
        }
    }

    /**
     * Nothing is persisted or restarted when the lock is not found.
     */
    public void removeAppLock(AppLock appLock) {
        if (appLock != null) {
            int index = mAppLocks.indexOf(appLock);
            if (index >= 0) {
                mAppLocks.remove(index);
                SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
                String locks = GsonUtil.getGson().toJson(mAppLocks);
                sharedPreferences.edit().putString("app_lock", locks).commit();
                restart();
            }
        }
    }

    /**
     * Matching uses the plan id, so any LockPlan object with the same id removes the stored one.
     */
    public void removeLockPlan(LockPlan lockPlan) {
        if (lockPlan != null) {
            int index = mLockPlans.indexOf(lockPlan);
            if (index >= 0) {
                mLockPlans.remove(index);
                SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
                String plans = GsonUtil.getGson().toJson(mLockPlans);
                sharedPreferences.edit().putString("lock_plan", plans).commit();
                restart();
            }
        }
    }

    /**
     * Returns the first lock whose apps list contains the app, or null; list order decides when
     * several locks share an app.
     */
    public AppLock getAppLockByAppInfo(AppInfo appInfo) {
        for (AppLock appLock : mAppLocks) {
            if (appLock.apps.contains(appInfo)) {
                return appLock;
            }
        }
        return null;
    }

    /**
     * Resolves the current foreground package to the stored AppInfo, so that mUsedTime from
     * refreshUsedDuration is available, and returns it only if a lock rule is hit now.
     */
    public AppInfo getOutTimeApp() {
        // Asks AppManager for the top usage event with a 5000 ms argument; no event means no lock
        // check.
        UsageEvents.Event topEvent = AppManager.getTopEvent(1000 * 5);
        if (topEvent == null) {
            return null;
        }
        String packageName = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            packageName = topEvent.getPackageName();
        }
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        AppInfo appInfo = new AppInfo();
        appInfo.mPackage = packageName;
        // Looks up by a probe AppInfo that holds only the package; packages not in the app list
        // are never locked.
        int index = AppManager.getInstance().getAllApps().indexOf(appInfo);
        if (index == -1) {
            return null;
        }
        appInfo = AppManager.getInstance().getAllApps().get(index);
        if (isAppLockOutTime(appInfo)) {
            return appInfo;
        }
        return null;
    }

    /**
     * The first open lock that lists the app for today decides the result; later locks are not
     * consulted once one matches.
     */
    public boolean isAppLockOutTime(AppInfo appInfo) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar gives Sunday=1 through Saturday=7, so this yields 0 for Sunday to 6 for
        // Saturday, the same numbering as the week lists.
        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay < 0) {
            weekDay = 0;
        }
        for (AppLock appLock : mAppLocks) {
            if (appLock.is_open && appLock.apps.contains(appInfo) && appLock.week.contains(weekDay)) {
                // A duration of -1 means no usage cap; otherwise it is in minutes, e.g. 30 becomes
                // 1,800,000 ms against the app's used time today.
                if (-1 != appLock.duration && appInfo.mUsedTime >= appLock.duration * 60 * 1000) {
                    return true;
                }
                // Outside the cap, the app is still locked when the time of day falls inside any
                // slice, with both ends included.
                long time = TimeFormatUtils.getTimeWithOutDate(System.currentTimeMillis());
                for (AppLock.TimeSlice timeSlice : appLock.time_slice) {
                    if (timeSlice.start <= time && time <= timeSlice.end) {
                        return true;
                    }
                }
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the first open plan that runs today and has a slice covering the current time, or
     * null; the plan's duration is not used here.
     */
    public LockPlan getOutTimeLockPlan() {

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        int weekDay = cal.get(Calendar.DAY_OF_WEEK) - 1;
        if (weekDay < 0) {
            weekDay = 0;
        }
        Log.d("selfControl", "mRefreshUsedTimeRunnable mLockPlans =" + GsonUtil.getGson().toJson(mLockPlans));
        for (LockPlan lockPlan : mLockPlans) {
            if (lockPlan.is_open && lockPlan.week.contains(weekDay)) {
                AppLock.TimeSlice timeSlice = getOutTimeTimeSlice(lockPlan);
                if(timeSlice != null){
                    return lockPlan;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first slice of the plan whose inclusive [start, end] range holds the current
     * time of day, or null.
     */
    public AppLock.TimeSlice getOutTimeTimeSlice(LockPlan lockPlan) {
        long time = TimeFormatUtils.getTimeWithOutDate(System.currentTimeMillis());
        for (AppLock.TimeSlice timeSlice : lockPlan.time_slice) {
            if (timeSlice.start <= time && time <= timeSlice.end) {
                return timeSlice;
            }
        }
        return null;
    }

    /**
     * Reflects the last refreshUsedDuration() run, so it lags by up to one minute.
     */
    public long getPhoneUsedTime(){
        return mTotalTime;
    }

    /**
     * Stored in milliseconds; restart() lets the one-second poll start once the value drops below
     * a day.
     */
    public void setPhoneUsageSettingTime(long time){
        SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong("phone_use_duration", time).commit();
        restart();
    }

    /**
     * Defaults to one day, which today's usage can never exceed, so with no setting the daily cap
     * never fires.
     */
    public long getPhoneUsageSettingTime(){
        SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
        return sharedPreferences.getLong("phone_use_duration", day);
    }

    /**
     * Stores the start of today under the given id (plan id, package name or "today") in the
     * separate "unlock_date" preferences.
     */
    public void setUnlockToday(String id) {
        SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("unlock_date", Context.MODE_PRIVATE);
        long date = TimeFormatUtils.getDateStart(System.currentTimeMillis());
        sharedPreferences.edit().putLong(id, date).commit();
    }

    /**
     * True only when the stored day start equals today's; a missing key reads as 0, and the flag
     * lapses on its own at the next day.
     */
    public boolean getUnlockToday(String id) {
        SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("unlock_date", Context.MODE_PRIVATE);
        long unlockDate = sharedPreferences.getLong(id, 0);
        long date = TimeFormatUtils.getDateStart(System.currentTimeMillis());
        Log.d("selfControl", "getUnlockToday = " + (unlockDate == date));
        return unlockDate == date;
    }

    /**
     * Appends to the cached list and rewrites the whole list; loading through getPunishRecords
     * first keeps earlier records.
     */
    public void addPunishRecord() {

        SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
        ArrayList<PunishRecord> records = getPunishRecords();
        PunishRecord punishRecord = new PunishRecord();
        punishRecord.time = System.currentTimeMillis();
        records.add(punishRecord);
        sharedPreferences.edit().putString("punish_record", GsonUtil.getGson().toJson(records)).commit();
    }

    /**
     * Loads once from "punish_record" and then always returns the same mutable list, which
     * addPunishRecord extends.
     */
    public ArrayList<PunishRecord> getPunishRecords() {

        if(mPunishRecords == null){
            SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
            String punishRecord = sharedPreferences.getString("punish_record", "");
            if (!TextUtils.isEmpty(punishRecord)) {
                mPunishRecords = GsonUtil.jsonToArrayList(punishRecord, PunishRecord.class);
            } else {
                mPunishRecords = new ArrayList<>();
            }
        }
        return mPunishRecords;
    }

    /**
     * Writes the cached list, so records pruned during loading are also removed from storage here.
     */
    public void addFreeRecord() {

        SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
        ArrayList<FreeRecord> records = getFreeRecords();
        FreeRecord freeRecord = new FreeRecord();
        freeRecord.time = System.currentTimeMillis();
        records.add(freeRecord);
        sharedPreferences.edit().putString("free_record", GsonUtil.getGson().toJson(records)).commit();
    }

    /**
     * Loads "free_record" once and drops entries older than 30 days from the cached list only;
     * storage keeps them until the next addFreeRecord.
     */
    public ArrayList<FreeRecord> getFreeRecords() {

        if(mFreeRecords == null){
            SharedPreferences sharedPreferences = App.mContext.getSharedPreferences("lock", Context.MODE_PRIVATE);
            String freeRecord = sharedPreferences.getString("free_record", "");
            if (!TextUtils.isEmpty(freeRecord)) {
                mFreeRecords = GsonUtil.jsonToArrayList(freeRecord, FreeRecord.class);
                long time = System.currentTimeMillis();
                ArrayList<FreeRecord> removeRecords = new ArrayList<>();
                for(FreeRecord record : mFreeRecords){
                    // 30 days is 2,592,000,000 ms; a record exactly that old is kept.
                    if(time - record.time > day * 30){
                        removeRecords.add(record);
                    }
                }
                for(FreeRecord record : removeRecords){
                    mFreeRecords.remove(record);
                }
            } else {
                mFreeRecords = new ArrayList<>();
            }
        }
        return mFreeRecords;
    }

    /**
     * Rebuilds per-app usage and the phone total for today from raw usage events, pairing each
     * foreground event with the next background event of the same package.
     */
    public void refreshUsedDuration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Resets both the total and every app's counters first, so each call replays all of
            // today's events instead of adding to old numbers.
            mTotalTime = 0;
            List<AppInfo> allApps = AppManager.getInstance().getAllApps();
            for (AppInfo app : allApps) {
                app.mUsedTime = 0;
                app.mLastMoveToForgroundTime = 0;
            }
            UsageStatsManager usageStatsManager = (UsageStatsManager) App.mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            PackageManager pm = App.mContext.getPackageManager();
            if (usageStatsManager != null) {
                long eventTime = System.currentTimeMillis();
                // The query window runs from the start of today to now.
                long startTime = TimeFormatUtils.getDateStart(eventTime);
                UsageEvents queryEvents = usageStatsManager.queryEvents(startTime, eventTime);
                while (queryEvents.hasNextEvent()) {
                    UsageEvents.Event e = new UsageEvents.Event();
                    queryEvents.getNextEvent(e);
                    // Launcher events are skipped, so time on the home screen counts neither for
                    // an app nor toward the total.
                    if (AppManager.getInstance().isLauncher(e.getPackageName())) {
                        continue;
                    }
                    // Packages not yet in the app list are added with their label; if the label
                    // lookup throws, that foreground event is dropped.
                    if (e.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        AppInfo app = new AppInfo();
                        app.mPackage = e.getPackageName();
                        int index = allApps.indexOf(app);
                        if (index < 0) {
                            try {
                                app.mName = pm.getApplicationLabel(pm.getApplicationInfo(app.mPackage, PackageManager.GET_META_DATA))
                                        .toString();
                                app.mLastMoveToForgroundTime = e.getTimeStamp();
                                allApps.add(app);
                            } catch (PackageManager.NameNotFoundException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            allApps.get(index).mLastMoveToForgroundTime = e.getTimeStamp();
                        }
                    } else if (e.getEventType() == UsageEvents.Event.MOVE_TO_BACKGROUND) {
                        AppInfo app = new AppInfo();
                        app.mPackage = e.getPackageName();
                        int index = allApps.indexOf(app);
                        if (index > -1) {
                            app = allApps.get(index);
                            // A background event without a recorded foreground start is ignored;
                            // an app still in front now adds nothing until it goes to the
                            // background.
                            if (app.mLastMoveToForgroundTime != 0) {
                                // E.g. foreground at 10:00:00 and background at 10:05:00 add
                                // 300,000 ms.
                                long duration = e.getTimeStamp() - app.mLastMoveToForgroundTime;
                                app.mUsedTime += duration;
                                app.mLastMoveToForgroundTime = 0;
                                // This app's own sessions count toward its own mUsedTime but are
                                // kept out of the phone-wide total.
                                if (!app.mPackage.equals(App.mContext.getPackageName())) {
                                    mTotalTime += duration;
                                }
                            }

                        }
                    }
                }

            }
            // Sorts the list from getAllApps in place, most used first, by reversing the sign of
            // the usage difference.
            Collections.sort(allApps, new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo a1, AppInfo a2) {
                    return (int) (a2.mUsedTime - a1.mUsedTime);
                }
            });
        }
    }
}
