/*
 * Thin wrappers over ContextCompat and ActivityCompat that check single runtime permissions and
 * request a batch under one request code.
 */
package com.obtevan.reval.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

/**
 * The check methods only test a permission; callers gather the missing ones and ask for them
 * with askAllPermision. The answer comes back to the activity's onRequestPermissionsResult.
 */
public class PermissionManager {
    /**
     * Request code passed to requestPermissions; the activity compares it in
     * onRequestPermissionsResult to recognise this request.
     */
    public static final int REQUEST_PERMISSIONS = 100;

    public static boolean checkLocationPermission(Context context) {
        return granted(context, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public static boolean checkReadStoragePermission(Activity activity) {
        return granted(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static boolean checkWriteStoragePermission(Activity activity) {
        return granted(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    public static boolean checkCameraPermission(Activity activity) {
        return granted(activity, Manifest.permission.CAMERA);
    }

    public static void askAllPermision(Activity activity, ArrayList<String> permissions) {
        // An empty list makes no request, so no result callback follows.
        if (!permissions.isEmpty())
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
    }

    private static boolean granted(Context context, String permission) {
        // True only when the permission is granted; a denied permission and one never asked for
        // both give false.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
