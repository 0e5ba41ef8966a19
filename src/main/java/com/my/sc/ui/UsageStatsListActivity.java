/*
 * Full-screen list of app usage: it sets the layout holding the list and logs an "app_usage_show"
 * event each time the activity is created.
 */
package com.my.sc.ui;

import android.os.Bundle;

import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;
import com.my.app.R;
import com.my.ui.BaseTitleActivity;

public class UsageStatsListActivity extends BaseTitleActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_usage_stats_list);
        DataCollect.getInstance(App.mContext).addEvent(getContext(), "app_usage_show");
    }
}
