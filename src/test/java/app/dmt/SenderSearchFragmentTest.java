/*
 * Checks the sender list on the dashboard's DMT tab, and holds helpers that TransferFragmentTest
 * imports: setup, tab and screen lookup, typing, clicking, dialog search and the server's DMT
 * balance. The dashboard helper resets the server and signs in before the activity is built; the
 * later helpers all assume that order. The static prefs it stores is read later by the balance
 * query.
 */
package app.dmt;

import static app.dmt.RetailerDashboard.slowNetwork;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenralin.DashboardActivity;
import com.fenralin.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.dashboard.PrefStore;
import portal.TestPortal;

/** Job 1 of the DMT tab: the member's senders, searched, and the sender screen they open. */
@RunWith(RobolectricTestRunner.class)
public class SenderSearchFragmentTest {
    /**
     * The helper sets it on each sign-in, and both the tests and serverDmtBalance read the token
     * and member id from it, so it must be set before any server query.
     */
    static PrefStore prefs;

    /** Fresh server, the member signed in, its dashboard on screen. */
    static DashboardActivity dashboard(String mobile) throws Exception {
        TestPortal.fresh();
        prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), mobile);
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps a tab of the dashboard's bottom bar and returns the screen then on top of content_frame. */
    static <T extends Fragment> T tab(DashboardActivity activity, int item) {
        // Tabs are selected by clicking the item view inside the bar. The fragment then on top of
        // content_frame is returned after the looper idles.
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation_menu);
        bar.findViewById(item).performClick();
        idle();
        return shown(activity);
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(DashboardActivity activity) {
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }

    /**
     * Idling after setText lets any work the screen posts on a text change, such as filtering, run
     * before the next step.
     */
    public static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the list shows this many rows. */
    static void rows(AdapterView<?> list, int count) {
        // This waits for an exact count, not just a non-empty list, so a filter that has not yet
        // applied still counts as not ready.
        TestPortal.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
    }

    /** Waits for a dialog showing this text (a title or a message) and returns it. */
    public static Dialog dialogWith(String text) {
        TestPortal.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && shows(d, text)));
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && shows(d, text)).reduce((a, b) -> b).get();
    }

    static boolean shows(Dialog dialog, String text) {
        // A dialog without a window cannot show text, so it is treated as no match.
        return dialog.getWindow() != null && contains(dialog.getWindow().getDecorView(), text);
    }

    /**
     * The search is depth-first over the view tree and stops at the first TextView whose text
     * contains the string. Matching on containment lets callers pass a fragment of a longer
     * message.
     */
    private static boolean contains(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The signed-in member's DMT wallet as the server holds it. */
    static double serverDmtBalance() throws Exception {
        // The field read is Dmt_Balance, which is separate from the regular balance in the same
        // reply.
        return new JSONArray(TestPortal.post("GetBal", "uniqueToken", prefs.getUniqueToken(), "MemberID", prefs.getMemberId()))
                .getJSONObject(0).getDouble("Dmt_Balance");
    }

    @Test
    public void listsSearchesAndOpensTheSendersScreen() throws Exception {
        DashboardActivity activity = dashboard("9000000002");
        SenderSearchFragment search = tab(activity, R.id.bottomNavigationDMT);
        View root = search.getView();
        ListView list = root.findViewById(R.id.listViewSender);
        // A fresh server lists two senders for this member.
        rows(list, 2);

        // Typing a full number filters the list down to the one matching sender without a search
        // tap.
        type(root, R.id.etSenderNumber, "9822222222");
        rows(list, 1);
        assertEquals("Meena Gupta", text(list.getAdapter().getView(0, null, list), R.id.tvSenderName));

        // Clearing the field and searching brings back both senders.
        type(root, R.id.etSenderNumber, "");
        click(root, R.id.btnSearchSender);
        rows(list, 2);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        BeneficiaryFragment sender = shown(activity);
        // The sender screen fills its fields from a reply, so the test waits for the number before
        // reading the name.
        TestPortal.await(() -> text(sender.getView(), R.id.tvSenderNumber).equals("9811111111"));
        assertEquals("Rakesh Kumar", text(sender.getView(), R.id.txtSenderName));

        activity.getSupportFragmentManager().popBackStackImmediate();
        // Back on the list, the add button opens a sender screen with an empty number field and
        // the Next button shown.
        click(shown(activity).getView(), R.id.fabAddSender);
        BeneficiaryFragment empty = shown(activity);
        assertEquals("", text(empty.getView(), R.id.etSender));
        assertTrue(empty.getView().findViewById(R.id.btnNext).isShown());
    }

    @Test
    public void aSearchLeftBeforeItsReplyIsDropped() throws Exception {
        DashboardActivity activity = dashboard("9000000002");
        SenderSearchFragment search = tab(activity, R.id.bottomNavigationDMT);
        rows(search.getView().findViewById(R.id.listViewSender), 2);
        prefs.setUniqueToken("expired"); // the reply is a refusal, shown in an alert
        slowNetwork(activity, "GetSenderList", () -> {
            search.getView().findViewById(R.id.btnSearchSender).performClick();
            activity.onBackPressed();
        });
    }
}
