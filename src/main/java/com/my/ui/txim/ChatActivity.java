package com.my.ui.txim;

import android.os.Bundle;

/**
 * Hosts a ChatFragment for the ChatInfo passed in the intent extra "chatInfo".
 */
public class ChatActivity extends com.my.ui.BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            ChatFragment fragment = new ChatFragment();
            Bundle args = new Bundle();
            args.putSerializable("chatInfo", getIntent().getSerializableExtra("chatInfo"));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
