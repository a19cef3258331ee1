/*
 * Thin wrappers over ActivityCompat: one checks whether a single permission is granted, the other
 * requests several, and the constants serve as request codes the Activity gets back in
 * onRequestPermissionsResult.
 */
package com.talroro.jcommon.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public class PermissionUtil {

    public static final int RQ_LOCATION_PERMISSION = 0x12d;
    public static final int RQ_CALL_PERMISSION = 0x191;
    public static final int RQ_STORAGE_PERMISSION = 0x1f5;

    public static boolean containPermission(Activity activity, String permission) {
        return ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void applyPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
