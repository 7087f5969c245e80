package com.bralerix.plugin.receiver;

import base.sdk.analytics.Analytics;
import base.sdk.util.PackageUtils;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Runs once, on the app's first launch: reports it off the main thread with the keyboard's
 * installed version (-1 when it is not installed).
 */
public class FirstLaunchTask extends AsyncTask<Void, Void, Void> {
    private final Context context;

    public FirstLaunchTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected Void doInBackground(Void... params) {
        String keyboard = PackageUtils.getKeyboardPackage(context);
        Analytics.trackAction(context, "first_launch", "" + PackageUtils.getPackageVersion(context, keyboard));
        return null;
    }
}
