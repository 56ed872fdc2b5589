/*
 * Drives the report screen of a signed-in dashboard through the statically imported helpers, in
 * three cases. A report opened from a grid tile is searched over a wider date range and then
 * shared. A statement opened from the bottom bar first finds nothing and then lists one entry once
 * the start date moves back. The last case leaves the screen while its request is still out.
 * TestPortal.await polls for each asynchronous reply before rows, dialogs or intents are checked.
 */
package app.purchase;

import static app.dmt.RetailerDashboard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class ReportFragmentTest {

    @Test
    public void transactionReportOfTheRegularWalletWithDetailsAndShare() throws Exception {
        DashboardActivity activity = open();
        ReportFragment screen = tile(activity, 3);
        assertEquals(1, rows(screen.transactionList)); // today: the Airtel recharge
        // The start date goes back one day before the number is searched, and the await below then
        // expects exactly one row for that number.
        pickDate(screen.fromDateView, LocalDate.now().minusDays(1));
        screen.searchInput.setText("1012345678");
        screen.goButton.performClick();
        // The search answers asynchronously, so the test polls until the list holds that single
        // entry instead of checking right after the click.
        TestPortal.await(() -> screen.transactions.size() == 1 && screen.transactions.get(0).getOperator().equals("Tata Play"));

        ResolveInfo share = new ResolveInfo();
        share.activityInfo = new ActivityInfo();
        share.activityInfo.packageName = "com.whatsapp";
        share.activityInfo.name = "com.whatsapp.ShareActivity";
        // Registering a resolver for ACTION_SEND gives the share intent a target, so the started
        // intent can be read back from the shadow afterwards.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND), share);
        // Tapping the first row opens a details dialog keyed by the searched number, and pressing
        // its negative button starts the share.
        screen.transactionList.performItemClick(null, 0, 0);
        assertTrue(message(alert("1012345678")).contains("Balance : 2607"));
        press("1012345678", DialogInterface.BUTTON_NEGATIVE);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Operator :Tata Play"));
    }

    @Test
    public void statementOfTheDmtWalletFromTheBottomBar() throws Exception {
        DashboardActivity activity = open();
        activity.findViewById(R.id.bottomNavigationStatement).performClick();
        idle();
        ReportFragment screen = (ReportFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(message(alert("Error")).startsWith("No transaction found")); // no DMT transfer today
        // Moving the start date two days back brings in the one entry the next asserts expect: a
        // DMT IMPS transfer of 1000.
        pickDate(screen.fromDateView, LocalDate.now().minusDays(2));
        screen.goButton.performClick();
        assertEquals(1, rows(screen.transactionList));
        assertEquals("DMT IMPS", screen.transactions.get(0).getOperator());
        assertEquals("1000", screen.transactions.get(0).getAmount());
    }

    @Test
    public void leavingBeforeTheReportComesIsQuiet() throws Exception {
        DashboardActivity activity = open();
        // Counts replies to the FullReport call, and the test passes once that one request is
        // answered after the screen has already been left.
        AtomicInteger answered = replies(activity, "FullReport");
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1); // "Report"
        // Running pending transactions attaches the report right away, so its request is sent
        // before back is pressed.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed(); // before the reply
        TestPortal.await(() -> answered.get() == 1);
    }
}
