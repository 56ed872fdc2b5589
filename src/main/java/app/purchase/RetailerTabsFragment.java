/*
 * Builds the "Create Retailer" page as a single pager tab. The tab holds a button that starts
 * RegisterActivity. Retailer creation itself happens in that activity, not in this fragment.
 */
package app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.fenralin.RegisterActivity;

import app.dashboard.AboutTabsFragment;

/**
 * "Create Retailer". The only way the portal creates a member is the Register service, which
 * com.fenralin.RegisterActivity sends; the page opens that form.
 */
public class RetailerTabsFragment extends AboutTabsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Create Retailer");
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        // Uses the child fragment manager, so the tab's fragment belongs to this fragment and not
        // to the activity.
        AboutPagerAdapter adapter = new AboutPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new RegisterPageFragment(), "Create Retailer");
        viewPager.setAdapter(adapter);
    }

    /**
     * A page with one button that opens RegisterActivity.
     */
    public static class RegisterPageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // The page is built in code, a vertical layout with one button, so no layout resource
            // is involved.
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            Button registerButton = new Button(getContext());
            registerButton.setText("Register New Retailer");
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getActivity() is the context for the explicit intent, and the registration
                    // form opens as a separate activity on top of the dashboard.
                    startActivity(new Intent(getActivity(), RegisterActivity.class));
                }
            });
            page.addView(registerButton);
            return page;
        }
    }
}
