/*
 * Robolectric tests of the UPI payment screen, reached through AddMoneyActivityTest's helpers and
 * backed by TestPortal and its Gateway. One test pays through the system chooser and returns a UPI
 * app's result, then checks that the order is credited. Another checks that an order placed after
 * switching wallets uses Regular. The last registers two UPI apps with the package manager and
 * checks the app grid. Each test calls signIn first so the shared prefs are set.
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

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.TextView;

import com.fenralin.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import portal.Gateway;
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
        // The chooser wraps the UPI intent in EXTRA_INTENT. Its data URI must begin with the
        // payee, the name and am=1000; the rest of the URI is not checked.
        String upi = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString();
        assertTrue(upi, upi.startsWith("upi://pay?pa=portalpay@sbi&pn=Portal Payments&am=1000&"));

        // The UPI app's part, done by the host: its result as a UPI app returns it.
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, new Intent()
                .putExtra("response", "txnId=AXI0042&responseCode=00&Status=SUCCESS&txnRef=ORD100001"));
        TextView receipt = screen.findViewById(R.id.tvBankDetails);
        TestPortal.await(() -> receipt.getText().toString().contains("Credit Amount : 1000"));
        assertTrue(receipt.getText().toString().startsWith("Transaction Successfull"));
        // The portal's balance for member 1002 must read 3500 once the 1000 has been credited.
        assertEquals(3500, new JSONArray(TestPortal.post("GetBal", "uniqueToken", prefs.getUniqueToken(),
                "MemberID", "1002")).getJSONObject(0).getInt("balance"));
    }

    @Test
    public void aPaymentAfterSwitchingBackToRegularTopsUpTheRegularWallet() throws Exception {
        signIn("9000000002");
        PayUPIActivity screen = Robolectric.buildActivity(PayUPIActivity.class).setup().get();
        GridView apps = screen.findViewById(R.id.gridViewUpiApp);
        // The Other App tile is the pay action for both attempts; only the Regular one is expected
        // to reach the portal as an order.
        payAgainAsRegular(screen, () -> apps.performItemClick(null, 0, 0));
        TestPortal.await(() -> shadowOf(screen).peekNextStartedActivity() != null); // the order's reply opened the chooser
        // Gateway.awaitOrder gives the order the portal received for this token and member, and
        // its Wallet must be Regular.
        assertEquals("Regular", Gateway.awaitOrder(prefs.getUniqueToken(), "1002").getString("Wallet"));
    }

    @Test
    public void anAppIconThatCannotBeDrawnLeavesTheOtherAppsListed() throws Exception {
        signIn("9000000002");
        ShadowPackageManager manager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Registers two packages whose activities accept ACTION_VIEW intents with the upi scheme,
        // so the screen can list them as UPI apps.
        for (String app : new String[] {"com.example.drawn", "com.example.undrawn"}) {
            ComponentName pay = new ComponentName(app, app + ".Pay");
            manager.addActivityIfNotPresent(pay);
            IntentFilter upi = new IntentFilter(Intent.ACTION_VIEW);
            upi.addDataScheme("upi");
            manager.addIntentFilterForActivity(pay, upi);
        }
        manager.setApplicationIcon("com.example.drawn", new BitmapDrawable(null, Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        // A ColorDrawable has no intrinsic width or height, so this icon cannot be drawn at its
        // own size; only this app should be left out.
        manager.setApplicationIcon("com.example.undrawn", new ColorDrawable(Color.GREEN)); // no intrinsic size
        PayUPIActivity screen = Robolectric.buildActivity(PayUPIActivity.class).setup().get();
        GridView apps = screen.findViewById(R.id.gridViewUpiApp);
        assertEquals(2, apps.getAdapter().getCount()); // com.example.drawn and "Other App"
    }
}
