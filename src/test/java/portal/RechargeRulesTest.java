/*
 * Runs the portal's recharge, bill, complaint and report endpoints for retailer 1002 from fresh
 * data. call() prefixes the current token and member ID, and first() reads one field of row 0 from
 * either an array reply or a Table object. report() and day() turn day offsets into FullReport's
 * date range. Tests switch to other members by reassigning token and member, which call() reads on
 * each call.
 */
package portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** The server's rules under recharge, bill payment, complaints and reports (issue 6). */
public class RechargeRulesTest {
    private String token;
    /**
     * Not final: tests reassign member, and every later call() sends the new value.
     */
    private String member = "1002";

    @Before
    public void setUp() throws Exception {
        TestPortal.fresh();
        token = TestPortal.token("9000000002");
    }

    /**
     * Replies come either as an array or as an object with Table, and row 0's field is read from
     * either shape.
     */
    private static String first(String reply, String field) throws Exception {
        return reply.startsWith("[") ? new JSONArray(reply).getJSONObject(0).getString(field)
                : new JSONObject(reply).getJSONArray("Table").getJSONObject(0).getString(field);
    }

    private String call(String endpoint, String... pairs) throws Exception {
        String[] all = new String[pairs.length + 4];
        System.arraycopy(new String[] {"uniqueToken", token, "MemberID", member}, 0, all, 0, 4);
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        return TestPortal.post(endpoint, all);
    }

    private String recharge(String keyword, String number, String amount) throws Exception {
        return first(call("Recharge", "Keyword", keyword, "CustomerMobile", number, "Amount", amount), "OutputData");
    }

    private String report(int fromDaysAgo, int toDaysAgo, String search, String wallet) throws Exception {
        // Dates are offsets back from today, so (2, 0) covers the last three days including today.
        return call("FullReport", "frmDate", day(fromDaysAgo), "toDate", day(toDaysAgo), "SearchString", search, "WalletID", wallet);
    }

    private static String day(int daysAgo) {
        // The pattern writes day and month without zero padding.
        return LocalDate.now().minusDays(daysAgo).format(DateTimeFormatter.ofPattern("d/M/yyyy"));
    }

    @Test
    public void rechargeChecksOperatorNumberRangeAndSpendableBalance() throws Exception {
        // Amounts 9 and 5001 fall just outside the allowed 10–5000.
        assertEquals("Error minimum Amount 10 and Maximum Amount 5000", recharge("AT", "9876543210", "9"));
        assertEquals("Error minimum Amount 10 and Maximum Amount 5000", recharge("AT", "9876543210", "5001"));
        // A 9-digit number fails the 10-digit rule.
        assertEquals("Check Customer No Min 10 Digit and Maximum 10 Digit", recharge("AT", "987654321", "100"));
        assertEquals("Temporary Operator Problem in BSNL Please try after sometime", recharge("BS", "9876543210", "100"));
        // 2500 held, LockAmount 100 kept back: Rs 2480 at Airtel's 3 % costs 2405.60.
        assertEquals("insufficient funds to Recharge 2480: available Rs 2400", recharge("AT", "9876543210", "2480"));
        recharge("AT", "9876543210", "2470"); // costs 2395.90
        // 2500 − 2395.90 = 104.1, which GetBal returns as the string "104.1".
        assertEquals("104.1", first(call("GetBal"), "balance"));

        member = "1003"; // no DMT service: a bill paid from the DMT wallet is refused
        // The token is switched together with member, so the refusal comes from 1003's service
        // settings and not from a session mismatch.
        token = TestPortal.token("9000000003");
        assertEquals("This service is not Active on your Account", first(call("DthRecharge", "Keyword", "WT",
                "CustomerMobile", "3301442", "Amount", "380", "EndUser", ""), "OutputData"));
    }

    @Test
    public void reportsKeepToTheDatesWalletSearchAndDownline() throws Exception {
        JSONArray today = new JSONArray(report(0, 0, "", "0"));
        assertEquals(1, today.length());
        assertEquals("Airtel", today.getJSONObject(0).getString("Operator"));
        // Three days hold 2 rows on wallet 0, and today's single row is Airtel.
        assertEquals(2, new JSONArray(report(2, 0, "", "0")).length());
        // Wallet "1" selects DMT entries over the same three days.
        assertEquals("DMT IMPS", first(report(2, 0, "", "1"), "Operator"));
        JSONArray found = new JSONArray(report(2, 0, "1012345678", "0"));
        assertEquals(1, found.length());
        assertEquals("Tata Play", found.getJSONObject(0).getString("Operator"));
        // RetailerID 1002 is the caller itself, with nothing bought two days ago. 1003 is refused
        // as outside the downline.
        assertTrue(first(call("PurchaseReportDownline", "frmDate", day(2), "toDate", day(2), "RetailerID", "1002"), "OutputData")
                .startsWith("No purchase found"));
        assertEquals("Member 1003 is not in your downline",
                first(call("PurchaseReportDownline", "frmDate", day(1), "toDate", day(0), "RetailerID", "1003"), "OutputData"));
        // The token stays 1002's while MemberID becomes 1003, and FullReport refuses that pair.
        member = "1003";
        assertEquals("Member 1003 is not in your downline", first(report(0, 0, "", "0"), "OutputData"));
    }

    @Test
    public void aComplaintMustMatchTheMembersTransactionOnce() throws Exception {
        // Yesterday's transaction for the number 1012345678 is 1002's own, for Rs 300.
        String tid = first(report(1, 1, "1012345678", "0"), "TID");
        // The distributor's own transaction from yesterday, used to check that a complaint only
        // matches the caller's account.
        String othersTid = first(TestPortal.post("FullReport", "uniqueToken", TestPortal.token("9000000001"), "MemberID", "1001",
                "frmDate", day(1), "toDate", day(1), "WalletID", "0"), "TID");
        assertEquals("Transaction ID " + othersTid + " not found in your account", first(call("Complain",
                "WrongID", "9000000002", "TxID", othersTid, "RightID", "9000000003", "Amount", "2000"), "OutputData"));
        // The amount must equal the TID's 300. The first matching complaint succeeds, and a second
        // identical one is refused as already registered.
        assertEquals("Amount does not match TID " + tid + " (Rs 300)", first(call("Complain",
                "WrongID", "1012345678", "TxID", tid, "RightID", "1012345679", "Amount", "200"), "OutputData"));
        assertEquals("True", first(call("Complain", "WrongID", "1012345678", "TxID", tid, "RightID", "1012345679", "Amount", "300"), "Status"));
        assertTrue(first(call("Complain", "WrongID", "1012345678", "TxID", tid, "RightID", "1012345679", "Amount", "300"), "OutputData")
                .startsWith("Complaint allready registered for TID " + tid));
    }
}
