/*
 * Custom RelativeLayout that shows a keyboard-theme promotion: a screenshot with a blurred copy
 * behind it, an icon, call-to-action text, an install button and a set-as-wallpaper button. It can
 * also hold an animated keyboard preview, which is inflated from a stub on demand. onFinishInflate
 * binds the child views. The first onLayout calls refreshPreview, which centers the preview area
 * and starts the animation. The attached flag, kept by the window attach and detach callbacks,
 * gates blur results that arrive asynchronously and gates the wallpaper click. The preview control
 * methods do nothing until ensureKeyboardPreview has created the preview.
 */
package com.bralerix.plugin.view;

import base.common.helper.util.BlurUtils;
import base.sdk.analytics.Analytics;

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

public class PreviewInstallView extends RelativeLayout {
    private ImageView backgroundBlur;
    private TextView description;
    private ImageView screenshot;
    private RippleTextView install;
    private View installContainer;
    private ImageView icon;
    private TextView ctaButton;
    private KeyboardPreview keyboardPreview;
    private RelativeLayout previewLayout;
    private RippleTextView setAsWallpaper;
    /**
     * Set after the first layout pass and never reset, so refreshPreview runs from onLayout only
     * once.
     */
    private boolean laidOut;
    /**
     * Read on the blur executor thread as well as on the UI thread.
     */
    private boolean attached;
    /**
     * Sent as the "source" extra to WallpaperActivity. It is null unless setSource was called.
     */
    private String source;

    public PreviewInstallView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Each call blurs on its own new single-thread executor, shut down once the blur is queued.
     * The result reaches the UI thread through post(). attached is checked again there because the
     * view may detach in between. Any exception leaves the background unchanged.
     */
    private void blurBackground(final Bitmap screenshot) {
        // Blur off the UI thread, then apply only if still attached
        ExecutorService service = Executors.newSingleThreadExecutor();
        service.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // 25 is the blur radius passed to BlurUtils. The bitmap given in is the same
                    // one Glide puts into the screenshot view.
                    final Bitmap bitmap = BlurUtils.blur(screenshot, 25);
                    // This first check avoids posting at all when the view has already detached.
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
        // shutdown does not cancel the task just queued. The task still runs, and then the
        // executor's thread ends.
        service.shutdown();
    }

    /**
     * The analytics action is recorded on every click, even when the view is not attached or not
     * shown and no activity is started.
     */
    private void onWallpaperClicked(View view) {
        Analytics.trackAction(App.getAppContext(), "set_wallpaper_button", "set_click");
        if (attached && isShown()) {
            try {
                Intent intent = new Intent();
                intent.setClass(getContext(), WallpaperActivity.class);
                intent.putExtra("source", this.source);
                // NEW_TASK is needed because the activity is started from the application context
                // rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().getApplicationContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Sets the preview's top margin to half the space left below the install container. For a view
     * height of 1800 and a container bottom of 1200, the margin is 300. If the container bottom is
     * 2000, h is -100: the scroll view moves by 200 and the margin becomes 0. The method depends
     * on sizes from a finished layout.
     */
    private void updatePreviewMargin() {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) previewLayout.getLayoutParams();
        int h = (getHeight() - installContainer.getBottom()) / 2;
        if (h < 0) {
            ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
            // Scrolls just far enough that the bottom of the install container lines up with the
            // bottom of this view.
            scrollView.scrollTo(0, installContainer.getBottom() - getHeight());
            h = 0;
        }
        layoutParams.topMargin = h;
        previewLayout.setLayoutParams(layoutParams);
    }

    public void stopPreview() {
        if (keyboardPreview != null) {
            keyboardPreview.stopAnimation();
        }
    }

    /**
     * Unlike stopPreview, this also resets the preview's state. onDetachedFromWindow goes further
     * and destroys it.
     */
    public void releasePreview() {
        if (keyboardPreview != null) {
            keyboardPreview.stopAnimation();
            keyboardPreview.reset();
        }
    }

    /**
     * The stub is inflated only once. The null check keeps later calls from inflating it again.
     */
    public void ensureKeyboardPreview() {
        if (keyboardPreview == null) {
            ViewStub viewStub = (ViewStub) findViewById(R.id.theme_preview);
            View preview = viewStub.inflate();
            keyboardPreview = new KeyboardPreview(preview);
        }
    }

    /**
     * The order is prepare, then margin, then animation. The margin is updated even when no
     * preview exists.
     */
    public void refreshPreview() {
        if (keyboardPreview != null) {
            keyboardPreview.prepare();
        }
        updatePreviewMargin();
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

    public void startPreview() {
        if (keyboardPreview != null) {
            keyboardPreview.startAnimation();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.attached = true;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        // Both the animation stop and destroy happen on detach. Later start or resume calls still
        // reach the same KeyboardPreview object.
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
        // The empty listener makes blockView clickable, so it takes the taps that land on it and
        // they do not reach the views beneath.
        findViewById(R.id.blockView).setOnClickListener(v -> {
        });
        setAsWallpaper = (RippleTextView) findViewById(R.id.setAsWallpaperTV);
        setAsWallpaper.setOnClickListener(view -> onWallpaperClicked(view));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Deferred to the first layout because updatePreviewMargin needs measured positions.
        if (!laidOut) {
            refreshPreview();
            laidOut = true;
        }
    }

    public void setCta(int resId) {
        if (ctaButton != null) {
            ctaButton.setText(resId);
        }
    }

    public void setInstallDescription(CharSequence desc) {
        // A null or empty description is ignored, so the text view keeps its earlier text and
        // visibility.
        if (description != null && !TextUtils.isEmpty(desc)) {
            description.setText(desc);
            description.setVisibility(VISIBLE);
        }
    }

    public void setKeyboardScreenshotImageUrl(String url) {
        // Returning false from both callbacks lets Glide still set the bitmap into the screenshot
        // view. The blur is only an extra step taken on success. If loading fails, the background
        // is left as it was.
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

    /**
     * Same flow as setKeyboardScreenshotImageUrl, but it loads a drawable resource instead of a
     * URL.
     */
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
     * A null listener is ignored, so an existing install listener cannot be cleared through this
     * method.
     */
    public void setOnInstallListener(View.OnClickListener listener) {
        if (listener == null) {
            return;
        }

        if (install != null) {
            install.setOnClickListener(listener);
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Padding is applied only on this URL path. The resource overload leaves the icon's padding as
     * it is.
     */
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
}
