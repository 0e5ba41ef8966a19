// Stand-in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo: a group conversation's ChatInfo.
package com.tencent.qcloud.tim.uikit.modules.group.info;

import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;

public class GroupInfo extends ChatInfo {

    public void setId(String id) {
        mId = id;
    }

    public void setChatName(String name) {
        mChatName = name;
    }
}
