package com.my.ui.txim;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.my.m.im.ImManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists ImManager's conversations with their unread counts; a tap opens the chat.
 */
public class IMConversationActivity extends com.my.ui.BaseActivity implements ImManager.OnChangeListener {
    private ListView mList;
    private List<ChatInfo> mConversations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ListView(this);
        setContentView(mList);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImManager.getInstance().startChat(getActivity(), mConversations.get(position));
            }
        });
        ImManager.getInstance().addListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        onChanged(null);
    }

    @Override
    public void onChanged(String conversationId) {
        mConversations = ImManager.getInstance().getConversations();
        List<String> rows = new ArrayList<>();
        for (ChatInfo info : mConversations) {
            int unread = ImManager.getInstance().getUnreadCount(info.getId());
            rows.add(unread > 0 ? info.getChatName() + " (" + unread + ")" : info.getChatName());
        }
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ImManager.getInstance().removeListener(this);
    }
}
