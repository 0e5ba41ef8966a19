package com.my.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.my.app.R;
import com.my.m.user.UserManager;

/**
 * Sign-in by phone number (JVerificationInterface offers no one-click login here).
 */
public class UserLoginActivityJG extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_login);
        findViewById(R.id.user_login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((EditText) findViewById(R.id.user_login_phone)).getText().toString().trim();
                if (phone.isEmpty()) {
                    Toast.makeText(getContext(), R.string.user_login_no_phone, Toast.LENGTH_SHORT).show();
                    return;
                }
                UserManager.getInstance(getContext()).login(phone);
                finish();
            }
        });
    }
}
