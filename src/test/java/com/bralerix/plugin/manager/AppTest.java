/*
 * Checks App's start-up under Robolectric. The tests cover the launch reports on a first start and
 * on a later one, the enabled receivers and the stored version. They also check that the worker
 * queue runs tasks in order and skips null, that activities are tracked in ActivityStack, and
 * which package installs the receiver reports.
 */
package com.bralerix.plugin.manager;

import static com.bralerix.plugin.TestSupport.analytics;
import static com.bralerix.plugin.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;

import base.common.helper.util.ActivityStack;
import store.shared.pref.util.PrefUtils;

import com.bralerix.plugin.activity.WallpaperActivity;
import com.bralerix.plugin.receiver.BootReceiver;
import com.bralerix.plugin.receiver.PackageInstallReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Robolectric builds this App and runs its onCreate before each test, so the first test reads
     * the launch logs without calling onCreate itself.
     */
    private final App app = (App) RuntimeEnvironment.getApplication();

    @Test
    public void firstStartReportsLaunchRunsTaskEnablesReceiversAndStoresVersion() throws Exception {
        String launch = analytics();
        assertTrue(launch, launch.contains("event app_launch label com.ikeyboard.theme.purple.diamond.love"));
        assertTrue(launch, launch.contains("name=Keyboard Theme"));
        assertTrue(launch, launch.contains("app_version=23"));
        // No keyboard is installed in this test, so its version is reported as -1.
        assertTrue(launch, launch.contains("kbd_version=-1"));
        // FirstLaunchTask reports from a background thread, so the line may appear only after
        // later looper passes.
        waitFor(() -> analytics().contains("action first_launch -1"));
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, BootReceiver.class)));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, PackageInstallReceiver.class)));
        assertEquals(23, PrefUtils.getInt(app, "last_version", 0));
        // The app_launch preference, true by default, is expected to turn false after the first
        // start, and possibly not at once.
        waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getBoolean("app_launch", true));
    }

    @Test
    public void laterStartReportsAppStartAndRunsNoFirstLaunchTask() {
        // commit writes synchronously, so the onCreate below already sees a later start.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("app_launch", false).commit();
        // Makes AsyncTasks run inline, so a first-launch task, if one were started, would log
        // before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Drops the logs from the onCreate Robolectric already ran.
        ShadowLog.clear();
        app.onCreate();
        String start = analytics();
        assertTrue(start, start.contains("event app_start label com.ikeyboard.theme.purple.diamond.love extra null"));
        assertFalse(start, start.contains("app_launch"));
        assertFalse(start, start.contains("first_launch"));
    }

    @Test
    public void runOnWorkerRunsPostsInOrderOnWorkerThreadAndIgnoresNull() throws Exception {
        List<String> runs = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        // Passing null must throw nothing and add nothing to the queue.
        App.runOnWorker(null);
        for (int i = 0; i < 3; i++) {
            int n = i;
            // Each task records its index and thread name; the latch reaches zero after all three,
            // and the list must read 0, 1, 2 on a thread named Worker.
            App.runOnWorker(() -> {
                runs.add(n + " " + Thread.currentThread().getName());
                done.countDown();
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("0 Worker", "1 Worker", "2 Worker"), runs);
    }

    @Test
    public void activityIsTrackedFromCreationToDestruction() {
        // Creating the activity is expected to make it current, and destroying it clears the
        // current activity.
        ActivityController<WallpaperActivity> controller = Robolectric.buildActivity(WallpaperActivity.class).create();
        assertSame(controller.get(), ActivityStack.getCurrent());
        controller.destroy();
        assertNull(ActivityStack.getCurrent());
    }

    @Test
    public void packageInstallReceiverReportsOnlyTheKeyboard() {
        PackageInstallReceiver receiver = new PackageInstallReceiver();
        // Another package's install is not reported, while the keyboard's install is reported with
        // its package name.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        assertFalse(analytics().contains("keyboard_installed"));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.keyboard")));
        assertTrue(analytics().contains("action keyboard_installed com.example.keyboard"));
    }
}
