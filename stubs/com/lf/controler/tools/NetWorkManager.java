// Stand-in for the maker's framework class com.lf.controler.tools.NetWorkManager: reads connectivity and tells listeners of changes.
package com.lf.controler.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.ArrayList;

public class NetWorkManager {
    public interface IMobileDataListener { void onStateChange(int state); }

    public interface IWifiListener { void onSwitch(boolean connect); }

    private static NetWorkManager sInstance;
    private final ConnectivityManager mCm;
    private final ArrayList<IMobileDataListener> mMobileListeners = new ArrayList<>();
    private final ArrayList<IWifiListener> mWifiListeners = new ArrayList<>();

    private NetWorkManager(Context c) {
        Context app = c.getApplicationContext();
        mCm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        BroadcastReceiver r = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo ni = mCm.getActiveNetworkInfo();
                boolean on = ni != null && ni.isConnected();
                for (IWifiListener l : new ArrayList<>(mWifiListeners)) {
                    l.onSwitch(on && ni.getType() == ConnectivityManager.TYPE_WIFI);
                }
                // state: 1 when mobile data carries the connection, else 0.
                for (IMobileDataListener l : new ArrayList<>(mMobileListeners)) {
                    l.onStateChange(on && ni.getType() == ConnectivityManager.TYPE_MOBILE ? 1 : 0);
                }
            }
        };
        IntentFilter f = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(r, f, Context.RECEIVER_EXPORTED);
        } else {
            app.registerReceiver(r, f);
        }
    }

    public static synchronized NetWorkManager getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new NetWorkManager(c);
        }
        return sInstance;
    }

    public void addMobileDataListener(IMobileDataListener l) {
        mMobileListeners.add(l);
    }

    public void addWifiListener(IWifiListener l) {
        mWifiListeners.add(l);
    }

    public boolean isConnect() {
        NetworkInfo ni = mCm == null ? null : mCm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }
}
