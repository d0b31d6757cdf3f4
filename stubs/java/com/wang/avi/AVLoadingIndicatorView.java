// Stand-in, written for the RadioBox project, for com.wang.avi (AVLoadingIndicatorView library):
// the AVLoadingIndicatorView members that RadioBox calls. Not the library's code.
package com.wang.avi;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

/**
 * A view that draws its Indicator in the largest square centred inside its padding. The
 * indicator runs while the view is attached and shown, and stops otherwise.
 */
public class AVLoadingIndicatorView extends View {
    private Indicator indicator;
    private int indicatorColor = Color.WHITE;
    private boolean attached = false;

    public AVLoadingIndicatorView(Context context) {
        super(context);
        setIndicator(new PulseIndicator());
    }

    /**
     * Picks an indicator by name. The stand-in has one built-in indicator, a pulsing dot, and
     * uses it for every name.
     */
    public void setIndicator(String indicatorName) {
        setIndicator(new PulseIndicator());
    }

    public void setIndicator(Indicator d) {
        if (d == null || d == indicator) {
            return;
        }
        if (indicator != null) {
            indicator.stop();
            indicator.setCallback(null);
        }
        indicator = d;
        indicator.setColor(indicatorColor);
        indicator.setCallback(this);
        updateAnimation();
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        indicator.setColor(color);
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return who == indicator || super.verifyDrawable(who);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        indicator.stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateAnimation();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        int size = Math.max(0, Math.min(w, h));
        int left = getPaddingLeft() + (w - size) / 2;
        int top = getPaddingTop() + (h - size) / 2;
        indicator.setBounds(left, top, left + size, top + size);
        indicator.draw(canvas);
    }

    private void updateAnimation() {
        if (indicator == null) {
            return;
        }
        if (attached && getWindowVisibility() == VISIBLE && isShown()) {
            indicator.start();
        } else {
            indicator.stop();
        }
    }

    /** The stand-in's only built-in indicator: a dot that shrinks and grows back, over and over. */
    static class PulseIndicator extends Indicator {
        private float scale = 1f;

        @Override
        public void draw(Canvas canvas, Paint paint) {
            Rect b = getBounds();
            canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), b.width() / 2f * scale, paint);
        }

        @Override
        public ArrayList<ValueAnimator> onCreateAnimators() {
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.4f, 1f);
            animator.setDuration(1000);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scale = (float) animation.getAnimatedValue();
                }
            });
            ArrayList<ValueAnimator> animators = new ArrayList<>();
            animators.add(animator);
            return animators;
        }
    }
}
