/*
 * Hosts the signed-in dashboard: a toolbar, a header with the stored balance, member and company
 * name, a scrolling notice, a navigation drawer and a content frame where fragments are swapped.
 * The stored user_choose value decides whether the retailer or distributor menu, icons, dashboard
 * fragment and title are used, and any value other than "retailer" takes the distributor path.
 * Drawer taps go through onDrawerItemSelected to showFragment, which puts each screen on the back
 * stack. Any options-menu item calls loadBalance, which refreshes balances from the server into
 * PrefStore, shows them in an alert and may speak them.
 */
package com.fenralin;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.dashboard.AboutUsFragment;
import app.dashboard.ApiUrls;
import app.dashboard.DashboardFragment;
import app.dashboard.DashboardFragment2;
import app.dashboard.InfoFragment;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import app.purchase.AppState;
import app.purchase.BalanceTransferFragment;
import app.purchase.MemberTabsFragment;
import app.purchase.RefundFragment;
import app.purchase.ReportFragment;
import app.purchase.RetailerTabsFragment;

import app.dmt.ChangePasswordFragment;
import app.dmt.DthReversalFragment;
import app.dmt.PaymentRequestFragment;
import app.purchase.PurchaseFragment;
import app.dmt.RechargeFragment2;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity{

     /**
      * Set when a back press with an empty back stack reloads the dashboard; a further press while
      * it is still true finishes the activity. A delayed task clears it 2000 ms after each back
      * press.
      */
     boolean homeShown = false;
    /**
     * Drawer labels for retailers; onDrawerItemSelected maps each index to a screen, so reordering
     * here means changing the retailer switch and retailerIcons too.
     */
    String[] retailerMenu = new String[]{ "Recharge","Report","Payment Request","DTH Reversal","Purchase Report","About Us","Change Password","Exit"};
    /**
     * Drawer labels for distributors, matched by index to the distributor switch cases and to
     * distributorIcons.
     */
    String[] distributorMenu =new String[]{"Bal Transfer","Refund Balance","Create Retailer","View Retailer","Report","Payment Request","DTH Reversal","Purchase Report","Edit Retailer","About Us","Exit"};
    PrefStore session;
    ImageView iconLogo;
    MenuAdapter menuAdapter;
    /**
     * Icons drawn by MenuAdapter.getView at the same index as the distributor labels, so both
     * arrays must keep the same order.
     */
    int[] distributorIcons = new int[]{R.drawable.balancetrans,R.drawable.refund,R.drawable.addmem,R.drawable.member,R.drawable.treport,R.drawable.pay,R.drawable.complain,R.drawable.preport,R.drawable.modify,R.drawable.logo,R.drawable.exit};
    /**
     * Icons looked up by row index for the retailer drawer; only the first retailerMenu.length
     * entries are ever read.
     */
    int[] retailerIcons = new int[]{R.drawable.recharge,R.drawable.treport,R.drawable.pay,R.drawable.complain,R.drawable.preport,R.drawable.logo,R.drawable.preport,R.drawable.logo,R.drawable.changepwd,R.drawable.exit};

    /**
     * This is static and is read in onBackPressed and onDrawerItemSelected. onCreate assigns it
     * and also hands it to DashboardActivity.toolbar, which the hosted fragments set titles on.
     */
    public static Toolbar toolbar;
    public static DrawerLayout drawerLayout;
    TextView headerFirst;
    TextView headerSecond;
    TextView headerThird;
    /**
     * Created afresh in loadBalance for each successful balance entry; speakText uses whichever
     * instance was made last.
     */
    TextToSpeech tts;
    TextView scrollText;
    private ListView drawerList;


    /**
     * Speaks with QUEUE_FLUSH, so anything still being spoken is cut off. A null or empty text
     * speaks a fixed greeting; otherwise " Rupay" is appended, so "500" is spoken as "500 Rupay".
     * It is called only from the engine's onInit, once tts is ready.
     */
    private void speakText(String userBalance)
    {
        if(userBalance == null || "".equals(userBalance))
        {
            userBalance = "Aapka Account balance hai Rupay "+ "Welcome To Example Topup Services";
            tts.speak(userBalance, TextToSpeech.QUEUE_FLUSH, null);
        }
        else
        {
            tts.speak(userBalance+" Rupay", TextToSpeech.QUEUE_FLUSH, null);
        }

    }

    boolean exitPending = false;

    @Override
    public void onBackPressed() {

        DrawerLayout drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        Log.d("sam stackCount", "Count " + fragmentManager.getBackStackEntryCount());

        // Order matters: an open drawer is closed first, then back-stack entries are popped, and
        // only with an empty stack does the dashboard reload or the activity finish.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            super.onBackPressed();
        } else if (!homeShown) {
            Fragment frag = new DashboardFragment();
            if(session.getValue("user_choose").equalsIgnoreCase("retailer")){
                frag = new DashboardFragment2();
            }
            // Clears every back-stack entry before putting a fresh dashboard in the content frame,
            // so the next back press within the window reaches the finish branch.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.content_frame, frag).commit();
            homeShown = true;
        }   else
     {
            finish();
     }

        // Runs after every branch, restoring the company name that drawer screens replace with
        // their menu label.
        toolbar.setTitle(session.getCompanyName());
        // Example: a back press on the dashboard with an empty stack sets homeShown; a second
        // press within 2000 ms finds it true and finishes, while after the delay it is false again
        // and the dashboard reloads instead.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                homeShown = false;
            }
        }, 2000);
        }

    /**
     * Initialised when the instance is built, before onCreate runs; onBackPressed reads it for the
     * back-stack count and its transactions.
     */
    FragmentManager fragmentManager=getSupportFragmentManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Every later role check and header value reads through this store, so it must exist
        // before the views are filled.
        session = new PrefStore(this);

        iconLogo = (ImageView) findViewById(R.id.iconlogo);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
       drawerList = (ListView) findViewById(R.id.left_drawer);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        DashboardActivity.toolbar = toolbar;
        setSupportActionBar(toolbar);


        iconLogo = (ImageView) findViewById(R.id.iconlogo);
        headerFirst = (TextView) findViewById(R.id.headerfirst);
        headerSecond = (TextView) findViewById(R.id.headerSecond);
        headerThird = (TextView) findViewById(R.id.headerThird);
        scrollText = (TextView) findViewById(R.id.textViewScrollText);
        // Marks the notice view selected, which a TextView needs before it will scroll marquee
        // text.
        scrollText.setSelected(true);

        scrollText.setText(session.getNotice());

        // Shows the last stored balance, e.g. "Bal:250"; loadBalance writes new balances to
        // PrefStore and an alert but does not update this header.
        headerFirst.setText("Bal:" + session.getBalance());
        headerFirst.setTextColor(Color.parseColor("#0D29FB"));
        headerSecond.setText(session.getMemberName());
        headerThird.setText(session.getCompanyName());
        iconLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Position 0 is passed only to highlight the first drawer row; InfoFragment is not
                // one of the drawer entries.
                showFragment(new InfoFragment(), 0);

            }
        });
        // Any exception while reading the role or building the adapter shows a toast and leaves
        // the drawer without an adapter, so it stays empty.
        try {
            if(session.getValue("user_choose").equalsIgnoreCase("retailer")) {
                menuAdapter = new MenuAdapter(getApplicationContext(), retailerMenu);
                drawerList.setAdapter(menuAdapter);
            } else {
                menuAdapter = new MenuAdapter(getApplicationContext(), distributorMenu);
                drawerList.setAdapter(menuAdapter);
            }

        }catch(Exception e){
            Toast.makeText(getApplicationContext(),"Error in selecting options",Toast.LENGTH_LONG).show();
        }
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // The list position is used directly as the menu index, since the adapter has no
               // header rows.
               onDrawerItemSelected(position);
            }

        });


        // The first screen is the role's dashboard, committed without a back-stack entry so it
        // stays beneath every drawer screen.
        Fragment fragment = new DashboardFragment();

        if (session.getValue("user_choose").equalsIgnoreCase("retailer"))
            fragment = new DashboardFragment2();

        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

        // Commits an empty transaction onto the back stack, making the count 1, so the first back
        // press on the dashboard goes through super.onBackPressed rather than the reload or finish
        // branches.
        fragmentManager.beginTransaction().addToBackStack(null).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Every options item, whatever its id, triggers a balance refresh; the thread only queues
        // the Volley request, whose callbacks Volley delivers on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadBalance();
            }
        }).start();
            return super.onOptionsItemSelected(item);
    }

    //Show Fragment
    public void showFragment(Fragment fragment, int position) {
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            // Each shown screen goes on the back stack, so back returns to the previous screen
            // before the dashboard-reload and exit logic in onBackPressed applies.
            fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

            //Set highlighted item in drawer list
            drawerList.setItemChecked(position, true);
            drawerList.setSelection(position);

            // The activity title only reflects the role; the per-screen toolbar label is set in
            // onDrawerItemSelected.
            if (session.getValue("user_choose").equalsIgnoreCase("retailer"))
            {
                setTitle("Retailer");
            }
            else
            {
                setTitle("Distributor");
            }

            //Close drawer
            drawerLayout.closeDrawers();
        } else {
            //Error showing Fragment. Log it.
            Log.e("MainActivity", "Error in creating fragment");
        }
    }



    public void loadBalance() {
        // POSTs the member id and unique token from PrefStore to the GetBal endpoint; the reply is
        // parsed as a JSON array of objects carrying Status, balance and Dmt_Balance.
        StringRequest postRequest = new StringRequest(Request.Method.POST, ApiUrls.baseUrlAlt + "GetBal",

                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        Log.d("sam", response);

                        try {
                            JSONArray jsonResponseArr = new JSONArray(response);
                            for (int i = 0; i < jsonResponseArr.length(); i++) {
                                JSONObject jsonResponse = jsonResponseArr.getJSONObject(i);
                                // Only entries whose Status is "True" in any letter case are used;
                                // others are skipped silently, and each matching entry shows its
                                // own alert.
                                if (jsonResponse.getString("Status").equalsIgnoreCase("True")) {
                                    String balance = jsonResponse.getString("balance");
                                    session.setBalance(balance);
                                    String dmtBalance = "" + jsonResponse.getString("Dmt_Balance");
                                    session.setDmtBalance(dmtBalance);


                                    // Reads the values back from PrefStore, giving e.g. "Hi
                                    // Name(Company)" followed by "Regular Bal: 250" and "DMT
                                    // Balance:40" on separate lines.
                                    String finalBal = "Hi " + session.getMemberName() + "(" + session.getCompanyName() + ")"
                                            + "\r\nRegular Bal: " + session.getBalance()+"\r\nDMT Balance:"+session.getDmtBalance();

                                    UiHelper.showAlert(BaseActivity.this, "Live Account Balance", finalBal);

                                    // A new engine is created for each refresh; speech happens
                                    // only in onInit, once the engine reports its status.
                                    tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                                        @Override
                                        public void onInit(int status) {
                                            // Speech is skipped only when the VOICE preference is
                                            // exactly "FALSE"; any other value lets it speak.
                                            if(!session.getValue("VOICE").equals("FALSE"))
                                            {
                                                if (status == TextToSpeech.SUCCESS) {
                                                    // Asks for Hindi in India; if the engine lacks data
                                                    // or support, the balance is only logged and not
                                                    // spoken.
                                                    int result = tts.setLanguage(new Locale("HIN", "IN"));
                                                    //If the user doesnt have the language installed or
                                                    //if the language data is missing or language is not supported by TextToSpeech engine
                                                    if (result == TextToSpeech.LANG_MISSING_DATA ||
                                                            result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                                        Log.e("error", "This Language is not supported");
                                                    } else {
                                                        speakText("Regular Balanc"+session.getBalance().toString() + "aur DMT Balanc"+session.getDmtBalance().toString());
                                                    }
                                                } else {
                                                    Log.e("error", "Initilization Failed!");
                                                }
                                            }

                                        }
                                    });

                                }
                            }
                        } catch (JSONException e) {
                            // A reply that is not the expected JSON still shows an alert, built
                            // from the balances already stored.
                            Log.d("sam err", "" + e.getMessage());
                            UiHelper.showAlert(BaseActivity.this, "Live Account Balance", "Hi " + session.getMemberName() + "(" + session.getCompanyName() + ")"
                                    + "\r\nRegular Bal: " + session.getBalance()+"\r\nDMT Balance:"+session.getDmtBalance());
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the user gets a toast plus an alert showing
                        // only the last stored regular balance.
                        String errMsg = InputValidator.getErrorMessage(error);
                        Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT).show();
                        UiHelper.showAlert(BaseActivity.this, "Balance", "Hi " + session.getMemberName() + ", Your Current Balance : " +session.getBalance());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                return params;
            }
        };
        NetworkUtils.requestQueue(getApplication()).add(postRequest);
    }

    public void onDrawerItemSelected(int position) {


        Fragment fragment = null;

        if(session.getValue("user_choose").equalsIgnoreCase("retailer")){
            // The position indexes the label array before the switch, so it must be below
            // retailerMenu.length or an ArrayIndexOutOfBoundsException is thrown.
            toolbar.setTitle(retailerMenu[position]);
            switch (position) {
                case 0:
                    fragment = new RechargeFragment2();
                    break;
                case 1:
                    fragment = new ReportFragment();
                    break;
                case 2:
                    fragment = new PaymentRequestFragment();
                    break;
                case 3:
                    fragment = new DthReversalFragment();
                    break;
                case 4:
                    fragment = new PurchaseFragment();
                    break;
                case 5:
                    fragment = new AboutUsFragment();
                    break;
                case 6:
                    fragment = new ChangePasswordFragment();
                    break;
                case 7:
                    // Exit leaves fragment null, so showFragment only logs while the activity
                    // finishes.
                    finish();
                    break;
               default:
                    break;
            }

        }else{
            toolbar.setTitle(distributorMenu[position]);
            switch (position) {
                case 0:
                    // Clears the shared selected member and name before opening, so the transfer
                    // screen does not see a member picked earlier.
                    AppState.memberId = "";
                    AppState.retailerName = "";
                    fragment = new BalanceTransferFragment();
                    break;
                case 1:
                    fragment = new RefundFragment();
                    break;
                case 2:
                    fragment = new RetailerTabsFragment();
                    break;
                case 3:
                    // View Retailer opens an AppState instance, which serves here as the fragment.
                    fragment = new AppState();
                    break;
                case 4:
                    AppState.memberId = "";
                    AppState.retailerName = "";
                    fragment = new ReportFragment();
                    break;
                case 5:
                    // Distributors get the app.purchase payment request screen, while retailers
                    // get the one from app.dmt.
                    fragment = new app.purchase.PaymentRequestFragment();
                    break;
                case 6:
                    fragment = new DthReversalFragment();
                    break;
                case 7:
                    fragment = new app.purchase.PurchaseFragment();
                    break;
                case 8:
                    fragment = new MemberTabsFragment();
                    break;
                case 9:
                    fragment = new AboutUsFragment();
                    break;
                case 10:
                    finish();
                    break;
                default:
                    break;
            }
        }


        // For every non-null screen this also highlights the row, sets the role title and closes
        // the drawer.
        showFragment(fragment, position);
    }

    /**
     * Builds drawer rows from a label array and picks each row's icon from the role-matching icon
     * array by the same index.
     */
    public class MenuAdapter extends BaseAdapter {
        String[] items;
        Context context;
        private LayoutInflater inflater=null;

        public MenuAdapter(Context context,String[] items) {
            this.items=items;
            this.context = context;
            inflater = ( LayoutInflater )context.
                    getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder{

            TextView title;
            ImageView icon;


        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a new row on every call without reusing convertView; the holder only groups
            // this call's two view lookups.
            ViewHolder holder = new ViewHolder();
            View rowView;
            rowView = inflater.inflate(R.layout.lnrlayout, null);

            holder.title = (TextView) rowView.findViewById(R.id.tvTitle);
            holder.icon = (ImageView) rowView.findViewById(R.id.tvImage);
            holder.title.setText(items[position]);

            // The role is read again for each row, so the icon array matches whichever role
            // PrefStore holds when the list draws.
            if(session.getValue("user_choose").equalsIgnoreCase("retailer")) {
                holder.icon.setImageResource(retailerIcons[position]);
            }
            else {
                holder.icon.setImageResource(distributorIcons[position]);
            }

            return rowView;
        }

    }


}
