// Stand-in for Tencent TUIKit's StartGroupMemberSelectActivity: picks a member of the group (the senders seen in its local messages) to mention.
package com.tencent.qcloud.tim.uikit.modules.group.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.my.m.im.ImManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;

public class StartGroupMemberSelectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GroupInfo info = (GroupInfo) getIntent().getSerializableExtra("groupInfo");
        final ArrayList<String> ids = new ArrayList<>();
        final ArrayList<String> names = new ArrayList<>();
        if (info != null) {
            for (MessageInfo m : ImManager.getInstance().getMessages(info.getId())) {
                V2TIMMessage msg = m.getTimMessage();
                // Each sender is listed once and the current user is left out, so a member who has
                // sent nothing cannot be chosen, unlike TUIKit's list of the whole group.
                if (!m.isSelf() && !ids.contains(msg.getSender())) {
                    ids.add(msg.getSender());
                    names.add(msg.getNickName());
                }
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("user_id_select", ids.get(position));
                data.putExtra("user_namecard_select", names.get(position));
                setResult(3, data);
                finish();
            }
        });
        setContentView(list);
    }
}
