/*
 * Runs the portal's add-money endpoints over HTTP for member 1002, from a fresh data set starting
 * at a balance of 2500. order() creates a 1500 order on the Regular wallet through GetCheckSum or
 * GetCheckSumRazorPay. Gateway sends the server-to-server confirmation, signed or unsigned, and
 * call() makes the member's verify or UPI update. balance() then shows whether anything was
 * credited.
 */
package portal;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The server's add-money rules: only an order the gateway confirmed (or a UPI success) credits the wallet. */
public class AddMoneyRulesTest {
    private String token;

    @Before
    public void setUp() throws Exception {
        TestPortal.fresh();
        token = TestPortal.token("9000000002");
    }

    /**
     * Returns the first row of the order reply. Its ORDER_ID, and for Razorpay its
     * RazorPayOrderID, feed the verify calls.
     */
    private JSONObject order(String endpoint, String remark) throws Exception {
        return new JSONArray(TestPortal.post(endpoint, "uniqueToken", token, "MemberID", "1002", "Amount", "1500",
                "Wallet", "Regular", "Remark", remark)).getJSONObject(0);
    }

    /**
     * Puts the member's token and MemberID 1002 in front of the given key/value pairs, so pairs
     * must be of even length. The reply is read as a single JSON object.
     */
    private JSONObject call(String endpoint, String... pairs) throws Exception {
        String[] all = new String[pairs.length + 4];
        all[0] = "uniqueToken";
        all[1] = token;
        all[2] = "MemberID";
        all[3] = "1002";
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        return new JSONObject(TestPortal.post(endpoint, all));
    }

    private double balance() throws Exception {
        return new JSONArray(TestPortal.post("GetBal", "uniqueToken", token, "MemberID", "1002")).getJSONObject(0).getDouble("balance");
    }

    @Test
    public void anUnpaidUnknownOrFailedOrderCreditsNothing() throws Exception {
        String paytm = order("GetCheckSum", "amit@example.com.PAYTM.").getString("ORDER_ID");
        assertEquals("Payment not received for order " + paytm,
                call("VerifyCheckSum", "OrderID", paytm, "Amount", "1500").getString("OutputData"));
        // An ID the server never issued gets a not-found message rather than a payment status.
        assertEquals("Order ORD999999 not found", call("VerifyCheckSum", "OrderID", "ORD999999", "Amount", "1500").getString("OutputData"));

        // A confirmation not signed with the gateway key, or for another amount, is refused.
        assertEquals("Checksum mismatch", new JSONArray(Gateway.post("ORDERID", paytm, "TXNID", "X1", "TXNAMOUNT", "1500",
                "STATUS", "TXN_SUCCESS", "CHECKSUMHASH", "00")).getJSONObject(0).getString("OutputData"));
        // This confirmation is signed with the right key but carries 15000 rather than the order's
        // 1500, so it must not mark the order paid.
        Gateway.confirm(paytm, "15000", "TXN_SUCCESS");
        Gateway.confirm(paytm, "1500", "TXN_FAILURE");
        JSONObject failed = call("VerifyCheckSum", "OrderID", paytm, "Amount", "1500");
        assertEquals("False", failed.getString("ResponceStatus"));
        assertEquals("Payment failed for order " + paytm, failed.getString("OutputData"));

        // Another member cannot verify or report this member's order.
        String other = TestPortal.token("9000000003");
        // The order is now confirmed as paid. Even so, member 1003's own token with MemberID 1003
        // gets False for 1002's order, and 1002 never verifies it here.
        Gateway.confirm(paytm, "1500", "TXN_SUCCESS");
        assertEquals("False", new JSONObject(TestPortal.post("VerifyCheckSum", "uniqueToken", other, "MemberID", "1003",
                "OrderID", paytm, "Amount", "1500")).getString("ResponceStatus"));

        // A UPI app's failure or pending answer leaves its order uncredited.
        String upi = order("GetCheckSum", "-Other App.UPI.").getString("ORDER_ID");
        // UPI Status "0" is answered as Failed and "2" as Pending, and neither one credits.
        assertEquals("Failed", call("UpiTransactionUpdate", "OrderID", upi, "Amount", "1500", "Resp", "x", "Status", "0", "TxID", "T1")
                .getString("OutputData"));
        assertEquals("Pending", call("UpiTransactionUpdate", "OrderID", upi, "Amount", "1500", "Resp", "x", "Status", "2", "TxID", "T1")
                .getString("OutputData"));
        // Every attempt above left the starting 2500 untouched.
        assertEquals(2500, balance(), 0.001);
    }

    @Test
    public void aConfirmedOrderIsCreditedOnceAndOnlyToItsOwnRazorpayOrder() throws Exception {
        JSONObject razorPay = order("GetCheckSumRazorPay", "amit@example.com.RAZORPAY.");
        String id = razorPay.getString("ORDER_ID");
        Gateway.confirm(id, "1500", "TXN_SUCCESS");
        // Even after the gateway confirmed the order, a RazorPayOrderID other than the one the
        // server issued is refused.
        assertEquals("Razorpay order does not match order " + id, call("VerifyCheckSumRazorPay", "OrderID", id, "Amount", "1500",
                "RazorPayOrderID", "order_00000000000000").getString("OutputData"));
        assertEquals("Amount does not match order " + id, call("VerifyCheckSumRazorPay", "OrderID", id, "Amount", "15000",
                "RazorPayOrderID", razorPay.getString("RazorPayOrderID")).getString("OutputData"));
        assertEquals(2500, balance(), 0.001);

        // Two verifications both answer Successfull, yet the balance rises only once: 2500 + 1500
        // = 4000.
        for (int i = 0; i < 2; i++) {
            assertEquals("Successfull", call("VerifyCheckSumRazorPay", "OrderID", id, "Amount", "1500",
                    "RazorPayOrderID", razorPay.getString("RazorPayOrderID")).getString("OutputData"));
        }
        assertEquals(4000, balance(), 0.001);
        // Table row 0 of PgReport is the member's newest order, here the one just credited.
        JSONObject row = new JSONObject(TestPortal.post("PgReport", "uniqueToken", token, "MemberID", "1002"))
                .getJSONArray("Table").getJSONObject(0);
        assertEquals("Completed", row.getString("Status"));
        assertEquals(id, row.getString("OrderID"));
    }
}
