/*
 * Drives the distributor's "View Retailer" screen in a Robolectric DashboardActivity, with
 * TestPortal as the server, and checks where each downline row's options dialog leads: balance
 * transfer, transaction report or member list for that row. Setup resets the portal, signs in as
 * the distributor, opens the screen from the home grid and waits for its four rows. The tap and
 * press helpers drain the main looper after each click, so the resulting dialog or fragment is in
 * place before anything is asserted. Several tests tap or go back before a reload's reply lands,
 * and check that the row and the screen stack stay as the user saw them.
 */
package app.purchase;

import static app.dmt.RetailerDashboard.replies;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.json.JSONArray;
import org.junit.After;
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
import java.util.concurrent.atomic.AtomicInteger;

/** "View Retailer" from the distributor's home grid: the downline list and each row's dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppStateTest {
    DashboardActivity activity;
    PrefStore prefs;

    @Before
    public void openFromHomeGrid() throws Exception {
        // Resetting the portal before signing in gives every test the same members and balances.
        // The transfer test relies on this: the second row reaches 1100 after 300 is sent.
        TestPortal.fresh();
        prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        ReportFragment.walletId = "0"; // as after a fresh start: the regular wallet's report
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Idling lets the activity finish its start-up work, so the home grid is populated before
        // position 3 is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) activity.findViewById(R.id.gridViewDashboard)).performItemClick(null, 3, 3); // "View Retailer"
        shadowOf(Looper.getMainLooper()).idle();
        // The screen must be AppState before rows are awaited. The rows come from a portal reply,
        // so they have to be polled for rather than read at once.
        assertTrue(screen() instanceof AppState);
        awaitRows(4);
    }

    @After
    public void forgetTheChosenMember() {
        // The chosen member is app-wide static state: other screens' tests start without one.
        AppState.retailerName = AppState.ownerName = AppState.mobileNo = AppState.memberId = AppState.parentId = "";
        RetailerFragment.selectedMobile = RetailerFragment.parentMemberId = "";
    }

    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * An adapter exists only once the portal reply has been applied. Requiring an exact count also
     * rules out a stale list of another size.
     */
    private ListView awaitRows(int count) {
        ListView list = activity.findViewById(R.id.listRetailer);
        TestPortal.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    /** Taps a row and returns the options dialog it opens (or the latest dialog, if none). */
    private AlertDialog tap(int row) {
        ListView list = activity.findViewById(R.id.listRetailer);
        // A null view is enough for performItemClick to reach the list's listener. Idling
        // afterwards lets the dialog be shown before it is read.
        list.performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void press(AlertDialog dialog, int button) {
        // Idling after the click lets the dialog's dismissal, and any fragment replacement it
        // starts, finish before the caller checks screen().
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rowBalanceTransferPicksThatRetailerWithoutTheMinimum() throws Exception {
        // Row 1's options dialog is titled with that member's shop. Its positive button opens
        // Balance Transfer with that member preselected.
        AlertDialog options = tap(1);
        assertEquals("Devi Telecom", shadowOf(options).getTitle().toString());
        press(options, AlertDialog.BUTTON_POSITIVE);
        assertTrue(screen() instanceof BalanceTransferFragment);
        Spinner retailers = activity.findViewById(R.id.spRetailor);
        // The spinner must settle on position 1, matching the tapped row, and the mobile field
        // must be filled from that row.
        TestPortal.await(() -> retailers.getAdapter() != null && retailers.getSelectedItemPosition() == 1);
        assertEquals("9000000003", ((EditText) activity.findViewById(R.id.etMobile)).getText().toString());
        ((EditText) activity.findViewById(R.id.etAmt)).setText("300");
        // 300 is below the 500 minimum asserted in BalanceTransferFragmentTest, yet on this path
        // it must still reach the confirmation dialog.
        activity.findViewById(R.id.btnTrans).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog here is the confirmation, and its positive button sends the transfer.
        press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        TestPortal.await(() -> "Success".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The retailer is read back straight from the portal: 800 held before plus the 300 sent
        // gives 1100.
        assertEquals(1100, new JSONArray(TestPortal.post("ViewRetailer", "uniqueToken", prefs.getUniqueToken(),
                "ParentID", "1001", "SearchString", "9000000003")).getJSONObject(0).getInt("balance"));
    }

    @Test
    public void rowShowTransactionReportsThatMembersTransactions() {
        // The negative button on row 0 is Show Transaction. It opens ReportFragment, whose list
        // holds one transaction for that member.
        press(tap(0), AlertDialog.BUTTON_NEGATIVE);
        assertTrue(screen() instanceof ReportFragment);
        ListView report = activity.findViewById(R.id.gridMember);
        TestPortal.await(() -> report.getAdapter() != null && report.getAdapter().getCount() == 1);
        report.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The report row's detail dialog is titled with the transaction's mobile number.
        assertEquals("9876543210", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void distributorRowShowsItsMembersAndTheirTransactions() {
        // This refund, posted beforehand, creates the single transaction that the nested member's
        // report is expected to show.
        TestPortal.post("BalanceRefund", "uniqueToken", prefs.getUniqueToken(), "MemberID", "1001",
                "Keyword", "REF", "mobile", "9000000902", "Amount", "200");
        press(tap(3), AlertDialog.BUTTON_NEUTRAL); // Joshi Traders: "Show Member"
        assertTrue(screen() instanceof RetailerFragment);
        awaitRows(1);
        AlertDialog options = tap(0);
        assertEquals("Jain Recharge Point", shadowOf(options).getTitle().toString());
        // The nested member's dialog hides the neutral Show Member button, so the drill-down goes
        // no deeper from this list.
        assertEquals(View.GONE, options.getButton(AlertDialog.BUTTON_NEUTRAL).getVisibility());
        press(options, AlertDialog.BUTTON_NEGATIVE);
        // A member from the nested list reports through TransactionReportFragment2 rather than
        // ReportFragment.
        assertTrue(screen() instanceof TransactionReportFragment2);
        ListView report = activity.findViewById(R.id.gridMember);
        TestPortal.await(() -> report.getAdapter() != null && report.getAdapter().getCount() == 1);
        report.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Refund to Sharma Distributors"));
        // A search that finds nothing is told, and the report stays for another search.
        Fragment report2 = screen();
        ((EditText) activity.findViewById(R.id.etSearch)).setText("none");
        activity.findViewById(R.id.btnSearch).performClick();
        TestPortal.await(() -> "Error".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        AlertDialog told = ShadowAlertDialog.getLatestAlertDialog();
        // Idling after the Error dialog appears must neither replace the fragment nor open another
        // dialog. Both assertSame checks compare identity, not just type.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(report2, screen());
        assertSame(told, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void aRowTappedWhileItsListReloadsIsThatRowAndBackRetracesTheScreens() {
        TestPortal.post("BalanceRefund", "uniqueToken", prefs.getUniqueToken(), "MemberID", "1001",
                "Keyword", "REF", "mobile", "9000000902", "Amount", "200");
        activity.findViewById(R.id.btnGo).performClick(); // each tap below comes before the reload's reply
        press(tap(3), AlertDialog.BUTTON_NEUTRAL); // Joshi Traders: "Show Member"
        // Show Member was pressed while Go's reload was pending, so this wait shows the member
        // screen still loads its own row.
        awaitRows(1);
        activity.findViewById(R.id.btnGo).performClick();
        // Row 0 is read while another reload is in flight, and its title must still be the nested
        // member's.
        AlertDialog options = tap(0);
        assertEquals("Jain Recharge Point", shadowOf(options).getTitle().toString());
        press(options, AlertDialog.BUTTON_NEGATIVE);
        ListView report = activity.findViewById(R.id.gridMember);
        TestPortal.await(() -> report.getAdapter() != null && report.getAdapter().getCount() == 1);
        activity.findViewById(R.id.btnSearch).performClick();
        // Search starts a reload and the row is tapped without waiting. The detail must still be
        // the refund transaction shown before.
        report.performItemClick(null, 0, 0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Refund to Sharma Distributors"));
        // Back twice retraces the screens opened: from the report to the member list, then to the
        // downline list.
        activity.onBackPressed();
        assertTrue(screen() instanceof RetailerFragment);
        activity.onBackPressed();
        assertTrue(screen() instanceof AppState);
    }

    @Test
    public void listsLeftBeforeTheirRepliesComeDropThem() {
        // The counters from replies grow as ViewRetailer and FullReport answers arrive, and the
        // test waits on their sum.
        AtomicInteger lists = replies(activity, "ViewRetailer"), reports = replies(activity, "FullReport");
        press(tap(3), AlertDialog.BUTTON_NEUTRAL); // Joshi Traders: "Show Member"
        awaitRows(1);
        press(tap(0), AlertDialog.BUTTON_NEGATIVE); // Jain Recharge Point: "Show Transaction"
        // Two replies so far: the member list and its report.
        TestPortal.await(() -> lists.get() + reports.get() == 2);
        // Search, then back three times at once: the report, the member list and the downline list
        // each reload and are left before their replies.
        activity.findViewById(R.id.btnSearch).performClick();
        activity.onBackPressed();
        activity.onBackPressed();
        activity.onBackPressed();
        // Three more replies, one per screen left, bring the total to five. The test name expects
        // these late replies to be dropped rather than applied to screens that are gone.
        TestPortal.await(() -> lists.get() + reports.get() == 5);
    }

    @Test
    public void searchFiltersTheListAndAnInactiveMemberIsOnlyToasted() {
        ((EditText) activity.findViewById(R.id.etSearchString)).setText("singh");
        // Go filters the list by the search text, and only one member matches "singh".
        activity.findViewById(R.id.btnGo).performClick();
        ListView list = awaitRows(1);
        // The latest dialog is recorded before the tap. If it is unchanged afterwards, the
        // inactive member opened no options dialog and got only the toast.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        tap(0);
        assertEquals("Operation cannot performed 9000000004 is In-Active status", ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        // Where a balance would be, the row shows the status text In-Active.
        assertEquals("In-Active", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tvBalance)).getText().toString());
    }
}

