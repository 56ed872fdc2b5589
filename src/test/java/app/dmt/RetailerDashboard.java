package app.dmt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.volley.RequestQueue;
import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.atomic.AtomicInteger;

import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import portal.TestPortal;

/** The retailer's dashboard as a user reaches it: member 1002 signed in, screens opened from the drawer or the home grid. */
public final class RetailerDashboard {
    public static PrefStore prefs;

    /** Fresh server, member 1002 signed in, DashboardActivity on screen. */
    public static DashboardActivity open() throws Exception {
        TestPortal.fresh();
        prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002");
        return start();
    }

    /** DashboardActivity started again on the same session. */
    public static DashboardActivity start() {
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Taps a drawer entry (retailer menu) and returns the screen it put in content_frame. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T drawer(DashboardActivity activity, int position) {
        ListView list = activity.findViewById(R.id.left_drawer);
        list.performItemClick(null, position, position);
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps a tile of the home grid (DashboardFragment2) and returns the screen it opened. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T tile(DashboardActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridViewDashboard);
        grid.performItemClick(null, position, position);
        idle();
        return (T) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the app to show an alert with this title and returns it. */
    public static AlertDialog alert(String title) {
        TestPortal.await(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && title.equals(String.valueOf(shadowOf(d).getTitle()));
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    public static String message(AlertDialog dialog) {
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    /** The HTML a plan/offer/bill dialog (UiHelper.showHtmlDialog) shows. */
    public static String html(AlertDialog dialog) {
        return shadowOf((WebView) shadowOf(dialog).getView()).getLastLoadDataWithBaseURL().data;
    }

    /** Taps a date label, sets the day in the date picker it opens and taps OK. */
    public static void pickDate(View label, LocalDate day) {
        label.performClick();
        idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps a button of the alert with this title. */
    public static void press(String title, int button) {
        alert(title).getButton(button).performClick();
        idle();
    }

    /** Taps a button of the alert with this title and runs only its handler: what that starts is still pending. */
    public static void tapOnly(String title, int button) {
        alert(title).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    public static void confirm() {
        press("Make Decision", DialogInterface.BUTTON_POSITIVE);
    }

    /** Waits until the list shows rows, and returns the adapter's row count. */
    public static int rows(AdapterView<?> list) {
        TestPortal.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list.getAdapter().getCount();
    }

    /** Counts the replies to this endpoint delivered from now on, a reply to a screen already left included. */
    public static AtomicInteger replies(Context context, String endpoint) {
        AtomicInteger count = new AtomicInteger();
        NetworkUtils.requestQueue(context).addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith(endpoint)) {
                count.incrementAndGet();
            }
        });
        return count;
    }

    /**
     * Runs the action on a slow network: the app's requests are held back meanwhile (and the
     * screens' animations end), then let go; waits for the reply to this endpoint.
     */
    public static void slowNetwork(Context context, String endpoint, Runnable action) {
        AtomicInteger replied = replies(context, endpoint);
        RequestQueue queue = NetworkUtils.requestQueue(context);
        queue.stop();
        action.run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        queue.start();
        TestPortal.await(() -> replied.get() == 1);
    }

    /** The member's regular balance as the server holds it. */
    public static double serverBalance() throws Exception {
        return new JSONArray(TestPortal.post("GetBal", "uniqueToken", prefs.getUniqueToken(), "MemberID", "1002"))
                .getJSONObject(0).getDouble("balance");
    }

    public static void assertBalance(double expected) throws Exception {
        assertEquals(expected, serverBalance(), 0.001);
    }
}
