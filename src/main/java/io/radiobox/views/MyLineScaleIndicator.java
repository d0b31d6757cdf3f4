package io.radiobox.views;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.wang.avi.Indicator;

import java.util.ArrayList;

/**
 * The play bar's loading animation: five rounded vertical bars, like an equalizer. Each bar's
 * height scales down and back up; the middle bar leads and the outer ones follow.
 */
public class MyLineScaleIndicator extends Indicator {
    private static final int BARS = 5;
    private static final long[] DELAYS = {400, 200, 0, 200, 400};
    private final float[] scales = {1f, 1f, 1f, 1f, 1f};
    private final RectF bar = new RectF();

    @Override
    public void draw(Canvas canvas, Paint paint) {
        Rect b = getBounds();
        // Bars and the gaps between them are equally wide: 5 bars + 4 gaps.
        float unit = b.width() / (BARS * 2f - 1);
        float radius = unit / 2;
        for (int i = 0; i < BARS; i++) {
            float half = b.height() * scales[i] / 2;
            float left = b.left + i * 2 * unit;
            bar.set(left, b.exactCenterY() - half, left + unit, b.exactCenterY() + half);
            canvas.drawRoundRect(bar, radius, radius, paint);
        }
    }

    @Override
    public ArrayList<ValueAnimator> onCreateAnimators() {
        ArrayList<ValueAnimator> animators = new ArrayList<>();
        for (int i = 0; i < BARS; i++) {
            final int index = i;
            ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
            animator.setDuration(900);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setStartDelay(DELAYS[i]);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scales[index] = (float) animation.getAnimatedValue();
                }
            });
            animators.add(animator);
        }
        return animators;
    }
}
