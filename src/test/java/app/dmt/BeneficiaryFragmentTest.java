/*
 * Tests a sender's beneficiary screen, reached through the shared beneficiaries helper, which
 * searches sender 9811111111 and opens it. The first test verifies the unverified row for a fee,
 * accepts the holder name on record and deletes the other row. It then leaves the screen while a
 * list reload is slowed. The second test turns DMT_PASSWORD_REQUIRE off, checks the verification
 * dialog hides a prefilled password, and deletes both rows so the add screen opens. It then adds
 * an account by IFSC with its OTP and finds it listed after coming back from the transfer screen.
 */
package app.dmt;

import static app.dmt.RetailerDashboard.slowNetwork;
import static app.dmt.SenderSearchFragmentTest.click;
import static app.dmt.SenderSearchFragmentTest.dashboard;
import static app.dmt.SenderSearchFragmentTest.dialogWith;
import static app.dmt.SenderSearchFragmentTest.idle;
import static app.dmt.SenderSearchFragmentTest.rows;
import static app.dmt.SenderSearchFragmentTest.serverDmtBalance;
import static app.dmt.SenderSearchFragmentTest.shown;
import static app.dmt.SenderSearchFragmentTest.tab;
import static app.dmt.SenderSearchFragmentTest.text;
import static app.dmt.SenderSearchFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.junit.Test;
import portal.TestPortal;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 2 of the DMT tab: a sender's beneficiaries listed, one verified (for a fee) and one deleted. */
@RunWith(RobolectricTestRunner.class)
public class BeneficiaryFragmentTest {

    /** Sender 9811111111 searched for and opened: its two beneficiaries listed. */
    static ListView beneficiaries(DashboardActivity activity) {
        // Expects one sender row for the number, opens it at position 0, and expects two
        // beneficiary rows before returning the list.
        SenderSearchFragment search = tab(activity, R.id.bottomNavigationDMT);
        type(search.getView(), R.id.etSenderNumber, "9811111111");
        ListView senders = search.getView().findViewById(R.id.listViewSender);
        rows(senders, 1);
        senders.performItemClick(null, 0, 0);
        idle();
        ListView list = shown(activity).getView().findViewById(R.id.listViewBeneficiary);
        rows(list, 2);
        return list;
    }

    @Test
    public void listsVerifiesAndDeletesTheSendersBeneficiaries() throws Exception {
        DashboardActivity activity = dashboard("9000000002");
        ListView list = beneficiaries(activity);
        View screen = shown(activity).getView();

        // Row 1 holds the unverified Sunil Sharma, whose verify icon opens the fee warning.
        View unverified = list.getAdapter().getView(1, null, list);
        assertEquals("Sunil Sharma", text(unverified, R.id.txtBenifName));
        click(unverified, R.id.imageVerify);
        View password = dialogWith("Verification charges may be apply").getWindow().getDecorView();
        type(password, R.id.etPassword, "1234");
        click(password, R.id.btnPTransfer);
        AlertDialog verified = (AlertDialog) dialogWith("holder SUNIL KUMAR SHARMA");
        // Verification takes 4 from the wallet, so 8000 becomes 7996. The result dialog's negative
        // button then makes row 1 show the holder's full name.
        assertEquals(8000 - 4, serverDmtBalance(), 0.001);
        verified.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestPortal.await(() -> text(list.getAdapter().getView(1, null, list), R.id.txtBenifName).equals("SUNIL KUMAR SHARMA"));

        // Deletion is confirmed with the dialog's negative button. The row left is the account
        // just verified, now at index 0 with its verified icon visible.
        click(list.getAdapter().getView(0, null, list), R.id.btnDelete);
        ((AlertDialog) dialogWith("Are you sure to Delete")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        rows(list, 1);
        assertEquals("50100223344", text(list.getAdapter().getView(0, null, list), R.id.txtAccNo));
        assertTrue(list.getAdapter().getView(0, null, list).findViewById(R.id.imageVerified).getVisibility() == View.VISIBLE);

        // A search left before its reply: the reply reaches a closed screen.
        slowNetwork(activity, "GetBenificiaryList", () -> {
            // The search is sent before back closes the screen, so its reply arrives after the
            // screen has gone.
            screen.findViewById(R.id.imgSearchBeneficiary).performClick();
            activity.onBackPressed();
        });
    }

    @Test
    public void noPasswordAskedWhenNoneIsRequiredAndABeneficiaryAddedAfterDeletingTheLastStays() throws Exception {
        DashboardActivity activity = dashboard("9000000002");
        // As read back from the preferences file: a string of its own, not the literal.
        SenderSearchFragmentTest.prefs.saveValue("DMT_PASSWORD_REQUIRE", new String("FALSE"));
        ListView list = beneficiaries(activity);
        click(list.getAdapter().getView(1, null, list), R.id.imageVerify);
        View password = dialogWith("Verification charges may be apply").getWindow().getDecorView();
        // With no password required, the field is hidden yet already holds 1234, and the dialog is
        // cancelled without verifying.
        assertEquals(View.INVISIBLE, password.findViewById(R.id.etPassword).getVisibility());
        assertEquals("1234", text(password, R.id.etPassword));
        click(password, R.id.btnCancil);

        // Account 2, then account 1: the sender has none left, and the add screen follows.
        click(list.getAdapter().getView(1, null, list), R.id.btnDelete);
        ((AlertDialog) dialogWith("Are you sure to Delete")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        rows(list, 1);
        click(list.getAdapter().getView(0, null, list), R.id.btnDelete);
        ((AlertDialog) dialogWith("Are you sure to Delete")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestPortal.await(() -> shown(activity) instanceof AddBeneficiaryFragment);
        View add = shown(activity).getView();
        // The IFSC is typed straight into its field, without a bank picked from the list, and the
        // add is confirmed with the OTP sent to 9811111111.
        type(add, R.id.etIFSC, "PUNB0123400");
        type(add, R.id.etAccountNo, "1234567890123");
        type(add, R.id.etBenifName, "Anita");
        click(add, R.id.btnAdd);
        View otp = dialogWith("OTP sent to sender mobile number").getWindow().getDecorView();
        type(otp, R.id.editOTP, TestPortal.lastOtp("9811111111"));
        click(otp, R.id.btnSubmit);
        TestPortal.await(() -> text(add, R.id.btnAdd).equals("Transfer"));

        // On to the transfer screen and back: the sender's screen lists the new beneficiary.
        click(add, R.id.btnAdd);
        activity.onBackPressed();
        idle();
        // After back, the sender screen is found by its dmtsender tag and must list exactly one
        // row: the account just added.
        ListView again = ((BeneficiaryFragment) activity.getSupportFragmentManager().findFragmentByTag("dmtsender"))
                .getView().findViewById(R.id.listViewBeneficiary);
        rows(again, 1);
        assertEquals("1234567890123", text(again.getAdapter().getView(0, null, again), R.id.txtAccNo));
    }
}
