/*
 * Checks that each screen placed over another fully hides it and takes its taps. Each case passes
 * assertCovers the top fragment, the view beneath and a button in that view; assertCovers compares
 * two window pictures and then taps where the button sits. Bottom-bar tabs are tested against the
 * home grid with a fresh DashboardActivity per tab. The DMT cases pop the back stack between steps
 * so the screen beneath is live again. Add Money's dispute screen is tested inside that activity's
 * own content view.
 */
package app.dmt;

import static app.dmt.SenderSearchFragmentTest.click;
import static com.fenralin.AppStart.picture;
import static com.fenralin.DashboardActivityTest.answered;
import static app.dmt.SenderSearchFragmentTest.dashboard;
import static app.dmt.SenderSearchFragmentTest.idle;
import static app.dmt.SenderSearchFragmentTest.rows;
import static app.dmt.SenderSearchFragmentTest.shown;
import static app.dmt.SenderSearchFragmentTest.tab;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.fenralin.DashboardActivity;
import com.fenralin.R;
import com.fenralin.Retailer.AddMoneyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** Screens added over another (bottom bar, DMT flow, Add Money's dispute) show only themselves and take the taps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoveringScreensTest {

    @Test
    public void addedScreensHideTheScreenBeneathAndItsButtons() throws Exception {
        DashboardActivity activity = dashboard("9000000002");
        for (int item : new int[] {R.id.bottomNavigationStatement, R.id.bottomNavigationTransfer,
                R.id.bottomNavigationSlab, R.id.bottomNavigationReciept}) {
            View home = shown(activity).getView();
            GridView grid = home.findViewById(R.id.gridViewDashboard);
            // Grid child 4 is the home button used as the tap target. A new activity is built
            // after each tab, so the next tab again covers the home screen.
            assertCovers(activity, R.id.content_frame, tab(activity, item), home, grid.getChildAt(4));
            activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
            idle();
        }

        Fragment search = tab(activity, R.id.bottomNavigationDMT);
        ListView senders = search.getView().findViewById(R.id.listViewSender);
        rows(senders, 2);
        click(search.getView(), R.id.fabAddSender);
        // The add-sender screen must hide the search list, and a tap on its first sender row must
        // open nothing.
        assertCovers(activity, R.id.content_frame, shown(activity), search.getView(), senders.getChildAt(0));
        answered();
        activity.getSupportFragmentManager().popBackStackImmediate();
        senders.performItemClick(null, 0, 0);
        idle();
        Fragment sender = shown(activity);
        ListView beneficiaries = sender.getView().findViewById(R.id.listViewBeneficiary);
        rows(beneficiaries, 2);
        // The transfer button is taken before any screen covers the sender. It is the target under
        // add-beneficiary, and its click then opens the transfer screen.
        View transferButton = beneficiaries.getChildAt(0).findViewById(R.id.btnTransfer);
        click(sender.getView(), R.id.imgAddBeneficiary);
        assertCovers(activity, R.id.content_frame, shown(activity), sender.getView(), transferButton);
        answered();
        activity.getSupportFragmentManager().popBackStackImmediate();
        transferButton.performClick();
        idle();
        assertCovers(activity, R.id.content_frame, shown(activity), sender.getView(), sender.getView().findViewById(R.id.imgAddBeneficiary));

        activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        idle();
        GridView grid = activity.findViewById(R.id.gridViewDashboard);
        // Grid item 4 starts AddMoneyActivity. Robolectric does not launch started activities, so
        // it is built from the recorded intent and set up here.
        grid.performItemClick(null, 4, 4);
        AddMoneyActivity addMoney = Robolectric.buildActivity(AddMoneyActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        ViewGroup content = addMoney.findViewById(android.R.id.content);
        View form = content.getChildAt(0);
        click(form, R.id.btnDispute);
        // The dispute fragment is placed in android.R.id.content over the form, so that is the
        // container checked, with btnQR as the button beneath.
        assertCovers(addMoney, android.R.id.content, addMoney.getSupportFragmentManager()
                .findFragmentById(android.R.id.content), form, form.findViewById(R.id.btnQR));
    }

    /**
     * The top screen alone is seen (the picture is the same with the screen beneath hidden), and a
     * tap where the screen beneath has a button opens no screen.
     */
    static void assertCovers(AppCompatActivity activity, int container, Fragment top, View beneath, View button) {
        View decor = activity.getWindow().getDecorView();
        // Equal pictures with and without the lower screen visible mean none of its pixels show
        // through. Its visibility is restored before the assertion.
        Bitmap seen = picture(decor);
        beneath.setVisibility(View.INVISIBLE);
        Bitmap alone = picture(decor);
        beneath.setVisibility(View.VISIBLE);
        assertTrue(top.getClass().getSimpleName() + " shows the screen beneath", seen.sameAs(alone));

        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The tap lands at the button's centre in window coordinates; for example, an 80 by 40
        // button at (100, 200) is tapped at (140, 220).
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Running the main looper for a second lets any delayed click or fragment change happen.
        // Only then is it checked that no activity started and the container still holds top.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertSame(top, activity.getSupportFragmentManager().findFragmentById(container));
    }
}
