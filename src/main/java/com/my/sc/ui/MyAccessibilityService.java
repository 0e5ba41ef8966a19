package com.my.sc.ui;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

/**
 * Enabled by the user in the accessibility settings. While it is connected its context can show
 * the lock window over everything (LockManager, accessibility path); it reads no events.
 */
public class MyAccessibilityService extends AccessibilityService {

    /** This service while connected, otherwise null. */
    public static Context mContext;

    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        mContext = this;
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent e) {
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mContext = null;
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        mContext = null;
        super.onDestroy();
    }
}
