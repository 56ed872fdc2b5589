package app.credentials;

import android.app.PendingIntent;

import com.google.android.gms.auth.api.credentials.HintRequest;

import api.GoogleApiClient;
import auth.Auth;
import credentialsapi.CredentialsApi;
import internal.Preconditions;

/**
 * Builds the hint picker intent from the credentials client that is already registered on the
 * GoogleApiClient.
 */
public final class HintApiImpl implements CredentialsApi {
    @Override
    public final PendingIntent getHintPickerIntent(GoogleApiClient apiClient, HintRequest request) {
        Preconditions.checkNotNull(apiClient, "client must not be null");
        Preconditions.checkNotNull(request, "request must not be null");
        // The cast assumes the client registered under Auth.API is a CredentialsClient; any other
        // type throws ClassCastException.
        CredentialsClient client = (CredentialsClient) apiClient.getClient(Auth.API);
        Auth.AuthCredentialsOptions options = client.getOptions();
        // The calling package is taken from the client's options, which the CredentialsClient
        // constructor has already merged with defaults.
        return CredentialsIntents.getHintPickerIntent(apiClient.getContext(), options, request, options.getCallingPackage());
    }
}
