/*
 * Slide-to-unlock layout whose first child is the draggable lock block. Pressing on that child
 * starts a drag. Each move slides the child horizontally, kept between 0 and the width left after
 * the block. Reaching the right end calls the listener and ends the drag. Releasing before that
 * animates the block back to 0. mLocationX holds the block's offset and is shared by touch
 * handling and the return animation.
 */
package com.my.sc.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

/**
 * 类说明：自定义滑动解锁控件
 */
public class UnlockButton extends RelativeLayout {

    int mGrabOffset;
    boolean mIsDragable;
    OnUnlockListener mOnUnlockListener;
    float mLocationX;

    public UnlockButton(Context context) {
        super(context);
    }

    public UnlockButton(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                float x = ev.getX();
                float y = ev.getY();
                if (isTouchLock(x, y)) {
                    // The grab offset keeps the block from jumping under the finger. Pressing at
                    // x=60 on a block whose left is 40 gives an offset of 20, and a later move to
                    // x=150 places the block at 130.
                    mGrabOffset = (int) x - getChildAt(0).getLeft();
                    mLocationX = x - mGrabOffset;
                    mIsDragable = true;
                } else
                    mIsDragable = false;
                // Returning true even for a press outside the block keeps this view receiving the
                // later MOVE and UP events of the gesture.
                return true;
            case MotionEvent.ACTION_MOVE:
                if(!mIsDragable)
                    return true;
                // 防止锁块越过右边界
                int lockDistance = getWidth() - getChildAt(0).getWidth();
                resetLocationX(ev.getX() - mGrabOffset, lockDistance);
                invalidate();
                // Reaching the end clears the drag flag, so the rest of this gesture's moves and
                // its UP are ignored, and the listener fires once per drag.
                if (mLocationX >= lockDistance) {
                    mIsDragable = false;
                    mLocationX = 0;
                    if (mOnUnlockListener != null) {
                        mOnUnlockListener.onUnlock();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if(!mIsDragable)
                    return true;
                resetLock();
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void resetLock() {
        // Animates from the current offset to 0 over 300 ms. Each frame goes through
        // resetLocationX, so the block is clamped and moved the same way as during a drag.
        ValueAnimator animator = ValueAnimator.ofFloat(mLocationX, 0);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mLocationX = (float) animation.getAnimatedValue();
                int lockDistance = getWidth() - getChildAt(0).getWidth();
                resetLocationX(mLocationX, lockDistance);
            }
        });
        animator.start();
    }

    public void setOnUnlockListener(OnUnlockListener l) {
        mOnUnlockListener = l;
    }

    /**
     * Clamps x to the range 0 to lockDistance, then moves the child. With a width of 300 and a
     * block of 80, lockDistance is 220, so an x of 250 becomes 220 and an x of -10 becomes 0.
     */
    private void resetLocationX(float x, int lockDistance) {
        mLocationX = x > lockDistance ? lockDistance : x;
        mLocationX = mLocationX < 0 ? 0 : mLocationX;
        getChildAt(0).setX(mLocationX); // 锁块相对当前控件左边的偏移量
    }

    /**
     * Hit-tests against the child's layout bounds, with the touch coordinates truncated to int.
     */
    private boolean isTouchLock(float x, float y) {
        View lockView = getChildAt(0);
        Rect rect = new Rect(lockView.getLeft(), lockView.getTop(), lockView.getRight(), lockView.getBottom());
        return rect.contains((int) x, (int) y);
    }


    /**
     * 类说明：解锁监听
     */
    public interface OnUnlockListener {

        void onUnlock();
    }
}
