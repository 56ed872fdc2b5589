/*
 * Shows a twelve-tile grid and a bottom navigation bar, and opens a screen for whichever tile or
 * tab is chosen. onResume builds the tiles from the parallel labels and icons arrays. The tile's
 * grid position goes straight into openDashboardItem, whose switch cases follow the labels order.
 * Most choices open a fragment in the parent manager's content_frame, two start activities and one
 * finishes the host activity. Some entries first write static fields on BeneficiaryFragment or
 * ReportFragment, so those values are set by whichever entry opened the screen.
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
import com.fenralin.dth_toll_free;

import java.util.ArrayList;

import app.dmt.BalanceTransferFragment;
import app.dmt.BeneficiaryFragment;
import app.dmt.ChangePasswordFragment;
import app.dmt.DmtStatementFragment;
import app.dmt.DthReversalFragment;
import app.dmt.DthRechargeFragment;
import app.dmt.RechargeFragment2;
import app.dmt.SenderSearchFragment;
import app.dmt.UtilityPaymentFragment;
import app.purchase.PurchaseFragment;
import app.purchase.ReportFragment;

public class DashboardFragment2 extends Fragment{
    /**
     * Root of the inflated layout. Both the grid and the bottom navigation bar are looked up
     * inside it.
     */
    FrameLayout rootLayout;
    GridView gridView;
    /**
     * Created in onCreateView. The navigation listener reads the DmtAllow flag and the
     * distributor's name and number from it.
     */
    PrefStore session;


    /**
     * The list is rebuilt from labels and icons each time onResume runs, so edit those two arrays rather
     * than this list.
     */
    ArrayList<DashboardItem> items=new ArrayList();
    /**
     * The order here sets the switch cases in openDashboardItem: index 0 opens mobile recharge and
     * index 11 exits. Inserting or reordering a label shifts every later case, so both must change
     * together.
     */
    String[] labels = {

            "Mobile Recharge", "DTH Recharge", "Payment","Transaction Report", "Add Money", "Purchase Report", "DTH Reversal", "Toll Free","My Info","Profile","About Us","Exit"
    };
    /**
     * Must have the same length and order as labels, because onResume reads icons[i] for every index of
     * labels and a shorter array throws.
     */
    int[] icons = {
            R.drawable.mblrecharge,R.drawable.dth,R.drawable.billpay,R.drawable.treport,R.drawable.pay,R.drawable.preport,R.drawable.complain,R.drawable.operater,R.drawable.myinf,R.drawable.profile,R.drawable.logo,R.drawable.exit
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false keeps the layout detached so the fragment manager can attach it. The cast
        // needs the layout's root to be a FrameLayout.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_dashboard_retailer, container, false);
        session = new PrefStore(getContext());

        gridView = (GridView) rootLayout.findViewById(R.id.gridViewDashboard);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The grid position equals the index into labels, because onResume adds the items
                // in that order.
                openDashboardItem(position);
            }
        });

        BottomNavigationView nav=(BottomNavigationView) rootLayout.findViewById(R.id.bottom_navigation_menu);
        nav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                Fragment fragment=null;

                switch (item.getItemId()){
                    case R.id.bottomNavigationDMT:
                        // Only the exact string FALSE blocks the service, and any other stored
                        // value lets it open. The alert names the distributor to contact.
                        if(session.getValue("DmtAllow").equals("FALSE")){
                            UiHelper.showAlert(getActivity(), "Unavailable", "This service is not activated in your Account to get Activated Please Contact " + session.getDistName() + "(" + session.getDistNumber() + ")");
                        }
                        else {
                            // Clears the static sender number, name and otp first, so a previous
                            // sender's details are not carried into the new search.
                            BeneficiaryFragment.senderNumber = "";
                            BeneficiaryFragment.senderName = "";
                            BeneficiaryFragment.otp = "";

                            // Replaces the dashboard under a tag and a back-stack name, so Back
                            // returns to the dashboard.
                            getParentFragmentManager().beginTransaction()
                                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                                    .replace(R.id.content_frame, new SenderSearchFragment(), "dmt_Home_Fragement")
                                    .addToBackStack("dmt_Home_Fragement")
                                    .commit();

                        }
                        // Returns here so the shared add block at the end is skipped, whether or
                        // not the search screen opened.
                        return true;
                    case R.id.bottomNavigationTransfer:
                        fragment=new BalanceTransferFragment();
                        break;
                    case R.id.bottomNavigationStatement:
                        fragment=new ReportFragment();
                        // Sets walletId to "1" before the commit. The grid's Transaction Report
                        // tile sets it to "0", so the report's wallet depends on which entry
                        // opened it.
                        ReportFragment.walletId="1";
                        FragmentManager fm = getParentFragmentManager();
                        FragmentTransaction ft = fm.beginTransaction();
                        // This transaction is added without a back-stack entry, and popBackStack
                        // then asynchronously pops the current top entry.
                        ft.add(R.id.content_frame, fragment).commit();
                        fm.popBackStack();
                        return true;
                    case R.id.bottomNavigationSlab:
                        fragment=new DmtSlabFragment();
                        break;
                    case R.id.bottomNavigationReciept:
                        // Same DmtAllow check as the DMT tab. When it blocks, fragment stays null
                        // and control leaves the switch, so nothing opens.
                        if(session.getValue("DmtAllow").equals("FALSE")){
                            UiHelper.showAlert(getActivity(),"Unavailable","This service is not activated in your Account to get Activated Please Contact "+session.getDistName()+"("+session.getDistNumber()+")");
                        }
                        else {
                            fragment = new DmtStatementFragment();
                            // This break is inside the else, so only the allowed case falls
                            // through to the add block with a fragment.
                            break;
                        }
                }

                // fragment is null for a blocked receipt tab and for any item id the switch does
                // not handle.
                if(fragment!=null){
                    FragmentManager fm = getParentFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // Uses add rather than replace, so the dashboard view stays underneath. The
                    // back-stack entry lets Back remove the added screen.
                    ft.add(R.id.content_frame, fragment )
                    .addToBackStack(null).commit();
                }
                // Returning true marks the tapped item as selected even when no screen opened.
                return true;
            }
        });


        return rootLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new list on each resume keeps tiles from doubling up. With the twelve labels, the grid
        // always gets exactly twelve items.
        items=new ArrayList();
        for (int i = 0; i < labels.length; i++) {
            DashboardItem item = new DashboardItem();
            item.setIcon(icons[i]);
            item.setTitle(labels[i]);
            items.add(item);
        }
        // A new adapter is set on every resume, so the grid redraws from this fresh list.
        DashboardAdapter adapter = new DashboardAdapter(getActivity(), items);
        gridView.setAdapter(adapter);
    }


    /**
     * Uses a view holder so recycled grid cells skip repeated findViewById calls.
     */
    public class DashboardAdapter extends BaseAdapter {
        Context context;
        ArrayList<DashboardItem> items = new ArrayList<DashboardItem>();
        private LayoutInflater inflater = null;

        public DashboardAdapter(Context context, ArrayList<DashboardItem> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the DashboardItem. Callers that need the item read
            // the list directly, as getView does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            DashboardItemHolder holder = null;
            DashboardItem item = items.get(position);

            // A new cell is inflated only when there is no recycled view. Its holder is stored as
            // the tag, and a reused cell gets the same holder back from its tag.
            if (convertView == null) {
                holder = new DashboardItemHolder();
                view = inflater.inflate(R.layout.grid_itom, null);
                holder.titleView = (TextView) view.findViewById(R.id.textViewGridItom);
                holder.iconView = (ImageView) view.findViewById(R.id.imageViewGridItom);
                view.setTag(holder);
            } else {
                holder = (DashboardItemHolder) convertView.getTag();
            }
            // Cells are reused, so the title and icon are set on every call, not only when the
            // cell is first inflated.
            holder.titleView.setText("" + item.getTitle());
            holder.iconView.setImageResource(item.getIcon());

            return view;
        }
    }

    /**
     * One tile's drawable resource id and its label text.
     */
    class DashboardItem {
        int icon;
        String title;

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }

    class DashboardItemHolder {
        TextView titleView;
        ImageView iconView;
    }



    /**
     * Maps a grid position to an action. Cases 4 and 7 start activities and case 11 finishes the
     * host activity, so fragment stays null for those three. A position outside 0 to 11 does
     * nothing.
     */
    public void openDashboardItem(int position){
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new RechargeFragment2();
                break;
            case 1:
                fragment = new DthRechargeFragment();
                break;
            case 2:
                fragment=new UtilityPaymentFragment();
                break;

            case 3:
                // Set before the fragment is created. The navigation bar's Statement tab sets "1"
                // instead.
                ReportFragment.walletId = "0";
                fragment = new ReportFragment();
                break;
            case 4:
                // Starts a separate activity instead of swapping a fragment, so nothing is added
                // to this fragment manager's back stack.
                Intent addMoneyIntent = new Intent(getActivity(), AddMoneyActivity.class);
                addMoneyIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(addMoneyIntent);
                break;
            case 5:
                fragment = new PurchaseFragment();
                break;
            case 6:
                fragment = new DthReversalFragment();
                break;
            case 7:
                Intent tollFreeIntent = new Intent(getActivity(), dth_toll_free.class);
                tollFreeIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(tollFreeIntent);
                break;
            case 8:
                fragment = new AboutTabsFragment();
                break;
            case 9:
                fragment = new ChangePasswordFragment();
                break;
            case 10:
                fragment = new AboutUsFragment();
                break;

            case 11:
                // Finishing the host activity also closes this dashboard.
                getActivity().finish();
                break;
        }

        if (fragment != null) {
            FragmentManager fragmentManager = getParentFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Unlike the navigation bar, grid choices replace the dashboard in content_frame. Back
            // brings it back through the back-stack entry.
            fragmentTransaction.replace(R.id.content_frame, fragment).addToBackStack(null).commit();
        }
    }

}
