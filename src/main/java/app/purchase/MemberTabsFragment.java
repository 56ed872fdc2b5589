/*
 * Gives the "Edit Member" page two tabs: the retailer edit form and the PIN reset form. It uses
 * the tab container and AboutPagerAdapter from AboutTabsFragment.
 */
package app.purchase;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.dashboard.AboutTabsFragment;

/**
 * "Edit Member": editing a retailer's mobile and names, and resetting its PIN, as two tabs.
 */
public class MemberTabsFragment extends AboutTabsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after the parent has built its tabs, so this title replaces any title set there.
        getActivity().setTitle("Edit Member");
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        AboutPagerAdapter adapter = new AboutPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new MemberEditFragment(), "Edit Member");
        adapter.addFragment(new PinResetFragment(), "PIN Reset");
        viewPager.setAdapter(adapter);
    }
}
