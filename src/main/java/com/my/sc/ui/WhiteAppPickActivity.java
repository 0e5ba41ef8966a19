/*
 * Shows a titled screen whose content is set from the sc_activity_white_app_pick layout after the
 * base onCreate runs.
 */
package com.my.sc.ui;

import android.os.Bundle;

import com.my.app.R;
import com.my.ui.BaseTitleActivity;

public class WhiteAppPickActivity extends BaseTitleActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc_activity_white_app_pick);
    }
}
