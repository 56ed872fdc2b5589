/*
 * Checks the home screen's balance, margin and slab endpoints against the local portal under
 * Robolectric. TestPortal.signIn needs the application context and returns a PrefStore holding the
 * session token. Each test starts from fresh data with retailer 9000000002 signed in. It then
 * calls either with a member's own token or with the retailer's token under distributor 1001's ID.
 */
package portal;

import static org.junit.Assert.assertEquals;

import app.dashboard.PrefStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home's balance, margin and slab calls: answered from the caller's own session and member type only. */
@RunWith(RobolectricTestRunner.class)
public class DashboardRulesTest {
    String retailerToken;

    @Before
    public void setUp() throws Exception {
        TestPortal.fresh();
        retailerToken = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002").getUniqueToken();
    }

    @Test
    public void marginsFollowTheMembersType() throws Exception {
        PrefStore distributor = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        JSONObject reply = new JSONObject(TestPortal.post("MyCommission", "uniqueToken", distributor.getUniqueToken(), "MemberID", "1001"));
        // The distributor's margin table has JO at index 1 with a margin of 0.4. Table1 carries
        // the balance as the string "50000".
        JSONObject jio = reply.getJSONArray("Table").getJSONObject(1);
        assertEquals("JO", jio.getString("Keyword"));
        assertEquals(0.4, jio.getDouble("margin"), 0);
        assertEquals("50000", reply.getJSONArray("Table1").getJSONObject(0).getString("balance"));
    }

    @Test
    public void anotherMembersTokenIsRefusedInTheShapeEachCallerReads() throws Exception {
        // The retailer's token paired with the distributor's MemberID. GetBal replies with an
        // array whose first row has Status False.
        JSONObject balance = new JSONArray(TestPortal.post("GetBal", "uniqueToken", retailerToken, "MemberID", "1001")).getJSONObject(0);
        assertEquals("False", balance.getString("Status"));
        for (String endpoint : new String[] {"MyCommission", "DmtSlabRate"}) {
            // Both endpoints answer in a Table array, and the refusal arrives in row 0's
            // OutputData. WalletID 0 is sent to both endpoints.
            JSONObject reply = new JSONObject(TestPortal.post(endpoint, "uniqueToken", retailerToken, "MemberID", "1001", "WalletID", "0"));
            assertEquals("Session expired, please login again", reply.getJSONArray("Table").getJSONObject(0).getString("OutputData"));
        }
    }
}
