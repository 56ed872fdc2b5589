/*
 * Signs in as the distributor, taps the third drawer entry and checks that content_frame then
 * holds RetailerTabsFragment. Its first child page starts with a Register New Retailer button, and
 * tapping it starts RegisterActivity.
 */
package app.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.fenralin.DashboardActivity;
import com.fenralin.R;
import com.fenralin.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.TestPortal;

/** "Create Retailer" from the distributor's drawer: the portal creates members only through Register. */
@RunWith(RobolectricTestRunner.class)
public class RetailerTabsFragmentTest {
    @Test
    public void createRetailerOpensTheRegistrationForm() throws Exception {
        TestPortal.fresh();
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000001");
        DashboardActivity activity = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.left_drawer)).performItemClick(null, 2, 2); // "Create Retailer"
        // Idling the main looper lets the fragment transaction from the drawer tap commit before
        // content_frame is read.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tabs = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(tabs instanceof RetailerTabsFragment);
        // The button is found by position, so the first page's root must be a ViewGroup whose
        // first child is that Button, or the casts fail.
        View page = tabs.getChildFragmentManager().getFragments().get(0).getView();
        Button register = (Button) ((ViewGroup) page).getChildAt(0);
        assertEquals("Register New Retailer", register.getText().toString());
        register.performClick();
        // Robolectric records the started intent without launching it, so its component name shows
        // which activity the tap chose.
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
