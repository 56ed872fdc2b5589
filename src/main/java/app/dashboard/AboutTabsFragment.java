/*
 * Shows an "About" screen with two swipeable tabs, "My Info" and "My Margin". onCreateView
 * inflates the layout and gives its ViewPager an AboutPagerAdapter holding the two pages, then
 * links the TabLayout to that pager. onViewCreated sets the activity title once the view exists.
 */
package app.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenralin.R;

import app.dmt.CommissionChartFragment;

import java.util.ArrayList;
import java.util.List;

public class AboutTabsFragment extends Fragment {

    CoordinatorLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The layout's root view must be a CoordinatorLayout for this cast to succeed;
        // attachToRoot is false because the fragment manager adds the returned view itself.
        rootLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_member, container, false);
        ViewPager viewPager = (ViewPager) rootLayout.findViewById(R.id.viewpager);

        // The adapter has to be set before setupWithViewPager, because the tabs are built from the
        // adapter's page count and titles.
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) rootLayout.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("About");
    }

    protected void setupViewPager(ViewPager viewPager) {
        // The child fragment manager is used because the pages are nested inside this fragment and
        // should follow its lifecycle.
        AboutPagerAdapter adapter = new AboutPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new InfoFragment(), "My Info");
        adapter.addFragment(new CommissionChartFragment(), "My Margin");
        viewPager.setAdapter(adapter);
    }


    /**
     * Keeps the pages and their titles in two parallel lists, where index i holds both the page
     * and its tab label; addFragment appends to both lists, so they always stay the same size.
     */
    public class AboutPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public AboutPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
