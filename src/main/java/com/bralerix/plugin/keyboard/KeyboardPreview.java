package com.bralerix.plugin.keyboard;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

/**
 * Animates the keys that the theme_preview stub inflates: they are pressed one after another,
 * over and over.
 */
public class KeyboardPreview {
    private static final long KEY_DURATION = 300;
    private ViewGroup keys;
    private ValueAnimator animator;

    public KeyboardPreview(View view) {
        keys = (ViewGroup) view;
    }

    /**
     * Sets up the animation once; the value is the index of the pressed key, the key count
     * meaning none.
     */
    public void prepare() {
        if (animator != null || keys == null) {
            return;
        }
        int count = keys.getChildCount();
        animator = ValueAnimator.ofInt(0, count);
        animator.setDuration(KEY_DURATION * count);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> press((Integer) animation.getAnimatedValue()));
    }

    private void press(int index) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            keys.getChildAt(i).setPressed(i == index);
        }
    }

    public void startAnimation() {
        if (animator != null && !animator.isStarted()) {
            animator.start();
        }
    }

    public void stopAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void pause() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null) {
            animator.resume();
        }
    }

    public void reset() {
        if (keys != null) {
            press(-1);
        }
    }

    public void destroy() {
        stopAnimation();
        animator = null;
        keys = null;
    }
}
