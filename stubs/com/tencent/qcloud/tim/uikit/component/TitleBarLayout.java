// Stand-in for Tencent TUIKit's com.tencent.qcloud.tim.uikit.component.TitleBarLayout: a title bar with left group, title and right group.
package com.tencent.qcloud.tim.uikit.component;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TitleBarLayout extends LinearLayout {
    private final LinearLayout mLeftGroup;
    private final LinearLayout mRightGroup;
    private final ImageView mLeftIcon;
    private final TextView mTitle;

    public TitleBarLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int h = (int) (48 * getResources().getDisplayMetrics().density);
        mLeftGroup = new LinearLayout(context);
        mLeftIcon = new ImageView(context);
        mLeftGroup.addView(mLeftIcon, new LayoutParams(h, h));
        mTitle = new TextView(context);
        mTitle.setTextSize(17);
        mTitle.setGravity(Gravity.CENTER);
        // The right group stays empty in this stub, whereas TUIKit's title bar holds a right title
        // and a right icon inside it.
        mRightGroup = new LinearLayout(context);
        addView(mLeftGroup, new LayoutParams(h, h));
        addView(mTitle, new LayoutParams(0, h, 1));
        addView(mRightGroup, new LayoutParams(h, h));
    }

    public void setLeftIcon(int resId) {
        mLeftIcon.setImageResource(resId);
    }

    public LinearLayout getLeftGroup() {
        return mLeftGroup;
    }

    public LinearLayout getRightGroup() {
        return mRightGroup;
    }

    public TextView getMiddleTitle() {
        return mTitle;
    }

    public void setOnLeftClickListener(OnClickListener l) {
        mLeftGroup.setOnClickListener(l);
    }
}
