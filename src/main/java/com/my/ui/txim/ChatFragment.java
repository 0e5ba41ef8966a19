/*
 * Hosts a chat screen built on the IM UIKit ChatLayout. onCreateView only inflates the layout and
 * styles the title bar. The chat is set up in onResume, which reads a serialized ChatInfo from the
 * arguments and, when one is present, runs initView and then applies ChatLayoutHelper. Because
 * this happens on every resume, the setup repeats each time the fragment returns to the
 * foreground. initView adapts the input and notice areas for two special conversation ids, loads
 * the chat, shows an @-mention banner, and wires up back navigation, long-press menus and
 * group-member selection. The member picker reports back through onActivityResult, which inserts
 * the chosen mention into the input box.
 */
package com.my.ui.txim;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.lf.controler.tools.Config;
import com.my.app.R;
import com.my.m.im.ImManager;
import com.tencent.imsdk.v2.V2TIMGroupAtInfo;
import com.tencent.qcloud.tim.uikit.base.BaseFragment;
import com.tencent.qcloud.tim.uikit.component.AudioPlayer;
import com.tencent.qcloud.tim.uikit.component.TitleBarLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.group.info.GroupInfo;
import com.tencent.qcloud.tim.uikit.modules.group.info.StartGroupMemberSelectActivity;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.List;

public class ChatFragment extends BaseFragment {

    private static final String TAG = ChatFragment.class.getSimpleName();


