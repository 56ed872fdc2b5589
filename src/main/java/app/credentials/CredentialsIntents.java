/*
 * Opens Play services' phone-number hint picker. The PICKER action intent carries the extras from
 * options.zba(), the HintRequest serialized to bytes, and the caller's log session id. It is
 * wrapped as an activity PendingIntent with request code 2000 and PendingIntents.mutableFlag.
 */
package app.credentials;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelableSerializer;

/** Builds the PendingIntent that opens Play services' phone-number hint picker. */
final class CredentialsIntents {
    static PendingIntent getHintPickerIntent(Context context, Auth.AuthCredentialsOptions options,
            HintRequest request, String logSessionId) {
        // setPackage limits who can resolve the picker action to the Play services package alone.
        Intent intent = new Intent("com.google.android.gms.auth.api.credentials.PICKER")
                .setPackage("com.google.android.gms")
                .putExtras(options.zba())
                .putExtra("com.google.android.gms.credentials.hintRequest", SafeParcelableSerializer.serializeToBytes(request))
                .putExtra("logSessionId", logSessionId);
        // The caller launches this PendingIntent to show the picker.
        return PendingIntents.activityPendingIntent(context, 2000, intent, PendingIntents.mutableFlag);
    }
}
