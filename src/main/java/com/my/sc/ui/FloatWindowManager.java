/*
 * Holds one process-wide full-screen overlay window. An init method inflates a layout and builds
 * the WindowManager parameters, showFloatWindow adds the view, stop removes it, and getView
 * exposes it. initManager uses the application overlay type (system alert before API 26), which
 * depends on draw-over-apps permission. initManagerAcc uses the accessibility overlay type, which
 * Android allows for windows added from an accessibility service context. Each init call replaces
 * the context, window manager, view and params, so a shown overlay should be stopped before
 * re-initialising. An init method must run before show or stop.
 */
package com.my.sc.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class FloatWindowManager  {
    private static volatile FloatWindowManager mInstance;
    private Context mContext;
    private WindowManager mWindowManager;
    private View contentLayout;
    private WindowManager.LayoutParams mLayoutParams;

    /**
     * The method-level lock already serialises callers. The volatile field keeps the published
     * instance visible across threads.
     */
    public static synchronized FloatWindowManager  getInstance(){
        if (mInstance == null) {
            synchronized (FloatWindowManager .class) {
                if (mInstance == null) {
                    mInstance = new FloatWindowManager();
                }
            }
        }
        return mInstance;
    }
    /**
     * The window does not take key focus, so keys and the input method go to the window beneath,
     * and it may extend into the status bar and past screen limits. MATCH_PARENT with origin 0,0
     * makes it cover the whole display.
     */
    @SuppressLint("InflateParams")
    public FloatWindowManager initManager(Context context, int viewId) {
        this.mContext = context;
        mLayoutParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            mLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        contentLayout = View.inflate(mContext, viewId, null);
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mLayoutParams.flags=  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mContext.getResources().getDisplayMetrics();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;
        // On API 28 and above, short-edges cutout mode lets the overlay draw into the notch area.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            mLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        // These flags hide the status and navigation bars while the window is shown. Sticky
        // immersive mode lets a swipe reveal them only briefly.
        mLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        return this;
    }


    /**
     * Builds the same parameters as initManager; only the window type differs.
     */
    @SuppressLint("InflateParams")
    public FloatWindowManager initManagerAcc(Context context, int viewId) {
        this.mContext = context;
        mLayoutParams = new WindowManager.LayoutParams();
        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mLayoutParams.type = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY;

        contentLayout = View.inflate(mContext, viewId, null);
        mLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mLayoutParams.flags=  WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        mLayoutParams.format = PixelFormat.TRANSLUCENT;
        mContext.getResources().getDisplayMetrics();
        mLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        mLayoutParams.x = 0;
        mLayoutParams.y = 0;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            mLayoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        mLayoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
        return this;
    }

    public boolean requestPermission(Context context){
        // Delegates to SettingsCompat.canDrawOverlays with the fixed arguments true and false.
        return SettingsCompat.canDrawOverlays(context, true, false);
    }

    /**
     * Any exception from addView is swallowed, e.g. a denied window type or a view that is already
     * attached. Callers get no signal that the overlay did not appear.
     */
    public void showFloatWindow() {
        try
        {
            mWindowManager.addView(contentLayout, mLayoutParams);
        }catch (Exception e){}
    }

    public void stop() {
        try
        {
            // Removing a view that is not attached throws, and that is swallowed too, so stop can
            // be called whether or not the window is showing.
            mWindowManager.removeView(contentLayout);
        }catch (Exception e){}

    }

    public View getView(){
        return contentLayout;
    }

}
