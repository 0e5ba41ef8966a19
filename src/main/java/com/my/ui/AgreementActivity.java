package com.my.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.my.app.R;

/**
 * Shown until the user agrees to the user agreement and privacy policy. Agreeing is stored and
 * broadcast (ACTION_AGREE), which lets MyApplication run its deferred init().
 */
public class AgreementActivity extends BaseActivity {

    public static final String ACTION_AGREE = "agree";
    private static final String SP_NAME = "agreement";
    private static final String KEY_AGREED = "agreed";

    public static boolean needShow(Context c) {
        return !c.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_activity_agreement);
    }

    public void agree(View view) {
        getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply();
        Intent intent = new Intent(ACTION_AGREE);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    public void disagree(View view) {
        finish();
    }
}
