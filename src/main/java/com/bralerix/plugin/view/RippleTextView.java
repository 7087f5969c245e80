/*
 * Draws a translucent circle over the text that grows from a given point, driven by a
 * ValueAnimator. The animator writes the radius, and onDraw reads it. Starting a ripple cancels
 * any one in progress, and the end listener sets the radius back to zero so the circle disappears.
 */
package com.bralerix.plugin.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView over which a translucent circle grows from a point, as if tapped there.
 */
public class RippleTextView extends TextView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator ripple;
    private float rippleX;
    private float rippleY;
    private float radius;

    public RippleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Alpha 0x66 is 102 of 255, about 40 percent opaque white.
        paint.setColor(0x66FFFFFF);
    }

    /**
     * The circle grows from (x, y) until it covers the view, then goes. A running ripple is
     * replaced.
     */
    public void startRipple(int x, int y) {
        stopRipple();
        rippleX = x;
        rippleY = y;
        // The diagonal is the farthest any point in the view can be from a tap inside it, so the
        // circle ends up covering it all; a 300 by 400 view gives 500. The size is read now, so an
        // unlaid-out view of width and height 0 gets no visible ripple.
        ripple = ValueAnimator.ofFloat(0.0f, (float) Math.hypot(getWidth(), getHeight()));
        ripple.setDuration(600);
        ripple.addUpdateListener(animation -> {
            radius = (Float) animation.getAnimatedValue();
            invalidate();
        });
        ripple.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Set back to zero so onDraw stops drawing once the animator ends; cancel also
                // calls this end listener.
                radius = 0.0f;
                invalidate();
            }
        });
        ripple.start();
    }

    public void stopRipple() {
        if (ripple != null) {
            ripple.cancel();
            ripple = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skips drawing before any ripple and after one ends.
        if (radius > 0.0f) {
            canvas.drawCircle(rippleX, rippleY, radius, paint);
        }
    }
}
