/*
 * Tests the distributor's Refund Balance screen, opened from the drawer. Setup transfers 1000 to a
 * retailer through the portal, so that retailer holds 1800 and today has one transfer row. It then
 * opens the screen, waits for three retailers and selects that one. refund types an amount and
 * presses the button; the tests confirm or inspect the result and read balances back from the
 * portal through balance.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.dashboard.PrefStore;
import portal.TestPortal;

/** "Refund Balance" from the distributor's drawer. */
@RunWith(RobolectricTestRunner.class)
public class RefundFragmentTest {
    DashboardActivity activity;
    PrefStore prefs;

    @Before
    public void openFromDrawer() throws Exception {
        TestPortal.fresh();
        prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        AppState.ownerName = ""; // nothing picked in "View Retailer" yet
        // 800 held before plus this 1000 gives the 1800 asserted below.
        TestPortal.post("BalanceTransfer", "uniqueToken", prefs.getUniqueToken(), "MemberID", "1001",
                "Keyword", "TRA", "mobile", "9000000003", "Amount", "1000");
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1); // "Refund Balance"
        shadowOf(Looper.getMainLooper()).idle();
        Spinner retailers = activity.findViewById(R.id.spRetailor);
        TestPortal.await(() -> retailers.getAdapter() != null && retailers.getAdapter().getCount() == 3);
        retailers.setSelection(1); // Devi Telecom, Rs 1800 after today's transfer
        shadowOf(Looper.getMainLooper()).idle();
        // After the selection, the balance label shows the amount as a decimal.
        assertEquals("Bal : 1800.0", ((TextView) activity.findViewById(R.id.tvBalance)).getText().toString());
    }

    private void refund(String amount) {
        ((EditText) activity.findViewById(R.id.etAmt)).setText(amount);
        activity.findViewById(R.id.btnTrans).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int balance(String mobile) throws Exception {
        // The retailer's balance is read straight from the portal by searching for its mobile.
        return new JSONArray(TestPortal.post("ViewRetailer", "uniqueToken", prefs.getUniqueToken(),
                "ParentID", "1001", "SearchString", mobile)).getJSONObject(0).getInt("balance");
    }

    @Test
    public void refundTakesTheRetailersBalanceBack() throws Exception {
        ListView today = activity.findViewById(R.id.listViewTransfer);
        TestPortal.await(() -> today.getAdapter() != null && today.getAdapter().getCount() == 1);
        // Refunding the whole 1800 leaves the retailer at 0 and raises the distributor from 50000
        // to 50800.
        refund("1800");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPortal.await(() -> "Success".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals(0, balance("9000000003"));
        assertEquals(50800, new JSONArray(TestPortal.post("GetBal", "uniqueToken", prefs.getUniqueToken(), "MemberID", "1001"))
                .getJSONObject(0).getDouble("balance"), 0);
    }

    @Test
    public void anAmountWithPaiseIsRefunded() {
        // The success message prints 100.50 as 100.5.
        refund("100.50");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPortal.await(() -> "Success".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Rs 100.5 refunded from Devi Telecom"));
    }

    @Test
    public void aRetailerCanBePickedWhileGoReloads() {
        Spinner retailers = activity.findViewById(R.id.spRetailor);
        // Go is pressed and retailer 0 is picked before the reply. The reply must still narrow the
        // list to one row.
        activity.findViewById(R.id.btnGo).performClick();
        retailers.setSelection(0); // before the reply
        shadowOf(Looper.getMainLooper()).idle();
        TestPortal.await(() -> retailers.getAdapter().getCount() == 1); // Go searched by the picked mobile
    }

    @Test
    public void todaysRowsAreListedOnceOnReturningToTheScreen() {
        ListView today = activity.findViewById(R.id.listViewTransfer);
        // Today's list must load before the screen is left, so its first visit has filled rows.
        TestPortal.await(() -> today.getAdapter() != null);
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0); // "Bal Transfer", then back
        shadowOf(Looper.getMainLooper()).idle();
        // Back shows the refund screen again. Its list must hold today's single transfer once, not
        // that row repeated from the first visit.
        activity.onBackPressed();
        ListView again = activity.findViewById(R.id.listViewTransfer);
        TestPortal.await(() -> again.getAdapter() != null);
        assertEquals(1, again.getAdapter().getCount());
    }

    @Test
    public void refundPastTheRetailersBalanceIsRefused() throws Exception {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // 1801 is one above the 1800 shown, so the app refuses it with a toast before any
        // confirmation.
        refund("1801");
        assertEquals("Not enough Balance in Sunita Devi A/c Bal: 1800.0", ShadowToast.getTextOfLatestToast());
        // The latest dialog is unchanged, so no confirmation was opened.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        // Verma Mobile Shop holds Rs 2500 of which Rs 100 is locked: the server refuses the rest.
        ((Spinner) activity.findViewById(R.id.spRetailor)).setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        refund("2500");
        // The app's own check passes because 2500 does not exceed the shown balance, so the
        // refusal comes from the portal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPortal.await(() -> "Fail".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("Refund refused: Verma Mobile Shop has only Rs 2400",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused refund leaves the balance at 2500.
        assertEquals(2500, balance("9000000002"));
    }
}
