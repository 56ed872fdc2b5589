/*
 * Checks the Purchase Report tabs: one for the distributor's own purchases and one for its
 * retailers'. openWithTodaysPurchases builds the day's data straight through the portal before the
 * activity starts: a 3000 online top-up, then a 1000 transfer to a retailer. page finds a tab in
 * PurchaseTabsFragment's child fragment manager. Each test waits for that tab's list to load
 * before reading its rows and totals.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import app.dashboard.PrefStore;
import portal.TestPortal;

/** "Purchase Report" from the distributor's home grid: its own purchases and its retailers'. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTabsFragmentTest {
    DashboardActivity activity;

    private View page(Class<? extends Fragment> type) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(tabs instanceof PurchaseTabsFragment);
        // If no tab of that class exists, findFirst().get() throws and the test fails.
        return tabs.getChildFragmentManager().getFragments().stream().filter(type::isInstance).findFirst().get().getView();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Today the distributor adds Rs 3000 online and transfers Rs 1000 to Verma Mobile Shop; then its report. */
    private void openWithTodaysPurchases() throws Exception {
        TestPortal.fresh();
        PrefStore prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        String token = prefs.getUniqueToken();
        // GetCheckSum returns the ORDER_ID that the following UpiTransactionUpdate must quote.
        // Together they record the 3000 top-up that the own tab lists as online.
        String order = new JSONArray(TestPortal.post("GetCheckSum", "uniqueToken", token, "MemberID", "1001",
                "Amount", "3000", "Wallet", "Regular", "Remark", "ravi@example.com.UPI.")).getJSONObject(0).getString("ORDER_ID");
        TestPortal.post("UpiTransactionUpdate", "uniqueToken", token, "MemberID", "1001", "OrderID", order,
                "TxID", "UPI123", "Amount", "3000", "Status", "1", "Resp", "Success");
        // The retailers' tab lists this transfer as an offline purchase of 1000.
        TestPortal.post("BalanceTransfer", "uniqueToken", token, "MemberID", "1001", "Keyword", "TRA",
                "mobile", "9000000002", "Amount", "1000");

        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) activity.findViewById(R.id.gridViewDashboard)).performItemClick(null, 7, 7); // "Purchase Report"
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTodaysOwnAndRetailersPurchasesWithTotals() throws Exception {
        openWithTodaysPurchases();
        View own = page(PurchaseFragment.class);
        ListView ownList = own.findViewById(R.id.gridMember);
        TestPortal.await(() -> ownList.getAdapter() != null && ownList.getAdapter().getCount() == 1);
        // The row shows the amount as 3000.0, while the total line prints it as Online:3000.
        assertEquals("3000.0", text(ownList.getAdapter().getView(0, null, ownList), R.id.txtAmount));
        assertEquals("Online:3000", text(own, R.id.tvTransferOnline));

        View downline = page(RetailerPurchaseFragment.class);
        ListView downList = downline.findViewById(R.id.gridMember);
        TestPortal.await(() -> downList.getAdapter() != null && downList.getAdapter().getCount() == 1);
        View row = downList.getAdapter().getView(0, null, downList);
        assertEquals("Verma Mobile Shop", text(row, R.id.txtShopName));
        assertEquals("Offline", text(row, R.id.txtMode));
        // Only the offline total counts the transfer, and the online total is zero.
        assertEquals("Offline:1000", text(downline, R.id.tvTransferOffline));
        assertEquals("Online:0", text(downline, R.id.tvTransferOnline));
    }

    @Test
    public void aRowTappedWhileGoReloadsIsThatRow() throws Exception {
        openWithTodaysPurchases();
        for (Class<? extends Fragment> type : Arrays.asList(PurchaseFragment.class, RetailerPurchaseFragment.class)) {
            View page = page(type);
            ListView list = page.findViewById(R.id.gridMember);
            TestPortal.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
            // The shop name is read first because the row's detail dialog is titled with it.
            String shop = text(list.getAdapter().getView(0, null, list), R.id.txtShopName);
            page.findViewById(R.id.btnGo).performClick();
            list.performItemClick(null, 0, 0); // before the reply
            // The dialog must match the row the user saw, not whatever the reload brings back.
            assertEquals(shop, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        }
    }
}
