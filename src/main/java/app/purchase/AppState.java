/*
 * Shows a searchable list of member accounts fetched from the server and lets the user act on one
 * of them. onCreateView wires the views, picks the parent id to query and calls loadRetailers.
 * loadRetailers POSTs the token, parent id and search text, then rebuilds the list adapter from
 * the JSON array reply. Tapping a row copies that member's details into public static fields,
 * which keep their values after this fragment is gone. Unless the member's status is In-Active,
 * the tap then opens a dialog whose buttons replace the content frame with another fragment. The
 * static parentId is read only when the request is sent, so anything that sets it must run before
 * loadRetailers.
 */
package app.purchase;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import com.android.volley.toolbox.StringRequest;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppState extends Fragment {

    /**
     * Session preferences that supply the server URL, token and member id, and that receive
     * balances from the reply. It is created in onCreateView, so loadRetailers cannot run before
     * that.
     */
    PrefStore session;
    Button goButton;
    EditText searchField;
    ListView retailerList;
    /**
     * Static, so the selection outlives this fragment. It is set on each row tap and decides
     * whether the dialog shows the member button.
     */
    public static String userType = "";
    /**
     * Sent as ParentID. It starts as the logged-in member id and is overridden by a non-empty
     * RetailerFragment.parentMemberId. It also moves to a tapped member whose type contains
     * Distribu, so the next load lists that member's children.
     */
    public static String parentId = "";

    /**
     * These hold the details of the last tapped row. They are copied on tap, shown by
     * showRetailerOptions, and keep their values until the next tap.
     */
    public static double balance;
    public static String retailerName = "";
    public static String ownerName = "";
    public static String mobileNo = "";
    public static String memberId = "";

    LinearLayout rootLayout;

    /**
     * Rows in adapter order. The item click indexes this list by list position, so it must be the
     * same list that was handed to the adapter.
     */
    ArrayList<Retailer> retailers;
    ArrayList<String> companyNames;
    /**
     * Builds the action dialog from the static selection fields, so the click handler must fill
     * them first. Each button replaces content_frame and adds the change to the back stack, so
     * Back returns here.
     */
    private void showRetailerOptions()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);

        builder.setTitle(retailerName);

        // For example, owner A, mobile 99 and balance 12.5 give three lines ending in "Balance:
        // Rs.12.5". The double is printed with Java's default formatting.
        String info = ownerName + "\r\n" +
                "RMN: " + mobileNo + "\r\n" +
                "Balance: Rs." + balance;

        builder.setMessage(info);

        builder.setPositiveButton("Bal Transfer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                BalanceTransferFragment mf = new BalanceTransferFragment();
                FragmentManager _fm = getFragmentManager();
                _fm.beginTransaction().replace(R.id.content_frame, mf).addToBackStack(null).commit();
            }
        });

        builder.setNegativeButton("Show Transaction", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                ReportFragment mf = new ReportFragment();
                FragmentManager _fm = getFragmentManager();
                _fm.beginTransaction().replace(R.id.content_frame, mf).addToBackStack(null).commit();

            }
        });
        // The third button appears only for distributor-type members, matched by substring on the
        // type text.
        if(userType.contains("Distribu"))
        {
            builder.setNeutralButton("Show Member", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    RetailerFragment mf = new RetailerFragment();

                    FragmentManager _fm = getFragmentManager();
                    _fm.beginTransaction().replace(R.id.content_frame, mf).addToBackStack(null).commit();
                }
            });
        }

        builder.create().show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_view, container, false);

        // Sets the title through a static toolbar on the host activity, so that activity must have
        // created the toolbar already.
        DashboardActivity.toolbar.setTitle("View Retailer");

        session = new PrefStore(getActivity());

        // The default parent is the logged-in member. It may be replaced below before the first
        // load.
        parentId = session.getMemberId();

        retailerList = (ListView) rootLayout.findViewById(R.id.listRetailer);
        goButton = (Button) rootLayout.findViewById(R.id.btnGo);
        searchField = (EditText) rootLayout.findViewById(R.id.etSearchString);

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadRetailers();
            }
        });

        retailerList.setOnItemClickListener(new ListView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes retailers directly. The adapter holds the same list object,
                // so the two stay in step.
                Retailer retailer = retailers.get(position);
                retailerName = retailer.getCompanyName();
                ownerName = retailer.getName();
                mobileNo = retailer.getMobileNo();
                memberId = ""+retailer.getMemberId();
                userType = retailer.getType();
                // A distributor becomes the new parent, so a later Go lists its members. Other
                // types leave parentId unchanged.
                if(userType.contains("Distribu"))
                {
                    parentId = retailer.getMemberId();
                }
                balance = retailer.getBalance();
                // Substring match, so any status containing In-Active blocks the dialog and only a
                // toast is shown.
                if(retailer.status.contains("In-Active"))
                {
                    Toast.makeText(getActivity(), "Operation cannot performed " + mobileNo + " is In-Active status", Toast.LENGTH_LONG).show();
                }
                else
                {
                    showRetailerOptions();
                }

            }
        });

        // A non-empty id from RetailerFragment wins over the session member id, and it is trimmed
        // before sending.
        if(RetailerFragment.parentMemberId.length()>=1)
        {
            parentId =  RetailerFragment.parentMemberId.trim();
        }

        // Loads once with whatever the search field holds, normally empty. Go reloads with the
        // typed text.
        loadRetailers();
        return rootLayout;
    }




    /**
     * Sends one POST and fills the list in the response callback on the main thread. The request
     * reads parentId and the search text when Volley builds the body, not at the moment this
     * method is called.
     */
    public void loadRetailers()
    {
        // The endpoint is the session server URL with ViewRetailer appended.
        String URL = session.getServerUrl() + "ViewRetailer";

        // Fresh lists on every call, so a second search does not append to the first. The fields
        // take them only where the new adapter is set.
        final ArrayList<String> loadedNames = new ArrayList<>();
        final ArrayList<Retailer> loadedRetailers = new ArrayList<>();
        Request<String> stringRequest = new StringRequest(Request.Method.POST, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment is detached, when getActivity
                        // and the views can no longer be used, so in that case the reply is
                        // dropped.
                        if (!isAdded()) return;
                        Log.d("jorin", response);

                        try {
                            // The body must be a JSON array of member objects. A missing key or a
                            // wrong type throws and lands in the catch. The previous list then
                            // stays on screen, because the fields are assigned only after the
                            // loop.
                            JSONArray retailerArray  = new JSONArray(response.trim());
                            for(int i = 0; i < retailerArray.length(); i++)
                            {

                                JSONObject jsonResponse = retailerArray.getJSONObject(i);
                                Retailer retailer = new Retailer();

                                retailer.setName(jsonResponse.getString("Name"));
                                retailer.setCompanyName(jsonResponse.getString("CompanyName"));
                                retailer.setSn(jsonResponse.getInt("SN"));
                                retailer.setMemberId(jsonResponse.getString("member_id"));
                                retailer.setMobileNo(jsonResponse.getString("MobileNo"));
                                retailer.setType(jsonResponse.getString("Type"));
                                retailer.setStatus(jsonResponse.getString("Status"));
                                retailer.setBalance(jsonResponse.getDouble("balance"));
                                retailer.setBalance2(jsonResponse.getDouble("balance2"));
                                retailer.setMemberCode(jsonResponse.getString("member_code"));
                                retailer.setAllowWallet2(jsonResponse.getBoolean("allow_wallet2"));

                                loadedRetailers.add(retailer);
                                // Trimmed company names, kept in the same order as
                                // loadedRetailers.
                                loadedNames.add(jsonResponse.getString("CompanyName").trim());

                            }

                            // The new lists are swapped in only after every row has parsed, so a
                            // partial reply never replaces the list on screen.
                            retailers = loadedRetailers;
                            companyNames = loadedNames;
                            RetailerAdapter adapter = new RetailerAdapter(getActivity(), retailers);
                            retailerList.setAdapter(adapter);

                            // Parses the same body again, this time as an object. When it has
                            // Table1, each row's balance and the top-level Dmt_Balance are written
                            // to the session, and the last row's values are the ones that remain.
                            JSONObject balanceResponse = new JSONObject(response);
                            if (balanceResponse.has("Table1")) {

                            JSONArray jsonArray = balanceResponse.getJSONArray("Table1");
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject row = jsonArray.getJSONObject(i);
                                String balance = ""+row.getString("balance");
                                session.setBalance(balance);
                            	String dmt_balance = ""+balanceResponse.getString("Dmt_Balance");
                            	session.setDmtBalance(dmt_balance);
                            }
                            }

                        } catch (JSONException e) {

                            // Parse errors are only logged, and the user sees no message.
                            Log.d("jorin err",""+e.getMessage());
                        }


                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // InputValidator turns the Volley error into the text shown in the toast.
                        String errorMessage = InputValidator.getErrorMessage(error);
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            // Form fields of the POST body, built when Volley sends the request rather than when
            // loadRetailers runs.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                params.put("uniqueToken", session.getUniqueToken());

                Log.d("jorin ParentID", ""+parentId);
                params.put("ParentID", parentId);
                // Trimmed search text, read at send time.
                params.put("SearchString", ""+searchField.getText().toString().trim());

                return params;
            }
        };

        // Timeout is 30 000 ms with up to 5 retries. The multiplier of 1.0 keeps every attempt at
        // 30 s, so there are at most 6 attempts, about 180 s, before the error listener runs.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                5,
                1.0f));

        // Uses the shared queue from NetworkUtils. The callbacks run after this method has
        // returned.
        NetworkUtils.requestQueue(getActivity()).add(stringRequest);

    }
    /**
     * One member row as parsed from the reply. sn is stored but has no getter here.
     */
    class Retailer
    {
        int sn;
        String memberId;
        String name;
        String companyName;
        String type;
        String status;
        String mobileNo;
        double balance;
        double balance2;
        String memberCode;
        boolean allowWallet2;

        public double getBalance() {
            return balance;
        }

        public String getCompanyName() {
            return companyName;
        }

        public double getBalance2() {
            return balance2;
        }

        public String getMemberCode() {
            return memberCode;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getName() {
            return name;
        }

        public String getStatus() {
            return status;
        }

        public String getType() {
            return type;
        }

        public boolean isAllowWallet2() {
            return allowWallet2;
        }

        public void setAllowWallet2(boolean allowWallet2) {
            this.allowWallet2 = allowWallet2;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setBalance2(double balance2) {
            this.balance2 = balance2;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setMemberCode(String memberCode) {
            this.memberCode = memberCode;
        }

        public void setMemberId(String memberId) {
            this.memberId = memberId;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Caches a row's views so getView skips findViewById on recycled rows. It is stored as the
     * view's tag.
     */
    class RetailerViewHolder {
        TextView nameView;
        TextView mobileView;
        TextView balanceView;
        TextView memberIdView;
        TextView counterView;
        TextView dmtView;
    }
    /**
     * Adapter over the list it is given. It keeps the caller's list reference rather than a copy.
     */
    public class RetailerAdapter extends BaseAdapter {

        Context context;
        private LayoutInflater inflater;
        ArrayList<Retailer> retailers;

        public RetailerAdapter(Context context, ArrayList<Retailer> retailers) {
            this.context = context;
            this.retailers = retailers;
            this.inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }


        @Override
        public int getCount() {
            return retailers.size();
        }

        /**
         * Returns the position, not the member. The click handler reads retailers itself.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RetailerViewHolder retailerViewHolder;

            Retailer retailer = retailers.get(position);

            // Inflates and caches views only for a new row. Recycled rows reuse the holder stored
            // in the tag.
            if(convertView == null)
            {
                retailerViewHolder = new RetailerViewHolder();
                convertView = inflater.inflate(R.layout.retailer, null);
                retailerViewHolder.nameView= (TextView) convertView.findViewById(R.id.tvName);
                retailerViewHolder.mobileView = (TextView) convertView.findViewById(R.id.tvMobile);
                retailerViewHolder.counterView = (TextView) convertView.findViewById(R.id.tvCounter);
                retailerViewHolder.balanceView = (TextView) convertView.findViewById(R.id.tvBalance);
                retailerViewHolder.dmtView = (TextView) convertView.findViewById(R.id.tvBalance2);
                retailerViewHolder.memberIdView = (TextView) convertView.findViewById(R.id.tvMemberID);

                convertView.setTag(retailerViewHolder);
            }
            else
            {
                retailerViewHolder = (RetailerViewHolder) convertView.getTag();
            }

            // The texts are set first and then overridden by the wallet and status checks, so the
            // order matters. For example, an In-Active status overwrites both balance texts.
            retailerViewHolder.dmtView.setText("DMT:" + retailer.getBalance2());
            retailerViewHolder.memberIdView.setText(retailer.getMemberCode() + "");
            retailerViewHolder.nameView.setText("" + retailer.getName());
            retailerViewHolder.mobileView.setText("" + retailer.getMobileNo());
            retailerViewHolder.balanceView.setText("BAL:" + retailer.getBalance());
            retailerViewHolder.counterView.setText("" + retailer.getCompanyName());

            // When allow_wallet2 is false, the DMT amount is replaced with In-Active.
            if(!retailer.isAllowWallet2()){
                retailerViewHolder.dmtView.setText("In-Active");
            }
            
            if(retailer.getStatus().contains("In-Active"))
            {
                retailerViewHolder.balanceView.setText("In-Active");
                retailerViewHolder.dmtView.setText("In-Active");
                retailerViewHolder.counterView.setTextColor(Color.RED);
                retailerViewHolder.dmtView.setTextColor(Color.RED);
                retailerViewHolder.nameView.setTextColor(Color.RED);
                retailerViewHolder.balanceView.setTextColor(Color.RED);
            }
            else
            {
                // Colours are reset in this branch because a recycled view may still carry red
                // from an In-Active row. The mobile and member id colours are never changed.
                retailerViewHolder.counterView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                retailerViewHolder.balanceView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                retailerViewHolder.nameView.setTextColor(Color.BLACK);
                retailerViewHolder.dmtView.setTextColor(Color.BLUE);
            }



            return convertView;
        }
    }
}
