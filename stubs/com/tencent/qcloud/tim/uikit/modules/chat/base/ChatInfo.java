// Stand-in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo: which conversation a chat screen shows.
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMGroupAtInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Nothing in this stub fills this list, whereas TUIKit's ChatInfo receives it through
 * setAtInfoList.
 */
public class ChatInfo implements Serializable {
    protected String mId;
    protected String mChatName;
    private final ArrayList<V2TIMGroupAtInfo> mAtInfoList = new ArrayList<>();

    protected ChatInfo() {
    }

    public ChatInfo(String id, String chatName) {
        mId = id;
        mChatName = chatName;
    }

    public String getId() {
        return mId;
    }

    public String getChatName() {
        return mChatName;
    }

    public List<V2TIMGroupAtInfo> getAtInfoList() {
        return mAtInfoList;
    }
}
