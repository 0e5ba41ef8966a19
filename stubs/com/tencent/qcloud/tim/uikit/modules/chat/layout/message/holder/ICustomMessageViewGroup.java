// Stand-in for Tencent TUIKit's ICustomMessageViewGroup: the row a custom message's view is drawn into.
package com.tencent.qcloud.tim.uikit.modules.chat.layout.message.holder;

import android.view.View;

public interface ICustomMessageViewGroup {
    void addMessageContentView(View v);
}
