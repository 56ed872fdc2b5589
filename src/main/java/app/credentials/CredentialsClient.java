/*
 * Connects to the credentials service through the GmsClient base. It names the service descriptor
 * and start action, sets the minimum APK version, and turns the bound IBinder into a
 * CredentialsService. The constructor copies the passed options, or the static zba options when
 * null, into a new AuthCredentialsOptions with a fresh log-session id. That object's zba() bundle
 * is sent as extra args with each service request, and HintApiImpl reads the same object through
 * getOptions.
 */
package app.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class CredentialsClient extends GmsClient<IInterface> {
    /**
     * Built once in the constructor and never replaced, so the extra args and the options
     * HintApiImpl reads carry the same log-session id.
     */
    private final Auth.AuthCredentialsOptions options;

    public CredentialsClient(Context context, Looper looper, ClientSettings clientSettings,
            Auth.AuthCredentialsOptions options, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        super(context, looper, 68, clientSettings, connectionCallbacks, connectionFailedListener);
        Auth.AuthCredentialsOptions.Builder builder = new Auth.AuthCredentialsOptions.Builder(
                options == null ? Auth.AuthCredentialsOptions.zba : options);
        // A new log-session id replaces whatever id the passed options carried.
        builder.zba(LogSessionId.newId());
        this.options = new Auth.AuthCredentialsOptions(builder);
    }

    @Override
    protected final Bundle getGetServiceRequestExtraArgs() {
        return options.zba();
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.credentials.internal.ICredentialsService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.api.credentials.service.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 12800000;
    }

    final Auth.AuthCredentialsOptions getOptions() {
        return options;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface iface = binder.queryLocalInterface("com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
        // queryLocalInterface returns an object only when the service lives in this process. That
        // object is reused if it is a CredentialsService; otherwise the binder is wrapped in a new
        // CredentialsService.
        return iface instanceof CredentialsService ? (CredentialsService) iface : new CredentialsService(binder);
    }
}
