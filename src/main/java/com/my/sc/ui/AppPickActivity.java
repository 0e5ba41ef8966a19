/*
 * Shows the sc_activity_app_pick layout under the base title bar; pickApp in the lock settings
 * screen starts it with request code 1.
 */
package com.my.sc.ui;

import android.os.Bundle;

import com.my.app.R;
import com.my.ui.BaseTitleActivity;

public class AppPickActivity extends BaseTitleActivity {

    public static final int REQUSET = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_app_pick);
    }
}
