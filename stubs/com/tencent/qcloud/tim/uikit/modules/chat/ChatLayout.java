// Stand-in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout: a chat screen built in code over the local ImManager.
package com.tencent.qcloud.tim.uikit.modules.chat;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.m.im.ImManager;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.NoticeLayout;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;

public class ChatLayout extends LinearLayout implements ImManager.OnChangeListener {
    private final TitleBarLayout mTitleBar;
    private final NoticeLayout mNoticeLayout;
    private final TextView mAtInfoLayout;
    private final MessageLayout mMessageLayout;
    private final InputLayout mInputLayout;
    private ChatInfo mChatInfo;

    public ChatLayout(Context context) {
        this(context, null);
    }

    public ChatLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleBar = new TitleBarLayout(context);
        mTitleBar.setId(com.my.m.R.id.chat_title_bar);
        mNoticeLayout = new NoticeLayout(context);
        mAtInfoLayout = new TextView(context);
        mAtInfoLayout.setVisibility(GONE);
        mMessageLayout = new MessageLayout(context);
        mInputLayout = new InputLayout(context);
        addView(mTitleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mNoticeLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mAtInfoLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mMessageLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(mInputLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** Default interaction: the title bar's back closes the screen. */
    public void initDefault() {
        // Only the back button is wired up here. TUIKit's initDefault also sets up the message
        // list and the input handling.
        mTitleBar.getLeftGroup().setVisibility(VISIBLE);
        mTitleBar.setOnLeftClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
    }

    /** Loads the conversation, marks it read and follows its new messages. */
    public void setChatInfo(ChatInfo info) {
        mChatInfo = info;
        mTitleBar.getMiddleTitle().setText(info.getChatName());
        mInputLayout.setChatInfo(info);
        mMessageLayout.setChatId(info.getId());
        ImManager.getInstance().markRead(info.getId());
        ImManager.getInstance().addListener(this);
    }

    @Override
    public void onChanged(String conversationId) {
        if (mChatInfo != null && (conversationId == null || conversationId.equals(mChatInfo.getId()))) {
            ImManager.getInstance().markRead(mChatInfo.getId());
            mMessageLayout.refresh();
        }
    }

    public void exitChat() {
        ImManager.getInstance().removeListener(this);
        AudioPlayer.getInstance().stopPlay();
    }

    public ChatInfo getChatInfo() {
        return mChatInfo;
    }

    public TitleBarLayout getTitleBar() {
        return mTitleBar;
    }

    public NoticeLayout getNoticeLayout() {
        return mNoticeLayout;
    }

    public TextView getAtInfoLayout() {
        return mAtInfoLayout;
    }

    public MessageLayout getMessageLayout() {
        return mMessageLayout;
    }

    public InputLayout getInputLayout() {
        return mInputLayout;
    }
}
