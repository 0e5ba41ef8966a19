/*
 * Shows the result of a finished lock. It reads a LockRecord as JSON from the "data" extra and
 * shows today's date and weekday, plus the record's start and stop times. It also shows how long
 * the lock lasted, in hours or minutes, and LockManager's count of lock records. Both buttons open
 * another screen and then close this one.
 */
package com.my.sc.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lf.controler.tools.GsonUtil;
import com.lf.view.tools.TimeFormatUtils;
import com.lf.view.tools.activity.WebActivity;
import com.my.app.R;
import com.my.sc.lock.LockManager;
import com.my.sc.lock.LockRecord;
import com.my.ui.BaseActivity;

import java.text.SimpleDateFormat;

/**
 * 类说明：解锁成功界面
 */
public class UnlockSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_unlock_success);
        String json = getIntent().getStringExtra("data");
        LockRecord record = null;
        // With no extra or an empty one, the record stays null. Only today's date is shown, and
        // the duration text is set to empty.
        if (!TextUtils.isEmpty(json)) {
            record = GsonUtil.getGson().fromJson(json, LockRecord.class);
        }

        TextView timeText = findViewById(R.id.us_text_note);
        String time = TimeFormatUtils.longToString(System.currentTimeMillis(), new SimpleDateFormat("yyyy.MM.dd EEEE"));
        if (record != null) {
            time = time + " " + TimeFormatUtils.longToString(record.startTime, new SimpleDateFormat("HH:mm"));
            time = time + "~" + TimeFormatUtils.longToString(record.stopTime, new SimpleDateFormat("HH:mm"));
        }
        timeText.setText(time);

        TextView durationText = findViewById(R.id.us_text_duration);
        TextView durationUnitText = findViewById(R.id.us_text_duration_unit);
        String sDuration = "";
        if (record != null) {
            long duration = record.stopTime - record.startTime;
            // Only durations strictly over an hour use hours. 7,200,000 ms shows "2" and 5,400,000
            // ms shows "1.5". Exactly 3,600,000 ms falls to minutes and shows "60", and 90,000 ms
            // shows "1" because of integer division.
            if (duration > 60 * 60 * 1000) { // 超过1小时
                if (duration % (60 * 60 * 1000) == 0) { // 整数
                    sDuration = "" + duration / (60 * 60 * 1000);
                } else {
                    // String.format uses the default locale, so the decimal separator follows the
                    // device's language.
                    sDuration = String.format("%.1f", duration / (60 * 60 * 1000f));
                }
                durationText.setText(sDuration);
                durationUnitText.setText("小时");
            }else {
                sDuration = "" + duration / (60 * 1000);
                durationUnitText.setText("分钟");
            }
        }
        // Sets the duration text on every path. For the minutes branch this is the only place it
        // is set, and with no record it clears the text.
        durationText.setText(sDuration);

        TextView countText = findViewById(R.id.us_text_count);
        countText.setText(LockManager.getInstance().getLockRecordCount() + "");
    }

    public void finish(View view) {
        finish();
    }

    public void positive(View view) {
        Intent intent = new Intent();
        intent.setClass(this, AppCommentActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the comment screen to the top and
        // finishes the activities above it, instead of stacking a second one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void negative(View view) {
        Intent intent = new Intent();
        intent.setClass(this, WebActivity.class);
        // The web screen receives the page to load as a string resource under the "showUri" extra.
        intent.putExtra("showUri", getString(R.string.org_url_fankui));
        startActivity(intent);
        finish();
    }
}
