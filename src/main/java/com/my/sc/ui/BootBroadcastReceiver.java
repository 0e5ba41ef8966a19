/*
 * Receives a broadcast and only logs its arrival under the "selfControl" tag; it does nothing
 * else.
 */
package com.my.sc.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("selfControl","BootBroadcastReceiver-onReceive");
    }
}
