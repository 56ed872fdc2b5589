package app.purchase;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.fenralin.R;
import com.fenralin.RegisterActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * "Create Retailer". The only way the portal creates a member is the Register service, which
 * com.fenralin.RegisterActivity sends; the page opens that form.
 */
public class RetailerTabsFragment extends Fragment {

    CoordinatorLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootLayout = (CoordinatorLayout) inflater.inflate(R.layout.fragment_member, container, false);
        ViewPager viewPager = (ViewPager) rootLayout.findViewById(R.id.viewpager);

        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) rootLayout.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        return rootLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle("Create Retailer");
    }

    private void setupViewPager(ViewPager viewPager) {
        RetailerPagerAdapter adapter = new RetailerPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new RegisterPageFragment(), "Create Retailer");
        viewPager.setAdapter(adapter);
    }


    public class RetailerPagerAdapter extends FragmentPagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public RetailerPagerAdapter(FragmentManager fm) {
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

    /**
     * A page with one button that opens RegisterActivity.
     */
    public static class RegisterPageFragment extends Fragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LinearLayout page = new LinearLayout(getContext());
            page.setOrientation(LinearLayout.VERTICAL);
            Button registerButton = new Button(getContext());
            registerButton.setText("Register New Retailer");
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), RegisterActivity.class));
                }
            });
            page.addView(registerButton);
            return page;
        }
    }
}
