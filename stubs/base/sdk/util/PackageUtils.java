// Replacement for the maker's SDK package helper: versions of installed packages, and the
// keyboard package that the manifest's keyboard_package meta-data names.
package base.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static int getAppVersion(Context context) {
        return getPackageVersion(context, context.getPackageName());
    }

    /**
     * The package's versionCode, or -1 when it is not installed.
     */
    public static int getPackageVersion(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    public static String getKeyboardPackage(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("keyboard_package");
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
