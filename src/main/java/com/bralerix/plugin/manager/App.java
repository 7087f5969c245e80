/*
 * Application subclass that sets up process-wide services once per process and offers a lazily
 * created background worker thread. onCreate stores the singleton first, starts the worker,
 * initializes analytics and the other services, and then reports the launch. After that it enables
 * the two receivers, records the stored version and starts tracking activities. reportLaunch uses
 * a default-preferences flag to send app_launch on the first start and app_start on later ones,
 * clearing the flag on the worker. The low-memory callbacks pass through to Glide's memory cache.
 */
package com.bralerix.plugin.manager;

import base.common.event.Event;
import base.common.helper.util.ActivityStack;
import base.sdk.analytics.Analytics;
import base.sdk.util.PackageUtils;
import base.sdk.util.Setup;
import base.service.core.ServiceManager;
import store.shared.pref.util.PrefUtils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDexApplication;

import com.bumptech.glide.Glide;
import com.ikeyboard.theme.purple.diamond.love.R;
import com.bralerix.plugin.receiver.BootReceiver;
import com.bralerix.plugin.receiver.FirstLaunchTask;
import com.bralerix.plugin.receiver.PackageInstallReceiver;
import com.smartcross.app.CrossPromo;

public class App extends MultiDexApplication {
    /**
     * Assigned in onCreate, so getAppContext returns null for any code that runs before that
     * point.
     */
    private static App instance;
    /**
     * The thread and handler are created together under the class lock in getWorkerHandler. The
     * thread is never quit, so one worker lives for the whole process.
     */
    private static HandlerThread workerThread;
    private static Handler workerHandler;

    /**
     * A null task is ignored. Posted tasks run one at a time, in posting order, on the single
     * worker thread.
     */
    public static void runOnWorker(Runnable task) {
        if (task != null) {
            Handler worker = getWorkerHandler();
            if (worker != null) {
                worker.post(task);
            } else {
                new Thread(task).start();
            }
        }
    }

    public static Context getAppContext() {
        return instance;
    }

    /**
     * Synchronized so that two threads asking at the same time cannot each start a HandlerThread.
     * Only workerThread is tested, and workerHandler is set right after it.
     */
    public synchronized static Handler getWorkerHandler() {
        if (workerThread == null) {
            workerThread = new HandlerThread("Worker");
            workerThread.start();
            // The handler is bound to the new thread's looper, so posted runnables run on the
            // worker rather than on the caller's thread.
            workerHandler = new Handler(workerThread.getLooper());
        }
        return workerHandler;
    }

    private void registerActivityCallbacks() {
        this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // The current activity is set at creation, not on resume, so it names the most
                // recently created activity.
                ActivityStack.add(activity);
                ActivityStack.setCurrent(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.remove(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }
        });
    }

    public void reportLaunch() {
        // The default of true means a missing key, as on a fresh install or after the app's data
        // is cleared, takes the app_launch branch.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("app_launch", true)) {
            String keyboard = PackageUtils.getKeyboardPackage(this);
            Event.Extra content = new Event.Extra();
            content.put("name", this.getString(R.string.app_name));
            content.put("app_version", "" + PackageUtils.getAppVersion(this));
            content.put("kbd_version", "" + PackageUtils.getPackageVersion(this, keyboard));
            Analytics.trackEvent(this, "app_launch", this.getPackageName(), content);
            // The flag is cleared only after the event is tracked, and commit writes it
            // synchronously on the worker. If the process dies before that write, the next start
            // reports app_launch again.
            runOnWorker(new Runnable() {
                @Override
                public void run() {
                    PreferenceManager.getDefaultSharedPreferences(App.this.getApplicationContext()).edit().putBoolean("app_launch", false).commit();
                }
            });
        } else {
            Analytics.trackEvent(this, "app_start", this.getPackageName(), null);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other initialization so that code run from the calls below can already
        // use getAppContext.
        instance = this;
        new Setup.Builder().apply(false);
        // Creates the worker eagerly, before reportLaunch posts the flag write to it.
        getWorkerHandler();
        Analytics.init(this, "YOUR_APP_KEY", "YOUR_APP_SECRET");
        CrossPromo.init(this.getApplicationContext());
        ServiceManager.getInstance().init(this.getApplicationContext());
        ConfigManager.getInstance().init();
        // Runs after Analytics.init because it tracks events.
        this.reportLaunch();
        BootReceiver.enable(this);
        PackageInstallReceiver.enable(this);
        // No stored version means this is the first launch
        int version = PrefUtils.getInt(this, "last_version", 0);
        if (version == 0) {
            new FirstLaunchTask(this).execute();
        }

        // The version is written only when it differs. On a first launch 0 is read,
        // FirstLaunchTask runs and 23 is stored. The next launch reads 23 and skips both steps.
        if (23 != version) {
            PrefUtils.putInt(this, "last_version", 23);
        }

        this.registerActivityCallbacks();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(this).clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // The trim level is passed to Glide unchanged.
        Glide.get(this).trimMemory(level);
    }
}
