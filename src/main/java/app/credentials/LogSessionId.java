package app.credentials;

import android.util.Base64;

import java.security.SecureRandom;

/** Makes the log-session id that each CredentialsClient sends with its requests. */
final class LogSessionId {
    static String newId() {
        // Twelve random bytes encode to exactly 16 characters: URL-safe, on one line, with no
        // padding.
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE | Base64.NO_PADDING);
    }
}
