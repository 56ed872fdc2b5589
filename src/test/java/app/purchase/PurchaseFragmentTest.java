/*
 * Opens the distributor's own purchase report through the RetailerDashboard helpers, checks that
 * today's range reports no purchase, then widens the range to list one 2000 offline purchase with
 * its total.
 */
package app.purchase;

import static app.dmt.RetailerDashboard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class PurchaseFragmentTest {

    @Test
    public void ownPurchaseReportListsTheBalanceReceivedWithinTheDates() throws Exception {
        PurchaseFragment screen = drawer(open(), 4);
        assertTrue(message(alert("Error")).startsWith("No purchase found")); // nothing received today
        // Moving the start date back to yesterday brings that purchase into the range, and Go
        // reloads with the new dates.
        pickDate(screen.fromDateText, LocalDate.now().minusDays(1));
        screen.goButton.performClick();
        assertEquals(1, rows(screen.purchaseListView));
        assertEquals(2000, screen.purchases.get(0).getAmount(), 0);
        assertEquals("Offline", screen.purchases.get(0).getMode());
        assertEquals("Offline:2000", screen.transferOfflineText.getText().toString());
    }
}
