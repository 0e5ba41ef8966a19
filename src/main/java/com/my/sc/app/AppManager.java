/*
 * Builds and caches the list of launchable installed apps, keeps a user-chosen white list of
 * package names stored in shared preferences under "white", and holds fixed system white and black
 * lists plus the home launcher's package. refreshApps rebuilds mAllApps and then calls
 * refreshWhiteApps, which flags the matching entries, so white flags are reapplied after every
 * rebuild. addWhite and removeWhite change the in-memory lists and write the name set back at
 * once. The static getTopEvent reads recent usage events to tell which package is in the
 * foreground.
 */
package com.my.sc.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;

import com.lf.app.App;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppManager {
    private static AppManager mInstance;
    /**
     * Holds only AppInfo entries found in mAllApps, while mWhiteAppPNs keeps every white name,
     * including stored names with no installed match.
     */
    private ArrayList<AppInfo> mWhiteApp = new ArrayList<AppInfo>();
    private ArrayList<AppInfo> mAllApps = new ArrayList<AppInfo>();
    private ArrayList<String> mWhiteAppPNs = new ArrayList<String>();
    private ArrayList<String> mSysWhiteAppPns = new ArrayList<String>();
    private ArrayList<String> mSysBlackAppsPns = new ArrayList<String>();
    private ArrayList<String> mLockSysWhiteAppPns = new ArrayList<String>();
    /**
     * Non-system apps counted by the last refreshApps.
     */
    private int mThirdAppCount = 0;
    private static ArrayList<String> mLaunchers = new ArrayList<String>();
    private String mLauncherPn = "";

    /**
     * initLauncher reads App.mContext, so the context must be set before the first getInstance
     * call.
     */
    public AppManager()
    {
        mSysWhiteAppPns.add("com.miui.securitycenter");
        mSysWhiteAppPns.add("com.android.server.telecom");
        mSysWhiteAppPns.add("com.android.incallui");
        mSysWhiteAppPns.add("android");
        mSysWhiteAppPns.add("null");
        mSysWhiteAppPns.add("com.huawei.android.internal.app");
        mSysWhiteAppPns.add("com.android.systemui");
        mSysWhiteAppPns.add("com.android.dialer");
        mSysWhiteAppPns.add("com.android.contacts");
        mSysWhiteAppPns.add("com.huawei.numberidentity");

        mLockSysWhiteAppPns.add("com.android.incallui");
        mLockSysWhiteAppPns.add("com.android.deskclock");

        mSysBlackAppsPns.add("com.android.settings");
        mSysBlackAppsPns.add("com.miui.home");
        initLauncher();
    }

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static AppManager getInstance() {
        if(mInstance == null) {
            mInstance = new AppManager();
        }
        return mInstance;
    }

    public void refreshApps() {
        mAllApps.clear();
        mThirdAppCount = 0;
        PackageManager pm = App.mContext.getPackageManager();
        List<PackageInfo> packageList = pm.getInstalledPackages(0);
        // Only packages with a launch intent that are not the home launcher are kept; a
        // NameNotFoundException skips that package and the loop goes on.
        for (PackageInfo pi : packageList) {
            Intent launchIntent = pm.getLaunchIntentForPackage(pi.packageName);
            if(launchIntent != null && !isLauncher(pi.packageName)) {
                try {
                    AppInfo ai = new AppInfo();
                    ai.mPackage = pi.packageName;
                    ApplicationInfo applicationInfo = pm.getApplicationInfo(ai.mPackage, PackageManager.GET_META_DATA);
                    ai.mName = pm.getApplicationLabel(applicationInfo).toString();

                    // Apps without FLAG_SYSTEM count as third-party.
                    if((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                        mThirdAppCount++;
                    }

                    mAllApps.add(ai);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        // Sorting uses String.compareTo on labels, so it is case-sensitive; below API 24 the list
        // keeps the order getInstalledPackages gave.
        if (Build.VERSION.SDK_INT >= 24) {
            mAllApps.sort(new Comparator<AppInfo>() {
                @Override
                public int compare(AppInfo a1, AppInfo a2) {
                    return a1.mName.compareTo(a2.mName);
                }
            });
        }


        // packageList.size counts every installed package, not only the listed ones.
        Log.i("selfControl", "mAppCount:" + packageList.size() + " mThirdAppCount:" + mThirdAppCount);
        // Fresh AppInfo objects were built above, so their white flags must be set again.
        refreshWhiteApps();
    }


    public int getThirdAppCount() {
        return mThirdAppCount;
    }

    public void refreshWhiteApps() {
        mWhiteApp.clear();
        mWhiteAppPNs.clear();
        SharedPreferences sp = App.mContext.getSharedPreferences("app", Context.MODE_PRIVATE);
        HashSet<String> hsWhites = new HashSet<>();
        // An absent key yields the empty default set.
        Set hs = sp.getStringSet("white", hsWhites);
        mWhiteAppPNs = new ArrayList<>(hs);
        // An empty stored set is treated like no set, so these defaults apply; removing every
        // white app brings them back on the next refresh.
        if(mWhiteAppPNs.size() == 0) {
            mWhiteAppPNs.add("com.android.contacts");
            mWhiteAppPNs.add("com.eg.android.AlipayGphone");
            mWhiteAppPNs.add("com.android.mms");
            mWhiteAppPNs.add("com.android.camera");
        }

        // Each name is looked up in mAllApps with indexOf on a probe AppInfo holding only the
        // package; on a hit the listed entry itself is flagged and added, so both lists share one
        // object.
        for(String pn : mWhiteAppPNs) {
            AppInfo ai = new AppInfo();
            ai.mPackage = pn;
            int index = mAllApps.indexOf(ai);
            if(index > -1) {
                ai = mAllApps.get(index);
                ai.mIsWhiteApp = true;
                mWhiteApp.add(ai);
            }
        }
    }

    /**
     * Flags both the passed object and the matching mAllApps entry; the lists grow only when ai is
     * not yet in mWhiteApp, and the whole name list is then written synchronously with commit.
     */
    public void addWhite(AppInfo ai){
        ai.mIsWhiteApp = true;
        int index = mAllApps.indexOf(ai);
        if(index > -1) {
            mAllApps.get(index).mIsWhiteApp = true;
        }

        if(mWhiteApp.indexOf(ai) < 0) {
            mWhiteApp.add(ai);
            mWhiteAppPNs.add(ai.mPackage);
        }

        SharedPreferences sp = App.mContext.getSharedPreferences("app", Context.MODE_PRIVATE);
        HashSet<String> hsPN = new HashSet<String>(mWhiteAppPNs);
        sp.edit().putStringSet("white", hsPN).commit();
    }

    /**
     * Unflags both objects, drops ai and its package name, and writes the remaining names back
     * with commit.
     */
    public void removeWhite(AppInfo ai){
        ai.mIsWhiteApp = false;
        int index = mAllApps.indexOf(ai);
        if(index > -1) {
            mAllApps.get(index).mIsWhiteApp = false;
        }

        mWhiteApp.remove(ai);
        mWhiteAppPNs.remove(ai.mPackage);
        SharedPreferences sp = App.mContext.getSharedPreferences("app", Context.MODE_PRIVATE);
        HashSet<String> hsPN = new HashSet<String>(mWhiteAppPNs);
        sp.edit().putStringSet("white", hsPN).commit();
    }

    public boolean isWhiteApp(String pn){
        return mWhiteAppPNs.contains(pn);
    }

    public boolean isSysWhiteApp(String pn){
        return mSysWhiteAppPns.contains(pn);
    }

    public boolean isLockSysWhiteApp(String pn){
        return mLockSysWhiteAppPns.contains(pn);
    }

    /**
     * Returns the live list, so callers see later refreshes and edits.
     */
    public List<AppInfo> getWhiteApps(){
        return mWhiteApp;
    }

    public boolean isSysBlackApps(String pn){
        return mSysBlackAppsPns.contains(pn);
    }

    /**
     * Matches only the package found by initLauncher; an empty mLauncherPn matches no real
     * package.
     */
    public  boolean isLauncher(String pn) { return mLauncherPn.equals(pn);}

    public List<AppInfo> getAllApps(){
        return mAllApps;
    }



    /**
     * Kept across calls, with the newest foreground event at index 0 and one event per package.
     */
    private static ArrayList<android.app.usage.UsageEvents.Event> topEvents = new ArrayList<>();

    /**
     * Walks backwards so a removal does not shift entries not yet checked.
     */
    private static void removeTopEvents(String pn) {
        for (int i = topEvents.size() - 1; i >= 0; i--) {
            if (pn.equals(topEvents.get(i).getPackageName())) topEvents.remove(i);
        }
    }
    /**
     * duration is the look-back window in milliseconds. A foreground event moves its package to
     * the head of topEvents, type 12 does the same only for com.android.incallui, and a background
     * event drops the package. The head is returned, or null when the list is empty, the service
     * is missing or the API is below 21. Example: A to foreground, B to foreground, B to
     * background leaves [A], so A is returned.
     */
    public static android.app.usage.UsageEvents.Event getTopEvent(long duration) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            android.app.usage.UsageStatsManager usageStatsManager = (android.app.usage.UsageStatsManager) App.mContext.getSystemService(Context.USAGE_STATS_SERVICE);
            if (usageStatsManager != null) {
                final long timeEnd = System.currentTimeMillis();
                final long timeBegin = timeEnd - duration;
                final android.app.usage.UsageEvents usageEvents =
                        usageStatsManager.queryEvents(timeBegin, timeEnd);
                while (usageEvents.hasNextEvent()) {
                    // A new Event is needed each time because the previous one may now be held in
                    // topEvents.
                    android.app.usage.UsageEvents.Event event = new android.app.usage.UsageEvents.Event();
                    usageEvents.getNextEvent(event);
                    if (event.getEventType() == android.app.usage.UsageEvents.Event.MOVE_TO_FOREGROUND) {
                        removeTopEvents(event.getPackageName());
                        topEvents.add(0, event);
                    }else if (event.getEventType() == 12) {
                        if ("com.android.incallui".equals(event.getPackageName())) {
                            removeTopEvents(event.getPackageName());
                            topEvents.add(0, event);
                        }
                    }else if(event.getEventType() == android.app.usage.UsageEvents.Event.MOVE_TO_BACKGROUND){
                        removeTopEvents(event.getPackageName());
                    }
                }

                if(topEvents.size() > 0) {
                    Log.d("selfControl", "package name return: " +topEvents.get(0).getPackageName()+ " Activity："+ topEvents.get(0).getClassName());
                    return topEvents.get(0);
                }
            }
        }

        return null;
    }


    /**
     * Resolves the default handler of the home intent; a null activityInfo or the system package
     * android leaves mLauncherPn empty, so refreshApps then excludes no launcher.
     */
    private void initLauncher() {
        Intent homeIntent = new Intent( Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);

        ResolveInfo homeInfo = App.mContext.getPackageManager().resolveActivity(homeIntent, 0);
        if( homeInfo.activityInfo == null)
        {
            mLauncherPn = "";
        }else if(homeInfo.activityInfo.packageName.equals("android")) {
            mLauncherPn = "";
        }
        else {
            mLauncherPn = homeInfo.activityInfo.packageName;
        }
    }



}
