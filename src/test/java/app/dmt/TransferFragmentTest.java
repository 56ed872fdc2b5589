/*
 * Walks the DMT tab from the sender list to the first beneficiary's transfer screen. There it pays
 * by UPI through the password dialog and checks the server's DMT balance after each step. A wrong
 * password keeps the dialog open and moves nothing, a correct one debits the amount plus a charge,
 * and a second transfer larger than what is left is refused.
 */
package app.dmt;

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

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.TestPortal;

/** Job 4 of the DMT tab: a beneficiary paid by UPI after the DMT password; more than the wallet holds is refused. */
@RunWith(RobolectricTestRunner.class)
public class TransferFragmentTest {

    @Test
    public void paysTheBeneficiaryByUpiAmountPlusSlabChargeAndRefusesMoreThanTheWallet() throws Exception {
        DashboardActivity activity = dashboard("9000000002");
        SenderSearchFragment search = tab(activity, R.id.bottomNavigationDMT);
        ListView senders = search.getView().findViewById(R.id.listViewSender);
        rows(senders, 2);
        senders.performItemClick(null, 0, 0);
        idle();
        ListView list = shown(activity).getView().findViewById(R.id.listViewBeneficiary);
        rows(list, 2);
        // Each beneficiary row has its own transfer button, so the click goes to that button
        // inside the rendered first row.
        click(list.getAdapter().getView(0, null, list), R.id.btnTransfer);
        View screen = shown(activity).getView();
        assertEquals("30112233445", text(screen, R.id.etAccountNo));

        type(screen, R.id.etAmount, "1500");
        type(screen, R.id.etReAmount, "1500");
        click(screen, R.id.radioUPI);
        click(screen, R.id.btnTransfer);
        // The password dialog is found by the transfer mode shown in its text. This also shows
        // that the UPI choice reached it.
        Dialog ask = dialogWith("TranMode:UPI");
        View password = ask.getWindow().getDecorView();
        // A two-digit password is refused. The dialog stays open and the wallet still holds the
        // starting 8000.
        type(password, R.id.etPassword, "12");
        click(password, R.id.btnPTransfer);
        assertTrue(ask.isShowing());
        assertEquals(8000, serverDmtBalance(), 0.001);
        type(password, R.id.etPassword, "1234");
        click(password, R.id.btnPTransfer);
        dialogWith("Rs 1500 sent to A/c 30112233445 (RAKESH KUMAR) by UPI");
        // 1500 plus a charge of 25 leaves 8000 - 1500 - 25 = 6475.
        assertEquals(8000 - 1500 - 25, serverDmtBalance(), 0.001);
        assertEquals("Re-Transfer", text(screen, R.id.btnTransfer));

        // 7000 is more than the remaining 6475, so the server refuses it and the balance stays at
        // 6475.
        type(screen, R.id.etAmount, "7000");
        type(screen, R.id.etReAmount, "7000");
        click(screen, R.id.btnTransfer);
        View again = dialogWith("Amount:7000").getWindow().getDecorView();
        type(again, R.id.etPassword, "1234");
        click(again, R.id.btnPTransfer);
        dialogWith("Insufficient DMT balance");
        assertEquals(8000 - 1500 - 25, serverDmtBalance(), 0.001);
    }
}
