// Stand-in for Tencent IM SDK's com.tencent.imsdk.v2.V2TIMMessage: one in-memory chat message (text or custom data).
package com.tencent.imsdk.v2;

public class V2TIMMessage {
    private final String mText;
    private final V2TIMCustomElem mCustomElem;
    private final String mSender;
    private final String mNickName;
    private final long mTimestamp = System.currentTimeMillis();

    public V2TIMMessage(String sender, String nickName, String text, V2TIMCustomElem customElem) {
        mSender = sender;
        mNickName = nickName;
        mText = text;
        mCustomElem = customElem;
    }

    /** Null for a text message. */
    public V2TIMCustomElem getCustomElem() {
        return mCustomElem;
    }

    public String getText() {
        return mText;
    }

    public String getSender() {
        return mSender;
    }

    public String getNickName() {
        return mNickName;
    }

    public long getTimestamp() {
        return mTimestamp;
    }
}
