// Stand-in for the maker's analytics class com.lf.tools.datacollect.DataCollect: records events in memory and the log only.
package com.lf.tools.datacollect;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashSet;

public class DataCollect {
    private static DataCollect sInstance;
    private final ArrayList<String> mEvents = new ArrayList<>();
    private final HashSet<String> mOnceEvents = new HashSet<>();

    public static synchronized DataCollect getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new DataCollect();
        }
        return sInstance;
    }

    public void addEvent(Context c, String event) {
        addEvent(c, event, null);
    }

    public void addEvent(Context c, String event, String value) {
        String e = value == null ? event : event + ":" + value;
        mEvents.add(e);
        Log.i("DataCollect", e);
    }

    /** Recorded the first time only (in this process). */
    public void onceEvent(Context c, String event) {
        if (mOnceEvents.add(event)) {
            addEvent(c, event);
        }
    }
}
