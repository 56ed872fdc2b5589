/*
 * Exercises the portal endpoints behind distributor 1001's transfer, refund and retailer-list
 * screens, from fresh data with the distributor signed in. call() posts with the distributor's
 * token and ID and reads row 0 of an array reply. members() reads ViewRetailer or ViewRetailerDMT
 * under a parent, and balance() takes one field of the first member that matches a mobile number.
 * Each test changes balances through BalanceTransfer or BalanceRefund and then reads them back
 * through these lists and GetBal.
 */
package portal;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The portal's rules under the distributor's transfer, refund and retailer-list screens. */
public class DistributorRulesTest {
    String token;

    @Before
    public void signInDistributor() throws Exception {
        TestPortal.fresh();
        token = TestPortal.token("9000000001");
    }

    /**
     * Prepends uniqueToken and MemberID 1001 to the given pairs, which must come as key/value
     * pairs.
     */
    private JSONObject call(String endpoint, String... pairs) throws Exception {
        String[] all = new String[pairs.length + 4];
        all[0] = "uniqueToken";
        all[1] = token;
        all[2] = "MemberID";
        all[3] = "1001";
        System.arraycopy(pairs, 0, all, 4, pairs.length);
        return new JSONArray(TestPortal.post(endpoint, all)).getJSONObject(0);
    }

    /**
     * Passing a wallet ID selects the DMT list and is sent as WalletID; without one, WalletID is
     * "0".
     */
    private JSONArray members(String parent, String search, String... dmtWallet) throws Exception {
        String endpoint = dmtWallet.length > 0 ? "ViewRetailerDMT" : "ViewRetailer";
        String reply = TestPortal.post(endpoint, "uniqueToken", token, "ParentID", parent, "SearchString", search,
                "WalletID", dmtWallet.length > 0 ? dmtWallet[0] : "0");
        // An empty result is the server's NO_DATA reply, which is not JSON, so it becomes an empty
        // array.
        return reply.equals(PortalServer.NO_DATA) ? new JSONArray() : new JSONArray(reply);
    }

    private double balance(String mobile, String field) throws Exception {
        return members("1001", mobile).getJSONObject(0).getDouble(field);
    }

    @Test
    public void keywordChoosesTheWalletAndTheRetailerMustHaveIt() throws Exception {
        // TRA moves main balance and TRA2 moves DMT balance. The retailer goes 2500 + 700 = 3200
        // and 8000 + 300 = 8300, and the distributor goes 50000 − 700 = 49300 and 20000 − 300 =
        // 19700.
        assertEquals("True", call("BalanceTransfer", "Keyword", "TRA", "mobile", "9000000002", "Amount", "700").getString("Status"));
        assertEquals("True", call("BalanceTransfer", "Keyword", "TRA2", "mobile", "9000000002", "Amount", "300").getString("Status"));
        assertEquals(3200, balance("9000000002", "balance"), 0);
        assertEquals(8300, balance("9000000002", "balance2"), 0);
        JSONObject own = call("GetBal");
        assertEquals(49300, own.getDouble("balance"), 0);
        assertEquals(19700, own.getDouble("Dmt_Balance"), 0);
        // Devi Telecom has no DMT wallet; Singh Communication is In-Active; nobody spends more than it has.
        assertEquals("DMT wallet is not active for Devi Telecom",
                call("BalanceTransfer", "Keyword", "TRA2", "mobile", "9000000003", "Amount", "100").getString("OutputData"));
        assertEquals("Operation cannot performed 9000000004 is In-Active status",
                call("BalanceTransfer", "Keyword", "TRA", "mobile", "9000000004", "Amount", "100").getString("OutputData"));
        // 19701 exceeds the distributor's 19700 DMT balance by one, so the transfer is refused
        // with the amount available.
        assertEquals("Insufficient balance: available Rs 19700",
                call("BalanceTransfer", "Keyword", "TRA2", "mobile", "9000000002", "Amount", "19701").getString("OutputData"));
        // Member 9000000003 still holds its 800 because its transfer was refused.
        assertEquals(800, balance("9000000003", "balance"), 0);
    }

    @Test
    public void refundStopsAtWhatTheRetailerCanSpend() throws Exception {
        // Verma Mobile Shop: Rs 2500 with Rs 100 locked.
        assertEquals("Refund refused: Verma Mobile Shop has only Rs 2400",
                call("BalanceRefund", "Keyword", "REF", "mobile", "9000000002", "Amount", "2401").getString("OutputData"));
        assertEquals(2500, balance("9000000002", "balance"), 0);
        // 2500 held minus 100 locked leaves 2400 refundable. After the refund the retailer keeps
        // the locked 100, and the distributor has 50000 + 2400 = 52400.
        assertEquals("True", call("BalanceRefund", "Keyword", "REF", "mobile", "9000000002", "Amount", "2400").getString("Status"));
        assertEquals(100, balance("9000000002", "balance"), 0);
        assertEquals(52400, call("GetBal").getDouble("balance"), 0);
    }

    @Test
    public void searchMatchesMobileNameShopOrCodeUnderTheChosenParent() throws Exception {
        // An empty search lists all 4 members under 1001, and the matching members' company names
        // are checked below.
        assertEquals(4, members("1001", "").length());
        assertEquals("Verma Mobile Shop", members("1001", "amit").getJSONObject(0).getString("CompanyName"));
        assertEquals("Devi Telecom", members("1001", "9000000003").getJSONObject(0).getString("CompanyName"));
        assertEquals("Singh Communication", members("1001", "RT1004").getJSONObject(0).getString("CompanyName"));
        assertEquals("No member found under Sharma Distributors", members("1001", "nobody").getJSONObject(0).getString("OutputData"));
        // Parent 901 has its own member list.
        assertEquals("Jain Recharge Point", members("901", "").getJSONObject(0).getString("CompanyName"));
        // The DMT list holds only members with a DMT wallet; no match is the plain "no data" reply.
        assertEquals(2, members("1001", "", "1").length());
        // Only 2 members under 1001 have a DMT wallet, and the search "devi" matches none of
        // those, so the NO_DATA reply gives 0.
        assertEquals(0, members("1001", "devi", "1").length());
    }
}
