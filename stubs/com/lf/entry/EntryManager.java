// Stand-in for the maker's framework class com.lf.entry.EntryManager: analytics/entry stand-in that only records the user and the entry ids asked for.
package com.lf.entry;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;

public class EntryManager {
    private static EntryManager sInstance;
    private String mUserId;
    private final ArrayList<String> mEntryIds = new ArrayList<>();

    public static synchronized EntryManager getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new EntryManager();
        }
        return sInstance;
    }

    public void setUserId(String id) {
        mUserId = id;
    }

    /** ids: comma-separated; recorded, nothing is fetched. */
    public void load(String ids) {
        mEntryIds.clear();
        mEntryIds.addAll(Arrays.asList(ids.split(",")));
        Log.i("EntryManager", "entries " + mEntryIds + " user " + mUserId);
    }
}
