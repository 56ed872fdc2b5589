/*
 * Exercises the Transfer tab for both roles against TestPortal. Each test first reports a
 * connected Wi-Fi network through onWifi, then opens the tab, types an amount, confirms it in the
 * password dialog and waits for the reply dialog. Balances are checked on both sides:
 * serverDmtBalance for the signed-in member, and direct TestPortal.post calls (ViewRetailerDMT,
 * GetBal) for the receiver. A transfer therefore has to both debit and credit.
 */
package app.dmt;

import static app.dmt.SenderSearchFragmentTest.click;
import static app.dmt.SenderSearchFragmentTest.dashboard;
import static app.dmt.SenderSearchFragmentTest.dialogWith;
import static app.dmt.SenderSearchFragmentTest.rows;
import static app.dmt.SenderSearchFragmentTest.serverDmtBalance;
import static app.dmt.SenderSearchFragmentTest.tab;
import static app.dmt.SenderSearchFragmentTest.text;
import static app.dmt.SenderSearchFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import portal.TestPortal;

/**
 * Job 6: the "Transfer" tab moves DMT wallet money (TRA2), a distributor's to a retailer below it, a
 * retailer's to the member whose mobile it types, and lists today's moves.
 */
@RunWith(RobolectricTestRunner.class)
public class BalanceTransferFragmentTest {

    /** The device is on Wi-Fi as a phone reports it (the host's network infos carry no type names). */
    private static void onWifi(Context context) {
        // Registers two network infos on the shadow ConnectivityManager: Wi-Fi connected and
        // available, and mobile available but disconnected, both with subtype 0.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            boolean wifi = type == ConnectivityManager.TYPE_WIFI;
            NetworkInfo info = ShadowNetworkInfo.newInstance(wifi ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, wifi);
            // newInstance takes no type name, so the field is written by reflection.
            ReflectionHelpers.setField(info, "mTypeName", wifi ? "WIFI" : "MOBILE");
            shadowOf(manager).setNetworkInfo(type, info);
        }
    }

    @Test
    public void movesDmtWalletMoneyToTheRetailerPickedFromTheList() throws Exception {
        DashboardActivity activity = dashboard("9000000001");
        onWifi(activity);
        View screen = tab(activity, R.id.bottomNavigationTransfer).getView();
        Spinner retailers = screen.findViewById(R.id.spRetailor);
        // The spinner's selected retailer fills the mobile field. Waiting for that mobile means
        // the single retailer has loaded, with its 8000 balance shown.
        TestPortal.await(() -> text(screen, R.id.etMobile).equals("9000000002"));
        assertEquals(1, retailers.getAdapter().getCount());
        assertEquals("Bal : 8000.0", text(screen, R.id.tvBalance));

        type(screen, R.id.etAmt, "1500");
        click(screen, R.id.btnTrans);
        View password = dialogWith("Number : 9000000002").getWindow().getDecorView();
        type(password, R.id.etPassword, "1234");
        click(password, R.id.btnPTransfer);
        dialogWith("Success");
        // The distributor's DMT balance should read 18500 (20000 - 1500). The retailer's balance2,
        // read straight from ViewRetailerDMT under parent 1001, should read 9500.
        assertEquals(20000 - 1500, serverDmtBalance(), 0.001);
        assertEquals(8000 + 1500, new JSONArray(TestPortal.post("ViewRetailerDMT", "uniqueToken", SenderSearchFragmentTest.prefs.getUniqueToken(),
                "ParentID", "1001", "SearchString", "9000000002", "WalletID", "1")).getJSONObject(0).getDouble("balance2"), 0.001);
        ListView today = screen.findViewById(R.id.listViewTransfer);
        // Today's list should hold one row whose cost cell shows the 1500 sent.
        rows(today, 1);
        assertEquals("1500", text(today.getAdapter().getView(0, null, today), R.id.tvCost));
    }

    @Test
    public void aRetailerMovesDmtWalletMoneyToTheMemberWithTheTypedMobile() throws Exception {
        DashboardActivity activity = dashboard("9000000002");
        onWifi(activity);
        View screen = tab(activity, R.id.bottomNavigationTransfer).getView();
        send(screen, "9000000001", "600", "Rs 600 transferred to Sharma Distributors (9000000001) DMT wallet");
        send(screen, "9000000902", "700", "Rs 700 transferred to Jain Recharge Point (9000000902) DMT wallet");
        // The last three sends are refused, one per rule: an unknown mobile, the retailer's own
        // mobile, and a member whose DMT wallet is inactive. Each refusal is matched by the text
        // of its reply dialog.
        send(screen, "9999999999", "500", "No member with mobile 9999999999");
        send(screen, "9000000002", "500", "You cannot transfer to your own mobile 9000000002");
        send(screen, "9000000003", "500", "DMT wallet is not active for Devi Telecom");
        // Only the two accepted sends debit the wallet, 8000 - 600 - 700 = 6700, and only those
        // two are listed for today.
        assertEquals(8000 - 600 - 700, serverDmtBalance(), 0.001);
        ListView today = screen.findViewById(R.id.listViewTransfer);
        rows(today, 2);

        // The receivers are checked with the distributor's own token: GetBal for member 1001
        // should show 20600, and the retailer under parent 901 should show 700 in balance2.
        String distributor = TestPortal.token("9000000001");
        assertEquals(20000 + 600, new JSONArray(TestPortal.post("GetBal", "uniqueToken", distributor, "MemberID", "1001"))
                .getJSONObject(0).getDouble("Dmt_Balance"), 0.001);
        assertEquals(700, new JSONArray(TestPortal.post("ViewRetailerDMT", "uniqueToken", distributor,
                "ParentID", "901", "SearchString", "9000000902", "WalletID", "1")).getJSONObject(0).getDouble("balance2"), 0.001);
    }

    /** Types the mobile and amount, confirms with the DMT password and waits for the portal's reply. */
    private static void send(View screen, String mobile, String amount, String reply) {
        // The password dialog is found by the text "Number : " followed by this mobile, so the
        // mobile typed here must appear in it.
        type(screen, R.id.etMobile, mobile);
        type(screen, R.id.etAmt, amount);
        click(screen, R.id.btnTrans);
        View password = dialogWith("Number : " + mobile).getWindow().getDecorView();
        type(password, R.id.etPassword, "1234");
        click(password, R.id.btnPTransfer);
        dialogWith(reply);
    }
}
