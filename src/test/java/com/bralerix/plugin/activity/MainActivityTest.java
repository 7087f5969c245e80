/*
 * Runs MainActivity under Robolectric. Some tests first install a fake keyboard with a launcher
 * activity, and the others leave it absent. The tests check which preview view is shown, what the
 * install and wallpaper buttons start and record, and where the finger points before and after the
 * theme is applied. They also check that the keyboard preview's pressed key moves, freezes on
 * pause and starts over on restart. Animation tests pause the Choreographer and advance the clock
 * frame by frame, so key and finger positions depend only on the time the test lets pass.
 */
package com.bralerix.plugin.activity;

import static com.bralerix.plugin.TestSupport.analytics;
import static com.bralerix.plugin.TestSupport.idleFor;
import static com.bralerix.plugin.TestSupport.reattachAndRestart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ikeyboard.theme.purple.diamond.love.R;
import com.bralerix.plugin.view.PreviewInstallView;
import com.bralerix.plugin.view.PreviewThemeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import store.shared.pref.util.PrefUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The assertions on the launch and store intents show that this is the package the app
     * resolves as the keyboard under test.
     */
    private static final String KEYBOARD = "com.example.keyboard";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The installed package gives it a version other than -1, so MainActivity picks the theme
     * view. The launcher activity with a MAIN and LAUNCHER filter makes getLaunchIntentForPackage
     * return an intent rather than null.
     */
    private void installKeyboard() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = KEYBOARD;
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName settings = new ComponentName(KEYBOARD, KEYBOARD + ".Settings");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(settings, filter);
    }

    /**
     * The id of the view the finger sits below; 0 when no BELOW rule is set.
     */
    private static int fingerAnchor(MainActivity activity) {
        return ((RelativeLayout.LayoutParams) activity.findViewById(R.id.finger).getLayoutParams()).getRule(RelativeLayout.BELOW);
    }

    /** The index of the pressed key of the keyboard preview, -1 when none is. */
    private static int pressedKey(MainActivity activity) {
        // Assumes the keys are the second child of rlPreview.
        ViewGroup keys = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.rlPreview)).getChildAt(1);
        for (int i = 0; i < keys.getChildCount(); i++) {
            if (keys.getChildAt(i).isPressed()) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void withKeyboardInstallAppliesThemeAndRestartPointsFingerAtWallpaper() throws Exception {
        installKeyboard();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof PreviewThemeView);
        // Before the theme is applied, the finger sits under the icon.
        assertEquals(R.id.ic_icon, fingerAnchor(activity));

        activity.findViewById(R.id.install).performClick();
        Intent launch = shadowOf(activity).getNextStartedActivity();
        assertEquals(KEYBOARD, launch.getComponent().getPackageName());
        assertEquals(app.getPackageName(), launch.getStringExtra("theme_package"));
        // Clicking install launched the keyboard's launcher activity, passed this app's package as
        // theme_package and wrote apply_kb.
        assertTrue(PrefUtils.getBoolean(app, "apply_kb"));

        // Going through onRestart makes the finger read apply_kb again, which moves it under the
        // install container.
        controller.pause().stop().restart().start().resume();
        assertEquals(R.id.install_container, fingerAnchor(activity));
    }

    @Test
    public void withoutKeyboardShowsInstallDescriptionAndInstallOpensStore() {
        // No keyboard is installed here, so the install view is shown.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof PreviewInstallView);
        TextView description = activity.findViewById(R.id.description);
        assertEquals(View.VISIBLE, description.getVisibility());
        assertEquals(activity.getString(R.string.install_description), description.getText().toString());

        activity.findViewById(R.id.install).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + KEYBOARD, store.getDataString());
    }

    @Test
    public void setAsWallpaperTracksClickAndOpensWallpaperScreenWithSource() throws Exception {
        installKeyboard();
        Intent intent = new Intent(app, MainActivity.class).putExtra("source", "push");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // The wallpaper button reports its click and starts WallpaperActivity; the assertions
        // below show the launch source is carried along.
        activity.findViewById(R.id.setAsWallpaperTV).performClick();
        assertTrue(analytics().contains("action set_wallpaper_button set_click"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("push", started.getStringExtra("source"));
    }

    @Test
    public void keyboardPreviewAnimatesStopsAndStartsOverWithActivity() throws Exception {
        installKeyboard();
        // Frames follow the clock, so that the animation moves only as the test advances it.
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // At 300 ms per key, the preview's value is about 1 after 400 ms and about 2 after 800 ms,
        // so two samples 400 ms apart show different pressed keys.
        idleFor(400);
        int first = pressedKey(activity);
        idleFor(400);
        int next = pressedKey(activity);
        assertNotEquals(-1, next);
        assertNotEquals(first, next);

        // While paused the animator holds its value, so after 600 ms more the same key is still
        // pressed.
        controller.pause();
        idleFor(600);
        assertEquals(next, pressedKey(activity));

        // After a stop and restart the animation begins again from index 0, so 50 ms in, the first
        // key is pressed.
        controller.stop().restart().start().resume();
        idleFor(50);
        assertEquals(0, pressedKey(activity));
    }

    @Test
    public void fingerKeepsBobbingAfterViewIsDetachedAndReattached() throws Exception {
        installKeyboard();
        ShadowChoreographer.setPaused(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The helper detaches the view, attaches it again and restarts the activity, then runs
        // past one finger cycle; a negative translationX shows the finger is still moving.
        reattachAndRestart(controller);
        assertTrue(controller.get().findViewById(R.id.finger).getTranslationX() < 0);
    }
}
