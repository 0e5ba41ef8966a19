package com.my.sc.app;

/**
 * An installed app with a launcher entry: its package, label, today's use and white-list flag.
 * Two AppInfo are equal when their packages are, so lists can be searched by package alone.
 */
public class AppInfo {
    public String mPackage;
    public String mName;
    /** Time in the foreground today, in ms. */
    public long mUsedTime;
    /** When it last came to the foreground (event time stamp), 0 when it is not there. */
    public long mLastMoveToForgroundTime;
    public boolean mIsWhiteApp;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AppInfo)) return false;
        String p = ((AppInfo) o).mPackage;
        return mPackage == null ? p == null : mPackage.equals(p);
    }

    @Override
    public int hashCode() {
        return mPackage == null ? 0 : mPackage.hashCode();
    }
}
