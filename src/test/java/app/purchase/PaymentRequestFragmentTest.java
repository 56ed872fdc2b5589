/*
 * Tests the distributor's Payment Request screen, opened from the drawer. Setup waits for the bank
 * spinner to hold three entries, picks entry 1 and enters a reference number, so each test only
 * has to supply the amount through submit. The tests check the submitted request's message, the
 * 10000 minimum, and that leaving and returning before the banks arrive keeps one account per
 * bank.
 */
package app.purchase;

import static app.dmt.RetailerDashboard.replies;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.TestPortal;
import java.util.concurrent.atomic.AtomicInteger;

/** "Payment Request" from the distributor's drawer. */
@RunWith(RobolectricTestRunner.class)
public class PaymentRequestFragmentTest {
    DashboardActivity activity;

    @Before
    public void openFromDrawer() throws Exception {
        TestPortal.fresh();
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 5, 5); // "Payment Request"
        shadowOf(Looper.getMainLooper()).idle();
        Spinner banks = activity.findViewById(R.id.spBank);
        // Three entries appear here, and entry 1 is the account named in the success message.
        TestPortal.await(() -> banks.getAdapter() != null && banks.getAdapter().getCount() == 3);
        banks.setSelection(1);
        ((EditText) activity.findViewById(R.id.etRefNumber)).setText("UTR55501");
    }

    private AlertDialog submit(String amount) {
        ((EditText) activity.findViewById(R.id.etAmt)).setText(amount);
        activity.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void requestIsSentForTheChosenBankAccount() {
        // 10000 is exactly the minimum, so the confirmation appears and its positive button sends
        // the request.
        submit("10000").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPortal.await(() -> "Success".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        assertEquals("Payment request No. 1 of Rs 10000 to State Bank of India A/c 38912345678 (Regular wallet) submitted for approval",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void leavingBeforeTheBanksComeAndReturningKeepsOneAccountPerBank() {
        // The first screen instance is kept so its account list can be inspected after the later
        // replies arrive.
        PaymentRequestFragment screen = (PaymentRequestFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        AtomicInteger answered = replies(activity, "BankDetails");
        ListView drawer = activity.findViewById(R.id.left_drawer);
        drawer.performItemClick(null, 5, 5); // "Payment Request" again, left at once
        // Executing the pending transaction makes the second screen current before Back removes
        // it, so its bank request is still in flight when it is left.
        activity.getSupportFragmentManager().executePendingTransactions();
        activity.onBackPressed();
        TestPortal.await(() -> answered.get() == 2); // its banks and the first screen's again
        // After both replies, the spinner still lists three entries and the first screen holds two
        // accounts, so the repeated reply added no accounts twice.
        assertEquals(3, ((Spinner) activity.findViewById(R.id.spBank)).getAdapter().getCount());
        assertEquals(2, screen.bankAccounts.size());
    }

    @Test
    public void belowTenThousandIsRefused() {
        // 9999 is one below the minimum. The refusal comes as an Error alert, not a toast.
        AlertDialog refused = submit("9999");
        assertEquals("Minimum Amount 10000 Require for Distributors...", shadowOf(refused).getMessage().toString());
        assertEquals("Error", shadowOf(refused).getTitle().toString());
    }
}
