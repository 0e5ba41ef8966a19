// Stand-in for the maker's class com.lf.view.tools.AnimationMaskView: after start(), a translucent light band
// sweeps across the view again and again until it is detached.
package com.lf.view.tools;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class AnimationMaskView extends View {
    private final Paint mPaint = new Paint();
    private ValueAnimator mAnimator;
    private float mProgress = -1;

    public AnimationMaskView(Context c, AttributeSet a) {
        super(c, a);
    }

    public void start() {
        if (mAnimator != null) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(2500);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(animation -> {
            mProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mProgress < 0 || getWidth() == 0) {
            return;
        }
        float band = getWidth() / 3f;
        float x = -band + mProgress * (getWidth() + band);
        mPaint.setShader(new LinearGradient(x, 0, x + band, 0,
                new int[]{0x00FFFFFF, 0x55FFFFFF, 0x00FFFFFF}, null, Shader.TileMode.CLAMP));
        canvas.drawRect(x, 0, x + band, getHeight(), mPaint);
    }
}
