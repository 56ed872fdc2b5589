/*
 * Reports whether the app currently holds READ_PHONE_STATE by comparing checkSelfPermission's
 * result with PERMISSION_GRANTED, without requesting it.
 */
package app.dashboard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

public class PermissionChecker {
    public static boolean hasPhoneStatePermission(Context context){
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);

    }
}
