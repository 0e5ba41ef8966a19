/*
 * Places every layout given to setContentView inside a shared title layout, then applies the app
 * font to the whole tree, shows the toolbar divider and sets the title from the launching Intent
 * when it carries one.
 */
package com.my.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.lf.view.tools.FontHelper;
import com.my.m.R;

/**
 * 此类为带标题的activity类，提供初始化标题操作
 */
public class BaseTitleActivity extends BaseActivity {

    /**
     * Intent extra key read in setContentView; a missing or empty value leaves the default title
     * in place.
     */
    public static final String KEY_TITLE = "title";

    @Override
    protected void onCreate(Bundle b){
        super.onCreate(b);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(R.layout.base_activity_title);

        // Passing the title layout itself skips inflation, so the wrapper is never nested inside
        // its own content area.
        if(R.layout.base_activity_title != layoutResID) {
            //添加该Activity主要代码
            ViewGroup content = findViewById(R.id.content);
            View child = View.inflate(this, layoutResID, null);
            content.addView(child, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        // Runs after the child is attached, so text in the subclass layout also gets the custom
        // font.
        FontHelper.applyFont(this, findViewById(R.id.root), "app_font.ttf");
        findViewById(R.id.toolbar_line).setVisibility(View.VISIBLE);

        String title = getIntent().getStringExtra(KEY_TITLE);
        if(!TextUtils.isEmpty(title))
            setTitle(title);
    }

}
