/*
 * Covers the two Edit Member tabs: one for changing a retailer's mobile or name and shop, and one
 * for resetting its PIN. Setup signs the retailer in first only to keep its token, then signs in
 * the distributor whose session the screen uses. page finds a tab by class and waits for its
 * four-row retailer spinner. pick, confirm and member then drive that page and read the portal's
 * record back.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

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

import java.util.Arrays;

import app.dashboard.PrefStore;
import portal.TestPortal;

/** "Edit Member" from the distributor's home grid: its two pages. */
@RunWith(RobolectricTestRunner.class)
public class MemberTabsFragmentTest {
    DashboardActivity activity;
    PrefStore prefs;
    String retailerToken;

    @Before
    public void openFromHomeGrid() throws Exception {
        TestPortal.fresh();
        // The retailer's token is captured before the distributor signs in, so the PIN test can
        // later check whether that session still works.
        retailerToken = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002").getUniqueToken();
        prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        AppState.mobileNo = ""; // nothing picked in "View Retailer" yet
        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((GridView) activity.findViewById(R.id.gridViewDashboard)).performItemClick(null, 8, 8); // "Edit Member"
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The page of the given class, once its retailer list has loaded. */
    private View page(Class<? extends Fragment> type) {
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(tabs instanceof MemberTabsFragment);
        // The tabs live in the child fragment manager, not the activity's. An absent page falls
        // through to the AssertionError.
        for (Fragment f : tabs.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                Spinner retailers = f.getView().findViewById(R.id.spRetailor);
                TestPortal.await(() -> retailers.getAdapter() != null && retailers.getAdapter().getCount() == 4);
                return f.getView();
            }
        }
        throw new AssertionError(type + " is not a page");
    }

    private void pick(View page, int row) {
        ((Spinner) page.findViewById(R.id.spRetailor)).setSelection(row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void confirm(View page, int button) {
        page.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The button opens a confirmation, and its positive button sends the change.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A mobile change reloads the list at once, so the success alert need not be the latest dialog.
        TestPortal.await(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
                && "Success".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))));
    }

    /**
     * Only the first match is returned, so each search used must find the intended member first.
     */
    private JSONObject member(String search) throws Exception {
        return new JSONArray(TestPortal.post("ViewRetailer", "uniqueToken", prefs.getUniqueToken(),
                "ParentID", "1001", "SearchString", search)).getJSONObject(0);
    }

    @Test
    public void changesARetailersMobile() throws Exception {
        View edit = page(MemberEditFragment.class);
        pick(edit, 1);
        // Picking row 1 fills the old mobile field with that retailer's number.
        assertEquals("9000000003", ((EditText) edit.findViewById(R.id.etOldMobile)).getText().toString());
        ((EditText) edit.findViewById(R.id.etNewMobile)).setText("9000000033");
        confirm(edit, R.id.btnChange);
        // Searching by the new number finds the same shop, which shows the mobile moved.
        assertEquals("Devi Telecom", member("9000000033").getString("CompanyName"));
    }

    @Test
    public void updatesARetailersNameAndShop() throws Exception {
        View edit = page(MemberEditFragment.class);
        pick(edit, 0);
        assertEquals("Amit Verma", ((EditText) edit.findViewById(R.id.tvOwnerName)).getText().toString());
        ((EditText) edit.findViewById(R.id.tvOwnerName)).setText("Amit Kumar Verma");
        ((EditText) edit.findViewById(R.id.tvShop)).setText("Verma Mobile Gallery");
        confirm(edit, R.id.btnUpdate);
        JSONObject row = member("9000000002");
        assertEquals("Amit Kumar Verma", row.getString("Name"));
        assertEquals("Verma Mobile Gallery", row.getString("CompanyName"));
    }

    @Test
    public void aMemberPickedWhileGoReloadsIsTaken() {
        // Both pages are put through the same steps in turn.
        for (Class<? extends Fragment> type : Arrays.asList(MemberEditFragment.class, PinResetFragment.class)) {
            View page = page(type);
            // Go is pressed with the first member's mobile in the form. The pick that follows must
            // not stop Go's reply from narrowing the list to one row.
            page.findViewById(R.id.btnGo).performClick();
            pick(page, 2); // before the reply
            Spinner retailers = page.findViewById(R.id.spRetailor);
            TestPortal.await(() -> retailers.getAdapter().getCount() == 1); // Go searched by the first member's mobile
        }
    }

    @Test
    public void resetsARetailersPin() throws Exception {
        View reset = page(PinResetFragment.class);
        pick(reset, 0);
        // Picking row 0 fills the mobile field that the reset uses.
        assertEquals("9000000002", ((EditText) reset.findViewById(R.id.etMobile)).getText().toString());
        confirm(reset, R.id.btnReset);
        // The retailer's session ends: it signs in again with OTP and sets a new PIN.
        assertTrue(TestPortal.post("GetBal", "uniqueToken", retailerToken, "MemberID", "1002").contains("Session expired"));
    }
}
