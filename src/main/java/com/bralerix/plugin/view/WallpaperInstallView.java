/*
 * Shows a keyboard wallpaper preview over a blurred copy of itself, with an animated finger
 * tapping an install button. After inflation it finds its child views and loads the wallpaper
 * drawable. The bitmap is written to a file, Glide loads that file into the screenshot view, and
 * the loaded bitmap is blurred on a worker thread for the backdrop. On the first layout pass it
 * centers the preview and places the finger. The finger's looping animator drives
 * FingerRippleListener, which starts a ripple on each repeat. The attached flag follows window
 * attachment and gates the background work.
 */
package com.bralerix.plugin.view;

import app.graphics.common.utils.BitmapUtils;
import base.common.helper.util.BlurUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.purple.diamond.love.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WallpaperInstallView extends RelativeLayout {
    private ImageView blurBackground;
    private TextView descriptionView;
    private ImageView fingerView;
    private ValueAnimator fingerAnimator;
    private FingerRippleListener fingerRippleListener;
    /**
     * Set after the first onLayout so arrangeViews runs once; its layout-param changes would
     * otherwise rerun it on every following layout pass.
     */
    private boolean laidOut;
    private ImageView screenshotView;
    private RippleTextView installButton;
    private RelativeLayout previewLayout;
    /**
     * True between onAttachedToWindow and onDetachedFromWindow. The worker thread checks it, and
     * the posted runnable checks it again, so a view detached meanwhile is left alone.
     */
    private boolean attached;

    public WallpaperInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reuses the listener by swapping its target, which stops any ripple on the old one, or
     * creates it when detach has cleared it. Removing before adding keeps a single registration on
     * the animator however often this runs. Callers must have created fingerAnimator first.
     */
    private void bindRipple(RippleTextView installButton) {
        if (fingerRippleListener != null) {
            fingerRippleListener.setRipple(installButton);
        } else {
            fingerRippleListener = new FingerRippleListener(installButton, fingerView);
        }

        fingerAnimator.removeListener(fingerRippleListener);
        fingerAnimator.addListener(fingerRippleListener);
    }

    /**
     * Blurs with radius 25 on a new single-thread executor. shutdown lets that one task finish and
     * then ends the thread. Any exception is swallowed and the backdrop keeps its previous image.
     */
    private void setBlurredBackground(final Bitmap bitmap) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap blurred = BlurUtils.blur(bitmap, 25);
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    blurBackground.setImageBitmap(blurred);
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                }
            }
        });
        service.shutdown();
    }

    /**
     * Moves the view up and left by endMove pixels on both axes at once. RESTART jumps it back to
     * zero each cycle, and each restart fires onAnimationRepeat.
     */
    private ValueAnimator createFingerAnimator(View fingerView, int endMove, int duration) {
        PropertyValuesHolder holderX = PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0, -endMove);
        PropertyValuesHolder holderY = PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0, -endMove);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(fingerView, holderX, holderY);
        animator.setDuration(duration);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    private int getWallpaperResId(Resources res, String packageName) {
        int resId = 0;
        try {
            // getIdentifier returns 0 when no drawable named "wallpaper" exists in that package,
            // which selects the fallback below.
            resId = res.getIdentifier("wallpaper", "drawable", packageName);
        } catch (Exception e) {
        }
        if (resId != 0) return resId;
        return R.drawable.keyboard_background;
    }

    /**
     * Decodes the drawable and writes it as wallpaper.jpg in the app's external files directory.
     * Returns null when that directory is unavailable, the save reports failure, or anything
     * throws.
     */
    private File saveWallpaperFile(Context context) {
        try {
            File folder = context.getExternalFilesDir(null);
            if (folder == null) return null;
            Resources res = context.getResources();
            int resId = getWallpaperResId(res, context.getPackageName());
            Bitmap bitmap = BitmapFactory.decodeResource(res, resId);
            File file = new File(folder, "wallpaper.jpg");
            boolean saved = BitmapUtils.saveToFile(bitmap, file);
            if (saved) {
                return file;
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void positionFinger() {
        RelativeLayout.LayoutParams params = (LayoutParams) fingerView.getLayoutParams();
        params.addRule(BELOW, R.id.description);
        MarginLayoutParams lp = (MarginLayoutParams) installButton.getLayoutParams();
        // Left margin is three quarters of this view's width, and the top margin is the button's
        // top margin plus half its height. Example: width 1080 gives 810; topMargin 40 and height
        // 120 give 100.
        params.setMargins(getWidth() * 3 / 4, lp.topMargin + lp.height / 2, 0, 0);
        fingerView.setLayoutParams(params);
        fingerView.setVisibility(VISIBLE);

        // The animator is created and started only once; later calls just rebind the ripple
        // listener to the current button.
        if (fingerAnimator == null) {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // Scales the travel by screen height at 8 px per 1080. A 1920 px screen gives 15360 /
            // 1080 = 14 px after integer division.
            int endMove = dm.heightPixels * 8 / 1080;
            fingerAnimator = createFingerAnimator(fingerView, endMove, 1000);
            bindRipple(installButton);
            fingerAnimator.start();
        } else {
            bindRipple(installButton);
        }
    }

    private void centerContent() {
        MarginLayoutParams lp = (MarginLayoutParams) previewLayout.getLayoutParams();
        // Splits the space below the button's bottom to center the content. If the content is
        // taller than this view, the margin is negative: it is clamped to 0 and the ScrollView
        // scrolls so the button's bottom meets this view's bottom. Example: height 1600, button
        // bottom 1800 gives -100, so it scrolls by 200.
        int topMargin = (getHeight() - installButton.getBottom()) / 2;
        if (topMargin < 0) {
            ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
            scrollView.scrollTo(0, installButton.getBottom() - getHeight());
            topMargin = 0;
        }
        lp.topMargin = topMargin;
        previewLayout.setLayoutParams(lp);
    }

    public void cancelFingerAnimation() {
        // Null until the first positionFinger, so this does nothing before the first layout.
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    public void arrangeViews() {
        centerContent();
        positionFinger();
    }

    public void pauseAnimation() {
        cancelFingerAnimation();
    }

    public void refreshAnimation() {
        resetAnimation();
    }

    /**
     * Glide receives the saved file, or null if saving failed. Returning false from both callbacks
     * lets Glide still apply its default handling, so the bitmap is set into screenshotView while
     * the blur runs.
     */
    public void loadBackground() {
        Glide.with(getContext())
                .load(saveWallpaperFile(getContext()))
                .asBitmap()
                .listener(new RequestListener<File, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, File model, Target<Bitmap> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, File model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        if (attached) {
                            setBlurredBackground(resource);
                        }
                        return false;
                    }
                })
                .into(screenshotView);
    }

    public void resetAnimation() {
        // On the first call positionFinger creates and starts the animator itself, and the cancel
        // and start below then restart it from zero.
        positionFinger();
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
            fingerAnimator.start();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;

        // Unregisters the listener and drops its view references; the next bindRipple creates a
        // fresh listener.
        if (fingerRippleListener != null) {
            fingerAnimator.removeListener(fingerRippleListener);
            fingerRippleListener.setFingerView(null);
            fingerRippleListener.setRipple(null);
        }
        fingerRippleListener = null;
        if (fingerView != null) {
            fingerView.clearAnimation();
        }
        // The animator itself is kept. After reattachment, resetAnimation or arrangeViews must run
        // positionFinger to restart it, because laidOut stays true.
        if (fingerAnimator != null) {
            fingerAnimator.cancel();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        blurBackground = (ImageView) findViewById(R.id.iv_bg_blur);
        descriptionView = (TextView) findViewById(R.id.description);
        screenshotView = (ImageView) findViewById(R.id.keyboard_screenshot);
        installButton = (RippleTextView) findViewById(R.id.install);
        previewLayout = (RelativeLayout) findViewById(R.id.rlPreview);
        fingerView = (ImageView) findViewById(R.id.finger);

        // Runs after the lookups above because both the Glide target and the blur target are among
        // them.
        loadBackground();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // arrangeViews reads measured positions such as getWidth and getBottom, so it must follow
        // super.onLayout.
        if (!laidOut) {
            arrangeViews();
            laidOut = true;
        }
    }

    public void setInstallDescription(CharSequence description) {
        // Null or empty text is ignored, leaving the description's current text and visibility.
        // The call is dropped if it comes before inflation.
        if (descriptionView != null && !TextUtils.isEmpty(description)) {
            descriptionView.setText(description);
            descriptionView.setVisibility(VISIBLE);
        }
    }

    public void setOnInstallListener(OnClickListener listener) {
        // A null listener is ignored, so these setters cannot clear a listener already set. Before
        // onFinishInflate the child fields are null and the call has no effect.
        if (listener == null) {
            return;
        }
        if (installButton != null) {
            installButton.setOnClickListener(listener);
        }
    }

    public void setOnPreviewInstallListener(OnClickListener listener) {
        if (listener == null) {
            return;
        }

        if (previewLayout != null) {
            previewLayout.setOnClickListener(listener);
        }
    }

    /**
     * Starts a ripple on the install button at the finger's position each time the finger animation repeats.
     */
    public static class FingerRippleListener extends AnimatorListenerAdapter {
        RippleTextView ripple;
        ImageView fingerView;

        public FingerRippleListener(RippleTextView ripple, ImageView fingerView) {
            this.ripple = ripple;
            this.fingerView = fingerView;
        }

        public void setFingerView(ImageView fingerView) {
            this.fingerView = fingerView;
        }

        /**
         * Stops any ripple still running on the old target so it does not keep animating after the
         * swap.
         */
        public void setRipple(RippleTextView ripple) {
            if (this.ripple != null) {
                this.ripple.stopRipple();
            }
            this.ripple = ripple;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            // The ripple origin is the finger's offset within the button's coordinates. Both
            // fields are nulled on detach, where the listener is also removed from the animator.
            ripple.startRipple(fingerView.getLeft() - ripple.getLeft(), fingerView.getTop() - ripple.getTop());
        }
    }
}
