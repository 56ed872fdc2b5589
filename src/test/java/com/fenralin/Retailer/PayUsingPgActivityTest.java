/*
 * Drives the retailer's payment-gateway top-up screen under Robolectric against the local test
 * portal, then checks what the server recorded and credited. Each test signs member 9000000002 in,
 * opens AddMoneyActivity, taps the gateway button and takes the screen that opened as
 * PayUsingPgActivity. answerPaid sets whether the Paytm SDK reports a payment as paid, and the
 * @After method sets it back to unpaid. Gateway then sends the gateway's confirmation to the
 * server, and the receipt text and GetBal show the outcome.
 */
package com.fenralin.Retailer;

import static com.fenralin.Retailer.AddMoneyActivityTest.addMoney;
import static com.fenralin.Retailer.AddMoneyActivityTest.open;
import static com.fenralin.Retailer.AddMoneyActivityTest.payAgainAsRegular;
import static com.fenralin.Retailer.AddMoneyActivityTest.prefs;
import static com.fenralin.Retailer.AddMoneyActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenralin.R;
import com.paytm.pgsdk.PaytmPGService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import portal.Gateway;
import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class PayUsingPgActivityTest {

    @Before
    public void setUp() {
        TestPortal.fresh();
    }

    @After
    public void unpaidAgain() throws Exception {
        // Resets the SDK's answer after every test, so a test that set it to paid cannot make a
        // later test's submit count as paid.
        answerPaid(false);
    }

    /** The Paytm stand-in answers unpaid unless this test's own call says paid. */
    private static void answerPaid(boolean paid) throws Exception {
        // answerPaidForTest is looked up by reflection and made accessible because it is not
        // public. Invoking it with a null target works only because the method is static.
        Method answer = PaytmPGService.class.getDeclaredMethod("answerPaidForTest", boolean.class);
        answer.setAccessible(true);
        answer.invoke(null, paid);
    }

    @Test
    public void aPaytmPaymentTheGatewayConfirmedIsCredited() throws Exception {
        signIn("9000000002");
        AddMoneyActivity addMoney = addMoney();
        addMoney.findViewById(R.id.btnGateway).performClick();
        PayUsingPgActivity screen = (PayUsingPgActivity) open(addMoney);
        // Must be set before the submit click, because the SDK's answer is read while the click is
        // handled.
        answerPaid(true);
        screen.findViewById(R.id.btnSubmit).performClick();

        // Paytm's part: the member pays the order GetCheckSum made and Paytm confirms it to the server.
        JSONObject order = Gateway.awaitOrder(prefs.getUniqueToken(), "1002");
        assertEquals("PAYTM", order.getString("BankName"));
        // Confirming with the order's own amount and TXN_SUCCESS lets the server credit the order
        // when the app verifies it.
        Gateway.confirm(order.getString("OrderID"), order.getString("Amount"), "TXN_SUCCESS");

        TextView receipt = screen.findViewById(R.id.tvBankDetails);
        // The receipt is filled in asynchronously, so the test waits for the credited amount
        // before checking the heading.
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
        addMoney.findViewById(R.id.btnGateway).performClick();
        PayUsingPgActivity screen = (PayUsingPgActivity) open(addMoney);
        payAgainAsRegular(screen, () -> screen.findViewById(R.id.btnSubmit).performClick());
        TextView receipt = screen.findViewById(R.id.tvBankDetails);
        TestPortal.await(() -> receipt.getText().toString().startsWith("Transaction Failed")); // the stand-in answered unpaid
        // The submit runs inside payAgainAsRegular. Whatever the screen showed before, the order
        // the server recorded must name the Regular wallet.
        assertEquals("Regular", Gateway.awaitOrder(prefs.getUniqueToken(), "1002").getString("Wallet"));
    }
}
