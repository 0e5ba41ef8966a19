/*
 * Adds custom-message rendering and audio and video call entries to a ChatLayout. A custom message
 * carries a MsgBean payload whose dowhat value selects a ChatRow renderer from the shared
 * TASK_TYPES registry. A type with no registered row adds no content view.
 */
package com.my.ui.txim;

import android.content.Context;
import android.view.View;

import com.lf.app.App;
import com.lf.tools.comm.MsgBean;
import com.tencent.imsdk.v2.V2TIMCustomElem;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.input.InputLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.ICustomMessageViewGroup;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder.IOnCustomMessageDrawListener;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ChatLayoutHelper {
    private static final String TAG = "ChatLayoutHelper";
    private Context mContext;
    
    /**
     * A static registry shared by all instances and keyed by MsgBean dowhat values. The
     * synchronized wrapper guards each single call. The pay_order and system_msg rows are
     * registered once, at class load.
     */
    public static final Map<String, ChatRow> TASK_TYPES = Collections.synchronizedMap(new HashMap<String, ChatRow>());
    static {
    	TASK_TYPES.put("pay_order", new OrderUpdChatRow());
    	TASK_TYPES.put("system_msg", new LocalNotifyChatRow());
    }
    
    public ChatLayoutHelper(Context context) {
        mContext = context;
    }

    public void customizeChatLayout(ChatLayout layout) {
        // 自定义消息渲染时，需要为ChatLayout指定IOnCustomMessageDrawListener
        layout.getMessageLayout().setOnCustomMessageDrawListener(new CustomMessageDraw());

        // 获取ChatLayout中的输入布局InputLayout，启用音视频通话
        InputLayout inputLayout = layout.getInputLayout();
        inputLayout.enableAudioCall();
        inputLayout.enableVideoCall();
    }

    /**
     * 自定义消息渲染。
     *
     */
    public class CustomMessageDraw implements IOnCustomMessageDrawListener {

        @Override
        public void onDraw(ICustomMessageViewGroup parent, MessageInfo info) {
            // The custom element's raw bytes are decoded with the platform default charset and
            // parsed into a MsgBean.
            V2TIMCustomElem elem = info.getTimMessage().getCustomElem();
            // Any exception while decoding or building the row is swallowed, which leaves that
            // message without custom content.
            try {
    			MsgBean bean = new MsgBean(new String(elem.getData()));
    			String type = bean.getDowhat();
    			ChatRow chatRow = TASK_TYPES.get(type);
    			if(chatRow != null) {
    				// Uses App.mContext rather than mContext and passes a null convertView, so a
    				// new row view is built on every draw.
    				View view = chatRow.getview(App.mContext, bean, null);
    				parent.addMessageContentView(view);
    			}
			} catch (Exception e) {
			}
        }
    }
}
