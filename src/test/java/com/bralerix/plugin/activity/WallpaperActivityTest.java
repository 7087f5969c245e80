/*
 * Runs WallpaperActivity under Robolectric. The tests check that opening it writes a wallpaper
 * file and shows its picture. They check that the install click sets the resource wallpaper,
 * writes the flag, reports the source and closes the screen. They also check that the finger keeps
 * moving after its view is detached, attached again and the activity restarted.
 */
package com.bralerix.plugin.activity;

import static com.bralerix.plugin.TestSupport.analytics;
import static com.bralerix.plugin.TestSupport.reattachAndRestart;
import static com.bralerix.plugin.TestSupport.waitFor;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.WallpaperManager;
import android.content.Intent;
import android.widget.ImageView;

import com.ikeyboard.theme.purple.diamond.love.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;

import store.shared.pref.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class WallpaperActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void openingWritesWallpaperFileAndShowsIt() throws Exception {
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class).setup().get();
        // Creating the activity is expected to write this JPEG into the app's external files
        // directory.
        File file = new File(app.getExternalFilesDir(null), "wallpaper.jpg");
        assertTrue(file.length() > 0);
        ImageView screenshot = activity.findViewById(R.id.keyboard_screenshot);
        // The picture may arrive only after later looper passes, so this polls for about five
        // seconds at most rather than checking once.
        waitFor(() -> screenshot.getDrawable() != null);
    }

    @Test
    public void installSetsWallpaperAndFlagThenCloses() throws Exception {
        Intent intent = new Intent(app, WallpaperActivity.class).putExtra("source", "push");
        WallpaperActivity activity = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        // False beforehand, so a true result below can only come from the click.
        assertFalse(wallpaper.hasResourceWallpaper(R.drawable.keyboard_background));
        activity.findViewById(R.id.install).performClick();
        assertTrue(wallpaper.hasResourceWallpaper(R.drawable.keyboard_background));
        assertTrue(PrefUtils.getBoolean(app, "apply_wallpaper"));
        assertTrue(analytics().contains("action set_wallpaper push"));
        // finish runs at the end of the click handler.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fingerKeepsTappingAfterViewIsDetachedAndReattached() throws Exception {
        // Pausing the Choreographer lets the frames move only as the helper advances the clock.
        ShadowChoreographer.setPaused(true);
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class).setup();
        reattachAndRestart(controller);
        assertTrue(controller.get().findViewById(R.id.finger).getTranslationX() < 0);
    }
}
