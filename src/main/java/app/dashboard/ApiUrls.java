/*
 * Holds the service base URLs as mutable static strings. A static initializer can move them all to
 * one host: when the system property portal.host is set, onHost swaps each URL's scheme and
 * authority for that value and keeps the path.
 */
package app.dashboard;

public class ApiUrls {
    public static String baseUrl = "https://portal.example/api/svc.asmx/";
    public static String baseUrlSecure = "https://portal.example:12617/api/svc.asmx/";
    public static String wwwBaseUrl = "http://www.portal.example/api/Svc.asmx/";
    public static String mirrorBaseUrl = "http://node1.backend.example:5555/api/svc.asmx/";
    public static String ddnsBaseUrl = "http://portal-dyn.example/api/Svc.asmx/";
    public static String baseUrlAlt = "https://portal.example/api/svc.asmx/";
    public static String privacyPolicyUrl = "https://portal.example:12617/download/privacy.html";
    public static String ifscUrl = "https://ifsc.razorpay.com/";

    static {
        // A run or a test points every address above at this machine: -Dportal.host=http://127.0.0.1:PORT
        String host = System.getProperty("portal.host");
        if (host != null) {
            baseUrl = onHost(baseUrl, host);
            baseUrlSecure = onHost(baseUrlSecure, host);
            wwwBaseUrl = onHost(wwwBaseUrl, host);
            mirrorBaseUrl = onHost(mirrorBaseUrl, host);
            ddnsBaseUrl = onHost(ddnsBaseUrl, host);
            baseUrlAlt = onHost(baseUrlAlt, host);
            privacyPolicyUrl = onHost(privacyPolicyUrl, host);
            ifscUrl = onHost(ifscUrl, host);
        }
    }

    private static String onHost(String url, String host) {
        return url.replaceFirst("^[a-z]+://[^/]+", host);
    }
}
