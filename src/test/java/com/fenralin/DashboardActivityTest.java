/*
 * Tests DashboardActivity for both signed-in roles and holds helpers that BaseActivityTest reuses.
 * home builds an activity and idles it, and after runs a tap and reports the screen or activity it
 * led to. answered waits until no progress dialog shows, and walk taps every drawer entry, all
 * twelve grid tiles and the five bottom tabs, each on a new home. The tests cover where each
 * control leads and the alert for a member without DMT. They also cover back handling and the exit
 * prompt, the role choice screen, and the balance menu after a portal transfer.
 */
package com.fenralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenralin.Retailer.AddMoneyActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import app.dashboard.AboutTabsFragment;
import app.dashboard.AboutUsFragment;
import app.dashboard.DashboardFragment;
import app.dashboard.DashboardFragment2;
import app.dashboard.DmtSlabFragment;
import app.dashboard.PrefStore;
import app.dmt.ChangePasswordFragment;
import app.dmt.DmtStatementFragment;
import app.dmt.DthRechargeFragment;
import app.dmt.DthReversalFragment;
import app.dmt.RechargeFragment2;
import app.dmt.SenderSearchFragment;
import app.dmt.UtilityPaymentFragment;
import app.purchase.AppState;
import app.purchase.MemberTabsFragment;
import app.purchase.PurchaseFragment;
import app.purchase.PurchaseTabsFragment;
import app.purchase.RefundFragment;
import app.purchase.ReportFragment;
import app.purchase.RetailerPurchaseFragment;
import app.purchase.RetailerTabsFragment;
import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * TABS and TAB_SCREENS are paired by index: the tab at each position must open the screen at
     * the same position, and both roles expect the same five.
     */
    static final int[] TABS = {R.id.bottomNavigationDMT, R.id.bottomNavigationTransfer,
            R.id.bottomNavigationStatement, R.id.bottomNavigationSlab, R.id.bottomNavigationReciept};
    static final List<Class<?>> TAB_SCREENS = Arrays.asList(SenderSearchFragment.class, app.dmt.BalanceTransferFragment.class,
            ReportFragment.class, DmtSlabFragment.class, DmtStatementFragment.class);

    @Before
    public void setUp() {
        TestPortal.fresh();
    }

    public static void idle() {
        // Runs the tasks already due on the main looper without moving the clock, so fragment
        // commits and posted callbacks land before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static DashboardActivity home() {
        // setup takes the activity through create, start and resume and makes it visible; the idle
        // after lets the home fragment's commit land.
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        return activity;
    }

    public static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** What a tap led to: the screen now in content_frame, the activity started, or null when the home closed. */
    public static Class<?> after(AppCompatActivity activity, Runnable tap) throws Exception {
        // The tap runs first and its queued work is idled; then the started activity, if any, is
        // checked ahead of the fragment.
        tap.run();
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A started activity takes precedence: its class is returned even if content_frame also
        // changed.
        if (next != null) {
            return Class.forName(next.getComponent().getClassName());
        }
        // Otherwise a finishing activity gives null and any other outcome gives the class in
        // content_frame, which must then hold a fragment.
        return activity.isFinishing() ? null : shown(activity).getClass();
    }

    /** Waits until the screen's requests are answered: no progress dialog is left showing. */
    public static void answered() {
        // Polls until no ProgressDialog among the dialogs shown so far is still showing, so a
        // screen that never opened one passes at once.
        TestPortal.await(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    /** Taps each drawer entry, grid tile and bottom tab on a fresh home, as sign-in leaves it. */
    static List<List<Class<?>>> walk(String... titles) throws Exception {
        // Three result lists: drawer entries in title order, grid tiles 0 to 11, and tabs in TABS
        // order.
        List<Class<?>> drawer = new ArrayList<>(), grid = new ArrayList<>(), tabs = new ArrayList<>();
        // The drawer's row count is checked once against the number of titles, on a home built
        // just for that.
        assertEquals(titles.length, ((ListView) home().findViewById(R.id.left_drawer)).getCount());
        for (int i = 0; i < titles.length; i++) {
            // A new home per entry keeps one tap's navigation from changing the starting point of
            // the next.
            DashboardActivity activity = home();
            ListView list = activity.findViewById(R.id.left_drawer);
            int entry = i;
            drawer.add(after(activity, () -> {
                // Inside the tap, the row's tvTitle must match before the click and the toolbar
                // title must match after it. For Exit, that check runs before after sees the
                // activity finishing.
                assertEquals(titles[entry], ((TextView) list.getAdapter().getView(entry, null, list).findViewById(R.id.tvTitle)).getText());
                list.performItemClick(null, entry, entry);
                assertEquals(titles[entry], DashboardActivity.toolbar.getTitle());
            }));
        }
        // Both roles have twelve tiles, matching the twelve grid results each test asserts.
        for (int i = 0; i < 12; i++) {
            DashboardActivity activity = home();
            GridView tiles = activity.findViewById(R.id.gridViewDashboard);
            int tile = i;
            // The adapter's view for the tile is passed as the clicked view, together with its
            // position and id.
            grid.add(after(activity, () -> tiles.performItemClick(tiles.getAdapter().getView(tile, null, tiles), tile, tile)));
        }
        for (int tab : TABS) {
            DashboardActivity activity = home();
            tabs.add(after(activity, () -> activity.findViewById(R.id.bottom_navigation_menu).findViewById(tab).performClick()));
        }
        return Arrays.asList(drawer, grid, tabs);
    }

    @Test
    public void distributorHomeOpensEachScreen() throws Exception {
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        assertSame(DashboardFragment.class, shown(home()).getClass());
        List<List<Class<?>>> opened = walk("Bal Transfer", "Refund Balance", "Create Retailer", "View Retailer", "Report",
                "Payment Request", "DTH Reversal", "Purchase Report", "Retailer Purchase", "Edit Retailer", "About Us", "Toll Free", "Exit");
        // Toll Free starts the dth_toll_free activity, so after returns its class from the
        // recorded intent, and Exit gives null.
        assertEquals(Arrays.asList(app.purchase.BalanceTransferFragment.class, RefundFragment.class, RetailerTabsFragment.class,
                AppState.class, ReportFragment.class, app.purchase.PaymentRequestFragment.class, DthReversalFragment.class,
                PurchaseFragment.class, RetailerPurchaseFragment.class, MemberTabsFragment.class, AboutUsFragment.class,
                dth_toll_free.class, null), opened.get(0));
        // Tile 5 starts AddMoneyActivity instead of replacing the fragment, and the last tile
        // finishes the home.
        assertEquals(Arrays.asList(app.purchase.BalanceTransferFragment.class, RechargeFragment2.class, RetailerTabsFragment.class,
                AppState.class, ReportFragment.class, AddMoneyActivity.class, DthReversalFragment.class, PurchaseTabsFragment.class,
                MemberTabsFragment.class, AboutTabsFragment.class, ChangePasswordFragment.class, null), opened.get(1));
        // Both roles share the same five tab screens.
        assertEquals(TAB_SCREENS, opened.get(2));
    }

    @Test
    public void retailerHomeOpensEachScreen() throws Exception {
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002");
        assertSame(DashboardFragment2.class, shown(home()).getClass());
        List<List<Class<?>>> opened = walk("Recharge", "Report", "Payment Request", "DTH Reversal", "Purchase Report",
                "About Us", "Profile", "Toll Free", "Exit");
        assertEquals(Arrays.asList(RechargeFragment2.class, ReportFragment.class, app.dmt.PaymentRequestFragment.class,
                DthReversalFragment.class, PurchaseFragment.class, AboutUsFragment.class, ChangePasswordFragment.class,
                dth_toll_free.class, null), opened.get(0));
        // The retailer's tiles lead to a different set, though its tile 4 also starts
        // AddMoneyActivity and its last tile also closes the home.
        assertEquals(Arrays.asList(RechargeFragment2.class, DthRechargeFragment.class, UtilityPaymentFragment.class,
                ReportFragment.class, AddMoneyActivity.class, PurchaseFragment.class, DthReversalFragment.class, dth_toll_free.class,
                AboutTabsFragment.class, ChangePasswordFragment.class, AboutUsFragment.class, null), opened.get(1));
        assertEquals(TAB_SCREENS, opened.get(2));
    }

    @Test
    public void dmtTabsShowTheAlertWhenDmtIsNotAllowed() throws Exception {
        // For this member the DMT and receipt tabs keep the home in place and raise an alert
        // instead of opening a screen.
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000003");
        DashboardActivity activity = home();
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation_menu);
        for (int tab : new int[] {R.id.bottomNavigationDMT, R.id.bottomNavigationReciept}) {
            assertSame(DashboardFragment2.class, after(activity, () -> bar.findViewById(tab).performClick()));
            AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Unavailable", shadowOf(alert).getTitle());
            // Only the end of the message is checked, where it names whom to contact.
            assertTrue(shadowOf(alert).getMessage().toString().endsWith("Please Contact Ravi Sharma(9000000001)"));
            alert.dismiss();
        }
    }

    @Test
    public void backLeavesATileOrTabForTheHomeOfEitherRole() throws Exception {
        for (String mobile : new String[] {"9000000001", "9000000002"}) {
            TestPortal.signIn(RuntimeEnvironment.getApplication(), mobile);
            // The value 0 selects grid tile 1 instead of a tab; the other two values are bottom
            // tabs, each tried on a new home.
            for (int tab : new int[] {0, R.id.bottomNavigationSlab, R.id.bottomNavigationTransfer}) {
                DashboardActivity activity = home();
                Class<?> homeScreen = shown(activity).getClass();
                GridView tiles = activity.findViewById(R.id.gridViewDashboard);
                after(activity, () -> {
                    if (tab == 0) {
                        tiles.performItemClick(tiles.getAdapter().getView(1, null, tiles), 1, 1);
                    } else {
                        activity.findViewById(R.id.bottom_navigation_menu).findViewById(tab).performClick();
                    }
                });
                // Requests started by the screen are awaited first, so back acts on a settled
                // screen.
                answered();
                // The failure message names the mobile and the tab, so a failing pair can be told
                // apart.
                assertSame(mobile + " " + tab, homeScreen, after(activity, activity::onBackPressed));
            }
        }
    }

    @Test
    public void backReturnsHomeThenAsksToExit() throws Exception {
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        DashboardActivity activity = home();
        ListView list = activity.findViewById(R.id.left_drawer);
        assertSame(ReportFragment.class, after(activity, () -> list.performItemClick(null, 4, 4)));
        answered();
        // After Report at entry 4, Refund at entry 1 is opened; the two back presses that follow
        // retrace Report and then home.
        assertSame(RefundFragment.class, after(activity, () -> list.performItemClick(null, 1, 1)));
        answered();
        assertSame(ReportFragment.class, after(activity, activity::onBackPressed));
        answered();
        assertSame(DashboardFragment.class, after(activity, activity::onBackPressed));
        // This third press, at home, does not finish: home stays shown, the toolbar title becomes
        // DS1001 and a confirm dialog opens.
        activity.onBackPressed();
        assertSame(DashboardFragment.class, shown(activity).getClass());
        assertEquals("DS1001", DashboardActivity.toolbar.getTitle());
        // The prompt is an AppCompat dialog, not an android.app.AlertDialog, so it is read through
        // ShadowDialog rather than ShadowAlertDialog.
        androidx.appcompat.app.AlertDialog exit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to exit the app?", ((TextView) exit.findViewById(android.R.id.message)).getText().toString());
        // Confirming finishes the activity once the looper runs the click's work.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chooseButtonsSetTheRoleAndOpenTheDashboard() throws Exception {
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        ChooseActivity choose = Robolectric.buildActivity(ChooseActivity.class).setup().get();
        PrefStore prefs = new PrefStore(choose);
        for (int button : new int[] {R.id.btnRetailer, R.id.btnDistri}) {
            Class<?> opened = after(choose, () -> choose.findViewById(button).performClick());
            assertSame(DashboardActivity.class, opened);
            // btnRetailer stores retailer with type 2 and btnDistri stores distri with type 1; a
            // new home then shows DashboardFragment2 or DashboardFragment to match.
            assertEquals(button == R.id.btnRetailer ? "retailer" : "distri", prefs.getValue("user_choose"));
            assertEquals(button == R.id.btnRetailer ? "2" : "1", prefs.getType());
            assertSame(button == R.id.btnRetailer ? DashboardFragment2.class : DashboardFragment.class, shown(home()).getClass());
        }
    }

    @Test
    public void balanceMenuShowsAndSpeaksTheServersBalances() throws Exception {
        // The distributor signs in only to get its token; the later retailer sign-in is the one
        // home uses, as the RT1002 greeting shows.
        String distributorToken = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001").getUniqueToken();
        PrefStore prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002");
        prefs.saveValue("VOICE", "TRUE");
        ShadowTextToSpeech.addLanguageAvailability(new Locale("HIN", "IN"));
        // After the retailer signed in, the distributor moves 500 into its regular wallet.
        TestPortal.post("BalanceTransfer", "uniqueToken", distributorToken, "MemberID", "1001", "Keyword", "TRA",
                "mobile", "9000000002", "Amount", "500");

        DashboardActivity activity = home();
        shadowOf(activity).clickMenuItem(R.id.action_balance);
        TestPortal.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The dialog shows the balances the portal returns after the transfer: 3000.0 regular and
        // 8000.0 DMT.
        assertEquals("Hi Amit Verma(RT1002)\r\nRegular Bal: 3000.0\r\nDMT Balance:8000.0",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The fetched regular balance is also saved to prefs.
        assertEquals("3000.0", prefs.getBalance());
        // The engine reports ready, as the device's speech engine does.
        TextToSpeech voice = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(voice).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Regular Balanc3000.0aur DMT Balanc8000.0 Rupay", shadowOf(voice).getLastSpokenText());

        // Taps 2 to 7 ask the other addresses; from the eighth on the stored balances are shown.
        for (int tap = 2; tap <= 8; tap++) {
            // Resetting drops the earlier dialog, so the await only passes on the one this tap
            // opens.
            ShadowAlertDialog.reset();
            shadowOf(activity).clickMenuItem(R.id.action_balance);
            TestPortal.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            // Every tap from the second to the eighth shows the same 3000.0 and 8000.0.
            assertEquals("Hi Amit Verma(RT1002)\r\nRegular Bal: 3000.0\r\nDMT Balance:8000.0",
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        }
    }
}
