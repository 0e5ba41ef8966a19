/*
 * Shows a countdown before a lock starts and stops ControlManager on each resume. The runnable
 * updates the text once per second. At zero it parses the LockPlan JSON from the "data" extra,
 * passes it to LockManager.start and closes. Cancelling through the button handler or Back
 * restarts ControlManager instead.
 */
package com.my.sc.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.QMUIStatusBarHelper;
import com.my.app.R;
import com.my.sc.control.ControlManager;
import com.my.sc.control.LockPlan;
import com.my.sc.lock.LockManager;
import com.my.ui.BaseActivity;

public class LockCountActivity extends BaseActivity {

    /**
     * The screen shows 5, 4, 3, 2, 1 one second apart. The tick where count is 0 starts the lock,
     * about 5 s after onCreate.
     */
    int count = 5;

    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_lock_count);
        QMUIStatusBarHelper.translucent(this);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        mHandler.post(mRunnable);
    }


    @Override
    protected void onResume() {
        super.onResume();
        ControlManager.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * Back cancels like the cancel button, so control does not stay stopped.
     */
    @Override
    public void onBackPressed() {
        finish(null);
    }

    /**
     * The View parameter matches the signature of an XML onClick handler, so a layout button can
     * call it directly.
     */
    public void finish(View view) {
        ControlManager.getInstance().restart();
        mHandler.removeCallbacks(mRunnable);
        finish();
    }

    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            if(count>0){
                TextView textView = findViewById(R.id.lock_text_count);
                textView.setText(""+count);
                count--;
                mHandler.postDelayed(mRunnable,1000);
            }else {
                LockPlan lockPlan = GsonUtil.getGson().fromJson(getIntent().getStringExtra("data"),LockPlan.class);
                LockManager.getInstance().start(getContext(),lockPlan);
                // This path does not restart ControlManager, unlike cancelling.
                finish();
            }
        }
    };
}
