// Stand-in for the maker's framework class com.lf.controler.tools.DeviceData: makes and keeps a random device id.
package com.lf.controler.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceData {
    public static void initDid(Context c) {
        getDid(c);
    }

    /** The stored device id, created on first use. */
    public static String getDid(Context c) {
        SharedPreferences sp = c.getSharedPreferences("device_data", Context.MODE_PRIVATE);
        String did = sp.getString("did", null);
        if (did == null) {
            did = UUID.randomUUID().toString();
            sp.edit().putString("did", did).apply();
        }
        return did;
    }
}
