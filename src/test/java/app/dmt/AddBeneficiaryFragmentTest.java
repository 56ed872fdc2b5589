/*
 * Runs the new-customer path of the DMT tab through the app's screens against TestPortal in one
 * test. It registers the sender, looks up the bank and branch, runs a paid account check, adds the
 * account with an OTP, and hands off to the transfer screen. The sender form moves through its
 * steps on the btnNext label (Register, then Submmit OTP), and each step waits for that label
 * before typing, so the order of type, await and click calls must stay. Both OTPs are read back
 * with TestPortal.lastOtp for the sender's mobile.
 */
package app.dmt;

import static app.dmt.SenderSearchFragmentTest.click;
import static app.dmt.SenderSearchFragmentTest.dashboard;
import static app.dmt.SenderSearchFragmentTest.dialogWith;
import static app.dmt.SenderSearchFragmentTest.idle;
import static app.dmt.SenderSearchFragmentTest.serverDmtBalance;
import static app.dmt.SenderSearchFragmentTest.shown;
import static app.dmt.SenderSearchFragmentTest.tab;
import static app.dmt.SenderSearchFragmentTest.text;
import static app.dmt.SenderSearchFragmentTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.TestPortal;

/**
 * Job 3 of the DMT tab, reached as a new customer is: "add sender" registers the sender with the
 * OTP the server sent, the add-beneficiary screen follows; bank picked from the list, branch
 * looked up by IFSC, account verified, added with its OTP, then on to the transfer screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBeneficiaryFragmentTest {

    @Test
    public void registersASenderAddsAVerifiedBeneficiaryWithItsOtpAndGoesOnToTransfer() throws Exception {
        DashboardActivity activity = dashboard("9000000002");
        SenderSearchFragment search = tab(activity, R.id.bottomNavigationDMT);
        click(search.getView(), R.id.fabAddSender);
        View sender = shown(activity).getView();
        type(sender, R.id.etSender, "9833333333");
        TestPortal.await(() -> text(sender, R.id.btnNext).equals("Register"));
        type(sender, R.id.etCustName, "Pooja Rani");
        click(sender, R.id.btnNext);
        TestPortal.await(() -> text(sender, R.id.btnNext).equals("Submmit OTP"));
        type(sender, R.id.etOTP, TestPortal.lastOtp("9833333333"));
        click(sender, R.id.btnNext);
        TestPortal.await(() -> shown(activity) instanceof AddBeneficiaryFragment);

        View add = shown(activity).getView();
        assertEquals("9833333333", text(add, R.id.etSenderMobile));
        AutoCompleteTextView bank = add.findViewById(R.id.etBankName);
        // The bank list must hold three entries before the pick, and the item click at position 2
        // selects the third entry, the bank typed above. The branch name, IFSC and bank label are
        // then expected on screen.
        TestPortal.await(() -> bank.getAdapter() != null && bank.getAdapter().getCount() == 3);
        bank.setText("Punjab National Bank");
        bank.getOnItemClickListener().onItemClick(null, null, 2, 2);
        TestPortal.await(() -> text(add, R.id.tvBranchName).equals("Tonk Road"));
        assertEquals("PUNB0123400", text(add, R.id.etIFSC));
        assertEquals("Punjab National Bank", text(add, R.id.tvBankName));

        type(add, R.id.etAccountNo, "1234567890123");
        type(add, R.id.etBenifName, "Anita");
        click(add, R.id.btnVerify);
        // Verifying is confirmed in the password dialog. The holder name on record then replaces
        // the typed "Anita", and the DMT balance falls from 8000 by 4.
        View password = dialogWith("Verification charges may be apply").getWindow().getDecorView();
        type(password, R.id.etPassword, "1234");
        click(password, R.id.btnPTransfer);
        TestPortal.await(() -> text(add, R.id.btnVerify).equals("Verified"));
        assertEquals("ANITA DEVI", text(add, R.id.etBenifName));
        assertEquals(8000 - 4, serverDmtBalance(), 0.001);

        click(add, R.id.btnAdd);
        View otp = dialogWith("OTP sent to sender mobile number").getWindow().getDecorView();
        type(otp, R.id.editOTP, TestPortal.lastOtp("9833333333"));
        click(otp, R.id.btnSubmit);
        dialogWith("added successfully");
        // Once the OTP is accepted, the same button reads Transfer, and the next click opens
        // TransferFragment filled with the account, holder name and sender name.
        TestPortal.await(() -> text(add, R.id.btnAdd).equals("Transfer"));

        click(add, R.id.btnAdd);
        TransferFragment transfer = shown(activity);
        assertEquals("1234567890123", text(transfer.getView(), R.id.etAccountNo));
        assertEquals("ANITA DEVI", text(transfer.getView(), R.id.etBenifName));
        assertEquals("Pooja Rani", text(transfer.getView(), R.id.etSenderName));
        // Back from the transfer screen must land on the add-beneficiary screen again.
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof AddBeneficiaryFragment);
    }
}
