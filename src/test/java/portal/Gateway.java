package portal;

import com.google.gson.JsonParser;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HexFormat;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plays the payment gateway in a test: its server-to-server confirmation of an order
 * (POST /pg/callback, signed with the merchant key from the data file).
 */
public final class Gateway {
    /** Confirms an order as paid (TXN_SUCCESS) or failed; returns the server's reply. */
    public static String confirm(String orderId, String amount, String status) throws Exception {
        // The key is read from the data file on every call, so a confirmation always uses the key
        // the server loaded.
        String key = JsonParser.parseString(Files.readString(Paths.get("stubs/portal/portal-data.json")))
                .getAsJsonObject().getAsJsonObject("gateway").get("key").getAsString();
        String txnId = "GW" + orderId;
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // HMAC-SHA256 over "orderId|txnId|amount|status" in this order, as lowercase hex. Any
        // change to the order or separator breaks the match.
        String hash = HexFormat.of().formatHex(mac.doFinal(String.join("|", orderId, txnId, amount, status)
                .getBytes(StandardCharsets.UTF_8)));
        return post("ORDERID", orderId, "TXNID", txnId, "TXNAMOUNT", amount, "STATUS", status, "CHECKSUMHASH", hash);
    }

    /** Posts a form to the gateway route as it is, e.g. with a wrong hash. */
    public static String post(String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            // Only values are URL-encoded, and an odd count of arguments throws on the missing
            // value.
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(TestPortal.host() + "/pg/callback").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // An error HTTP status makes getInputStream throw instead of returning the body.
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Waits (without running the app's looper) until the member has an order; returns the newest PgReport row. */
    public static JSONObject awaitOrder(String token, String memberId) throws Exception {
        // Polls over plain HTTP every 20 ms for up to 15 s. Until an order exists, the reply does
        // not start with "{".
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            String report = TestPortal.post("PgReport", "uniqueToken", token, "MemberID", memberId);
            if (report.startsWith("{")) {
                return new JSONObject(report).getJSONArray("Table").getJSONObject(0);
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no order was created");
    }
}
