package com.my.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.my.app.R;
import com.my.m.user.User;
import com.my.m.user.UserManager;

/**
 * Shows the signed-in user's name and phone, with a logout button.
 */
public class UserAccountActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_account);
        User user = UserManager.getInstance(getContext()).getUser();
        if (user != null) {
            ((TextView) findViewById(R.id.user_account_name)).setText(user.getName());
            ((TextView) findViewById(R.id.user_account_phone)).setText(user.getPhone());
        }
        findViewById(R.id.user_account_logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserManager.getInstance(getContext()).logout();
                finish();
            }
        });
    }
}
