/*
 * Covers the payment-request screen, opened from drawer entry 2. A shared helper waits for the
 * bank list to load and picks a company account. The tests then check, in turn: a submitted
 * request with its recorded text; the bank list after returning to the screen; and the local
 * checks on the minimum amount and the reference length.
 */
package app.dmt;

import static app.dmt.RetailerDashboard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import com.fenralin.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class PaymentRequestFragmentTest {

    /**
     * Every test starts here, so each one begins on the same chosen account with its details
     * already shown.
     */
    private static PaymentRequestFragment openWithBanks() throws Exception {
        PaymentRequestFragment screen = drawer(open(), 2);
        // The bank adapter is set only once the server's reply arrives. Reading the spinner before
        // then would find no adapter.
        TestPortal.await(() -> screen.bankSpinner.getAdapter() != null);
        assertEquals(3, screen.bankSpinner.getAdapter().getCount()); // "Select Bank" and the two company accounts
        // Index 0 is the "Select Bank" prompt, so 2 picks the second of the two company accounts.
        screen.bankSpinner.setSelection(2);
        // Idling the looper runs the spinner's selection callback, which fills bankDetailsView.
        // Without it, the assertion on the account number at the start of the next test would see
        // stale text.
        idle();
        return screen;
    }

    @Test
    public void aPaymentRequestToACompanyBankIsRecorded() throws Exception {
        PaymentRequestFragment screen = openWithBanks();
        assertTrue(screen.bankDetailsView.getText().toString().contains("A/C No    : 50200011122233"));
        screen.payModeSpinner.setSelection(1); // IMPS
        screen.amountInput.setText("5000");
        screen.refNumberInput.setText("9876543210");
        screen.submitButton.performClick();
        press("Confirm Fake Request can suspend account", DialogInterface.BUTTON_POSITIVE);
        assertEquals("Payment request No. 1 of Rs 5000 to HDFC Bank A/c 50200011122233 (Regular wallet) submitted for approval",
                message(alert("Success")));
        // The amount field is empty once the request is accepted, so the form is reset after
        // success.
        assertEquals("", screen.amountInput.getText().toString());
    }

    /**
     * Covers returning to the screen from the complaint screen. Its view is created again and the
     * banks load once more; a count still of 3 shows the reload replaced the list instead of
     * appending a second copy.
     */
    @Test
    public void backOnTheScreenItListsEachBankOnce() throws Exception {
        PaymentRequestFragment screen = openWithBanks();
        DashboardActivity activity = (DashboardActivity) screen.requireActivity();
        drawer(activity, 3); // the complaint screen over it
        activity.onBackPressed();
        idle();
        TestPortal.await(() -> screen.bankSpinner.getAdapter() != null);
        assertEquals(3, screen.bankSpinner.getAdapter().getCount());
    }

    @Test
    public void theDealerMinimumAndTheReferenceLengthAreChecked() throws Exception {
        PaymentRequestFragment screen = openWithBanks();
        screen.amountInput.setText("999");
        screen.refNumberInput.setText("UTR12345");
        screen.submitButton.performClick();
        assertEquals("Minimum Amount 1000 Require for Dealer...", message(alert("Error")));
        screen.amountInput.setText("1000");
        screen.refNumberInput.setText("U");
        screen.submitButton.performClick();
        assertEquals("Invalid Ref No", message(alert("Error")));
    }
}
