package portal;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.dashboard.PrefStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The portal stand-in run in-process for the tests: one loopback port for the whole run (the app's
 * ApiUrls read it once), fresh state from the data file for each test that asks for it.
 */
public final class TestPortal {
    private static PortalServer server;
    /**
     * 0 until the first start, which then binds any free loopback port; every later start reuses
     * that port, since the app reads the host once.
     */
    private static int port;
    private static ByteArrayOutputStream smsLog = new ByteArrayOutputStream();

    /** Starts the stand-in anew, seeded from its data file, and points the app at it. */
    public static synchronized PortalServer fresh() {
        try {
            // The old server must let go of the port before the new one binds it.
            if (server != null) {
                server.stop();
            }
            server = PortalServer.start(port, Paths.get("stubs/portal/portal-data.json"));
            port = server.port();
            // A new log for each start, so lastOtp never finds an earlier test's OTP; autoflush
            // puts each line in it as soon as it is printed.
            smsLog = new ByteArrayOutputStream();
            server.sms = new PrintStream(smsLog, true);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("portal.host", host());
        return server;
    }

    public static String host() {
        return "http://127.0.0.1:" + port;
    }

    public static String base() {
        return host() + "/api/svc.asmx/";
    }

    /** The last OTP the SMS gateway stand-in sent to this mobile. */
    public static String lastOtp(String mobile) {
        // The last match wins, so a resent OTP replaces the older one; null when no OTP was sent
        // to this mobile.
        Matcher m = Pattern.compile("SMS to " + mobile + ": your OTP is (\\d+)").matcher(smsLog.toString());
        String otp = null;
        while (m.find()) {
            otp = m.group(1);
        }
        return otp;
    }

    /** Posts a form to an endpoint as the app does and returns the reply text. */
    public static String post(String endpoint, String... pairs) {
        try {
            StringBuilder form = new StringBuilder();
            // Pairs alternate name and value; only values are URL-encoded, and an odd count throws
            // ArrayIndexOutOfBoundsException.
            for (int i = 0; i < pairs.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
                        .append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(base() + endpoint).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            // An error status such as 404 makes getInputStream throw, which ends up as
            // IllegalStateException.
            return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The OTPVerification reply of the member with this mobile, its OTP asked for and sent back. */
    private static JSONObject verified(String mobile) throws Exception {
        // Version 115 is the portal's APP_VERSION; anything lower is refused as outdated.
        post("SendOTP", "MobileNo", mobile, "Version", "115");
        return new JSONArray(post("OTPVerification", "MobileNumber", mobile, "OTP", lastOtp(mobile))).getJSONObject(0);
    }

    /** The session token of the member with this mobile, signed in by OTP without touching the app. */
    public static String token(String mobile) throws Exception {
        return verified(mobile).getString("TokenNumber");
    }

    /**
     * Signs the member in with its OTP against the stand-in and stores what the app's sign-in
     * stores, so a screen opened next finds the session as a signed-in user's.
     */
    public static PrefStore signIn(Context context, String mobile) throws Exception {
        JSONObject otp = verified(mobile);
        // Login returns the profile fields that OTPVerification does not.
        JSONObject member = new JSONArray(post("Login", "MemberID", otp.getString("member_id"),
                "TokenNumber", otp.getString("TokenNumber"), "Version", "115")).getJSONObject(0);
        PrefStore prefs = new PrefStore(context);
        prefs.setServerUrl(base());
        prefs.setMemberId(member.getString("member_id"));
        prefs.setUniqueToken(otp.getString("TokenNumber"));
        prefs.setMobile(member.getString("Mobile"));
        prefs.setMemberName(member.getString("contact_person"));
        prefs.setCompanyName(member.getString("company_name"));
        prefs.setMemberCode(member.getString("member_code"));
        prefs.setMemberType(member.getString("member_type"));
        prefs.setBalance(member.getString("balance"));
        prefs.setDmtBalance(member.getString("Dmt_Balance"));
        prefs.setLockAmount(member.getString("LockAmount"));
        prefs.setEmailId(member.getString("EmailID"));
        prefs.setNotice(member.getString("Notice"));
        prefs.setAlert(member.getString("Alert"));
        prefs.setDistName(member.getString("DistName"));
        prefs.setDistNumber(member.getString("DistNumber"));
        prefs.saveValue("DmtAllow", member.getBoolean("DmtAllow") ? "TRUE" : "FALSE");
        // 1234 is the DMT password the portal seeds and gives on Register; the portal's DMT calls
        // check it.
        prefs.saveValue("DMT_PASSWORD", "1234");
        // Any member type other than Retailer is stored as a distributor.
        prefs.setUserChoose(member.getString("member_type").equalsIgnoreCase("Retailer") ? "retailer" : "distri");
        return prefs;
    }

    /** Runs the main looper until the condition holds (a Volley reply is delivered there). */
    public static void await(BooleanSupplier condition) {
        // Up to 15 seconds; idling the main looper runs the queued Volley deliveries, and the
        // sleep gives the network thread time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and waiting goes on until the deadline.
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for the app");
    }
}
