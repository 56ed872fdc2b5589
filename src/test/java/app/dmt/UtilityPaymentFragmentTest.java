/*
 * Opens the bill-payment screen from home-grid tile 2 and checks the whole path. The operator list
 * holds only the utility kind, and a bill lookup shows the customer's bill. A declined
 * confirmation reloads the report, and a confirmed payment lands as Process with its commission. A
 * timed poll later turns that row into Success.
 */
package app.dmt;

import static app.dmt.RetailerDashboard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class UtilityPaymentFragmentTest {

    @Test
    public void billLookedUpPaidAndPolledInTodaysListFromTheHomeGrid() throws Exception {
        UtilityPaymentFragment screen = tile(open(), 2);
        TestPortal.await(() -> screen.operatorSpinner.getAdapter() != null);
        // Two entries are expected here, where the mobile screen's operator list holds at least
        // three.
        assertEquals(2, screen.operatorSpinner.getAdapter().getCount()); // the utility kind only
        assertEquals("Jaipur Vidyut Bill", screen.operatorSpinner.getSelectedItem());
        rows(screen.transactionList);
        screen.customerNoField.setText("210345678901");
        screen.offerImage.performClick();
        String bill = html(alert("EB:-210345678901"));
        assertTrue(bill.contains("Ram Prasad") && bill.contains("Rs 1240"));

        // retryCount is static, so it is reset here to let polling start from zero for this test.
        UtilityPaymentFragment.retryCount = 0; // a fresh app process
        screen.amountField.setText("1240");
        screen.endUserField.setText("9876543210");
        screen.rechargeButton.performClick();
        // Declining still reloads the list. tapOnly leaves that reload pending so a row can be
        // tapped during it.
        tapOnly("Make Decision", DialogInterface.BUTTON_NEGATIVE); // declined: the report reloads
        screen.transactionList.performItemClick(null, 0, 0); // while it reloads
        assertTrue(message(alert("Transaction Details")).contains("Cust No :"));
        screen.rechargeButton.performClick();
        confirm();
        assertTrue(message(alert("Success")).contains("Jaipur Vidyut Bill 210345678901 Rs 1240 is under Process"));
        TestPortal.await(() -> screen.transactions.size() == 2 && screen.transactions.get(0).getStatus().equals("Process"));
        assertEquals("210345678901", screen.transactions.get(0).getSubscriber());
        // The commission is 1 % of 1240, which is 12.40, so the server should hold 2500 - 1240 +
        // 12.40 = 1272.40.
        assertBalance(2500 - 1240 + 12.40); // bills pay the retailer 1 %

        // Thirty seconds on the main looper's clock is enough for the scheduled poll to run and
        // pick up the server's Success.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestPortal.await(() -> screen.transactions.size() == 2 && screen.transactions.get(0).getStatus().equals("Success"));
    }
}
