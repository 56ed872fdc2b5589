/*
 * Shows a transaction report for one member over a date range, fetched by a POST to the server's
 * FullReport endpoint, and opens a details dialog with a Share action when a row is tapped.
 * onCreateView wires the search button and row taps, sets both dates to today and loads once.
 * loadReport shows a progress dialog, turns the reply's elements into Transaction rows or alerts,
 * and hands the rows to TransactionAdapter. Whose report loads depends on RetailerFragment's
 * static selection: its member id is used when selectedMobile is non-empty, otherwise the
 * session's. A row tap writes the public statics selectedDetails and selectedCustomerNo.
 */
package app.purchase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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

import app.dashboard.PrefStore;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.UiHelper;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class TransactionReportFragment2 extends Fragment {


    /**
     * Created in onCreateView before the first loadReport, whose parameters read the server URL,
     * token and member id from it.
     */
    PrefStore session;

    ListView listView;
    ArrayList<String> operators = new ArrayList<>();
    /**
     * Rows behind the list's current adapter; it is null until the first reply is parsed without
     * error.
     */
    ArrayList<Transaction> transactions;
    LinearLayout rootView;

    EditText searchInput;
    Button searchButton;

    /**
     * The details text and customer number of the last tapped row; each tap overwrites both.
     */
    public static String selectedDetails = "";
    public static String selectedCustomerNo = "";
    // Search text and date range of the report; onCreateView sets both dates to today
    // (dd/MM/yyyy, as ReportFragment sends).
    public static String searchText = "", fromDate = "", toDate = "";

    public TransactionReportFragment2() {
        // Required empty public constructor
    }



    /**
     * Each call sends its own request and shows its own cancelable progress dialog, which the
     * listeners dismiss. Cancelling the dialog only hides it; the request still runs and can still
     * replace the list.
     */
    private void loadReport(){

        // Filled only by this call's reply and published to the field where the adapter is set.
        final ArrayList<Transaction> rows = new ArrayList<>();
        final ProgressDialog progressBar = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressBar.setTitle("Fetching Reports.. ");
        progressBar.setMessage("Please Wait..");
        progressBar.setIcon(R.drawable.notification);
        progressBar.setCancelable(true);
        progressBar.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "FullReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply arriving after the fragment is detached is dropped, since getContext()
                // would be null there.
                if (!isAdded()) return;
                progressBar.dismiss();
                Log.d("dbg trans", response);
                try {

                    // The body must be a JSON array. A missing key or wrong type in any
                    // transaction element aborts the loop, and the rows parsed so far are lost,
                    // because the field and adapter are set only after the loop.
                    JSONArray rootArray = new JSONArray(response);
                    for (int k = 0; k < rootArray.length(); k++) {
                        JSONObject data = rootArray.getJSONObject(k);
                        // An element carrying OutputData is a server message, not a transaction:
                        // it is shown as an alert and the screen stays for another search.
                        if (data.has("OutputData")) {

                            // A reply holding only message elements still completes the loop, so
                            // an empty adapter is set and the previous rows are cleared.
                            UiHelper.showAlert(getContext(), "Error", data.getString("OutputData"));

                        } else {

                            Transaction transaction = new Transaction();

                            transaction.setDate(data.getString("Date"));
                            transaction.setOperator(data.getString("Operator"));
                            transaction.setCustomerNo(data.getString("Subscriber"));
                            transaction.setTransactionId(data.getString("op_tid"));
                            transaction.setStatus(data.getString("Status"));
                            transaction.setReply(data.getString("resp_msg"));
                            transaction.setChannel(data.getString("Channel"));

                            transaction.setBalance(data.getString("rBalance"));

                            transaction.setSerialNumber(data.getInt("SN"));
                            transaction.setTid(data.getInt("TID"));
                            transaction.setAmount(data.getString("recharge_amount"));
                            rows.add(transaction);
                        }
                    }

                    // The field and the adapter get the same list here, which keeps tapped
                    // positions valid.
                    transactions = rows;
                    TransactionAdapter transactionAdapter = new TransactionAdapter(getContext(), transactions);
                    listView.setAdapter(transactionAdapter);


                } catch (JSONException ex) {
                    // Parse errors are only logged, so the user sees the list unchanged and no
                    // message.
                    Log.d("dbg err", "" + ex.getMessage());
                    progressBar.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressBar.dismiss();
                // On a network error the previous list stays, and the toast shows InputValidator's
                // text for the error.
                String errMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getContext(), errMessage, Toast.LENGTH_SHORT).show();

            }
        })

        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                // An empty search box falls back to the search text kept in
                // TransactionReportFragment2.
                String searchString = searchInput.getText().toString().trim();
                if(searchString.length()<=0) searchString = TransactionReportFragment2.searchText;

                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID",  (RetailerFragment.selectedMobile.length() > 0) ? (RetailerFragment.selectedMemberId + "") : session.getMemberId());
                Log.d("dbg MemberID VDFR", RetailerFragment.selectedMemberId + "");
                Log.d("dbg MemberID", session.getMemberId());
                // The date range always comes from the statics in TransactionReportFragment2; this
                // screen has no date inputs of its own.
                params.put("frmDate", TransactionReportFragment2.fromDate + "");
                Log.d("dbg frmDate", TransactionReportFragment2.fromDate + "");
                params.put("toDate", TransactionReportFragment2.toDate + "");
                Log.d("dbg toDate", TransactionReportFragment2.toDate + "");
                // OperatorID always goes empty and WalletID always as 0.
                params.put("OperatorID", "");
                params.put("SearchString", searchString + "");
                params.put("WalletID", "0");
                Log.d("dbg searchString", searchString + "");

                return params;
            }
        };

        // 30-second timeout and one retry; Volley doubles the timeout with a multiplier of 1.0, so
        // the retry waits 60 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        NetworkUtils.requestQueue(getContext()).add(stringRequest);

    }

    /**
     * Order matters: session and views first, then listeners, then today's dates, and only then
     * the first loadReport, whose getParams reads the dates.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_view_report, container, false);
        session = new PrefStore(getContext());


        listView = (ListView) rootView.findViewById(R.id.gridMember);
        searchInput = (EditText) rootView.findViewById(R.id.etSearch);

        searchButton = (Button) rootView.findViewById(R.id.btnSearch);

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                loadReport();

            }
        });

        // The title switches to the selected retailer's company name only when a retailer has been
        // tapped in RetailerFragment.
        if (RetailerFragment.selectedMobile.length() > 0) {
            DashboardActivity.toolbar.setTitle(RetailerFragment.selectedName);
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                // The position indexes the transactions field, which loadReport replaces only
                // where it sets the new adapter.
                Transaction transaction = transactions.get(position);
                selectedCustomerNo = transaction.getCustomerNo();
                selectedDetails = "Status : " + transaction.getStatus()
                        + "\nTID : " + transaction.getTid()
                        + "\nDate : " + transaction.getDate()
                        + "\nOperator :" + transaction.getOperator()
                        + "\nCust No : " + transaction.getCustomerNo()
                        + "\nAmount :" + transaction.getAmount()
                        + "\nBalance : " + transaction.getBalance()
                        + "\nChannel :" + transaction.getChannel()
                        + "\n\nReply :" + transaction.getReply()
                        + "\n";
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
                alertDialog.setTitle("" + transaction.getCustomerNo());
                alertDialog.setMessage("" + selectedDetails);
                // Shares the selectedDetails static, which this tap set just above.
                alertDialog.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        UiHelper.shareText(getActivity(), "Share to...", selectedDetails);

                    }
                });

                // The handler is empty because an AlertDialog dismisses itself when any of its
                // buttons is pressed.
                alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });
                alertDialog.create().show();
            }
        });


        // Both ends of the range become today's date in dd/MM/yyyy, two-digit day and month and a
        // four-digit year, so each new view starts with a one-day report and overwrites any range
        // the statics held.
        fromDate = toDate = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
        loadReport();
        return rootView;

    }

    /**
     * Holder for one FullReport element: customerNo comes from Subscriber, transactionId from
     * op_tid, reply from resp_msg, balance from rBalance, amount from recharge_amount, tid from
     * TID and serialNumber from SN.
     */
    class Transaction {


        String date;
        String transactionId;
        String customerNo;
        String operator;
        int serialNumber;
        String amount;
        String status;
        String channel;
        String reply;
        String balance;
        int tid;

        public String getAmount() {
            return amount;
        }

        public String getChannel() {
            return channel;
        }

        public String getDate() {
            return date;
        }

        public String getOperator() {
            return operator;
        }

        public String getReply() {
            return reply;
        }

        public String getStatus() {
            return status;
        }

        public String getCustomerNo() {
            return customerNo;
        }

        public int getTid() {
            return tid;
        }

        public String getBalance() {
            return balance;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setTransactionId(String transactionId) {
            this.transactionId = transactionId;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setReply(String reply) {
            this.reply = reply;
        }

        public void setSerialNumber(int serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setCustomerNo(String customerNo) {
            this.customerNo = customerNo;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setBalance(String balance) {
            this.balance = balance;
        }
    }


    /**
     * Cached child views of one report row, stored as the row's tag so a recycled row skips the
     * findViewById lookups.
     */
    class TransactionViewHolder {
        TextView nameView;
        TextView operatorView;
        TextView costView;
        TextView dateView;
        TextView statusView;
        TextView tidView;

    }

    /**
     * Wraps the list it was built with; a new report builds a new adapter. getItem returns the
     * position, so the row tap reads the transactions field itself.
     */
    public class TransactionAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        Context context;
        ArrayList<Transaction> transactions;

        public TransactionAdapter(Context context, ArrayList<Transaction> transactions) {
            this.context = context;
            this.transactions = transactions;
            inflater = (LayoutInflater) context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return transactions.size();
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
         * Recycled rows keep the previous row's texts and colors, so the texts and the status
         * color are set again on every call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            {

                final TransactionViewHolder viewHolder;
                if (convertView == null) {
                    viewHolder = new TransactionViewHolder();
                    convertView = inflater.inflate(R.layout.transasction, null);

                    viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
                    viewHolder.operatorView = (TextView) convertView.findViewById(R.id.tvOperator);
                    viewHolder.costView = (TextView) convertView.findViewById(R.id.tvCost);
                    viewHolder.dateView = (TextView) convertView.findViewById(R.id.tvDate);
                    viewHolder.statusView = (TextView) convertView.findViewById(R.id.tvStatus);
                    viewHolder.tidView = (TextView) convertView.findViewById(R.id.tvTid);

                    convertView.setTag(viewHolder);

                } else {

                    viewHolder = (TransactionViewHolder) convertView.getTag();
                }

                Transaction transaction = transactions.get(position);



                viewHolder.nameView.setText(transaction.getCustomerNo());
                viewHolder.operatorView.setText(transaction.getBalance());
                viewHolder.costView.setText(transaction.getAmount() + "");

                viewHolder.dateView.setText(transaction.getDate() + "");

                if (position % 2 == 0) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.tab));
                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.gray));
                }

                viewHolder.statusView.setText(transaction.getStatus());
                viewHolder.tidView.setText("" + transaction.getTid() + "");
                // The comparison ignores case, so "SUCCESS" and "success" both count as success.
                if (transaction.getStatus().equalsIgnoreCase("Success")) {
                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                }
                int color;
                if (!transaction.getStatus().equalsIgnoreCase("Success")) {
                    convertView.setBackgroundColor(getResources().getColor(R.color.rose));


                    viewHolder.statusView.setTextColor(Color.RED);

                } else {
                    convertView.setBackgroundColor(getResources().getColor(R.color.trans));

                }
                // This sets the row's background last, so it decides: yellow for a status
                // containing "Process", the trans color for any other. Such a status is not
                // "Success", so its text first turns red above and then colorPrimaryDark here.
                if (transaction.getStatus().contains("Process")) {

                    viewHolder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                    color = getResources().getColor(R.color.yellow);
                } else {
                    color = getResources().getColor(R.color.trans);

                }
                convertView.setBackgroundColor(color);
            }


            return convertView;
        }


    }

}
