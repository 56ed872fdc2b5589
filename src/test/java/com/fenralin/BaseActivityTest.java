/*
 * Tests BaseActivity's navigation drawer, back handling and balance menu, reusing after, answered
 * and shown from DashboardActivityTest. Each test resets the portal data and signs in by mobile
 * number, 9000000001 for the distributor and 9000000002 for the retailer. It then builds a home
 * whose main looper has been idled. drawer builds a new home for every entry, so each tap starts
 * from the state that sign-in leaves.
 */
package com.fenralin;

import static com.fenralin.DashboardActivityTest.after;
import static com.fenralin.DashboardActivityTest.answered;
import static com.fenralin.DashboardActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.dashboard.AboutUsFragment;
import app.dashboard.DashboardFragment;
import app.dashboard.DashboardFragment2;
import app.dashboard.PrefStore;
import app.dmt.ChangePasswordFragment;
import app.dmt.DthReversalFragment;
import app.dmt.RechargeFragment2;
import app.purchase.AppState;
import app.purchase.MemberTabsFragment;
import app.purchase.PurchaseFragment;
import app.purchase.RefundFragment;
import app.purchase.ReportFragment;
import app.purchase.RetailerTabsFragment;
import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void setUp() {
        TestPortal.fresh();
    }

    /**
     * Idling after setup lets the home fragment commit and posted work run before a test reads the
     * screen.
     */
    static BaseActivity home() {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        DashboardActivityTest.idle();
        return activity;
    }

    /**
     * Returns, in title order, the class each entry's tap led to, with null where the tap finished
     * the activity, as Exit does. Each pass also checks that the list has exactly as many rows as
     * titles and that row i shows titles[i] in tvTitle.
     */
    static List<Class<?>> drawer(String... titles) throws Exception {
        List<Class<?>> opened = new ArrayList<>();
        for (int i = 0; i < titles.length; i++) {
            BaseActivity activity = home();
            ListView list = activity.findViewById(R.id.left_drawer);
            assertEquals(titles.length, list.getCount());
            assertEquals(titles[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle)).getText());
            // The lambda needs an effectively final copy of the loop index.
            int entry = i;
            opened.add(after(activity, () -> list.performItemClick(null, entry, entry)));
        }
        return opened;
    }

    @Test
    public void drawerOpensEachScreenForEitherRole() throws Exception {
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        assertSame(DashboardFragment.class, shown(home()).getClass());
        // The distributor's drawer has eleven entries and the retailer's eight, each list ending
        // with Exit, which yields null.
        assertEquals(Arrays.asList(app.purchase.BalanceTransferFragment.class, RefundFragment.class, RetailerTabsFragment.class,
                AppState.class, ReportFragment.class, app.purchase.PaymentRequestFragment.class, DthReversalFragment.class,
                PurchaseFragment.class, MemberTabsFragment.class, AboutUsFragment.class, null),
                drawer("Bal Transfer", "Refund Balance", "Create Retailer", "View Retailer", "Report", "Payment Request",
                        "DTH Reversal", "Purchase Report", "Edit Retailer", "About Us", "Exit"));

        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002");
        assertSame(DashboardFragment2.class, shown(home()).getClass());
        assertEquals(Arrays.asList(RechargeFragment2.class, ReportFragment.class, app.dmt.PaymentRequestFragment.class,
                DthReversalFragment.class, PurchaseFragment.class, AboutUsFragment.class, ChangePasswordFragment.class, null),
                drawer("Recharge", "Report", "Payment Request", "DTH Reversal", "Purchase Report", "About Us", "Change Password", "Exit"));
    }

    @Test
    public void backGoesHomeEachTimeAndTwoQuickPressesAtHomeClose() throws Exception {
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        BaseActivity activity = home();
        ListView list = activity.findViewById(R.id.left_drawer);
        // Entry 4 is Report, and answered waits for its request before back is pressed.
        assertSame(ReportFragment.class, after(activity, () -> list.performItemClick(null, 4, 4)));
        answered();
        assertSame(DashboardFragment.class, after(activity, activity::onBackPressed));
        // Two rounds show that back from the tab returns home every time, not only the first, and
        // that the toolbar title is put back each time.
        for (int round = 0; round < 2; round++) {
            // The Statement tab shows the report and leaves no back-stack entry.
            assertSame(ReportFragment.class, after(activity, () -> activity.findViewById(R.id.bottom_navigation_menu)
                    .findViewById(R.id.bottomNavigationStatement).performClick()));
            answered();
            assertSame("round " + round, DashboardFragment.class, after(activity, activity::onBackPressed));
            assertEquals("Sharma Distributors", BaseActivity.toolbar.getTitle());
            // Three idle seconds pass before the next press, so presses from separate rounds are
            // not counted as quick in a row.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        }
        // At home the first press keeps DashboardFragment shown, and the second one, right after
        // it, finishes the activity.
        assertSame(DashboardFragment.class, after(activity, activity::onBackPressed));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void balanceMenuShowsAndSpeaksTheServersBalances() throws Exception {
        // Voice output is turned on, and a stored balance of 0 differs from the 50000.0 the dialog
        // must show.
        PrefStore prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        prefs.saveValue("VOICE", "TRUE");
        prefs.setBalance("0");
        ShadowTextToSpeech.addLanguageAvailability(new Locale("HIN", "IN"));
        BaseActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.action_balance);
        TestPortal.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Hi Ravi Sharma(Sharma Distributors)\r\nRegular Bal: 50000.0\r\nDMT Balance:20000.0",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not report ready by itself, so the test calls the stored init
        // listener with SUCCESS to make it speak.
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // The spoken text is compared exactly, spacing included.
        assertEquals("Regular Balanc50000.0aur DMT Balanc20000.0 Rupay", shadowOf(voice).getLastSpokenText());
    }
}
