package app.credentials;

import android.os.IBinder;

/** Client side of the ICredentialsService binder. */
public final class CredentialsService extends ServiceProxy {
    CredentialsService(IBinder binder) {
        // The descriptor names the remote interface and must equal the one the service checks.
        super(binder, "com.google.android.gms.auth.api.credentials.internal.ICredentialsService");
    }
}
