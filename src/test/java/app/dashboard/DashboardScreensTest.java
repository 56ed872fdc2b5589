/*
 * Robolectric tests for the dashboard's profile and information screens, run against TestPortal.
 * Each test starts a fresh portal and signs in a member, and setUp installs a plain-text share
 * target so share intents resolve. tapTile opens a home tile and returns what after reports for
 * the tap, which each test compares with the expected screen class. tapRowAndShare checks a row's
 * detail dialog and that its negative button shares the same text. The password test checks the
 * stored DMT_PASSWORD after each attempt, then checks against the portal that only the new
 * password works for a payout.
 */
package app.dashboard;

import static app.dmt.RetailerDashboard.replies;
import static com.fenralin.DashboardActivityTest.after;
import static com.fenralin.DashboardActivityTest.answered;
import static com.fenralin.DashboardActivityTest.home;
import static com.fenralin.DashboardActivityTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.fenralin.DashboardActivity;
import com.fenralin.R;
import com.fenralin.dth_toll_free;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.dmt.ChangePasswordFragment;
import portal.TestPortal;
import java.util.concurrent.atomic.AtomicInteger;

/** The profile and information screens the home opens: my info / my margin, about us, toll free, slab rates, password. */
@RunWith(RobolectricTestRunner.class)
public class DashboardScreensTest {
    /**
     * The signed-in member's store, read for the saved DMT password and the token that payout
     * sends.
     */
    PrefStore prefs;

