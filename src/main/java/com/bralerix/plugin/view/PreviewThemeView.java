/*
 * Same promotion layout as PreviewInstallView, plus a finger image that bobs diagonally beside one
 * button and makes that button ripple on every animation repeat. The first onLayout calls
 * startPreview, which centers the preview and runs updateFingerPosition. updateFingerPosition
 * picks the target button from the description's visibility, the source and two stored flags,
 * places the finger, and on its first call creates the bob animator. It then attaches a
 * FingerFollowListener that ripples the chosen button. Clicks on the wallpaper button and
 * restartFingerAnimation re-run the placement. Detaching drops the follower and cancels the
 * animator.
 */
package com.bralerix.plugin.view;

import base.common.helper.util.BlurUtils;
import base.sdk.analytics.Analytics;
import store.shared.pref.util.PrefUtils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ikeyboard.theme.purple.diamond.love.R;
import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.keyboard.KeyboardPreview;
import com.bralerix.plugin.manager.App;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PreviewThemeView extends RelativeLayout {
    private ImageView backgroundBlur;
    private ImageView screenshot;
    private TextView description;
    private View installContainer;
    private RippleTextView install;
    private RelativeLayout previewLayout;
    private ImageView icon;
    private TextView ctaButton;
    private KeyboardPreview keyboardPreview;
    /**
     * Built on the first attach and rebuilt after a detach has dropped it. Only one follower is
     * registered on bobAnimator at a time.
     */
    private FingerFollowListener fingerFollower;
    /**
     * Created lazily in updateFingerPosition and kept for the life of the view. stopPreview and
     * detach cancel it rather than clearing it.
     */
    private ValueAnimator bobAnimator;
    private boolean laidOut;
    private boolean attached;
    /**
     * The bobbing pointer image. Its layout rules and margins are rewritten on every
     * updateFingerPosition.
     */
    private ImageView finger;
    private RippleTextView setAsWallpaper;
    private String source;

    public PreviewThemeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One follower is kept and retargeted. Through setView, this stops the ripple on the previous
     * button. It is registered once, so each repeat ripples once. bobAnimator must already exist
     * here.
     */
    private void attachFingerFollower(RippleTextView rippleTextView) {
        if (fingerFollower != null) {
            fingerFollower.setView(rippleTextView);
        } else {
            fingerFollower = new FingerFollowListener(rippleTextView, finger);
        }

        bobAnimator.removeListener(fingerFollower);
        bobAnimator.addListener(fingerFollower);
    }

    private void blurBackground(final Bitmap screenshot) {
        // Blur off the UI thread, then apply only if still attached
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same blur as PreviewInstallView: radius 25 on a one-shot executor, applied
                    // only while the view is attached.
                    final Bitmap bitmap = BlurUtils.blur(screenshot, 25);
                    if (attached) {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (attached) {
                                    backgroundBlur.setImageBitmap(bitmap);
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
     * Moves the view diagonally from 0 to -offset on both axes over duration ms, over and
     * over. Each restart fires onAnimationRepeat, which the follower uses to
     * ripple.
     */
    private ValueAnimator createBobAnimator(View v, int offset, int duration) {
        // Negative end values move the view up and to the left. With an offset of 8, each cycle
        // slides the view from (0,0) to (-8,-8) and then jumps back.
        PropertyValuesHolder xHolder = PropertyValuesHolder.ofFloat(TRANSLATION_X, 0.0f, -offset);
        PropertyValuesHolder yHolder = PropertyValuesHolder.ofFloat(TRANSLATION_Y, 0.0f, -offset);
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v, xHolder, yHolder);
        animator.setDuration(duration);
        // The repeat count is infinite, so the animator runs until stopPreview,
        // restartFingerAnimation or detach cancels it.
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    private void onWallpaperClicked(View view) {
        Analytics.trackAction(App.getAppContext(), "set_wallpaper_button", "set_click");
        if (attached && isShown()) {
            try {
                Intent intent = new Intent();
                intent.setClass(getContext(), WallpaperActivity.class);
                intent.putExtra("source", this.source);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().getApplicationContext().startActivity(intent);
            } catch (Exception e) {
            }

            // Runs after the activity launch is attempted, even if the launch threw. It moves the
            // finger to the button the stored flags now select.
            updateFingerPosition();
        }
    }

    private void updateFingerPosition() {
        RippleTextView anchor;
        ViewGroup.MarginLayoutParams anchorParams;
        ViewGroup.MarginLayoutParams targetMargin = (ViewGroup.MarginLayoutParams) install.getLayoutParams();
        RelativeLayout.LayoutParams fingerParams = (RelativeLayout.LayoutParams) finger.getLayoutParams();
        // Choose which button the finger points at
        if (description.getVisibility() == VISIBLE) {
            anchor = install;
            anchorParams = targetMargin;
            // addRule replaces any earlier BELOW anchor on these shared params, so repeated calls
            // do not pile up rules.
            fingerParams.addRule(RelativeLayout.BELOW, R.id.description);
        } else {
            // When the source is "splash", the finger always points at install, placed below the
            // icon.
            if ("splash".equals(this.source)) {
                anchor = install;
                anchorParams = (ViewGroup.MarginLayoutParams) install.getLayoutParams();
                fingerParams.addRule(RelativeLayout.BELOW, R.id.ic_icon);
            } else if (!PrefUtils.getBoolean(App.getAppContext(), "apply_kb")) {
                anchor = install;
                anchorParams = (ViewGroup.MarginLayoutParams) install.getLayoutParams();
                fingerParams.addRule(RelativeLayout.BELOW, R.id.ic_icon);
            } else if (!PrefUtils.getBoolean(App.getAppContext(), "apply_wallpaper")) {
                anchor = setAsWallpaper;
                anchorParams = (ViewGroup.MarginLayoutParams) anchor.getLayoutParams();
                fingerParams.addRule(RelativeLayout.BELOW, R.id.install_container);
            } else {
                // When both flags are set, apply_wallpaper is reset to false. The next call with
                // apply_kb still set then points at the wallpaper button again.
                PrefUtils.putBoolean(App.getAppContext(), "apply_wallpaper", false);
                anchor = install;

                anchorParams = (ViewGroup.MarginLayoutParams) install.getLayoutParams();
                fingerParams.addRule(RelativeLayout.BELOW, R.id.ic_icon);
            }
        }

        // The finger sits three quarters of the way across. Its top is half the anchor's height
        // plus the anchor's top margin. For a width of 1080, a height of 120 and a margin of 40,
        // the margins are 810 and 100. height here is the layout parameter, so a wrap_content or
        // match_parent height adds its negative constant, not the measured size.
        fingerParams.setMargins(getWidth() * 3 / 4, anchorParams.height / 2 + anchorParams.topMargin, 0, 0);
        finger.setLayoutParams(fingerParams);
        finger.setVisibility(VISIBLE);
        if (bobAnimator == null) {
            // The offset scales with screen height at 8 px per 1080 px. A 1920 px screen gives
            // 8*1920/1080 = 14 px after integer division. One cycle lasts 1000 ms.
            bobAnimator = createBobAnimator(finger, getResources().getDisplayMetrics().heightPixels * 8 / 1080, 1000);
            // The follower is attached before start, so the very first repeat already ripples the
            // anchor.
            attachFingerFollower(anchor);
            bobAnimator.start();
        } else {
            // On later calls only the target button changes. A cancelled animator is not restarted
            // here, which restartFingerAnimation handles.
            attachFingerFollower(anchor);
        }

    }

    /**
     * Same centering as PreviewInstallView. For a height of 1800 and a container bottom of 1200,
     * the top margin is 300. A negative result scrolls the view and sets the margin to 0.
     */
    private void updatePreviewMargin() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) previewLayout.getLayoutParams();
        int h = (getHeight() - installContainer.getBottom()) / 2;
        if (h < 0) {
            ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
            scrollView.scrollTo(0, installContainer.getBottom() - getHeight());
            h = 0;
        }

        layoutParams.topMargin = h;
        previewLayout.setLayoutParams(layoutParams);
    }

    /**
     * cancel leaves the finger at its current offset rather than returning it to 0.
     */
    public void stopPreview() {
        if (bobAnimator != null) {
            bobAnimator.cancel();
        }

        if (keyboardPreview != null) {
            keyboardPreview.stopAnimation();
        }
    }

    public void ensureKeyboardPreview() {
        if (keyboardPreview == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.theme_preview);
            View preview = viewStub.inflate();
            keyboardPreview = new KeyboardPreview(preview);
        }
    }

    /**
     * Called once from the first onLayout. It also places the finger, which needs measured widths
     * and sizes for its margins.
     */
    public void startPreview() {
        if (keyboardPreview != null) {
            keyboardPreview.prepare();
        }

        updatePreviewMargin();
        updateFingerPosition();
        if (keyboardPreview != null) {
            keyboardPreview.startAnimation();
        }
    }

    public void pausePreview() {
        if (keyboardPreview != null) {
            keyboardPreview.pause();
        }

    }

    public void resumePreview() {
        if (keyboardPreview != null) {
            keyboardPreview.resume();
        }

    }

    /**
     * Repositions the finger first, then cancel and start replay the bob from offset 0. The
     * keyboard animation restarts without another prepare.
     */
    public void restartFingerAnimation() {
        updateFingerPosition();
        if (bobAnimator != null) {
            bobAnimator.cancel();
            bobAnimator.start();
        }

        if (keyboardPreview != null) {
            keyboardPreview.startAnimation();
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    /**
     * The follower is removed from the animator, its references are cleared and it is dropped, so
     * the next updateFingerPosition builds a new one. The animator is cancelled but kept.
     */
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (fingerFollower != null) {
            // bobAnimator cannot be null here, because a follower is only created after the
            // animator exists.
            bobAnimator.removeListener(fingerFollower);
            fingerFollower.setTarget(null);
            fingerFollower.setView(null);
            fingerFollower = null;
        }

        if (finger != null) {
            // clearAnimation affects only view Animations. The ObjectAnimator that moves the
            // finger is cancelled separately below.
            finger.clearAnimation();
        }

        if (bobAnimator != null) {
            bobAnimator.cancel();
        }

        if (keyboardPreview != null) {
            keyboardPreview.stopAnimation();
            keyboardPreview.destroy();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        backgroundBlur = (ImageView) findViewById(R.id.iv_bg_blur);
        description = (TextView) findViewById(R.id.description);
        screenshot = (ImageView) findViewById(R.id.keyboard_screenshot);
        install = (RippleTextView) findViewById(R.id.install);
        installContainer = findViewById(R.id.install_container);
        previewLayout = (RelativeLayout) findViewById(R.id.rlPreview);
        icon = (ImageView) findViewById(R.id.ic_icon);
        ctaButton = (TextView) findViewById(R.id.ctaBtn);
        finger = (ImageView) findViewById(R.id.finger);
        // The empty listener makes blockView take the taps that land on it, so they do not pass
        // through to the views beneath.
        findViewById(R.id.blockView).setOnClickListener(v -> {
        });
        setAsWallpaper = (RippleTextView) findViewById(R.id.setAsWallpaperTV);
        setAsWallpaper.setOnClickListener(view -> onWallpaperClicked(view));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs only on the first layout pass. Later layouts do not move the finger or restart the
        // preview.
        if (!laidOut) {
            startPreview();
            laidOut = true;
        }

    }

    public void setCta(int resId) {
        if (ctaButton != null) {
            ctaButton.setText(resId);
        }

    }

    public void setInstallDescription(CharSequence desc) {
        if (description != null && !TextUtils.isEmpty(desc)) {
            description.setText(desc);
            description.setVisibility(VISIBLE);
        }

    }

    public void setKeyboardScreenshotImageUrl(String url) {
        Glide.with(getContext()).load(url).asBitmap().listener(new RequestListener<String, Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (attached) {
                    blurBackground(resource);
                }

                return false;
            }

            @Override
            public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }
        }).into(screenshot);
    }

    public void setKeyboardScreenshotRes(int screenshotRes) {
        Glide.with(getContext()).load(screenshotRes).asBitmap().listener(new RequestListener<Integer, Bitmap>() {
            @Override
            public boolean onResourceReady(Bitmap resource, Integer model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                if (attached) {
                    blurBackground(resource);
                }

                return false;
            }

            @Override
            public boolean onException(Exception e, Integer model, Target<Bitmap> target, boolean isFirstResource) {
                return false;
            }
        }).into(screenshot);
    }

    public void setLogo(int logoRes) {
        icon.setImageResource(logoRes);
    }

    /**
     * A null listener is ignored, so an existing listener cannot be cleared through this method.
     */
    public void setOnInstallListener(OnClickListener listener) {
        if (listener == null) {
            return;
        }

        if (install != null) {
            install.setOnClickListener(listener);
        }


    }

    /**
     * Puts the listener on the whole preview area, so a tap on the keyboard preview can act like a
     * tap on install. A null listener is ignored.
     */
    public void setOnPreviewInstallListener(OnClickListener listener) {
        if (listener == null) {
            return;
        }

        if (previewLayout != null) {
            previewLayout.setOnClickListener(listener);
        }


    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLogo(String imgUrl) {
        int padding = getResources().getDimensionPixelOffset(R.dimen.push_icon_padding);
        icon.setPadding(padding, padding, padding, padding);
        Glide.with(getContext()).load(imgUrl).into(icon);
    }

    public void setCta(String cta) {
        if (ctaButton != null) {
            ctaButton.setText(cta);
        }

    }

    /**
     * Static, so it holds references only to the button and the finger, not to the enclosing view.
     * It reacts only to repeats, not to the first start.
     */
    public static class FingerFollowListener extends AnimatorListenerAdapter {
        RippleTextView view;
        ImageView target;

        public FingerFollowListener(RippleTextView view, ImageView target) {
            this.view = view;
            this.target = target;
        }

        public void setTarget(ImageView target) {
            this.target = target;
        }

        /**
         * Stops the ripple on the previous button before switching. Passing null stops that ripple
         * and leaves no button set.
         */
        public void setView(RippleTextView view) {
            if (this.view != null) {
                this.view.stopRipple();
            }

            this.view = view;
        }

        /**
         * The ripple starts at the finger's position relative to the button, both taken in parent
         * coordinates. For a finger left of 810 and a button left of 60, rippleX is 750. view and
         * target must both be set, which detach ensures by removing this listener before clearing
         * them.
         */
        @Override
        public void onAnimationRepeat(Animator animator) {
            int rippleX = this.target.getLeft() - this.view.getLeft();
            int rippleY = this.target.getTop() - this.view.getTop();
            this.view.startRipple(rippleX, rippleY);
        }
    }
}
