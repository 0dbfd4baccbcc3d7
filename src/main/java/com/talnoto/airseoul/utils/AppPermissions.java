/*
 * Collects the Android permission names a screen needs, then reports them either in full or
 * filtered to those not yet granted. Callers first call the use methods, which append to one
 * shared list, and then read it through getRequiredPermissions or getDeniedPermissions. The list
 * only grows, so calling a use method twice adds its names twice. Some use methods pick names by
 * the running SDK level.
 */
package com.talnoto.airseoul.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AppPermissions {
    private final Context context;
    private final List<String> permissionList = new ArrayList<>();

    public AppPermissions(Context context) {
        this.context = context;
    }

    public void useNotifications() {
        // Below API 33 (TIRAMISU) nothing is added, because POST_NOTIFICATIONS is a runtime
        // permission only from that level up.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            permissionList.add(Manifest.permission.POST_NOTIFICATIONS);
    }

    public void useCallPhone() {
        permissionList.add(Manifest.permission.CALL_PHONE);
    }

    public void useCamera() {
        permissionList.add(Manifest.permission.CAMERA);
    }

    public void useLocation() {
        permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void useExternalStorage() {
        // On API 33 and up the two media read permissions are listed; on lower levels the read and
        // write external storage pair is listed instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionList.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissionList.add(Manifest.permission.READ_MEDIA_VIDEO);
        } else {
            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Returns a fresh array in the order the use methods were called, and an empty array if none
     * was called.
     */
    public String[] getRequiredPermissions() {
        final String[] requiredPermissions = new String[permissionList.size()];
        permissionList.toArray(requiredPermissions);
        return requiredPermissions;
    }

    /**
     * Checks each listed name against the context at call time and keeps those not
     * PERMISSION_GRANTED, so the result shrinks as the user grants them. Each name and its check
     * result are also written to the log.
     */
    public String[] getDeniedPermissions() {
        final List<String> deniedPermissionList = new ArrayList<>();
        for (String permission : permissionList) {
            Logger.error(permission + " " + ContextCompat.checkSelfPermission(this.context, permission));
            if (ContextCompat.checkSelfPermission(this.context, permission) != PackageManager.PERMISSION_GRANTED)
                deniedPermissionList.add(permission);
        }

        final String[] deniedPermissions = new String[deniedPermissionList.size()];
        deniedPermissionList.toArray(deniedPermissions);
        return deniedPermissions;
    }
}
