/*
 * Holds the PendingIntent mutable flag, computed once when the class loads, and a helper that
 * builds an activity PendingIntent with a flag the caller chooses.
 */
package app.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class PendingIntents {
    public static final int mutableFlag;

    static {
        // The mutable flag is used on API 31+ and on API 30 preview builds with codenames S..Z
        final int sdkInt = Build.VERSION.SDK_INT;
        // Example: SDK 30 with codename "S" gets FLAG_MUTABLE, while SDK 30 with codename "REL"
        // has length 3 and gets 0.
        mutableFlag =
                sdkInt >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE
                : (sdkInt >= Build.VERSION_CODES.R && Build.VERSION.CODENAME.length() == 1 && Build.VERSION.CODENAME.charAt(0) >= 'S' && Build.VERSION.CODENAME.charAt(0) <= 'Z') ? PendingIntent.FLAG_MUTABLE
                : 0;
    }

    public static PendingIntent activityPendingIntent(Context context, int requestCode, Intent intent, int mutableFlag) {
        return PendingIntent.getActivity(context, 2000, intent, mutableFlag);
    }
}
