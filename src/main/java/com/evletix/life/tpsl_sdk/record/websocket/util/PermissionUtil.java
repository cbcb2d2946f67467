/*
 * Reports whether the app holds a given permission by asking the PackageManager about this app's
 * own package name.
 */
package com.evletix.life.tpsl_sdk.record.websocket.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtil {

    public static boolean checkPermission(Context context, String permission) {
        // Below API 23, permissions are granted at install time, so the method returns true
        // without a check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        PackageManager packageManager = context.getPackageManager();

        int result = packageManager.checkPermission(permission, context.getPackageName());
        return result == PackageManager.PERMISSION_GRANTED;
    }
}
