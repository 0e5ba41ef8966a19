/*
 * Lets the user choose the fee that unlocking will cost. It reads the stored fee from FeeLoader
 * and highlights each of the six preset buttons whose tag equals it. mUnlockFee then follows the
 * user's latest choice. A preset tap sets it from that button's tag, a typed value replaces it
 * whenever the text parses, and onInput puts the stored fee back. Nothing is written back until
 * save passes its one-cent check, stores the fee through FeeLoader and closes the screen.
 */
package com.my.sc.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.tools.datacollect.DataCollect;
import com.my.app.R;
import com.my.sc.lock.FeeLoader;
import com.my.ui.BaseActivity;

/**
 * 类说明：设置解锁费用
 */
public class PunishSettingActivity extends BaseActivity {

    /**
     * Fee that save will store. It starts as the stored fee and changes on each preset tap, each
     * parseable edit of the text field, and each call to onInput.
     */
    float mUnlockFee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_punish_setting);

        DataCollect.getInstance(App.mContext).addEvent(getContext(), "punish_set_show");
        mUnlockFee = FeeLoader.getInstance().getUnlockFee();
        Button button;
        button = findViewById(R.id.ps_button_fee1);
        // Compares floats exactly against the tag parsed as a float. A tag "5" becomes 5.0f and
        // matches a stored 5.0f, while a stored 4.99 matches no tag and leaves every preset
        // unhighlighted. Each button needs a numeric tag, or the parse throws.
        if (mUnlockFee == Float.valueOf(button.getTag().toString())) {
            button.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
            button.setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
        }
        button = findViewById(R.id.ps_button_fee2);
        if (mUnlockFee == Float.valueOf(button.getTag().toString())) {
            button.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
            button.setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
        }
        button = findViewById(R.id.ps_button_fee3);
        if (mUnlockFee == Float.valueOf(button.getTag().toString())) {
            button.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
            button.setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
        }
        button = findViewById(R.id.ps_button_fee4);
        if (mUnlockFee == Float.valueOf(button.getTag().toString())) {
            button.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
            button.setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
        }
        button = findViewById(R.id.ps_button_fee5);
        if (mUnlockFee == Float.valueOf(button.getTag().toString())) {
            button.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
            button.setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
        }
        button = findViewById(R.id.ps_button_fee6);
        if (mUnlockFee == Float.valueOf(button.getTag().toString())) {
            button.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
            button.setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));
        }

        EditText editText = findViewById(R.id.ps_edit);
        // Each edit parses the whole text. Empty text is skipped, so deleting everything keeps the
        // last value; typing "3" then clearing leaves 3. Text that does not parse, such as ".", is
        // caught and ignored, so mUnlockFee keeps the last valid number until ".5" makes it 0.5.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    if (!TextUtils.isEmpty(s.toString())) {
                        mUnlockFee = Float.valueOf(s.toString());
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Click handler for the six preset buttons; the view passed must be a Button with a numeric
     * tag. Clearing the text field first fires the watcher with empty text, which the watcher
     * ignores, so the fee taken from the tag below is the one kept. Every preset is then reset to
     * the unselected style, and only the tapped one is highlighted.
     */
    public void setFee(View view) {
        ((EditText)findViewById(R.id.ps_edit)).setText("");
        Button button;
        button = findViewById(R.id.ps_button_fee1);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));

        button = findViewById(R.id.ps_button_fee2);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        button = findViewById(R.id.ps_button_fee3);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        button = findViewById(R.id.ps_button_fee4);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        button = findViewById(R.id.ps_button_fee5);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        button = findViewById(R.id.ps_button_fee6);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));

        view.setBackgroundResource(com.my.m.R.drawable.button_1_bg);
        ((Button)view).setTextColor(getResources().getColor(com.my.m.R.color.button_1_text_normal));

        mUnlockFee = Float.valueOf(view.getTag().toString());
    }

    public void save(View view) {
        // One cent is compared as a float, as the fee is kept, so 0.01 typed passes. Lower,
        // zero and negative fees are refused here, and the screen stays open.
        if (mUnlockFee < 0.01f) {
            Toast.makeText(getContext(), "不能低于一分钱哦！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The fee is logged as its float string, so a fee of 5 is sent as "5.0".
        DataCollect.getInstance(App.mContext).addEvent(getContext(), "punish_set_save", mUnlockFee+"");
        FeeLoader.getInstance().setUnlockFee(mUnlockFee);
        finish();
    }

    /**
     * Click handler that closes the screen without storing the fee.
     */
    public void finish(View view) {
        finish();
    }

    /**
     * Clears the text field and unselects every preset. The fee then goes back to the stored one,
     * so a preset tapped earlier is not saved unless the user types a new value.
     */
    public void onInput(View view) {
        ((EditText)findViewById(R.id.ps_edit)).setText("");
        Button button;
        button = findViewById(R.id.ps_button_fee1);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));

        button = findViewById(R.id.ps_button_fee2);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        button = findViewById(R.id.ps_button_fee3);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        button = findViewById(R.id.ps_button_fee4);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        button = findViewById(R.id.ps_button_fee5);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));
        button = findViewById(R.id.ps_button_fee6);
        button.setBackgroundResource(com.my.m.R.drawable.button_2_bg);
        button.setTextColor(getResources().getColor(com.my.m.R.color.button_2_text_normal));

        mUnlockFee = FeeLoader.getInstance().getUnlockFee();
    }
}
