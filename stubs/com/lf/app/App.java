// Stand-in for the maker's framework class com.lf.app.App: the Application base that keeps the app context and looks up resources by name.
package com.lf.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Process;

import java.util.List;

public class App extends Application {
    public static Context mContext;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        mContext = this;
    }

    @Override
    public void onCreate() {
        mContext = this;
        super.onCreate();
    }

    private static int id(String name, String type) {
        return name == null ? 0 : mContext.getResources().getIdentifier(name, type, mContext.getPackageName());
    }

    /** The drawable of that name, or null when there is none. */
    public static Drawable drawable(String name) {
        int id = id(name, "drawable");
        return id == 0 ? null : mContext.getDrawable(id);
    }

    /** The string of that name, or null when there is none. */
    public static String string(String name) {
        int id = id(name, "string");
        return id == 0 ? null : mContext.getString(id);
    }

    /** This process's name; the package name when the system lists no matching process. */
    public static String getCurProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        if (list != null) {
            for (ActivityManager.RunningAppProcessInfo info : list) {
                if (info.pid == Process.myPid() && info.processName != null) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
