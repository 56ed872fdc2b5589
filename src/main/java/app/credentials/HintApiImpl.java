/*
 * Builds the hint-picker PendingIntent by finding the CredentialsClient that the GoogleApiClient
 * holds under Auth.zba, then passing its options and their log-session id to CredentialsIntents.
 */
package app.credentials;

import android.app.PendingIntent;

import com.google.android.gms.auth.api.credentials.HintRequest;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.internal.Preconditions;

public abstract class HintApiImpl implements CredentialsApi {
    @Override
    public final PendingIntent getHintPickerIntent(GoogleApiClient apiClient, HintRequest request) {
        // Each check throws a NullPointerException that carries the given message.
        Preconditions.checkNotNull(apiClient, "client must not be null");
        Preconditions.checkNotNull(request, "request must not be null");
        // The cast assumes the client stored under Auth.zba is a CredentialsClient; any other type
        // throws ClassCastException.
        CredentialsClient client = (CredentialsClient) apiClient.getClient(Auth.zba);
        Auth.AuthCredentialsOptions options = client.getOptions();
        // The log-session id is taken from the client's options, which the CredentialsClient
        // constructor has already set.
        return CredentialsIntents.getHintPickerIntent(apiClient.getContext(), options, request, options.zbd());
    }
}
