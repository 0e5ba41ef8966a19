package com.my.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lf.app.App;
import com.lf.view.tools.activity.WebActivity;
import com.my.app.R;
import com.my.sc.ui.SystemSettingsActivity;

/**
 * Settings: the permission guide and the phone compatibility page.
 */
public class SettingsActivity extends BaseTitleActivity {

    /** Local page explaining the permission settings per phone model. */
    public static String getPhoneMatchUrl() {
        return App.mContext.getString(R.string.app_host) + "phone_match.html";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_settings);
    }

    public void openSystemSettings(View view) {
        startActivity(new Intent(this, SystemSettingsActivity.class));
    }

    public void openPhoneMatch(View view) {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("showUri", getPhoneMatchUrl());
        intent.putExtra("title", "机型适配");
        startActivity(intent);
    }
}
