/*
 * Shows an empty full-screen layout and ignores Back, based on LockManager's status. Each pause
 * schedules a check 200 ms later. If the lock is still on, the check reads the event returned by
 * AppManager.getTopEvent(5000) and relaunches this activity, unless that package is this app or a
 * whitelisted system app. On destroy it restarts ControlManager and clears the static instance
 * that finishStatic uses to close the lock from outside.
 */
package com.my.sc.ui;

import android.app.usage.UsageEvents;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.lf.app.App;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.my.app.R;
import com.my.sc.app.AppManager;
import com.my.sc.control.ControlManager;
import com.my.sc.lock.LockManager;

/**
 * Full-screen lock that exists only while the lock status is LOCK and brings itself back when another
 * app comes to the front.
 */
public class LockActivity extends AppCompatActivity {

    public static LockActivity mInstance = null;
    Handler mHandler = new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("selfControl","LA onCreate："+this);
        // Checked before any UI setup, so a launch after the lock has ended closes at once without
        // registering mInstance.
        if(LockManager.getInstance().mLockStatus!= LockManager.LOCK){
            finish();
            return;
        }
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P){
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        }
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.systemUiVisibility =  View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        getWindow().setAttributes(params);
        setContentView(R.layout.sc_activity_empty);
        // Only one instance is tracked. A newer one overwrites the field, and any instance's
        // onDestroy sets it back to null.
        mInstance = this;
        if(AppManager.getInstance().getThirdAppCount()<3){
            AppManager.getInstance().refreshApps();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i("selfControl","LA onResume："+this);
    }

    public static void finishStatic(){
        if(mInstance!=null)mInstance.finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.i("selfControl","LA onDestroy:"+this);
        ControlManager.getInstance().restart();
        mInstance = null;
        // Dropping the pending check keeps a destroyed activity from relaunching the lock.
        mHandler.removeCallbacks(mRestartRunable);
    }

    /**
     * Left empty so Back cannot dismiss the lock.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i("selfControl","LA onPause:"+this);
        // Each pause queues one check. onResume does not remove it, so it also runs after
        // returning to this activity.
        mHandler.postDelayed(mRestartRunable,200);
    }


    @Override
    protected void onStop() {
        Log.i("selfControl","LA onStop:"+this);
        super.onStop();
    }
    @Override
    public void finish() {
        Log.i("selfControl","LA finish:"+this);
        super.finish();
    }

    Runnable mRestartRunable = new Runnable() {
        @Override
        public void run() {
            if(LockManager.getInstance().mLockStatus==LockManager.LOCK) {
                UsageEvents.Event event = AppManager.getTopEvent(5000);
                // With no event found, the lock is not brought back by this check.
                if(event == null)return;
                String packageName = null;
                // Below API 21, packageName stays null. A null name fails the equals test against
                // this app's package, so it counts as another app.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    packageName = event.getPackageName();
                }
                if (AppManager.getInstance().isLockSysWhiteApp(packageName))return;
                if (!getPackageName().equals(packageName) && !isFinishing()) {
                    Log.i("selfControl","LA onrestart");
                    Intent intent = new Intent();
                    // Starting from the application context needs FLAG_ACTIVITY_NEW_TASK, because
                    // that context is not an activity.
                    intent.setClass(App.mContext, LockActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    App.mContext.startActivity(intent);
                }
            }
        }
    };
}
