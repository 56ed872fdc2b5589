/*
 * Exercises the distributor's Balance Transfer screen, opened from the drawer, with TestPortal as
 * the server. Setup waits for both the retailer spinner and today's transfer report;
 * confirmTransfer then picks a retailer, types an amount, presses Transfer and returns the latest
 * dialog. The DMT switch changes the wallet, which changes the retailer list, the transfer report
 * and the balance limit checked before confirming. Results are verified by reading retailers back
 * with a direct ViewRetailer post and reading the distributor's balance from PrefStore.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.dashboard.PrefStore;
import portal.TestPortal;

/** "Bal Transfer" from the distributor's drawer. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTransferFragmentTest {
    DashboardActivity activity;
    PrefStore prefs;

    @Before
    public void openFromDrawer() throws Exception {
        TestPortal.fresh();
        prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0); // "Bal Transfer"
        shadowOf(Looper.getMainLooper()).idle();
        // Three retailers are listed for the regular wallet.
        awaitLists(3);
    }

    /** Waits for the retailer list and today's (empty) report, whose replies may come in either order. */
    private void awaitLists(int retailerCount) {
        Spinner retailers = activity.findViewById(R.id.spRetailor);
        // Both conditions sit in one poll, so the wait ends only once the later of the two replies
        // has been applied.
        TestPortal.await(() -> retailers.getAdapter() != null && retailers.getAdapter().getCount() == retailerCount
                && "No Transaction Today".equals(ShadowToast.getTextOfLatestToast()));
    }

    private void switchToDmt() {
        // Clearing the toast first makes awaitLists wait for the DMT report's own empty-report
        // toast, instead of matching the one left over from setup.
        ShadowToast.reset();
        ((Switch) activity.findViewById(R.id.switchDMT)).setChecked(true);
        // Only one retailer is listed for the DMT wallet.
        awaitLists(1);
    }

    private AlertDialog confirmTransfer(int position, String amount) {
        Spinner retailers = activity.findViewById(R.id.spRetailor);
        retailers.setSelection(position);
        // Idling after the selection lets the spinner's listener fill that retailer's fields
        // before the amount is entered.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.etAmt)).setText(amount);
        activity.findViewById(R.id.btnTrans).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On valid input this is the confirmation. When input is refused it is whatever dialog was
        // shown before, and the reason appears as a toast.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String retailer(String field, int row) throws Exception {
        // An empty search string returns every retailer, so a row can be read by its index
        // straight from the portal, whatever the screen shows.
        return new JSONArray(TestPortal.post("ViewRetailer", "uniqueToken", prefs.getUniqueToken(),
                "ParentID", "1001", "SearchString", "")).getJSONObject(row).getString(field);
    }

    @Test
    public void transferMovesRegularBalanceToTheRetailerAndListsIt() throws Exception {
        AlertDialog confirm = confirmTransfer(0, "1500");
        // While the confirmation is prepared, the amount is also spelled out in words.
        assertEquals("One Thousand Five Hundred", ((TextView) activity.findViewById(R.id.tvWord)).getText().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPortal.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().equals("Success"));
        // 2500 held before plus 1500 sent gives 4000. The distributor's 50000 drops to 48500.
        assertEquals("4000", retailer("balance", 0));
        ListView today = activity.findViewById(R.id.listViewTransfer);
        TestPortal.await(() -> today.getAdapter() != null && today.getAdapter().getCount() == 1);
        assertEquals("48500", prefs.getBalance());
    }

    @Test
    public void dmtSwitchTransfersTheDmtWallet() throws Exception {
        switchToDmt();
        confirmTransfer(0, "1000").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPortal.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().equals("Success"));
        // balance2 is the DMT wallet: 8000 plus 1000 makes 9000, while the regular balance stays
        // at 2500.
        assertEquals("9000", retailer("balance2", 0));
        assertEquals("2500", retailer("balance", 0));
    }

    @Test
    public void anAmountWithPaiseIsTransferred() {
        confirmTransfer(0, "600.50").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPortal.await(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().equals("Success"));
        // The message prints 600.50 as 600.5, so the amount is handled as a decimal number.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("Rs 600.5 transferred to Verma Mobile Shop"));
    }

    @Test
    public void whatTheListsShowStaysPickableAfterAReloadBringsNothing() {
        // Go with a mobile no retailer has: the retailer list that comes back cannot be read.
        ((EditText) activity.findViewById(R.id.etMobile)).setText("9999999999");
        activity.findViewById(R.id.btnGo).performClick();
        // Go shows a progress dialog. Its closing marks the end of the reload whose reply cannot
        // be read.
        ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
        TestPortal.await(() -> !loading.isShowing());
        // Position 1 is still selectable from the list as it was before that reload.
        AlertDialog confirm = confirmTransfer(1, "600");
        assertEquals("Please Confirm\nDevi Telecom", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView today = activity.findViewById(R.id.listViewTransfer);
        TestPortal.await(() -> today.getAdapter() != null && today.getAdapter().getCount() == 1);
        // The DMT wallet has no transfer today: the list keeps today's row, and a tap opens it.
        switchToDmt();
        today.performItemClick(null, 0, 0);
        assertEquals("Transaction Details", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void minimumAndBalanceChecksFollowTheChosenWallet() {
        // 499 is one below the 500 minimum. 50001 is one above the regular balance of 50000.
        confirmTransfer(0, "499");
        assertEquals("Minimum Amount Should be 500", ShadowToast.getTextOfLatestToast());
        confirmTransfer(0, "50001");
        assertEquals("Balance is not enough, Current balance is 50000.0", ShadowToast.getTextOfLatestToast());
        switchToDmt();
        // After the switch, the limit is the DMT balance of 20000, so 20001 is refused with the
        // same toast.
        confirmTransfer(0, "20001");
        assertEquals("Balance is not enough, Current balance is 20000.0", ShadowToast.getTextOfLatestToast());
        // No confirmation dialog opened for the refused amount.
        assertFalse(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().startsWith("Please Confirm"));
    }
}
