package app.dashboard;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

public class DeviceSecurityUtils {

    public static boolean isSdkAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isFingerprintHardwareDetected(Context context) {
        h0.a_2 biometricHelper = h0.a_2.b(context);
        return biometricHelper.d();
    }

    public static boolean isFingerprintEnrolled(Context context) {
        return h0.a_2.b(context).e();
    }

    public static boolean hasFingerprintPermission(Context context) {
        return androidx.core.content.a_2.a(context, Manifest.permission.USE_FINGERPRINT) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isSdkAtLeastPie() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

}
