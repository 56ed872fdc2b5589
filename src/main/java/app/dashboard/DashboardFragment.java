/*
 * Builds the distributor home screen, a grid of twelve tiles and a bottom navigation bar, each of
 * which opens a screen in the content_frame container. onResume rebuilds the tile list from two
 * parallel arrays and hands it to DashboardGridAdapter. A tile click passes its grid position to
 * openMenuItem, whose switch maps each position to a screen or action. Several branches set static
 * fields on other classes before creating the screen, and two bottom-bar entries are gated by the
 * stored DmtAllow value.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.fenralin.R;
import com.fenralin.Retailer.AddMoneyActivity;

import app.dmt.BeneficiaryFragment;
import app.dmt.ChangePasswordFragment;
import app.dmt.DmtStatementFragment;
import app.dmt.DthReversalFragment;
import app.dmt.RechargeFragment2;
import app.dmt.SenderSearchFragment;
import app.purchase.AppState;
import app.purchase.BalanceTransferFragment;
import app.purchase.MemberTabsFragment;
import app.purchase.PurchaseTabsFragment;
import app.purchase.ReportFragment;
import app.purchase.RetailerFragment;
import app.purchase.RetailerTabsFragment;

import java.util.ArrayList;

public class DashboardFragment extends Fragment {
    PrefStore session;
    FrameLayout rootFrame;
    BottomNavigationView bottomNav;
    GridView dashboardGrid;
    ArrayList<DashboardItem> dashboardItems = new ArrayList<>();
    /**
     * itemTitles and itemIcons are parallel arrays, where index i gives tile i. The case numbers
     * in openMenuItem follow the same order, so reordering one of the three means reordering the
     * other two as well.
     */
    String[] itemTitles = {"Bal Transfer","Recharge",
            "Create Retailer", "View Retailer",
            "Transaction Report", "Add Money",
            "DTH Reversal", "Purchase Report",
            "Edit Member", "About", "Profile", "Exit"};
    int[] itemIcons = {R.drawable.balancetrans, R.drawable.recharge,
            R.drawable.addmem, R.drawable.member,
            R.drawable.treport, R.drawable.pay,
            R.drawable.complain, R.drawable.preport,
            R.drawable.modify, R.drawable.logo,
            R.drawable.profile, R.drawable.exit};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootFrame = (FrameLayout) inflater.inflate(R.layout.fragment_dashboad_dist, container, false);
        bottomNav = rootFrame.findViewById(R.id.bottom_navigation_menu);
        session = new PrefStore(getContext());
        dashboardGrid = (GridView) rootFrame.findViewById(R.id.gridViewDashboard);

        dashboardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                openMenuItem(position);
            }
        });

        bottomNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment fragment = null;
                switch (item.getItemId()) {
                    case R.id.bottomNavigationDMT:
                        // Only the exact value "FALSE" blocks the screen and shows an alert naming
                        // the distributor and their number; any other value opens it.
                        if (session.getValue("DmtAllow").equals("FALSE"))
                            UiHelper.showAlert(getActivity(), "Unavailable", "This service is not activated in your Account to get Activated Please Contact " + session.getDistName() + "(" + session.getDistNumber() + ")");
                        else {
                            // The static sender fields are cleared so the search starts empty. The
                            // screen is committed with the tag and back-stack name "dmt".
                            BeneficiaryFragment.senderNumber = "";
                            BeneficiaryFragment.senderName = "";
                            BeneficiaryFragment.otp = "";
                            SenderSearchFragment senderSearchFragment = new SenderSearchFragment();
                            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction().replace(R.id.content_frame, senderSearchFragment, "dmt").addToBackStack("dmt");
                            fragmentTransaction.commit();
                        }
                        return true;

                    // When the value is not "FALSE", fragment is set and the break leads to the
                    // shared transaction after the switch.
                    case R.id.bottomNavigationReciept:
                        if (session.getValue("DmtAllow").equals("FALSE")) {
                            UiHelper.showAlert(getActivity(), "Unavailable", "This service is not activated in your Account to get Activated Please Contact " + session.getDistName() + "(" + session.getDistNumber() + ")");
                            return true;
                        } else
                            fragment = new DmtStatementFragment();
                        break;

                    case R.id.bottomNavigationStatement:
                        ReportFragment reportFragment = new ReportFragment();
                        FragmentManager fm = getParentFragmentManager();
                        // walletId "1" is set before the report is shown, while the Transaction
                        // Report tile uses "0". This replace is not added to the back stack, and
                        // afterwards the most recent back-stack entry is popped.
                        ReportFragment.walletId = "1";
                        fm.beginTransaction().replace(R.id.content_frame, reportFragment).commit();
                        fm.popBackStack();
                        return true;

                    case R.id.bottomNavigationSlab:
                        fragment = new DmtSlabFragment();
                        break;

                    case R.id.bottomNavigationTransfer:
                        fragment = new app.dmt.BalanceTransferFragment();
                        break;

                    default:
                        // Unknown item ids return true and leave the screen as it is.
                        return true;
                }

                // This shared tail runs only for cases that set fragment and break. The screen is
                // added to the back stack, so back returns to the dashboard.
                FragmentManager fragmentManager = getParentFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null);
                fragmentTransaction.commit();

                return true;
            }
        });
        return rootFrame;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new list is built on every resume, so repeated resumes never pile up duplicate tiles;
        // the adapter is recreated along with it.
        dashboardItems = new ArrayList<>();
        for (int i = 0; i < itemTitles.length; i++) {
            DashboardItem item = new DashboardItem();
            item.setIcon(itemIcons[i]);
            item.setTitle(itemTitles[i]);
            dashboardItems.add(item);
        }

        DashboardGridAdapter adapter = new DashboardGridAdapter(getActivity(), dashboardItems);
        dashboardGrid.setAdapter(adapter);
    }

    public void openMenuItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new BalanceTransferFragment();
                break;

            case 1:
                fragment = new RechargeFragment2();
                break;

            case 2:
                fragment = new RetailerTabsFragment();
                break;

            case 3:
                // Both statics are set to the logged-in member's id before the screen is created.
                AppState.parentId = session.getMemberId();
                RetailerFragment.parentMemberId = session.getMemberId();
                AppState.parentId = session.getMemberId();
                fragment = new AppState();
                break;

            case 4:
                // Clears the retailer name and mobile filters, sets the parent ids to the member's
                // id and sets walletId to "0" before the report is created.
                AppState.retailerName = "";
                AppState.mobileNo = "";
                AppState.parentId = session.getMemberId();
                RetailerFragment.parentMemberId = session.getMemberId();
                AppState.parentId = session.getMemberId();
                ReportFragment.walletId = "0";
                fragment = new ReportFragment();
                break;

            case 5:
                // Starts an activity instead of a fragment; fragment stays null, so no transaction
                // follows.
                Intent addMoneyIntent = new Intent(getActivity(), AddMoneyActivity.class);
                addMoneyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(addMoneyIntent);
                break;

            case 6:
                fragment = new DthReversalFragment();
                break;

            case 7:
                fragment = new PurchaseTabsFragment();
                break;

            case 8:
                fragment = new MemberTabsFragment();
                break;

            case 9:
                fragment = new AboutTabsFragment();
                break;

            case 10:
                fragment = new ChangePasswordFragment();
                break;

            case 11:
                // Exit closes the host activity.
                getActivity().finish();
                break;

            default:
                break;
        }

        // Cases 5 and 11 and the default leave fragment null, which skips the transaction.
        if (fragment != null) {
            FragmentManager fm = getParentFragmentManager();
            FragmentTransaction ft = fm.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * Shows tiles from the list it is given, which is kept by reference; one inflater is fetched
     * from the context at construction.
     */
    public class DashboardGridAdapter extends BaseAdapter {
        Context context;
        ArrayList<DashboardItem> items;
        public DashboardGridAdapter(Context context, ArrayList<DashboardItem> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        private LayoutInflater inflater;
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem returns the position boxed as an Integer, not the DashboardItem, and
            // getItemId returns the position as well.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            DashboardItemHolder holder;
            final DashboardItem item = items.get(position);

            // A layout is inflated and its views are looked up only when there is no recycled
            // view, and the holder is stored in the tag. A recycled view reuses its tag's holder
            // and only has its text and icon reset.
            if (convertView == null) {
                holder = new DashboardItemHolder();
                view = inflater.inflate(R.layout.grid_itom, null);
                holder.titleView = (TextView) view.findViewById(R.id.textViewGridItom);
                holder.iconView = (ImageView) view.findViewById(R.id.imageViewGridItom);
                view.setTag(holder);
            } else {
                holder = (DashboardItemHolder) view.getTag();
            }

            // The empty-string prefix turns the title into text; a null title would show as
            // "null".
            holder.titleView.setText("" + item.getTitle());
            holder.iconView.setImageResource(item.getIcon());

            return view;
        }
    }

    class DashboardItemHolder {
        TextView titleView;
        ImageView iconView;
    }

    /**
     * A plain pair of a tile title and a drawable resource id.
     */
    class DashboardItem {
        String title;

        public int getIcon() {
            return icon;
        }

        public String getTitle() {
            return title;
        }

        int icon;

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }


}
