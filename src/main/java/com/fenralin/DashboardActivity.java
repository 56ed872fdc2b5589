/*
 * Main screen after login: a navigation drawer whose titles, icons and start page depend on
 * whether the saved "user_choose" value is "retailer", a header with the stored balance, member
 * name and code, and a content frame that drawer picks are swapped into. A drawer tap goes through
 * onDrawerItemSelected, which maps the position to a fragment or an action and hands the fragment
 * to showFragment. Any options-menu item starts fetchBalance on a worker thread; across calls it
 * tries server URLs in a fixed order, then shows and may speak the balance. Back presses close the
 * drawer, pop fragments or return to the start page, and three quick presses offer to exit.
 */
package com.fenralin;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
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

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.ApiUrls;
import app.dashboard.AboutUsFragment;
import app.dashboard.DashboardFragment;
import app.dashboard.DashboardFragment2;
import app.dashboard.InfoFragment;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import app.dmt.ChangePasswordFragment;
import app.dmt.DthReversalFragment;
import app.dmt.RechargeFragment2;

import app.purchase.AppState;
import app.purchase.BalanceTransferFragment;
import app.purchase.MemberTabsFragment;
import app.purchase.PaymentRequestFragment;
import app.purchase.PurchaseFragment;
import app.purchase.RefundFragment;
import app.purchase.ReportFragment;
import app.purchase.RetailerPurchaseFragment;
import app.purchase.RetailerTabsFragment;

public class DashboardActivity extends AppCompatActivity {


     /**
      * Static, so other classes can reach the toolbar, drawer and toggle; they hold the views of
      * the most recently created instance.
      */
     public static Toolbar toolbar;

    private ListView drawerList;
    public static DrawerLayout drawerLayout;
    public static ActionBarDrawerToggle drawerToggle;
    FragmentManager fragmentManager;

    DrawerMenuAdapter drawerAdapter;

    ImageView logoView;
    TextView headerFirstView,headerSecondView,headerThirdView;

    /**
     * Positions here match retailerIcons and the retailer case numbers in onDrawerItemSelected, so
     * reordering one means reordering all three.
     */
    String[] retailerMenuTitles = {"Recharge", "Report", "Payment Request", "DTH Reversal",
            "Purchase Report", "About Us"
            ,"Profile", "Toll Free", "Exit"
            };

    /**
     * Positions here match distributorIcons and the distributor case numbers in
     * onDrawerItemSelected.
     */
    String [] distributorMenuTitles = {"Bal Transfer", "Refund Balance"
            , "Create Retailer" ,"View Retailer", "Report",
            "Payment Request", "DTH Reversal","Purchase Report", "Retailer Purchase",  "Edit Retailer"
            ,"About Us", "Toll Free", "Exit"
           };

    PrefStore session;
    boolean loaded = false;

    /**
     * Built anew inside each successful balance response; speak() relies on it having been created
     * there.
     */
    TextToSpeech textToSpeech;
    TextView scrollTextView;

    int[] distributorIcons = {
            R.drawable.balancetrans,
            R.drawable.refund,
            R.drawable.addmem,
            R.drawable.member,
            R.drawable.treport, R.drawable.pay, R.drawable.complain,R.drawable.preport,
            R.drawable.preport,  R.drawable.modify, R.drawable.logo, R.drawable.operater, R.drawable.balancetrans, R.drawable.exit
           };

    int[] retailerIcons = {
            R.drawable.recharge, R.drawable.treport, R.drawable.pay,
            R.drawable.complain,R.drawable.preport, R.drawable.logo,
            R.drawable.changepwd,R.drawable.operater,  R.drawable.exit
           };

    /**
     * A null or empty value speaks a fixed greeting; any other text is spoken with " Rupay"
     * appended. QUEUE_FLUSH drops whatever is still being spoken, so only the newest message
     * plays.
     */
    private void speak(String valueString) {
        if (valueString == null || "".equals(valueString)) {
            valueString = "Aapka Account balance hai Rupay " ;
                    valueString += "Welcome To Sample Topup Company";
            textToSpeech.speak(valueString,TextToSpeech.QUEUE_FLUSH, null);
        } else {
            textToSpeech.speak(valueString + " Rupay",TextToSpeech.QUEUE_FLUSH, null);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);



        setContentView(R.layout.activity_home);


        fragmentManager = getSupportFragmentManager();
        session = new PrefStore(this);

        logoView = (ImageView)    findViewById(R.id.iconlogo);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer);
        logoView = (ImageView)    findViewById(R.id.iconlogo);

