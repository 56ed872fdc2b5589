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
}
