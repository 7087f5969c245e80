/*
 * Reports each boot broadcast it receives, with the intent's action, to Analytics. Its
 * two-argument enable method also serves PackageInstallReceiver, so both receivers are switched on
 * the same way.
 */
package com.bralerix.plugin.receiver;

import base.sdk.analytics.Analytics;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Declared disabled in the manifest; App enables it on start.
 */
public class BootReceiver extends BroadcastReceiver {
    public static void enable(Context context) {
        enable(context, BootReceiver.class);
    }

    /**
     * DONT_KILL_APP keeps the running app alive while the component's state changes, which matters
     * because App calls this during its own start.
     */
    static void enable(Context context, Class<? extends BroadcastReceiver> receiver) {
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, receiver),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Analytics.trackAction(context, "boot", intent.getAction());
    }
}
