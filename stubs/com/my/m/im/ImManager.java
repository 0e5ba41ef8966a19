// Stand-in for the maker's IM module com.my.m.im.ImManager (Tencent IM behind it): a local in-memory IM of conversations and messages.
package com.my.m.im;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lf.tools.comm.MyMsgHandler;
import com.my.m.user.User;
import com.my.m.user.UserManager;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ImManager {
    /** The system notice conversation (read only) and the customer-service feedback conversation. */
    public static String NOTI_ID = "im_notice";
    public static String FEEDBACK_ID = "im_feedback";
    /** Broadcast by refreshUnReadMsg with the int extra "unread" (all conversations). */
    public static final String ACTION_UNREAD = "com.my.m.im.ACTION_UNREAD";

    public interface OnChangeListener {
        void onChanged(String conversationId);
    }

    private static final ImManager sInstance = new ImManager();
    private final Map<String, ChatInfo> mConversations = new LinkedHashMap<>();
    private final Map<String, List<MessageInfo>> mMessages = new HashMap<>();
    private final Map<String, Integer> mUnread = new HashMap<>();
    private final List<OnChangeListener> mListeners = new ArrayList<>();
    private Context mContext;
    private MyMsgHandler mMsgHandler;
    private Class<?> mConversationActivity;
    private Class<?> mChatActivity;
    private boolean mLogin;

    public static ImManager getInstance() {
        return sInstance;
    }

    public synchronized void init(Context context, MyMsgHandler handler) {
        mContext = context.getApplicationContext();
        mMsgHandler = handler;
        addDefaultConversations();
    }

    public void bindIActivity(Class<?> conversationActivity, Class<?> chatActivity) {
        mConversationActivity = conversationActivity;
        mChatActivity = chatActivity;
    }

    public Class<?> getConversationActivity() {
        return mConversationActivity;
    }

    public Class<?> getChatActivity() {
        return mChatActivity;
    }

    public void login() {
        mLogin = true;
    }

    /** Drops every message and conversation of the signed-out user. */
    public void logout() {
        synchronized (this) {
            mLogin = false;
            mConversations.clear();
            mMessages.clear();
            mUnread.clear();
            addDefaultConversations();
        }
        notifyChanged(null);
    }

    public boolean isLogin() {
        return mLogin;
    }

    public void refreshUnReadMsg() {
        if (mContext != null) {
            mContext.sendBroadcast(new Intent(ACTION_UNREAD).putExtra("unread", getUnreadCount()));
        }
    }

    public synchronized ChatInfo addConversation(String id, String name) {
        ChatInfo info = mConversations.get(id);
        if (info == null) {
            info = new ChatInfo(id, name);
            mConversations.put(id, info);
            mMessages.put(id, new ArrayList<MessageInfo>());
        }
        return info;
    }

    public synchronized ChatInfo getConversation(String id) {
        return mConversations.get(id);
    }

    public synchronized List<ChatInfo> getConversations() {
        return new ArrayList<>(mConversations.values());
    }

    public synchronized List<MessageInfo> getMessages(String id) {
        List<MessageInfo> list = mMessages.get(id);
        return list == null ? new ArrayList<MessageInfo>() : new ArrayList<>(list);
    }

    /** Sends a text message of the signed-in user into the conversation. */
    public MessageInfo sendText(String id, String text) {
        User user = UserManager.getInstance().getUser();
        String sender = user == null ? "" : user.getId();
        return add(id, new MessageInfo(new V2TIMMessage(sender, sender, text, null), true), false);
    }

    public MessageInfo receiveText(String id, String senderId, String senderName, String text) {
        return add(id, new MessageInfo(new V2TIMMessage(senderId, senderName, text, null), false), true);
    }

    /**
     * Receives a custom message, a MsgBean JSON with a "dowhat" and its "content"; the message
     * handler given to init gets it too.
     */
    public MessageInfo receiveCustom(String id, String senderId, String senderName, String data) {
        V2TIMCustomElem elem = new V2TIMCustomElem(data.getBytes());
        MessageInfo info = add(id, new MessageInfo(new V2TIMMessage(senderId, senderName, null, elem), false), true);
        if (mMsgHandler != null) {
            mMsgHandler.handleMsg(data);
        }
        return info;
    }

    public void removeMessage(String id, MessageInfo info) {
        synchronized (this) {
            List<MessageInfo> list = mMessages.get(id);
            if (list == null || !list.remove(info)) {
                return;
            }
        }
        notifyChanged(id);
    }

    public synchronized int getUnreadCount(String id) {
        Integer n = mUnread.get(id);
        return n == null ? 0 : n;
    }

    public synchronized int getUnreadCount() {
        int n = 0;
        for (Integer i : mUnread.values()) {
            n += i;
        }
        return n;
    }

    public synchronized void markRead(String id) {
        mUnread.remove(id);
    }

    /** Opens the bound chat screen for the conversation. */
    public void startChat(Context context, ChatInfo info) {
        Intent intent = new Intent(context, mChatActivity);
        intent.putExtra("chatInfo", info);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public synchronized void addListener(OnChangeListener l) {
        if (!mListeners.contains(l)) {
            mListeners.add(l);
        }
    }

    public synchronized void removeListener(OnChangeListener l) {
        mListeners.remove(l);
    }

    private MessageInfo add(String id, MessageInfo info, boolean unread) {
        synchronized (this) {
            addConversation(id, info.getTimMessage().getNickName());
            mMessages.get(id).add(info);
            if (unread) {
                mUnread.put(id, getUnreadCount(id) + 1);
            }
        }
        notifyChanged(id);
        return info;
    }

    private void addDefaultConversations() {
        addConversation(NOTI_ID, "系统通知");
        addConversation(FEEDBACK_ID, "意见反馈");
    }

    private void notifyChanged(final String id) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> notifyChanged(id));
            return;
        }
        List<OnChangeListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(mListeners);
        }
        for (OnChangeListener l : copy) {
            l.onChanged(id);
        }
    }
}
