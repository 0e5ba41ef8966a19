// Stand-in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.component.NoticeLayout: the notice strip above a chat (hidden until used).
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class NoticeLayout extends RelativeLayout {
    private final TextView mContent;
    private final TextView mContentExtra;

    public NoticeLayout(Context context) {
        super(context);
        // The texts sit in a LinearLayout whose parent is this RelativeLayout.
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        box.setPadding(pad, pad, pad, pad);
        mContent = new TextView(context);
        mContentExtra = new TextView(context);
        box.addView(mContent);
        box.addView(mContentExtra);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setVisibility(GONE);
    }

    public TextView getContent() {
        return mContent;
    }

    public TextView getContentExtra() {
        return mContentExtra;
    }
}
