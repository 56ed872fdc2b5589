/*
 * Robolectric tests of the add-money screen. They cover its order report, the detail dialog that
 * shares an order by message, a dispute button whose payment-request fragment depends on member
 * type, and list reloads on resume. The static helpers sign in through TestPortal, open the screen
 * from the dashboard grid, start the last-started activity and pay twice. PayUPIActivityTest
 * imports these helpers. signIn must set prefs before addMoney reads it.
 */
package com.fenralin.Retailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class AddMoneyActivityTest {
    /**
     * Static so that the helpers and PayUPIActivityTest share the preferences of the most recent
     * signIn.
     */
    static PrefStore prefs;

    @Before
    public void setUp() {
        TestPortal.fresh();
    }

    static void signIn(String mobile) throws Exception {
        prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), mobile);
    }

    /** Opens the signed-in member's dashboard and taps its "Add Money" tile. */
    static AddMoneyActivity addMoney() throws Exception {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        GridView grid = dashboard.findViewById(R.id.gridViewDashboard);
        // The Add Money tile is at position 4 for a Retailer and 5 for any other member type.
        // performItemClick with a null view still fires the grid's listener for that position.
        int tile = prefs.getMemberType().equals("Retailer") ? 4 : 5;
        grid.performItemClick(null, tile, tile);
        return (AddMoneyActivity) open(dashboard);
    }

    /** Starts the activity the given one started last, as the system would. */
    static Activity open(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        // The intent names its class as a string, so the class is loaded by name and narrowed to
        // Activity before Robolectric builds it. Idling afterwards runs work the new screen
        // posted.
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, next).setup().get();
        idle();
        return activity;
    }

    /** Money Transfer picked and paid under the minimum (refused on the screen), then Regular picked and 1000 paid. */
    static void payAgainAsRegular(Activity screen, Runnable pay) {
        // The amount is set before each radio is picked, and the same pay action runs both times.
        // So the wallet the resulting order carries shows whether picking Regular replaced Money
        // Transfer.
        EditText amount = screen.findViewById(R.id.etAmt);
        amount.setText("100");
        screen.findViewById(R.id.radioMoney).performClick();
        pay.run();
        amount.setText("1000");
        screen.findViewById(R.id.radioRegular).performClick();
        pay.run();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void reportListsTheOrdersAndADisputeGoesToTheWhatsAppOfAboutUs() throws Exception {
        signIn("9000000002");
        // Creates an order for member 1002 through GetCheckSum first, so the report has a row to
        // list.
        TestPortal.post("GetCheckSum", "uniqueToken", prefs.getUniqueToken(), "MemberID", "1002",
                "Amount", "1500", "Wallet", "Regular", "Remark", "amit@example.com.PAYTM.");
        AddMoneyActivity screen = addMoney();
        ListView list = screen.findViewById(R.id.listViewTransaction);
        // Waits for both replies: the report's adapter and a support number other than 9000000000.
        TestPortal.await(() -> list.getAdapter() != null && !screen.whatsAppNumber.equals("9000000000"));
        View row = list.getAdapter().getView(0, null, list);
        // The row shows the order ID with an M- prefix, while the shared message uses the bare
        // ORD100001.
        assertEquals("M-ORD100001", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Pending", ((TextView) row.findViewById(R.id.tvStatus)).getText().toString());

        list.performItemClick(row, 0, 0);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        details.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent whatsApp = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals("919000000001@s.whatsapp.net", whatsApp.getStringExtra("jid"));
        assertTrue(whatsApp.getStringExtra(Intent.EXTRA_TEXT).contains("OrderID : ORD100001"));

        // For this retailer, the dispute button puts the dmt package's PaymentRequestFragment in
        // the content view.
        screen.findViewById(R.id.btnDispute).performClick();
        idle();
        assertEquals(app.dmt.PaymentRequestFragment.class, screen.getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getClass());
    }

    @Test
    public void aRowTappedWhileTheListReloadsIsTheShownOrderAndOverlappingReloadsListItOnce() throws Exception {
        signIn("9000000002");
        TestPortal.post("GetCheckSum", "uniqueToken", prefs.getUniqueToken(), "MemberID", "1002",
                "Amount", "1500", "Wallet", "Regular", "Remark", "amit@example.com.PAYTM.");
        ActivityController<AddMoneyActivity> controller = Robolectric.buildActivity(AddMoneyActivity.class).setup();
        AddMoneyActivity screen = controller.get();
        ListView list = screen.findViewById(R.id.listViewTransaction);
        TestPortal.await(() -> list.getAdapter() != null && !screen.whatsAppNumber.equals("9000000000"));
        AtomicInteger replies = new AtomicInteger();
        // Counts each request finished on the screen's queue. It is added after the first load, so
        // only the reloads are counted.
        NetworkUtils.requestQueue(screen).addRequestFinishedListener(request -> replies.incrementAndGet());

        // Two pause/resume cycles before any reply returns start two overlapping reloads. The row
        // tapped meanwhile must still open the order shown.
        controller.pause().resume().pause().resume(); // back from two payment screens before the list came back
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("OrderID : ORD100001"));
        // Four finished requests means both reloads have had their two replies; the list must
        // still hold one row, not a copy per reload.
        TestPortal.await(() -> replies.get() == 4); // each reload's report and support contact
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void aDistributorsDisputeOpensThePurchasePaymentRequest() throws Exception {
        // This test treats 9000000001 as a distributor, whose dispute opens the purchase package's
        // PaymentRequestFragment.
        signIn("9000000001");
        AddMoneyActivity screen = addMoney();
        screen.findViewById(R.id.btnDispute).performClick();
        idle();
        assertEquals(app.purchase.PaymentRequestFragment.class, screen.getSupportFragmentManager()
                .findFragmentById(android.R.id.content).getClass());
    }
}