    /**
     * Root view inflated in onCreateView; initView finds chat_layout through it, so onCreateView
     * must have run before onResume calls initView.
     */
    private View mBaseView;
    private TitleBarLayout mTitleBar;
    /**
     * Filled from the "chatInfo" argument in onResume; when it is null, initView never runs and
     * mChatLayout stays null.
     */
    private ChatInfo mChatInfo;
    /**
     * Assigned only in initView; onDestroy checks it for null because a chat without ChatInfo
     * never sets it.
     */
    private ChatLayout mChatLayout;

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.im_chat_fragment, container, false);
        ChatLayout layout = mBaseView.findViewById(R.id.chat_layout);
        // The title bar is looked up inside the ChatLayout using an id from the com.my.m
        // resources, not the app's own R.
        TitleBarLayout titleBar = layout.findViewById(com.my.m.R.id.chat_title_bar);
		titleBar.setLeftIcon(com.my.m.R.drawable.back_left_android_right);
        titleBar.getLeftGroup().setVisibility(View.VISIBLE);
        titleBar.getRightGroup().setVisibility(View.GONE);
        // ARGB value for opaque white.
        titleBar.setBackgroundColor(0xFFFFFFFF);
        titleBar.setOnLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing the host activity closes the chat; initView later sets the same
                // behaviour again on the layout's title bar.
                getActivity().finish();
            }
        });
		return mBaseView;
	}


    private void initView() {
        // The isEmpty check guards against a null id before equals is called. The NOTI_ID
        // conversation is read-only, so its input bar is hidden.
        if (!TextUtils.isEmpty(mChatInfo.getId()) && mChatInfo.getId().equals(ImManager.NOTI_ID)) {
            ChatLayout layout = mBaseView.findViewById(R.id.chat_layout);
            InputLayout input = layout.getInputLayout();
            input.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(mChatInfo.getId()) && mChatInfo.getId().equals(ImManager.FEEDBACK_ID)) {
            ChatLayout layout = mBaseView.findViewById(R.id.chat_layout);
            // The notice text comes from the Config key feedback_default_message and falls back to
            // the built-in working-hours text when the key is unset.
            String notice = Config.getConfig().getString("feedback_default_message", "客服工作时间为工作日9:00～17:00。");
            layout.getNoticeLayout().getContent().setText(notice);
            // Climbs two parents up from the notice content TextView to reach the enclosing
            // container; the cast requires that the UIKit notice layout keeps this nesting.
            RelativeLayout rl = (RelativeLayout) layout.getNoticeLayout().getContent().getParent().getParent();
            rl.setBackgroundResource(R.color.main);
            layout.getNoticeLayout().getContent().setTextColor(getResources().getColor(com.my.m.R.color.main_text_1));
            layout.getNoticeLayout().getContentExtra().setVisibility(View.GONE);
            layout.getNoticeLayout().setVisibility(View.VISIBLE);
        }

        // This is the same view as the local layout above, but here it is stored for all
        // conversations, special or not.
        mChatLayout = mBaseView.findViewById(R.id.chat_layout);
        // 聊天组件的默认UI和交互初始化
        mChatLayout.initDefault();

        mChatLayout.getInputLayout().disableAudioInput(true);           // 隐藏语音输入按钮
        mChatLayout.getInputLayout().disableVideoRecordAction(true);    // 隐藏视频录制按钮
        mChatLayout.getInputLayout().disableSendFileAction(true);       // 隐藏发送文件按钮

        // 传入聊天信息，用于加载聊天数据
        mChatLayout.setChatInfo(mChatInfo);
        // Must run after setChatInfo and after mChatLayout is assigned, because it reads both
        // fields.
        updateAtInfoLayout();

        // The handler is created once and kept across resumes, but every initView call posts
        // another delayed refresh.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Runs ImManager.refreshUnReadMsg 2000 ms after setup, on the thread that called onResume.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                ImManager.getInstance().refreshUnReadMsg();
            }
        }, 2000);
        mTitleBar = mChatLayout.getTitleBar();
        mTitleBar.setOnLeftClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                getActivity().finish();
            }
        });
        mChatLayout.getMessageLayout().setOnItemClickListener(new MessageLayout.OnItemClickListener() {
            @Override
            public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
                // The adapter position is shifted down by one before the pop-up menu opens, so a
                // long press at position 5 opens the menu for index 4.
                mChatLayout.getMessageLayout().showItemPopMenu(position - 1, messageInfo, view);
            }

            // The body is empty, so avatar taps do nothing.
            @Override
            public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
            }

        });

        mChatLayout.getInputLayout().setStartActivityListener(new InputLayout.onStartActivityListener() {
            @Override
            public void onStartGroupMemberSelectActivity() {
                // The picker receives a GroupInfo that carries only the current chat's id and
                // name. Request code 1 is matched in onActivityResult.
                Intent intent = new Intent(getContext(), StartGroupMemberSelectActivity.class);
                GroupInfo info = new GroupInfo();
                info.setId(mChatInfo.getId());
                info.setChatName(mChatInfo.getChatName());
                intent.putExtra("groupInfo", info);
                startActivityForResult(intent, 1);
            }

            @Override
            public boolean handleStartGroupLiveActivity() {
                // Returns true without starting any activity here.
                return true;
            }

        });
    }

    private Handler mHandler;

    private void updateAtInfoLayout() {
        // The type packs two flags: 1 means someone mentioned me, 2 means everyone was mentioned,
        // and 3 means both.
        int type = getAtInfoType(mChatInfo.getAtInfoList());

        switch (type) {
            case 1:
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                mChatLayout.getAtInfoLayout().setText("[有人@我]");
                break;
            case 2:
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                mChatLayout.getAtInfoLayout().setText("[@所有人]");
                break;
            case 3:
                mChatLayout.getAtInfoLayout().setVisibility(View.VISIBLE);
                mChatLayout.getAtInfoLayout().setText("[有人@我][@所有人]");
                break;
            default:
                // Covers 0 and any other value; with no mention the banner is hidden.
                mChatLayout.getAtInfoLayout().setVisibility(View.GONE);
                break;

        }
    }

    private int getAtInfoType(List<V2TIMGroupAtInfo> atInfoList) {
        // A null or empty list means no mention.
        if (atInfoList == null || atInfoList.isEmpty()) {
            return 0;
        }
        boolean atMe = false;
        boolean atAll = false;
        for (V2TIMGroupAtInfo atInfo : atInfoList) {
            // At-types other than at-me and at-all are ignored. For example, a list with one AT_ME
            // entry and one AT_ALL entry sets both flags and returns 3.
            if (atInfo.getAtType() == V2TIMGroupAtInfo.AT_TYPE_AT_ME) {
                atMe = true;
            } else if (atInfo.getAtType() == V2TIMGroupAtInfo.AT_TYPE_AT_ALL) {
                atAll = true;
            }
        }

        if (atAll && atMe) {
            return 3;
        } else if (atAll) {
            return 2;
        } else if (atMe) {
            return 1;
        }
        return 0;
    }


    /*
     * 跳转群成员选择页面后返回到此，根据返回的结果，在输入框中添加@信息
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only code 1 from the member picker combined with result code 3 is handled; any other
        // result, including a cancel, leaves the input unchanged.
        if (requestCode == 1 && resultCode == 3) {
            String id = data.getStringExtra("user_id_select");
            String name = data.getStringExtra("user_namecard_select");
            // Passes the selected member's display name and user id to the input box so a mention
            // is inserted.
            mChatLayout.getInputLayout().updateInputText(name, id);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fragment must be created with arguments. Their "chatInfo" entry identifies the
        // conversation that is loaded.
        mChatInfo = (ChatInfo) getArguments().getSerializable("chatInfo");
        if(mChatInfo == null){
            return;
        }
        initView();

        // Runs after initView so that mChatLayout is already assigned; the helper receives the
        // activity as its context.
        ChatLayoutHelper helper = new ChatLayoutHelper(getActivity());
        helper.customizeChatLayout(mChatLayout);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice message that is still playing when the screen leaves the foreground.
        AudioPlayer.getInstance().stopPlay();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mChatLayout) {
            // exitChat runs only if initView had set up the layout.
            mChatLayout.exitChat();
        }
    }

}
