package com.fenralin.Retailer;

import static com.fenralin.Retailer.AddMoneyActivityTest.addMoney;
import static com.fenralin.Retailer.AddMoneyActivityTest.open;
import static com.fenralin.Retailer.AddMoneyActivityTest.prefs;
import static com.fenralin.Retailer.AddMoneyActivityTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.fenralin.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class PayUPIActivityTest {

    @Before
    public void setUp() {
        TestPortal.fresh();
    }

    @Test
    public void aSuccessfulUpiAppResultCreditsTheOrder() throws Exception {
        signIn("9000000002");
        AddMoneyActivity addMoney = addMoney();
        addMoney.findViewById(R.id.btnUPI).performClick();
        PayUPIActivity screen = (PayUPIActivity) open(addMoney);
        GridView apps = screen.findViewById(R.id.gridViewUpiApp);
        apps.performItemClick(null, 0, 0); // "Other App": the system's chooser of UPI apps
        TestPortal.await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        String upi = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
        assertTrue(upi, upi.startsWith("upi://pay?pa=portalpay@sbi&pn=Portal Payments&am=1000&"));

        // The UPI app's part, done by the host: its result as a UPI app returns it.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra("response", "txnId=AXI0042&responseCode=00&Status=SUCCESS&txnRef=ORD100001"));
        TextView receipt = screen.findViewById(R.id.tvBankDetails);
        TestPortal.await(() -> receipt.getText().toString().contains("Credit Amount : 1000"));
        assertTrue(receipt.getText().toString().startsWith("Transaction Successfull"));
        assertEquals(3500, new JSONArray(TestPortal.post("GetBal", "uniqueToken", prefs.getUniqueToken(),
                "MemberID", "1002")).getJSONObject(0).getInt("balance"));
    }
}
