/*
 * Runs the portal's money-transfer endpoints for retailer 1002 from fresh data, whose DMT wallet
 * starts at 8000. call() adds the session pairs and returns the first row, whether the reply is an
 * array or an object holding Table. The OTP test walks sender registration and beneficiary
 * addition, each of which first sends an OTP and then accepts only the matching one. The payout
 * tests check the balance needed for amount plus charge and the slab charge on each amount.
 */
package portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.util.Arrays;

/** The money-transfer rules of the portal stand-in: OTP steps, the DMT wallet's limit, the slab charge. */
public class DmtRulesTest {
    private String token;

    @Before
    public void signIn() throws Exception {
        TestPortal.fresh();
        token = TestPortal.token("9000000002");
    }

    /**
     * Prepends uniqueToken and MemberID 1002 to the given key/value pairs.
     */
    private JSONObject call(String endpoint, String... pairs) throws Exception {
        String[] all = new String[pairs.length + 4];
        all[0] = "uniqueToken";
        all[1] = token;
        all[2] = "MemberID";
        all[3] = "1002";
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        String reply = TestPortal.post(endpoint, all);
        // Endpoints reply either as an array or as an object with a Table array, and row 0 is
        // taken from either shape.
        return reply.startsWith("[") ? new JSONArray(reply).getJSONObject(0) : new JSONObject(reply).getJSONArray("Table").getJSONObject(0);
    }

    private double dmtBalance() throws Exception {
        return call("GetBal").getDouble("Dmt_Balance");
    }

    /**
     * Every payout uses the same account, IFSC and password; only the amount changes.
     */
    private JSONObject pay(int amount) throws Exception {
        return call("payout", "Keyword", "DMT", "mode", "IFSC-Account", "ifsc", "SBIN0000001", "account", "30112233445",
                "ammount", String.valueOf(amount), "password", "1234");
    }

    @Test
    public void aWrongOtpRegistersNoSenderAndAddsNoBeneficiary() throws Exception {
        String sender = "9844444444";
        // An empty OTP asks the server to send one. lastOtp then reads back the code the server
        // issued for that sender.
        assertTrue(call("GetBenificiaryList", "SenderNo", sender, "SenderName", "Ravi Jain", "OTP", "").getString("OutputData").startsWith("OTP sent"));
        String otp = TestPortal.lastOtp(sender);
        assertTrue(call("GetBenificiaryList", "SenderNo", sender, "SenderName", "Ravi Jain", "OTP", wrong(otp)).getString("OutputData").startsWith("Wrong OTP"));
        // After a wrong OTP, the sender is still unregistered.
        assertTrue(call("GetBenificiaryList", "SenderNo", sender).getString("OutputData").contains("not registered"));
        assertEquals("Sender  registered successfully",
                call("GetBenificiaryList", "SenderNo", sender, "SenderName", "Ravi Jain", "OTP", otp).getString("OutputData"));

        String[] account = {"SenderNo", sender, "SenderName", "Ravi Jain", "Account", "30112233445", "IFSC", "SBIN0000001", "BenName", "Rakesh"};
        // The beneficiary step follows the same order: an empty OTP first, then a wrong one that
        // adds nothing, then the latest OTP issued to the sender.
        assertTrue(call("AddBenificiary", with(account, "")).getString("OutputData").startsWith("OTP sent"));
        assertTrue(call("AddBenificiary", with(account, wrong(TestPortal.lastOtp(sender)))).getString("OutputData").startsWith("Wrong OTP"));
        assertTrue(call("GetBenificiaryList", "SenderNo", sender).getString("OutputData").startsWith("No benificiary found"));
        assertTrue(call("AddBenificiary", with(account, TestPortal.lastOtp(sender))).getString("OutputData").endsWith("added successfully"));
    }

    /** The OTP with its last digit changed. */
    private static String wrong(String otp) {
        // Assumes an OTP of at least six digits and raises digit six by one mod 10, so "123459"
        // becomes "123450".
        return otp.substring(0, 5) + (char) ('0' + (otp.charAt(5) - '0' + 1) % 10);
    }

    /**
     * Copies the pairs and appends the OTP pair, leaving the shared account array unchanged.
     */
    private static String[] with(String[] pairs, String otp) {
        String[] all = Arrays.copyOf(pairs, pairs.length + 2);
        all[pairs.length] = "OTP";
        all[pairs.length + 1] = otp;
        return all;
    }

    @Test
    public void aTransferNeedsAmountPlusChargeInTheDmtWallet() throws Exception {
        // 7901 falls in the 100 slab, and 7901 + 100 = 8001 is more than the 8000 held. 7900 + 100
        // = 8000 is exactly enough and empties the wallet.
        JSONObject refused = pay(7901);
        assertEquals("False", refused.getString("Status"));
        assertTrue(refused.getString("OutputData").startsWith("Insufficient DMT balance: Rs 8001 needed"));
        assertEquals(8000, dmtBalance(), 0.001);
        assertEquals("True", pay(7900).getString("Status"));
        assertEquals(0, dmtBalance(), 0.001);
    }

    @Test
    public void theChargeIsTheSlabOfTheAmount() throws Exception {
        int[][] amountAndCharge = {{1000, 10}, {1001, 25}, {5000, 25}, {5001, 100}};
        for (int[] row : amountAndCharge) {
            // signIn() calls TestPortal.fresh() again, so each row starts from the 8000 the
            // balance check assumes.
            signIn();
            assertEquals("True", pay(row[0]).getString("Status"));
            assertEquals(row[0] + " costs " + row[1], 8000 - row[0] - row[1], dmtBalance(), 0.001);
            // Row 0 of the DMT receipt list with WalletID 1 is the payout just made, and it
            // carries the same charge.
            assertEquals(row[1], call("DMTReciept", "SearchString", "", "WalletID", "1").getInt("ServiceCharge"));
        }
    }
}
