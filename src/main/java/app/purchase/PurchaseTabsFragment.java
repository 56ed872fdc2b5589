/*
 * Gives the "Purchase Report" page two tabs: the member's own purchases (PurchaseFragment) and its
 * retailers' purchases (RetailerPurchaseFragment). Both are held by AboutTabsFragment's pager
 * adapter.
 */
package app.purchase;

import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import app.dashboard.AboutTabsFragment;

/**
 * "Purchase Report": the member's own purchases and its retailers' purchases, as two tabs.
 */
public class PurchaseTabsFragment extends AboutTabsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Set after super.onViewCreated, so this title overrides any title the parent set.
        getActivity().setTitle("Purchase Report");
    }

    @Override
    protected void setupViewPager(ViewPager viewPager) {
        AboutPagerAdapter adapter = new AboutPagerAdapter(getChildFragmentManager());
        adapter.addFragment(new PurchaseFragment(), "My Purchase");
        adapter.addFragment(new RetailerPurchaseFragment(), "Retailer Purchase");
        viewPager.setAdapter(adapter);
    }
}
