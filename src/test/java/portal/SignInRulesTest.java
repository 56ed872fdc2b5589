/*
 * Checks the portal's OTP sign-in and session rules over real HTTP posts. Each test starts from
 * freshly seeded server state, posts forms through TestPortal and reads the first object of each
 * JSON array reply. OTPs are read back from the SMS log that SendOTP writes to. The tests cover
 * four rules: an OTP works once and only for its own mobile, an unknown mobile can register, a
 * duplicate registration is refused, and a newer token replaces the member's older one.
 */
package portal;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The portal's sign-in rules that MainActivity, OtpActivity and LoginActivity rest on. */
public class SignInRulesTest {

    @Before
    public void setUp() {
        // Restarting with reseeded state clears the tokens, OTPs and registrations left by an
        // earlier test, so seeded member 1002 (mobile 9000000002) behaves the same in every test.
        TestPortal.fresh();
    }

    private static JSONObject reply(String endpoint, String... pairs) throws Exception {
        // Every endpoint answers a JSON array, and the Status and OutputData fields sit in its
        // first row.
        return new JSONArray(TestPortal.post(endpoint, pairs)).getJSONObject(0);
    }

    private static JSONObject verify(String mobile, String otp) throws Exception {
        return reply("OTPVerification", "MobileNumber", mobile, "OTP", otp);
    }

    @Test
    public void anOtpSignsInOnlyItsOwnMobileAndOnlyOnce() throws Exception {
        reply("SendOTP", "MobileNo", "9000000002", "Version", "115");
        reply("SendOTP", "MobileNo", "9000000003", "Version", "115");
        String otp = TestPortal.lastOtp("9000000002");
        // Gives a six-digit code that surely differs from the real OTP: for 999999, adding 1 wraps
        // to 0 through the modulo, and %06d pads it to 000000.
        String wrong = String.format("%06d", (Integer.parseInt(otp) + 1) % 1_000_000);
        assertEquals("Wrong OTP", verify("9000000002", wrong).getString("OutputData"));
        // OTPs are stored per mobile, so 9000000002's code is refused for 9000000003.
        assertEquals("False", verify("9000000003", otp).getString("Status"));
        JSONObject signedIn = verify("9000000002", otp);
        assertEquals("True", signedIn.getString("Status"));
        assertEquals("1002", signedIn.getString("member_id"));
        // A successful verification removes the OTP, so the same code fails the second time.
        assertEquals("False", verify("9000000002", otp).getString("Status"));
    }

    @Test
    public void unknownMobileIsToldMemberNotFoundWithTheOtpSent() throws Exception {
        JSONObject sent = reply("SendOTP", "MobileNo", "9876543210", "Version", "115");
        assertEquals("False", sent.getString("Status"));
        assertEquals("member not found", sent.getString("OutputData"));
        assertEquals(TestPortal.lastOtp("9876543210"), sent.getString("OTP"));
        assertEquals("True", reply("Register", "Mobile", "9876543210", "Name", "Kiran Rao").getString("Status"));
        // A second registration of the same mobile is refused.
        assertEquals("False", reply("Register", "Mobile", "9876543210", "Name", "Kiran Rao").getString("Status"));
        assertEquals("True", reply("SendOTP", "MobileNo", "9876543210", "Version", "115").getString("Status"));
    }

    @Test
    public void onlyTheMembersLatestTokenOpensItsSession() throws Exception {
        reply("SendOTP", "MobileNo", "9000000002", "Version", "115");
        String first = verify("9000000002", TestPortal.lastOtp("9000000002")).getString("TokenNumber");
        reply("SendOTP", "MobileNo", "9000000003", "Version", "115");
        String other = verify("9000000003", TestPortal.lastOtp("9000000003")).getString("TokenNumber");
        assertEquals("success", reply("Login", "MemberID", "1002", "TokenNumber", first, "Version", "115").getString("OutputData"));
        JSONObject balances = reply("GetBal", "MemberID", "1002", "uniqueToken", first);
        assertEquals(2500.0, balances.getDouble("balance"), 0);
        assertEquals(8000.0, balances.getDouble("Dmt_Balance"), 0);

        // This is a valid token of another member, so Login for 1002 answers with the
        // session-expired message.
        assertEquals(true, reply("Login", "MemberID", "1002", "TokenNumber", other, "Version", "115").getString("OutputData").contains("Session"));
        assertEquals("False", reply("GetBal", "MemberID", "1002", "uniqueToken", other).getString("Status"));
        reply("SendOTP", "MobileNo", "9000000002", "Version", "115");
        // This new verification replaces 1002's stored token, so the earlier token no longer opens
        // the session.
        verify("9000000002", TestPortal.lastOtp("9000000002"));
        assertEquals(true, reply("Login", "MemberID", "1002", "TokenNumber", first, "Version", "115").getString("OutputData").contains("Session"));
    }
}
