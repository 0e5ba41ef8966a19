// Stand-in for the maker's class com.lf.view.tools.GuideView: a dimmed overlay on the activity's decor view that
// leaves the target view lit, puts the click hint on it and the text hint beside it; a tap on the target clicks it.
package com.lf.view.tools;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

public class GuideView extends RelativeLayout {
    private final Paint mClear = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mTarget = new RectF();
    private View mTargetView;
    private View mTextView;
    private View mClickView;
    private int mRadius;

    public GuideView(Context c) {
        super(c);
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        mClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public void show() {
        Context c = getContext();
        while (c instanceof ContextWrapper && !(c instanceof Activity)) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        if (getParent() != null || !(c instanceof Activity)) {
            return;
        }
        ((ViewGroup) ((Activity) c).getWindow().getDecorView()).addView(this,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void hide() {
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public boolean isShown() {
        return getParent() != null && getVisibility() == VISIBLE;
    }

    public void setTextGuideView(View v) {
        if (mTextView != null) {
            removeView(mTextView);
        }
        mTextView = v;
        if (v != null) {
            addView(v);
        }
    }

    public View getTargetView() {
        return mTargetView;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mTargetView == null) {
            return;
        }
        mTarget.set(targetRect());
        invalidate();
        if (mClickView != null) {
            place(mClickView, (int) mTarget.centerX() - mClickView.getMeasuredWidth() / 2,
                    (int) mTarget.centerY() - mClickView.getMeasuredHeight() / 2);
        }
        if (mTextView != null) {
            int w = mTextView.getMeasuredWidth();
            int h = mTextView.getMeasuredHeight();
            int left = Math.max(0, Math.min(getWidth() - w, (int) mTarget.centerX() - w / 2));
            boolean below = mTarget.centerY() < getHeight() / 2f;
            place(mTextView, left, below ? (int) mTarget.bottom : (int) mTarget.top - h);
        }
    }

    /** The target's bounds in this view's frame. */
    private RectF targetRect() {
        int[] me = new int[2];
        int[] it = new int[2];
        getLocationInWindow(me);
        mTargetView.getLocationInWindow(it);
        float x = it[0] - me[0];
        float y = it[1] - me[1];
        return new RectF(x, y, x + mTargetView.getWidth(), y + mTargetView.getHeight());
    }

    /** Follows the target when it moves or gets its size after the guide was shown. */
    private final ViewTreeObserver.OnGlobalLayoutListener mFollow = () -> {
        if (mTargetView != null && !targetRect().equals(mTarget)) {
            requestLayout();
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mFollow);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mFollow);
        super.onDetachedFromWindow();
    }

    private static void place(View v, int left, int top) {
        v.layout(left, top, left + v.getMeasuredWidth(), top + v.getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xB3000000);
        if (mTargetView != null) {
            canvas.drawRoundRect(mTarget, mRadius, mRadius, mClear);
        }
    }

    /** Touches never reach the screen below; a tap inside the lit target clicks the target. */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_UP && mTargetView != null && mTarget.contains(e.getX(), e.getY())) {
            mTargetView.performClick();
        }
        return true;
    }

    public static class Builder {
        private final GuideView mView;

        private Builder(Context c) {
            mView = new GuideView(c);
        }

        public static Builder newInstance(Context c) {
            return new Builder(c);
        }

        public Builder setTargetView(View v) {
            mView.mTargetView = v;
            return this;
        }

        public Builder setTextGuideView(View v) {
            mView.setTextGuideView(v);
            return this;
        }

        public Builder setClickGuideView(View v) {
            mView.mClickView = v;
            mView.addView(v);
            return this;
        }

        public Builder setRadius(int r) {
            mView.mRadius = r;
            return this;
        }

        public GuideView build() {
            return mView;
        }
    }
}
