/*
 * Drives the retailer's Razorpay top-up screen under Robolectric against the local test portal.
 * Each test opens the screen from AddMoneyActivity's QR button and taps submit. The server creates
 * the order, and the screen then starts Razorpay's CheckoutActivity with an OPTIONS JSON extra.
 * The first test takes the order's notes from that extra and confirms the payment to the server
 * through Gateway. It then reports success to the screen as the SDK would, and checks the receipt
 * and the balance.
 */
package com.fenralin.Retailer;

import static com.fenralin.Retailer.AddMoneyActivityTest.addMoney;
import static com.fenralin.Retailer.AddMoneyActivityTest.open;
import static com.fenralin.Retailer.AddMoneyActivityTest.payAgainAsRegular;
import static com.fenralin.Retailer.AddMoneyActivityTest.prefs;
import static com.fenralin.Retailer.AddMoneyActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fenralin.R;
import com.razorpay.PaymentData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.Gateway;
import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class PayUsingRazorPayTest {

    @Before
    public void setUp() {
        TestPortal.fresh();
    }

    @Test
    public void aRazorpayPaymentTheGatewayConfirmedIsCredited() throws Exception {
        signIn("9000000002");
        AddMoneyActivity addMoney = addMoney();
        addMoney.findViewById(R.id.btnQR).performClick();
        PayUsingRazorPay screen = (PayUsingRazorPay) open(addMoney);
        screen.findViewById(R.id.btnSubmit).performClick();
        // Checkout starts only after the order reply comes back, so the test waits until an
        // activity start has been recorded.
        TestPortal.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent checkout = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.razorpay.CheckoutActivity", checkout.getComponent().getClassName());
        JSONObject options = new JSONObject(checkout.getStringExtra("OPTIONS"));
        // Razorpay amounts are in the smallest currency unit, so 100000 is the 1000 being added,
        // times 100.
        assertEquals(100000, options.getInt("amount"));
        // The order_id is the Razorpay order the server created, not the portal's own order ID,
        // which is carried in notes.Order_ID.
        assertTrue(options.getString("order_id").startsWith("order_"));
        JSONObject notes = options.getJSONObject("notes");

        // Razorpay's part: the member pays in Checkout, Razorpay confirms the order to the server
        // and the SDK reports the payment to the activity.
        Gateway.confirm(notes.getString("Order_ID"), notes.getString("Amount"), "TXN_SUCCESS");
        // onPaymentSuccess is called directly with a payment ID built from the portal order ID and
        // an empty PaymentData. The activity must then verify the order that Gateway already
        // confirmed.
        screen.onPaymentSuccess("pay_" + notes.getString("Order_ID"), new PaymentData());

        TextView receipt = screen.findViewById(R.id.tvBankDetails);
        TestPortal.await(() -> receipt.getText().toString().contains("Credit Amount : 1000"));
        assertTrue(receipt.getText().toString().startsWith("Transaction Successfull"));
        // 2500 before the top-up plus the 1000 credited gives 3500.
        assertEquals(3500, new JSONArray(TestPortal.post("GetBal", "uniqueToken", prefs.getUniqueToken(),
                "MemberID", "1002")).getJSONObject(0).getInt("balance"));
    }

    @Test
    public void aSubmitAfterSwitchingBackToRegularTopsUpTheRegularWallet() throws Exception {
        signIn("9000000002");
        AddMoneyActivity addMoney = addMoney();
        addMoney.findViewById(R.id.btnQR).performClick();
        PayUsingRazorPay screen = (PayUsingRazorPay) open(addMoney);
        // The order that submit creates after payAgainAsRegular must carry the Regular wallet,
        // which the last assertion reads from PgReport.
        payAgainAsRegular(screen, () -> screen.findViewById(R.id.btnSubmit).performClick());
        TestPortal.await(() -> shadowOf(screen).peekNextStartedActivity() != null); // the order's reply opened Checkout
        assertEquals("Regular", Gateway.awaitOrder(prefs.getUniqueToken(), "1002").getString("Wallet"));
    }
}
