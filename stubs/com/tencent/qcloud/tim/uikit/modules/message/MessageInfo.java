// Stand-in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.modules.message.MessageInfo: one chat row's message.
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMMessage;

public class MessageInfo {
    private final V2TIMMessage mMessage;
    private final boolean mSelf;

    /**
     * The self flag is fixed here, whereas TUIKit's MessageInfo sets it through setSelf.
     */
    public MessageInfo(V2TIMMessage message, boolean self) {
        mMessage = message;
        mSelf = self;
    }

    public V2TIMMessage getTimMessage() {
        return mMessage;
    }

    public boolean isSelf() {
        return mSelf;
    }
}
