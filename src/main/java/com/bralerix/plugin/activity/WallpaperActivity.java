/*
 * Shows a view with the theme's picture and, when its install button is clicked, sets that picture
 * as the system wallpaper. After that it records a flag and reports the launch source, then
 * closes. The view's animation pauses in onStop and is refreshed in onRestart.
 */
package com.bralerix.plugin.activity;

import base.sdk.analytics.Analytics;
import store.shared.pref.util.PrefUtils;

import android.app.Activity;
import android.app.WallpaperManager;
import android.os.Bundle;
import android.util.Log;

import com.ikeyboard.theme.purple.diamond.love.R;
import com.bralerix.plugin.view.WallpaperInstallView;

import java.io.IOException;

/**
 * Shows the theme's picture and sets it as the wallpaper.
 */
public class WallpaperActivity extends Activity {
    private WallpaperInstallView wallpaperView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wallpaperView = (WallpaperInstallView) getLayoutInflater().inflate(R.layout.activity_wallpaper, null);
        setContentView(wallpaperView);
        wallpaperView.setInstallDescription(getString(R.string.wallpaper_description));
        wallpaperView.setOnInstallListener(view -> setWallpaper());
    }

    /**
     * The picture is the one the view shows: the app has no "wallpaper" drawable.
     */
    private void setWallpaper() {
        try {
            // setResource throws IOException when it fails; the flag and the tracking below then
            // run only when the wallpaper was set.
            WallpaperManager.getInstance(this).setResource(R.drawable.keyboard_background);
            PrefUtils.putBoolean(this, "apply_wallpaper", true);
            // The source extra may be null when the intent has none.
            Analytics.trackAction(this, "set_wallpaper", getIntent().getStringExtra("source"));
        } catch (IOException e) {
            Log.w("WallpaperActivity", "wallpaper not set", e);
        }
        // Runs after success or a logged failure alike, so the screen closes either way.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wallpaperView.pauseAnimation();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        wallpaperView.refreshAnimation();
    }
}