    @Before
    public void setUp() throws Exception {
        // A fresh portal per test, so a password changed in one test does not carry into another.
        TestPortal.fresh();
        prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002");
        // A share target for plain text is installed, as on a phone.
        ComponentName chat = new ComponentName("org.example.chat", "org.example.chat.Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is registered before its filter is added, since the filter is attached to
        // that known component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(chat);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(chat, filter);
    }

    static Class<?> tapTile(DashboardActivity activity, int tile) throws Exception {
        GridView tiles = activity.findViewById(R.id.gridViewDashboard);
        // The item view comes from the adapter for that position, and the position doubles as the
        // id, as a real tap would pass them.
        return after(activity, () -> tiles.performItemClick(tiles.getAdapter().getView(tile, null, tiles), tile, tile));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a list row, checks the details it shows, and shares them. */
    static void tapRowAndShare(Activity activity, ListView list, int row, String title, String details) {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(title, shadowOf(dialog).getTitle());
        assertEquals(details, shadowOf(dialog).getMessage().toString());
        // The negative button is the share action, as the asserts on the started intent show.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Lets the work posted by the click run before the started intent is read.
        idle();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(details, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void myInfoShowsTheProfileAndMyMarginListsTheMembersMargins() throws Exception {
        DashboardActivity activity = home();
        assertSame(AboutTabsFragment.class, tapTile(activity, 8));
        assertEquals("Verma Mobile Shop", text(activity, R.id.tvCmp));
        assertEquals("Amit Verma", text(activity, R.id.tvPerson));
        assertEquals("RT1002", text(activity, R.id.tvUserID));
        assertEquals("9000000002", text(activity, R.id.tvRegMob));
        // Balances are shown as double text, so 2500 reads "2500.0".
        assertEquals("2500.0", text(activity, R.id.tvBalance));
        assertEquals("8000.0", text(activity, R.id.tvDMTBalance));
        assertEquals("Ravi Sharma", text(activity, R.id.tvDistName));

        ListView margins = activity.findViewById(R.id.gridMember);
        TestPortal.await(() -> margins.getAdapter() != null);
        // The portal's margin list for this member has nine operators; row 1 is the one checked
        // below.
        assertEquals(9, margins.getAdapter().getCount());
        tapRowAndShare(activity, margins, 1, "My Commision", "Operator : Jio\nKeyword : JO\nMinimum Amount : 10\n"
                + "Maximum Amount : 5000\nCommission : 2.5\nWallet : Regular\n");
    }

    @Test
    public void aboutUsShowsTheCompanyAndTollFreeOpensItsPage() throws Exception {
        TestPortal.fresh().stop(); // no reply: there is nothing to open yet
        DashboardActivity offline = home();
        assertSame(AboutUsFragment.class, tapTile(offline, 10));
        answered();
        for (int id : new int[] {R.id.evEmail, R.id.tvContact, R.id.tvWebsite, R.id.tvWhatsApp}) {
            offline.findViewById(id).performClick();
        }
        // With no portal reply, tapping the email, contact, website and WhatsApp fields starts no
        // activity.
        assertNull(shadowOf(offline).getNextStartedActivity());

        TestPortal.fresh();
        DashboardActivity activity = home();
        assertSame(AboutUsFragment.class, tapTile(activity, 10));
        TestPortal.await(() -> text(activity, R.id.tvSlogan).length() > 0);
        assertEquals("Recharge and transfer, anywhere", text(activity, R.id.tvSlogan));
        assertEquals("Email : care@portal.example", text(activity, R.id.evEmail));
        assertEquals("Helpline : 1800-000-111", text(activity, R.id.tvContact));
        assertEquals("WhatsApp : 9000000001", text(activity, R.id.tvWhatsApp));
        // The address keeps the portal's \r\n line breaks.
        assertEquals("Addr : 12 Market Road\r\nSector 4\r\nJaipur 302001", text(activity, R.id.tvAddr));

        DashboardActivity again = home();
        assertSame(dth_toll_free.class, tapTile(again, 7));
        // The toll-free activity is built directly here, since the tap only reports which class it
        // opened.
        Activity tollFree = Robolectric.buildActivity(dth_toll_free.class).setup().get();
        assertEquals("DTH Toll Free", ((Toolbar) tollFree.findViewById(R.id.toolbar)).getTitle());
    }

    @Test
    public void slabTabListsTheDmtSlabRates() throws Exception {
        DashboardActivity activity = home();
        assertSame(DmtSlabFragment.class, after(activity, () ->
                activity.findViewById(R.id.bottom_navigation_menu).findViewById(R.id.bottomNavigationSlab).performClick()));
        ListView slabs = activity.findViewById(R.id.gridMember);
        TestPortal.await(() -> slabs.getAdapter() != null);
        assertEquals(5, slabs.getAdapter().getCount());
        tapRowAndShare(activity, slabs, 1, "DMT Slab Rates", "Amount From : 1001\nAmount To : 5000\nCharges : 25\n");

        // Left before the reply: it reaches a closed screen.
        DashboardActivity again = home();
        // Counts the DmtSlabRate replies that reach this dashboard, so the wait below ends once
        // the late reply has arrived.
        AtomicInteger slabReplies = replies(again, "DmtSlabRate");
        again.findViewById(R.id.bottom_navigation_menu).findViewById(R.id.bottomNavigationSlab).performClick();
        again.getSupportFragmentManager().executePendingTransactions();
        // The progress dialog is cancelled and the screen left before the reply, so the reply
        // lands on a detached fragment and must be dropped without error.
        ShadowDialog.getLatestDialog().cancel();
        again.onBackPressed();
        TestPortal.await(() -> slabReplies.get() == 1);
    }

    @Test
    public void profileChangesTheDmtPasswordOnlyWithTheRightCurrentOneAndAMatchingConfirmation() throws Exception {
        DashboardActivity activity = home();
        assertSame(ChangePasswordFragment.class, tapTile(activity, 9));
        // Each row holds current, new and confirm values, then the expected alert and the stored
        // password afterwards. A wrong current password is refused by the portal; a mismatch is
        // refused before any request. Only the third row changes "1234" to "5678", so the order
        // matters.
        String[][] tries = {{"0000", "5678", "5678", "Current password is not correct.", "1234"},
                {"1234", "5678", "5687", "New password and confirm password do not match.", "1234"},
                {"1234", "5678", "5678", "Password changed successfully.", "5678"}};
        for (String[] attempt : tries) {
            ((EditText) activity.findViewById(R.id.etOldPassword)).setText(attempt[0]);
            ((EditText) activity.findViewById(R.id.etNewPassword)).setText(attempt[1]);
            ((EditText) activity.findViewById(R.id.etConfirmPassword)).setText(attempt[2]);
            activity.findViewById(R.id.btnChange).performClick();
            TestPortal.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && attempt[3].equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
            // Cleared so the next attempt's wait cannot match an earlier alert.
            ShadowAlertDialog.reset();
            assertEquals(attempt[4], prefs.getValue("DMT_PASSWORD"));
        }
        // The portal now rejects the old password for a payout and accepts the new one, so the
        // change took effect on the portal and not only in the stored copy.
        assertEquals("Wrong DMT password", payout("1234").getString("OutputData"));
        assertEquals("True", payout("5678").getString("Status"));
    }

    /** A bank payout of Rs 100 with this DMT password, as DmtActivity sends it. */
    JSONObject payout(String password) throws Exception {
        return new JSONArray(TestPortal.post("payout", "uniqueToken", prefs.getUniqueToken(), "MemberID", "1002", "Keyword", "DMT",
                "mode", "IMPS", "ifsc", "SBIN0000001", "account", "30112233445", "ammount", "100", "password", password)).getJSONObject(0);
    }
}
