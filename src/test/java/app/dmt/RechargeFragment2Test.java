/*
 * Exercises the mobile recharge screen and, through the home grid, the other recharge and bill
 * screens, against a fresh test server. The tests cover plan and offer lookups, a confirmed
 * recharge and its effect on the server balance, and amount checks made locally and on the server.
 * They also cover polling of a row left in Process, the screens doing nothing when no operator is
 * listed, and the contact picker filling number fields. A stub contacts provider serves the one
 * phone row the picker test reads.
 */
package app.dmt;

import static app.dmt.RetailerDashboard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;

import com.fenralin.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class RechargeFragment2Test {

    @Test
    public void mobileRechargeFromTheDrawerShowsPlansOffersAndTodaysList() throws Exception {
        RechargeFragment2 screen = drawer(open(), 0);
        // The operator list comes from a network reply, so the test waits for the adapter before
        // reading the default selection.
        TestPortal.await(() -> screen.operatorSpinner.getAdapter() != null);
        assertEquals("Airtel", screen.operatorSpinner.getSelectedItem());
        // A fresh server starts with exactly one transaction in today's list for this member.
        assertEquals(1, rows(screen.transactionList));
        screen.mobileInput.setText("9876543210");
        screen.amountInput.setText("199");
        assertEquals("One Hundred Ninety Nine", screen.amountWordsView.getText().toString());

        // Plan and offer dialogs are found by title. The offer title joins the operator code with
        // the typed number, so the number must be entered before the tap.
        screen.planButton.performClick();
        assertTrue(html(alert("AT-Plan")).contains("Rs 199"));
        screen.offerButton.performClick();
        assertTrue(html(alert("Offers:-AT:-9876543210")).contains("Special for this number"));

        screen.rechargeButton.performClick();
        confirm();
        assertTrue(message(alert("Another Recharge")).contains("Airtel 9876543210 Rs 199 Success"));
        // tapOnly runs just the "Yes" handler. The report reload it starts is still pending, which
        // lets the next line tap a row while the list reloads.
        tapOnly("Another Recharge", DialogInterface.BUTTON_POSITIVE); // "Yes" reloads the report
        screen.transactionList.performItemClick(null, 0, 0); // while the report reloads
        assertTrue(message(alert("Transaction Details")).contains("Cust No :"));
        // The list grows from 1 to 2 rows only once the reload completes. The new recharge is at
        // index 0, so the newest row comes first.
        TestPortal.await(() -> screen.transactionList.getAdapter().getCount() == 2);
        assertEquals(199, Integer.parseInt(screen.transactions.get(0).getAmount()));
        assertEquals("Success", screen.transactions.get(0).getStatus());
        // The commission is 3 % of 199, which is 5.97, so the server should hold 2500 - 199 + 5.97
        // = 2306.97.
        assertBalance(2500 - 199 + 5.97); // Airtel pays the retailer 3 %
    }

    @Test
    public void amountOutOfRangeOrOverTheBalanceIsRefused() throws Exception {
        RechargeFragment2 screen = drawer(open(), 0);
        rows(screen.transactionList);
        // Index 2 selects the operator whose limits the following checks rely on.
        screen.operatorSpinner.setSelection(2); // Vi, 10..5000, 3.5 %
        screen.mobileInput.setText("9812345678");
        screen.amountInput.setText("5");
        screen.rechargeButton.performClick();
        // 5 is under the minimum of 10, so the screen refuses it with a toast before looking at
        // the balance.
        assertEquals("Error minimum Amount 10 and Maximum Amount 5000", ShadowToast.getTextOfLatestToast());
        screen.amountInput.setText("2600");
        screen.rechargeButton.performClick();
        // 2600 is over the app's stored balance of 2500, so the refusal is an error on the field.
        // The null latest alert that follows shows no confirm dialog was opened.
        assertEquals("insufficient funds to Recharge 2600", screen.amountInput.getError().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // The app's stored balance (2500) lets 2490 through; the server keeps LockAmount 100 back.
        screen.amountInput.setText("2490");
        screen.rechargeButton.performClick();
        confirm();
        // On the server, 2500 less the lock of 100 leaves 2400, which is under 2490, so the server
        // refuses after confirmation and the app shows its message.
        assertEquals("insufficient funds to Recharge 2490: available Rs 2400", message(alert("Fail")));
        // The refused recharge leaves the server balance untouched.
        assertBalance(2500);
    }

    @Test
    public void aProcessRowIsPolledUntilTheServerSettlesIt() throws Exception {
        open();
        // The request goes straight to the server and bypasses the app, so the list's newest row
        // starts in Process when the screen opens.
        TestPortal.post("DthRecharge", "uniqueToken", prefs.getUniqueToken(), "MemberID", "1002", "Keyword", "EB",
                "CustomerMobile", "210345678901", "Amount", "500", "EndUser", "");
        // retryCount is static and survives between tests in the same JVM. Resetting it lets the
        // new screen poll as if the app had just started.
        RechargeFragment2.retryCount = 0; // a fresh app process
        RechargeFragment2 screen = drawer(start(), 0);
        rows(screen.transactionList);
        assertEquals("Process", screen.transactions.get(0).getStatus());
        // Advancing the main looper's clock by 15 seconds fires the delayed poll. The wait after
        // it needs the server to have settled the row as Success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        TestPortal.await(() -> screen.transactions.size() == 2 && screen.transactions.get(0).getStatus().equals("Success"));
    }

    /**
     * With an expired token the operator list never fills. Each tap below must then neither crash
     * nor open an alert, and the final null check covers all three screens.
     */
    @Test
    public void withNoOperatorListedTheOperatorActionsDoNothing() throws Exception {
        DashboardActivity activity = open();
        prefs.setUniqueToken("expired"); // the balance enquiry fails: no operator is listed
        RechargeFragment2 recharge = drawer(activity, 0);
        recharge.mobileInput.setText("9876543210");
        recharge.amountInput.setText("199");
        recharge.offerButton.performClick();
        recharge.rechargeButton.performClick();
        // start() builds a new activity on the same session, so each grid tile is opened on a
        // fresh home screen.
        DthRechargeFragment dth = tile(start(), 1);
        dth.vcNumberInput.setText("1012345678");
        dth.endUserInput.setText("9876543210");
        dth.amountInput.setText("450");
        dth.offerButton.performClick();
        dth.heavyRefreshButton.performClick();
        dth.rechargeButton.performClick();
        UtilityPaymentFragment bill = tile(start(), 2);
        bill.customerNoField.setText("210345678901");
        bill.amountField.setText("1240");
        bill.endUserField.setText("9876543210");
        bill.offerImage.performClick();
        bill.rechargeButton.performClick();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /** The phone book as the contacts app serves it: Phone row 7 is "+91 98765 43210". */
    public static class Contacts extends ContentProvider {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone._ID, Phone.NUMBER, Phone.DISPLAY_NAME});
            if (selection.equals(Phone._ID + "=?") && args[0].equals("7")) {
                cursor.addRow(new Object[] {7, "+91 98765 43210", "Mohan Lal"});
            }
            return cursor;
        }
        /**
         * Returning true tells the framework the provider is ready to serve queries.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void theContactPickerFillsTheNumberFields() throws Exception {
        // Reading the picked contact needs READ_CONTACTS. Granting it here keeps the app from
        // asking at runtime, which would leave the pick unanswered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // Registering under the contacts authority routes the app's queries on Phone.CONTENT_URI
        // to the stub above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        DashboardActivity activity = open();
        RechargeFragment2 recharge = drawer(activity, 0);
        assertPicked(activity, recharge.contactButton, recharge.mobileInput);
        // The activity variable is reassigned so assertPicked inspects the activity that hosts
        // this fragment and sees the picker it started.
        DthRechargeFragment dth = tile(activity = start(), 1);
        assertPicked(activity, dth.contactButton, dth.endUserInput);
        UtilityPaymentFragment bill = tile(activity = start(), 2);
        assertPicked(activity, bill.customerContactImage, bill.customerNoField);
        assertPicked(activity, bill.endUserContactImage, bill.endUserField);
    }

    /**
     * The helper checks that the button started an ACTION_PICK on the phone URI, then answers
     * RESULT_OK with the URI of row 7. The expected "9876543210" means the stored "+91 98765
     * 43210" must reach the field with its spaces and the leading +91 gone.
     */
    private static void assertPicked(Activity activity, View contactButton, EditText field) {
        contactButton.performClick();
        idle();
        ShadowActivity host = shadowOf(activity);
        Intent picker = host.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(Phone.CONTENT_URI, picker.getData());
        host.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, 7)));
        idle();
        assertEquals("9876543210", field.getText().toString());
    }
}
