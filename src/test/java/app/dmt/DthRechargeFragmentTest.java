/*
 * Covers the DTH recharge screen opened from home grid tile 1, using RetailerDashboard's helpers
 * for dialogs, reply counts and the balance. It declines the recharge several times to check that
 * overlapping report reloads list each row once. It then shows the plan, offer and heavy-refresh
 * results, completes a 450 recharge, and checks the list and balance. Finally it closes the screen
 * while a heavy refresh is still slowed.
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class DthRechargeFragmentTest {

    @Test
    public void dthRechargeFromTheHomeGridWithPlansOffersAndHeavyRefresh() throws Exception {
        DashboardActivity activity = open();
        DthRechargeFragment screen = tile(activity, 1);
        // Operators arrive after the screen opens. Tata Play is then selected and one earlier
        // transaction is listed.
        TestPortal.await(() -> screen.operatorSpinner.getAdapter() != null);
        assertEquals("Tata Play", screen.operatorSpinner.getSelectedItem());
        assertEquals(1, rows(screen.transactionList));
        screen.vcNumberInput.setText("1012345678");
        screen.endUserInput.setText("9876543210");
        screen.amountInput.setText("450");

        // Declined twice, each a report load: the two overlap, and each row is listed once.
        AtomicInteger reports = replies(activity, "MiniReport");
        for (int i = 0; i < 2; i++) {
            screen.rechargeButton.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        }
        // reports counts MiniReport replies. Once both have arrived, the list still holds a single
        // row.
        TestPortal.await(() -> reports.get() == 2);
        assertEquals(1, screen.transactionList.getAdapter().getCount());
        // Declined again: a row tapped while that load is pending is the one shown.
        screen.rechargeButton.performClick();
        tapOnly("Make Decision", DialogInterface.BUTTON_NEGATIVE);
        // The row is tapped while the reload started by the third decline is still pending.
        screen.transactionList.performItemClick(null, 0, 0);
        assertTrue(message(alert("Transaction Details")).contains("Cust No :"));

        screen.planButton.performClick();
        assertTrue(html(alert("Plan")).contains("Family Sports HD pack"));
        screen.offerButton.performClick();
        assertTrue(html(alert("DT:-1012345678")).contains("Customer Mohan Lal"));
        screen.heavyRefreshButton.performClick();
        assertTrue(message(alert("Heavy Refresh Result")).contains("Last recharge Rs 300"));

        screen.rechargeButton.performClick();
        confirm();
        assertTrue(message(alert("Success")).contains("Tata Play 1012345678 Rs 450 Success"));
        // Success clears the VC number, and the new recharge is added at position 0.
        assertEquals("", screen.vcNumberInput.getText().toString());
        TestPortal.await(() -> screen.transactionList.getAdapter().getCount() == 2);
        assertEquals("1012345678", screen.transactions.get(0).getSubscriber());
        assertEquals("450", screen.transactions.get(0).getAmount());
        // 3.5 % of 450 is 15.75, so the expected balance is 2500 - 450 + 15.75 = 2065.75.
        assertBalance(2500 - 450 + 15.75); // Tata Play pays the retailer 3.5 %

        // A heavy refresh left before its reply: the reply reaches a closed screen.
        screen.vcNumberInput.setText("1012345678");
        slowNetwork(activity, "HeavyRefresh", () -> {
            screen.heavyRefreshButton.performClick();
            activity.onBackPressed();
        });
    }
}
