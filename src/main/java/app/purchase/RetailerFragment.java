/*
 * Lists the retailers under one parent member, fetched by a POST to the server's ViewRetailer
 * endpoint and filtered by the search box, and offers actions on a tapped active retailer through
 * a dialog. onCreateView picks the parent id, wires the Go button and row taps, then loads once.
 * loadRetailers parses the reply into Retailer rows and hands them to RetailerAdapter. A row tap
 * copies that retailer into the public static selected fields, which later screens such as
 * TransactionReportFragment2 read after the dialog replaces this fragment in R.id.content_frame.
 * Those statics outlive the fragment and keep the last tap's values until the next tap overwrites
 * them.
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

import app.dashboard.PrefStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class RetailerFragment extends Fragment {


    /**
     * Created in onCreateView and must exist before loadRetailers runs, since the request reads
     * the server URL and the token from it when it is sent.
     */
    PrefStore session;

    ListView listView;
    Button goButton;
    EditText searchInput;

    /**
     * Rows behind the list's current adapter; it stays null until the first successful reply, and
     * a row can only be tapped once an adapter is set.
     */
    ArrayList<Retailer> retailers;
    /**
     * Trimmed company names kept parallel to retailers, so index i names row i; it is replaced
     * together with retailers.
     */
    ArrayList<String> companyNames;

    /**
     * Shared selection state: row taps write these fields, and the dialog targets and request
     * parameters read them. retailerType decides whether the dialog offers Show Member, and
     * parentMemberId is the ParentID sent by loadRetailers.
     */
    public static String retailerType = "";
    public static String parentMemberId = "";
    /**
     * Shown in the dialog with Java's default double text, so a balance of 1500 reads "Balance:
     * Rs.1500.0".
     */
    public static double selectedBalance;
    public static String selectedName = "";
    public static String selectedOwnerName = "";
    public static String selectedMobile = "";
    public static String selectedMemberId = "";

    /**
     * Builds the dialog only from the static selected fields, so the row tap must fill them before
     * calling. The message puts owner, mobile and balance on three CRLF-separated lines. Each
     * button replaces the content frame and adds the change to the back stack, so Back returns to
     * this list.
     */
    private void showRetailerOptions() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        alertDialog.setTitle(selectedName);
        alertDialog.setMessage(selectedOwnerName + "\r\nRMN: " + selectedMobile + "\r\nBalance: Rs." + selectedBalance);


        alertDialog.setPositiveButton("Bal Transfer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // No arguments are passed to the new fragment; the only link to the chosen
                // retailer is the static fields set before this dialog opened.
                Fragment fragment = new BalanceTransferFragment();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

            }
        });

        // Opens TransactionReportFragment2; the report fragments in this package read
        // selectedMobile and selectedMemberId from here to choose whose report to load.
        alertDialog.setNegativeButton("Show Transaction", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Fragment fragment = new TransactionReportFragment2();
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

            }
        });
        // Only a row whose type contains "Distribu" gets a third button. For such a row the tap
        // has already made its member id the parentMemberId.
        if (retailerType.contains("Distribu")) {

            alertDialog.setNeutralButton("Show Member", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    Fragment fragment = new AppState();
                    FragmentManager fragmentManager = getFragmentManager();
                    fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).addToBackStack(null).commit();

                }
            });

        }
        alertDialog.create().show();
    }


    /**
     * Fragments need a public no-argument constructor so the system can recreate them.
     */
    public RetailerFragment() {
        // Required empty public constructor
    }

    LinearLayout rootView;

    /**
     * Order matters here: session is created before parentMemberId is read from it, and the parent
     * id is settled before the first loadRetailers, because getParams reads it when the request is
     * sent.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_view, container, false);
        DashboardActivity.toolbar.setTitle("View Retailer");
        session = new PrefStore(getContext());

        // Reset each time the view is created, so a distributor id left by an earlier tap does not
        // carry over unless AppState.parentId sets it again below.
        parentMemberId = session.getMemberId();

        listView = (ListView) rootView.findViewById(R.id.listRetailer);
        goButton = (Button) rootView.findViewById(R.id.btnGo);
        searchInput = (EditText) rootView.findViewById(R.id.etSearchString);

        // A non-empty mobileNo in AppState means a member is chosen there, so
        // the toolbar shows that member's name in place of "View Retailer".
        if (AppState.mobileNo.length() > 0) {
            DashboardActivity.toolbar.setTitle(AppState.retailerName);
        }

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRetailers();
            }
        });

        // Indexes the retailers field, which matches the adapter's list because onResponse assigns
        // both together.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Retailer retailer = retailers.get(position);
                selectedName = retailer.getCompanyName();
                selectedOwnerName = retailer.getName();
                selectedMobile = retailer.getMobile();
                selectedMemberId = retailer.getMemberId() + "";
                retailerType = retailer.getType();
                // Tapping a distributor makes it the parent, so a later Go lists that
                // distributor's members instead of the logged-in member's.
                if (retailerType.contains("Distribu")) {
                    parentMemberId = retailer.getMemberId();
                }
                // All the selected fields are written even for an In-Active row; only the dialog
                // is withheld, and the toast names the row's mobile instead.
                selectedBalance = retailer.getBalance();
                if (retailer.getStatus().contains("In-Active")) {
                    Toast.makeText(getContext(), "Operation cannot performed " + selectedMobile + " is In-Active status", Toast.LENGTH_LONG).show();
                } else {
                    showRetailerOptions();
                }
            }
        });


        // A parent chosen in AppState takes precedence over the session member id;
        // it is trimmed before it is sent.
        if (AppState.parentId.length() > 0)
            parentMemberId = AppState.parentId.trim();
        loadRetailers();
        return rootView;
    }


    /**
     * Posts uniqueToken, ParentID and the trimmed search text to ViewRetailer, then swaps in a new
     * adapter on success. On a network error the old list stays and a toast shows InputValidator's
     * message for the error. Calls do not cancel one another, so when several are in flight,
     * whichever reply arrives last sets the list.
     */
    public void loadRetailers() {

        // Each reply fills its own lists, and the fields take them only where the new adapter is
        // set, so a row tapped while the request is in flight, or after it failed, indexes the
        // list it shows.
        final ArrayList<String> loadedNames = new ArrayList<>();

        final ArrayList<Retailer> loadedRetailers = new ArrayList<>();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "ViewRetailer", new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The reply can arrive after the fragment is detached, when getContext()
                        // is null and the views belong to a dropped screen, so it is ignored.
                        if (!isAdded()) return;

                        try {
                            // The trimmed body must be a JSON array of retailer objects. A missing
                            // key or wrong type in any element throws JSONException, which
                            // abandons the whole parse before the fields and adapter change.
                            JSONArray arrayResponse = new JSONArray(response.trim());
                            for (int i = 0; i < arrayResponse.length(); i++) {
                                JSONObject object = arrayResponse.getJSONObject(i);
                                Retailer retailer = new Retailer();
                                retailer.setName(object.getString("Name"));
                                retailer.setCompanyName(object.getString("CompanyName"));
                                retailer.setSerialNumber(object.getInt("SN"));
                                retailer.setMemberId(object.getString("member_id"));
                                retailer.setMobile(object.getString("MobileNo"));
                                retailer.setType(object.getString("Type"));
                                retailer.setStatus(object.getString("Status"));
                                retailer.setBalance(object.getDouble("balance"));
                                retailer.setBalance2(object.getDouble("balance2"));
                                retailer.setMemberCode(object.getString("member_code"));
                                // org.json's getBoolean accepts true or false, or the strings
                                // "true" and "false" in any case; other values throw.
                                retailer.setAllowWallet2(object.getBoolean("allow_wallet2"));

                                loadedRetailers.add(retailer);
                                loadedNames.add(object.getString("CompanyName").trim());
                            }

                            // The fields take the new lists in the same step that sets the
                            // adapter, keeping row positions aligned with retailers.
                            retailers = loadedRetailers;
                            companyNames = loadedNames;
                            RetailerAdapter retailerAdapter = new RetailerAdapter(getContext(), retailers);
                            listView.setAdapter(retailerAdapter);


                            JSONObject balanceResponse = new JSONObject(response);
                            if (balanceResponse.has("Table1")) {

                                JSONArray balanceRows = balanceResponse.getJSONArray("Table1");

                                for (int j = 0; j < balanceRows.length(); j++) {
                                    JSONObject balanceRow = balanceRows.getJSONObject(j);
                                    String balance = "" + balanceRow.getString("balance");
                                    session.setBalance(balance);

                                }
                            }

                        } catch (JSONException ex) {
                            // Parse errors are only logged; the user sees no message, and any rows
                            // set before the failure stay in the list.
                            Log.d("dbg err", "" + ex.getMessage());
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                String errMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getContext(), errMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            // Volley calls this when it sends the request, not when the request is built, so it
            // picks up the current parentMemberId and search text; an empty box sends an empty
            // SearchString.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();


                params.put("uniqueToken", session.getUniqueToken());

                params.put("ParentID", parentMemberId);
                Log.d("dbg MemberID frm VDLF", parentMemberId + "");

                params.put("SearchString", searchInput.getText().toString().trim() + "");
                Log.d("dbg SearchStri frmVDLF", searchInput.getText().toString().trim());

                return params;
            }
        };

        // The first timeout is 30 seconds, with up to 5 retries. Volley adds timeout times the
        // multiplier on each retry, so 1.0 doubles it, giving 30, 60, 120, 240, 480 and 960
        // seconds across the six tries.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 5, 1.0f));
        // NetworkUtils builds or finds the queue from the context, so this must run while the
        // fragment is attached.
        NetworkUtils.requestQueue(getContext()).add(stringRequest);
    }

    /**
     * Holder for one ViewRetailer element, filled field by field in onResponse. companyName comes
     * from CompanyName, mobile from MobileNo, memberId from member_id, memberCode from
     * member_code, and allowWallet2 from allow_wallet2.
     */
    class Retailer {

        int serialNumber;
        String companyName;
        String name;
        String memberId;
        String mobile;
        String type;
        /**
         * balance is shown in the list after "BAL:" and balance2 after "DMT:"; only balance feeds
         * selectedBalance.
         */
        double balance;
        double balance2;
        String status;
        String memberCode;
        boolean allowWallet2;

        public double getBalance() {
            return balance;
        }

        public double getBalance2() {
            return balance2;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getMemberCode() {
            return memberCode;
        }

        public String getMemberId() {
            return memberId;
        }

        public String getMobile() {
            return mobile;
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

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSerialNumber(int serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }

    }


    /**
     * Cached child views of one row, stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    class RetailerViewHolder {
        TextView nameView;
        TextView mobileView;
        TextView counterView;
        TextView balanceView;
        TextView memberIdView;
        TextView balance2View;
    }

    /**
     * Wraps the list it was built with and never changes it; a new load builds a new adapter
     * instead. getItem returns the position itself rather than a Retailer, so callers index their
     * own list, as the row tap does.
     */
    public class RetailerAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        Context context;
        ArrayList<Retailer> retailers;

        public RetailerAdapter(Context context, ArrayList<Retailer> retailers) {
            this.context = context;
            this.retailers = retailers;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return retailers.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycled rows keep the texts and colors of the row they showed before, so every text and
         * color used is set again on each call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            {

                final RetailerViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new RetailerViewHolder();
                    convertView = inflater.inflate(R.layout.retailer, null);

                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                    viewHolder.mobileView = (TextView) convertView.findViewById(R.id.tvMobile);
                    viewHolder.counterView = (TextView) convertView.findViewById(R.id.tvCounter);
                    viewHolder.balanceView = (TextView) convertView.findViewById(R.id.tvBalance);
                    viewHolder.balance2View = (TextView) convertView.findViewById(R.id.tvBalance2);

                    viewHolder.memberIdView = (TextView) convertView.findViewById(R.id.tvMemberID);

                    convertView.setTag(viewHolder);

                } else {

                    viewHolder = (RetailerViewHolder) convertView.getTag();
                }

                // The value after "DMT:" is set here unconditionally and then may be replaced by
                // the wallet and status checks below.
                Retailer retailer = retailers.get(position);

                viewHolder.balance2View.setText("DMT:" + retailer.getBalance2());
                viewHolder.memberIdView.setText(retailer.getMemberCode() + "");
                viewHolder.nameView.setText(retailer.getName() + "");
                viewHolder.mobileView.setText(retailer.getMobile() + "");
                viewHolder.balanceView.setText("BAL:" + retailer.getBalance() + "");
                viewHolder.counterView.setText(retailer.getCompanyName() + "");

                // Without wallet 2 the DMT column reads In-Active. An In-Active status then
                // overrides both balance columns, whatever the wallet flag.
                if (!retailer.isAllowWallet2()) viewHolder.balance2View.setText("In-Active");
                // Both branches colour the same four views, so a recycled row that was red turns
                // back to normal colours when it shows an active retailer.
                if (retailer.getStatus().contains("In-Active")) {

                    viewHolder.balanceView.setText("In-Active");
                    viewHolder.balance2View.setText("In-Active");

                    viewHolder.counterView.setTextColor(Color.RED);
                    viewHolder.balance2View.setTextColor(Color.RED);
                    viewHolder.nameView.setTextColor(Color.RED);
                    viewHolder.balanceView.setTextColor(Color.RED);
                } else {
                    viewHolder.counterView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                    viewHolder.balanceView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                    viewHolder.nameView.setTextColor(Color.BLACK);
                    viewHolder.balance2View.setTextColor(Color.BLUE);
                }

            }


            return convertView;
        }


    }

}
