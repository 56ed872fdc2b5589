package app.dmt;

import static app.dmt.RetailerDashboard.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class DthRechargeFragmentTest {

    @Test
    public void dthRechargeFromTheHomeGridWithPlansOffersAndHeavyRefresh() throws Exception {
        DthRechargeFragment screen = tile(open(), 1);
        TestPortal.await(() -> screen.operatorSpinner.getAdapter() != null);
        assertEquals("Tata Play", screen.operatorSpinner.getSelectedItem());
        assertEquals(1, rows(screen.transactionList));
        screen.vcNumberInput.setText("1012345678");
        screen.endUserInput.setText("9876543210");
        screen.amountInput.setText("450");

        screen.planButton.performClick();
        assertTrue(html(alert("Plan")).contains("Family Sports HD pack"));
        screen.offerButton.performClick();
        assertTrue(html(alert("DT:-1012345678")).contains("Customer Mohan Lal"));
        screen.heavyRefreshButton.performClick();
        assertTrue(message(alert("Heavy Refresh Result")).contains("Last recharge Rs 300"));

        screen.rechargeButton.performClick();
        confirm();
        assertTrue(message(alert("Success")).contains("Tata Play 1012345678 Rs 450 Success"));
        assertEquals("", screen.vcNumberInput.getText().toString());
        TestPortal.await(() -> screen.transactionList.getAdapter().getCount() == 2);
        assertEquals("1012345678", screen.transactions.get(0).getSubscriber());
        assertEquals("450", screen.transactions.get(0).getAmount());
        assertBalance(2500 - 450 + 15.75); // Tata Play pays the retailer 3.5 %
    }
}