        headerFirstView = (TextView) findViewById(R.id.headerfirst);
        headerSecondView = (TextView) findViewById(R.id.headerSecond);
        headerThirdView = (TextView) findViewById(R.id.headerThird);

        scrollTextView = (TextView) findViewById(R.id.textViewScrollText);
        scrollTextView.setSelected(true);  // selected so the marquee text scrolls
        scrollTextView.setText(session.getNotice());

        // Header values are read from PrefStore once, here; fetchBalance later stores a fresh
        // balance but does not update this header.
        headerFirstView.setText("Bal:" + session.getBalance());
        headerFirstView.setTextColor(Color.parseColor("#0D29FB"));
        headerSecondView.setText(session.getMemberName());
        headerThirdView.setText(session.getMemberCode());

        // The toolbar has to be set up first because setupDrawerToggle passes the toolbar field to
        // the toggle.
        setupToolbar();
        setupDrawerToggle();
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(new InfoFragment(), 0);

            }
        });

        // If reading the role throws, for example when equalsIgnoreCase is called on a null value,
        // the Toast is shown and the list is left without an adapter.
        try
        {
            // Initialize the drawer options. This includes setting the adapter

            if(session.getValue("user_choose").equalsIgnoreCase("retailer")) {
                drawerAdapter = new DrawerMenuAdapter(getApplicationContext(), retailerMenuTitles);
            }
            else {

                drawerAdapter = new DrawerMenuAdapter(getApplicationContext(), distributorMenuTitles);
            }
            drawerList.setAdapter(drawerAdapter);
        }
        catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), "Error in selecting options", Toast.LENGTH_LONG).show();
        }
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View itemView, int position,
                                    long id) {
                onDrawerItemSelected(position);


            }
        });

        // Check whether user is a retailer or distibutor
       Fragment dashboardFragment=null;
        // Same role check as above, but outside any try, so a failure here is not caught.
        if(session.getValue("user_choose").equalsIgnoreCase("retailer")) {
            dashboardFragment = new DashboardFragment2();
        }
        else {
            dashboardFragment = new DashboardFragment();
        }
        // The start page is committed without a back-stack entry, then a separate transaction
        // carrying only addToBackStack is committed; onBackPressed treats a count of one or less
        // as being on the start page.
        fragmentManager.beginTransaction().replace(R.id.content_frame,dashboardFragment).commit();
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
        // Any menu item refreshes the live balance.
        item.getItemId();

        // fetchBalance runs off the main thread, which is why its eighth-and-later branch posts
        // its alert through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                fetchBalance();
            }
        }).start();


        // The item id is not used, so every menu item leads to the same balance refresh.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        // Counted before anything else, so presses that only close the drawer also count toward
        // the exit prompt.
        backPressCount++;

        DrawerLayout mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        int stackCount = fragmentManager.getBackStackEntryCount();
        Log.d("trace stackCount", "Count "  + stackCount);
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawer(GravityCompat.START);
        }
       else if (stackCount > 1) {
            super.onBackPressed();
        }
        else if (stackCount <= 1) {

            Fragment dashboardFragment=null;
            if(session.getValue("user_choose").equalsIgnoreCase("retailer")) {
                dashboardFragment = new DashboardFragment2();
            }
            else {
                dashboardFragment = new DashboardFragment();
            }
            // Otherwise the whole back stack is cleared and a fresh start page for the role
            // replaces the frame, with the member code restored as the title.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            fragmentManager.beginTransaction().replace(R.id.content_frame,dashboardFragment).commit();
            toolbar.setTitle(session.getMemberCode());
        }


        // Three quick back presses ask whether to close the app
        if (backPressCount >= 3)
        {
            // Example: presses at 0 s, 0.5 s and 1 s give counts 1, 2 and 3, so the dialog opens
            // on the third; the timer posted at the second press resets the count to 0 at 2.5 s.
            // The early return posts no new timer.
            AlertDialog.Builder builder = new AlertDialog.Builder( this, R.style.CustomAlertDialog );
            builder.setTitle( "Close Application" );
            builder.setMessage( "Do you want to exit the app?" );
            builder.setPositiveButton( "Exit", new DialogInterface.OnClickListener() {

                public void onClick( DialogInterface dialog, int which ) {
                    finish();
                }
            } )
                    .setNegativeButton( "Cancel", null );
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        else if (backPressCount > 1) {
            // From the second press on, each press schedules a reset to zero two seconds later;
            // presses spaced further apart never reach three.
            Handler handler = new Handler();
            Runnable r = new Runnable() {
                public void run() {
                    backPressCount = 0;
                }
            };
            handler.postDelayed(r, 2000);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen always starts the count again from zero.
        backPressCount = 0;
    }

    int backPressCount = 0;



    /**
     * The new fragment replaces the frame with a back-stack entry, so Back returns to the previous
     * page; the drawer row is highlighted, the title set by role and the drawer closed. A null
     * fragment, as from Toll Free, Exit or an unknown position, only logs.
     */
    public void showFragment(Fragment newFragment, int position) {
        if (newFragment != null) {
            fragmentManager.beginTransaction().replace(R.id.content_frame, newFragment).addToBackStack(null).commit();
            drawerList.setItemChecked(position, true);
            drawerList.setSelection(position);
            String title=session.getValue("user_choose").equalsIgnoreCase("retailer") ? "Retailer" :"Distributor" ;
            setTitle(title);
            drawerLayout.closeDrawers();
        } else {
            Log.e("MainActivity", "Error in creating fragment");
        }
    }

    void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(session.getMemberCode());
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));

        setSupportActionBar(toolbar);
        // Shows the home icon where the drawer toggle draws its indicator.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Counts fetchBalance calls over this instance's life and is never reset here, so every call
     * moves on to the next URL whether or not the previous one answered.
     */
    int serverRequestCount = 0;
    public void fetchBalance() {

        serverRequestCount++;
        Log.d("trace", "serverreqcounter"  + serverRequestCount);
        // Example: the first call uses the URL saved in PrefStore, the second ApiUrls.baseUrl, and
        // so on to baseUrlAlt on the seventh; from the eighth on no request is sent and the stored
        // balances are shown.
        if (serverRequestCount == 1) {
           serverUrl = session.getServerUrl();
        }
        if (serverRequestCount == 2) {
            serverUrl = ApiUrls.baseUrl;
        }

        if (serverRequestCount == 3) {
            serverUrl = ApiUrls.baseUrlSecure;
        }
        if (serverRequestCount == 4) {
            serverUrl = ApiUrls.wwwBaseUrl;
        }
        if (serverRequestCount == 5) {
            serverUrl = ApiUrls.mirrorBaseUrl;
        }
        if (serverRequestCount == 6) {
            serverUrl = ApiUrls.ddnsBaseUrl;
        }
        if (serverRequestCount == 7) {
            serverUrl = ApiUrls.baseUrlAlt;
        }
       else if (serverRequestCount > 7) {

            // Posted to the main thread because this method is called from the worker thread
            // started in onOptionsItemSelected.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UiHelper.showAlert(DashboardActivity.this, "Live Account Balance",
                            "Hi " + session.getMemberName() + "("+session.getMemberCode()+")\r\nRegular Bal: " + session.getBalance() +
                                    "\r\nDMT Balance:" + session.getDmtBalance());
                }
            });

          return;
        }
        Log.d("trace", "Called Url" + serverUrl);
        // Volley delivers these listeners on the main thread by default, so the alerts inside them
        // are shown directly.
        StringRequest postRequest = new StringRequest(Request.Method.POST, serverUrl + "GetBal",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The URL that answered is saved and becomes the first one tried by the
                        // first call of a later instance.
                        session.setServerUrl(serverUrl);
                        Log.d("trace",response);

                        try {
                            // The response is read as a JSON array; each object whose Status is
                            // "True" in any case stores both balances, shows them and sets up
                            // speech. Objects with any other status are skipped, so a reply with
                            // no such object shows nothing.
                            JSONArray jArray = new JSONArray(response);
                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObject;
                                jsonObject = jArray.getJSONObject(i);
                                String status = (jsonObject.getString("Status"));
                                if (status.equalsIgnoreCase("True")) {
                                    String balance = (jsonObject.getString("balance"));
                                    session.setBalance(balance);
                                    String dmtBalance = "" + (jsonObject.getString("Dmt_Balance"));
                                    session.setDmtBalance(dmtBalance);
                                    UiHelper.showAlert(DashboardActivity.this, "Live Account Balance",
                                            "Hi " + session.getMemberName() + "("+session.getMemberCode()+")\r\nRegular Bal: " + session.getBalance() +
                                                    "\r\nDMT Balance:" + session.getDmtBalance());


                                    // Speech starts in onInit, only once the engine is ready, and
                                    // is skipped when the stored "VOICE" value is exactly "FALSE".
                                    textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                                        @Override
                                        public void onInit(int status) {
                                            if (session.getValue("VOICE").equals("FALSE")) {

                                            } else {
                                                if (status == TextToSpeech.SUCCESS) {
                                                    // Hindi for India; missing or unsupported language
                                                    // data only logs and nothing is spoken.
                                                    int result = textToSpeech.setLanguage(new Locale("HIN", "IN"));

                                                    if (result == TextToSpeech.LANG_MISSING_DATA
                                                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                                        Log.e("error", "This Language is not supported");
                                                    } else {

                                                        speak( "Regular Balanc" +session.getBalance().toString() +
                                                                "aur DMT Balanc" +session.getDmtBalance().toString());

                                                    }

                                                } else
                                                    Log.e("error", "Initilization Failed!");
                                            }
                                        }
                                    });

                                }
                            }
                        }
                        catch(JSONException  e) {
                            // Malformed JSON or a missing key shows the stored balances instead;
                            // values already stored before the failure remain stored.
                            Log.d("trace err",""+ e.getMessage());
                            UiHelper.showAlert(DashboardActivity.this, "Live Account Balance",
                                    "Hi " + session.getMemberName() + "("+session.getMemberCode()+")\r\nRegular Bal: " + session.getBalance() +
                                            "\r\nDMT Balance:" + session.getDmtBalance());

                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // A network or server error shows the stored balances under a different
                        // title; no retry happens here, and the next URL is tried on the next menu
                        // tap.
                        UiHelper.showAlert(DashboardActivity.this, "Account Balance",
                                "Hi " + session.getMemberName() + "("+session.getMemberCode()+")\r\nRegular Bal: " + session.getBalance() +
                                        "\r\nDMT Balance:" + session.getDmtBalance());


                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form parameters in the POST body.
                Map<String, String> params = new HashMap<String, String>();

                params.put("uniqueToken",session.getUniqueToken());
                params.put("MemberID",session.getMemberId());

                return params;
            }
        };

        NetworkUtils.requestQueue(getApplication()).add(postRequest);

    }

    /**
     * Each of the first seven calls overwrites this before it is used.
     */
    String  serverUrl = ApiUrls.baseUrlAlt;

    /**
     * Builds drawer rows from the given titles; each row's icon is taken by role from the parallel
     * icon array at the same position.
     */
    public class DrawerMenuAdapter  extends  BaseAdapter {

        Context context;
        String[] titles;
        private LayoutInflater inflater = null;

        public DrawerMenuAdapter(Context context, String[] titles) {
            super();
            this.titles = titles;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Object getItem(int position) {
            // The position stands in for the item; the click listener works from the position
            // alone.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = new ItemViewHolder();
            View rowView = inflater.inflate(R.layout.lnrlayout, null);
            holder.titleView = (TextView) rowView.findViewById(R.id.tvTitle);
            holder.iconView= (ImageView) rowView.findViewById(R.id.tvImage);

            holder.titleView.setText(titles[position]);
            // The role is checked for every row, and the chosen icon array needs an entry for each
            // title position.
            if (session.getValue("user_choose").equalsIgnoreCase("retailer"))
                holder.iconView.setImageResource(retailerIcons[position]);
            else {
                holder.iconView.setImageResource(distributorIcons[position]);
            }

            return rowView;
        }

        public class ItemViewHolder {

            TextView titleView;
            ImageView iconView;
        }


    }

    /**
     * Sets the toolbar title to the picked entry, turns the position into a fragment or an action,
     * then always calls showFragment. Entries that start an activity or finish leave the fragment
     * null, so showFragment only logs for them.
     */
    public void onDrawerItemSelected(int position)
    {

        Fragment fragment=null;
        Intent intent=null;
        if(session.getValue("user_choose").equalsIgnoreCase("retailer")) {

            toolbar.setTitle(retailerMenuTitles[position]);
                switch (position) {

                    case 0:
                        fragment = new RechargeFragment2();
                        break;
                    case 1:
                         fragment = new ReportFragment();
                        break;
                    case 2:
                        fragment = new app.dmt.PaymentRequestFragment();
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
                                 // Toll Free opens a separate activity instead of a fragment.
                                 intent = new Intent(this, dth_toll_free.class);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(intent);
                        break;
                      case 8:
                        // Exit closes this activity.
                        finish();
                        break;

                    default:
                        break;
                }

        }
        else
        {
            toolbar.setTitle(distributorMenuTitles[position]);
            switch (position) {
                case 0:
                    // Shared retailer and owner names are cleared so the next page starts
                    // without a previous selection.
                    AppState.retailerName = "";
                    AppState.ownerName = "";
                    fragment = new BalanceTransferFragment();
                    break;
                case 1:
                    fragment = new RefundFragment();
                    break;
                case 2:
                    fragment = new RetailerTabsFragment();
                    break;
                case 3:
                           fragment = new AppState();
                    break;
                case 4:
                    // Cleared here as in case 0, so the report starts without a previously chosen
                    // retailer.
                    AppState.retailerName = "";
                    AppState.ownerName = "";
                    fragment = new ReportFragment();
                    break;
                case 5:
                    fragment = new PaymentRequestFragment();
                    break;

                case 6:
                    fragment = new DthReversalFragment();
                    break;
                case 7:
                    fragment = new PurchaseFragment();
                    break;
                case 8:
                    fragment = new RetailerPurchaseFragment();
                    break;
                case 9:
                    fragment = new MemberTabsFragment();
                    break;
                case 10:
                    fragment = new AboutUsFragment();
                    break;
                case 11:
                    intent = new Intent(this, dth_toll_free.class);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent);
                    break;
                case 12:
                    finish();
                    break;
                default:
                    break;

            }
        }
        showFragment(fragment, position);
    }

    void setupDrawerToggle(){
        // The same string serves as the accessibility description for both the open and the close
        // states.
        drawerToggle = new     DrawerToggle( this, drawerLayout, toolbar, R.string.app_name, R.string.app_name );
        //This is necessary to change the icon of the Drawer Toggle upon state change.
        drawerLayout.addDrawerListener( drawerToggle );
        // syncState makes the indicator match whether the drawer is currently open.
        drawerToggle.syncState();
    }

    /**
     * Invalidates the options menu whenever the drawer opens or closes, so the menu is rebuilt for
     * the new state.
     */
    public class DrawerToggle extends ActionBarDrawerToggle {


        public DrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar, int openDrawerContentDescRes, int closeDrawerContentDescRes) {
            super(activity, drawerLayout, toolbar, openDrawerContentDescRes, closeDrawerContentDescRes);
        }



        @Override
        public void onDrawerOpened(View drawerView) {
            Log.d("MainActivity", "OnDrawerOpened");
            super.onDrawerOpened(drawerView);
            invalidateOptionsMenu();
        }

        @Override
        public void onDrawerClosed(View drawerView) {
            Log.d("MainActivity", "OnDrawerClosed");
            super.onDrawerClosed(drawerView);
            invalidateOptionsMenu();
        }
    }

}
