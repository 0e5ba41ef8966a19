package com.my.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.my.app.R;
import com.my.m.user.UserManager;

import java.util.ArrayList;

/**
 * Base of every screen. Screens named in NEED_LOGIN_ACTIVITIES open LOGIN_ACTIVITIE instead while
 * no user is logged in.
 */
public class BaseActivity extends AppCompatActivity {

    /** Class names of the screens that need a logged-in user; filled by MyApplication. */
    public static ArrayList<String> NEED_LOGIN_ACTIVITIES = new ArrayList<>();
    /** The login screen opened in their place. */
    public static Class<?> LOGIN_ACTIVITIE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (NEED_LOGIN_ACTIVITIES.contains(getClass().getName()) && !UserManager.getInstance(this).isLogin()) {
            if (LOGIN_ACTIVITIE != null)
                startActivity(new Intent(this, LOGIN_ACTIVITIE));
            finish();
        }
    }

    /**
     * A layout holding a Toolbar with id toolbar (the title frame of BaseTitleActivity) gets it as
     * the support action bar, so setTitle and getSupportActionBar() reach it; its up arrow closes
     * the screen.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        View toolbar = findViewById(R.id.toolbar);
        if (toolbar instanceof Toolbar && getSupportActionBar() == null) {
            setSupportActionBar((Toolbar) toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public Context getContext() {
        return this;
    }

    public Activity getActivity() {
        return this;
    }
}
