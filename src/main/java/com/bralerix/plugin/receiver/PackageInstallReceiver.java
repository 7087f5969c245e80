/*
 * Reports to Analytics a package-added broadcast only when the added package is the keyboard. It
 * is switched on through BootReceiver's shared enable helper.
 */
package com.bralerix.plugin.receiver;

import base.sdk.analytics.Analytics;
import base.sdk.util.PackageUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Declared disabled in the manifest; App enables it on start. Only the keyboard's install is
 * reported.
 */
public class PackageInstallReceiver extends BroadcastReceiver {
    public static void enable(Context context) {
        BootReceiver.enable(context, PackageInstallReceiver.class);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        // "package:com.example.keyboard" yields "com.example.keyboard"; with no data this is null,
        // and equals(null) is false, so nothing is reported.
        String added = data == null ? null : data.getSchemeSpecificPart();
        if (PackageUtils.getKeyboardPackage(context).equals(added)) {
            Analytics.trackAction(context, "keyboard_installed", added);
        }
    }
}
