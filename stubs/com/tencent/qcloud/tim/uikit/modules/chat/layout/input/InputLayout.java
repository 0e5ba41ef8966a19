// Stand-in for Tencent TUIKit's InputLayout: text box and send button that post into the local ImManager conversation.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.input;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.m.im.ImManager;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;

public class InputLayout extends LinearLayout {

    public interface onStartActivityListener {
        void onStartGroupMemberSelectActivity();

        boolean handleStartGroupLiveActivity();
    }

    private final EditText mEdit;
    private final Button mSend;
    private final TextView mAudioInput, mVideoRecord, mSendFile, mAudioCall, mVideoCall;
    private ChatInfo mChatInfo;
    private onStartActivityListener mStartListener;
    private boolean mAudioInputDisabled, mVideoRecordDisabled, mSendFileDisabled, mAudioCallEnabled, mVideoCallEnabled;

    public InputLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LinearLayout line = new LinearLayout(context);
        mAudioInput = action(line, "语音");
        mEdit = new EditText(context);
        line.addView(mEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mSend = new Button(context);
        mSend.setText("发送");
        line.addView(mSend);
        addView(line);
        LinearLayout actions = new LinearLayout(context);
        mSendFile = action(actions, "文件");
        mVideoRecord = action(actions, "录像");
        mAudioCall = action(actions, "语音通话");
        mVideoCall = action(actions, "视频通话");
        addView(actions);
        updateActions();
        mSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = mEdit.getText().toString().trim();
                if (mChatInfo == null || text.isEmpty()) {
                    return;
                }
                mEdit.setText("");
                // The text goes straight to ImManager under the chat id, whereas TUIKit's
                // InputLayout builds a message and hands it to the MessageHandler set on it.
                ImManager.getInstance().sendText(mChatInfo.getId(), text);
            }
        });
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "@" in a group chat picks the member to mention.
                if (count == 1 && s.charAt(start) == '@' && mChatInfo instanceof GroupInfo && mStartListener != null) {
                    mStartListener.onStartGroupMemberSelectActivity();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Each action view gets only a label and padding and no click handler, so tapping voice, file,
     * record or call does nothing here, whereas TUIKit's buttons start recording, file picking or
     * a call.
     */
    private TextView action(LinearLayout parent, String name) {
        TextView tv = new TextView(getContext());
        tv.setText(name);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        parent.addView(tv);
        return tv;
    }

    private void updateActions() {
        mAudioInput.setVisibility(mAudioInputDisabled ? GONE : VISIBLE);
        mVideoRecord.setVisibility(mVideoRecordDisabled ? GONE : VISIBLE);
        mSendFile.setVisibility(mSendFileDisabled ? GONE : VISIBLE);
        mAudioCall.setVisibility(mAudioCallEnabled ? VISIBLE : GONE);
        mVideoCall.setVisibility(mVideoCallEnabled ? VISIBLE : GONE);
    }

    public void setChatInfo(ChatInfo info) {
        mChatInfo = info;
    }

    public EditText getInputText() {
        return mEdit;
    }

    public Button getSendButton() {
        return mSend;
    }

    public void disableAudioInput(boolean disable) {
        mAudioInputDisabled = disable;
        updateActions();
    }

    public void disableVideoRecordAction(boolean disable) {
        mVideoRecordDisabled = disable;
        updateActions();
    }

    public void disableSendFileAction(boolean disable) {
        mSendFileDisabled = disable;
        updateActions();
    }

    public void enableAudioCall() {
        mAudioCallEnabled = true;
        updateActions();
    }

    public void enableVideoCall() {
        mVideoCallEnabled = true;
        updateActions();
    }

    public void setStartActivityListener(onStartActivityListener l) {
        mStartListener = l;
    }

    /** Adds "@name " at the cursor (after an "@" just typed, only "name "). */
    public void updateInputText(String name, String id) {
        Editable text = mEdit.getText();
        int pos = mEdit.getSelectionStart() < 0 ? text.length() : mEdit.getSelectionStart();
        String at = pos > 0 && text.charAt(pos - 1) == '@' ? "" : "@";
        text.insert(pos, at + name + " ");
    }
}
