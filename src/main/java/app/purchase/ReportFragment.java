/*
 * Shows a transaction report for a date range and opens the details of a tapped row. onCreateView
 * seeds both date fields with today, wires the date pickers, the wallet switch and Go, then calls
 * fetchTransactions once; each later switch change or Go press calls it again. fetchTransactions
 * posts the filters to FullReport, turns the JSON array into TransactionItem objects and hands
 * them to a new TransactionAdapter, which colours each row by status. The static walletId,
 * modeSuffix, selectedCustomerNo and detailsText outlive any one fragment, so a new instance
 * starts from the wallet chosen last.
 */
package app.purchase;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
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
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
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

public class ReportFragment extends Fragment {
    PrefStore sessionManager;
    Switch dmtSwitch;
    LinearLayout rootView;
    ListView transactionList;
    TextView toDateView, fromDateView;
    EditText searchInput;
    Button goButton;
    ArrayList<String> names = new ArrayList<>();
    ArrayList<TransactionItem> transactions = new ArrayList<>();
    /**
     * These are static, so the last tapped row's customer number and detail text stay readable
     * after this fragment is gone.
     */
    public static String selectedCustomerNo = "", detailsText = "";
    /**
     * walletId is "0" when the switch shows REG and "1" when it shows DMT, and it goes straight
     * into the WalletID parameter. modeSuffix is appended to the toolbar title.
     */
    public static String walletId = "0", modeSuffix = "";
    ArrayList<Object> objects = new ArrayList<>();

    public ReportFragment() {
        // Required empty public constructor
    }

    /**
     * Each call builds a new progress dialog. Pressing Go twice or flipping the switch quickly can
     * leave two requests in flight, and whichever answers last sets the list.
     */
    private void fetchTransactions() {
        // ProgressDialog.show with indeterminate set to true creates and shows the dialog in one
        // call. Making it cancelable only lets the user hide it; the request keeps going.
        final ProgressDialog progressDialog = ProgressDialog.show(getContext(), "Fetching Data", "Please Wait..", true);
        progressDialog.setCancelable(true);
        // Volley calls getParams when it sends the request, so the dates, search text and wallet
        // are read at that moment, not when this method ran.
        Request<String> request = new StringRequest(Request.Method.POST, sessionManager.getServerUrl() + "FullReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                // A fresh list is built on every response. The item click listener reads the row
                // from the shown adapter, which may still be an earlier one if this parse fails.
                transactions = new ArrayList<>();
                Log.d("appdev trans", response);
                try {
                    JSONArray array = new JSONArray(response);
                    for (int x = 0; x < array.length(); x++) {
                        JSONObject object = array.getJSONObject(x);

                        // An element is either a message with OutputData, shown in an Error alert,
                        // or a transaction record. A missing key, or an SN or TID that is not an
                        // integer, throws and ends the parse.
                        if (object.has("OutputData"))
                            UiHelper.showAlert(getContext(), "Error", object.getString("OutputData"));
                        else {
                            TransactionItem item = new TransactionItem();
                            item.setDate(object.getString("Date"));
                            item.setOperator(object.getString("Operator"));
                            item.setCustomerNo(object.getString("Subscriber"));
                            item.setOpTid(object.getString("op_tid"));
                            item.setStatus(object.getString("Status"));
                            item.setReply(object.getString("resp_msg"));
                            item.setChannel(object.getString("Channel"));
                            // rBalance and recharge_amount are kept as strings and shown as
                            // received; only SN and TID are parsed as integers.
                            item.setBalance(object.getString("rBalance"));
                            item.setSerialNumber(object.getInt("SN"));
                            item.setTid(object.getInt("TID"));
                            item.setAmount(object.getString("recharge_amount"));
                            transactions.add(item);
                        }
                    }
                    // The adapter keeps this list object, so a later response that assigns a new
                    // list to transactions does not change what this adapter shows.
                    TransactionAdapter adapter = new TransactionAdapter(getContext(), transactions);
                    transactionList.setAdapter(adapter);
                } catch (JSONException e) {
                    // Items parsed before the failing element stay in the new transactions list
                    // but reach no adapter; only the log records the error.
                    Log.d("appdev err", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", sessionManager.getUniqueToken());
                String memberId = sessionManager.getMemberId();
                // When AppState has a selected mobile, the report is requested for
                // that member instead of the logged-in one. The log line below still prints the
                // session's own member ID.
                if (AppState.mobileNo.length() > 0)
                    memberId = "" + AppState.memberId;
                params.put("MemberID", memberId);
                // The dates go as the fields show them: zero-padded dd/MM/yyyy from onCreateView,
                // or the unpadded day/month/year the pickers write.
                params.put("frmDate", "" + fromDateView.getText().toString().trim());
                params.put("toDate", "" + toDateView.getText().toString().trim());
                params.put("OperatorID", "");
                params.put("SearchString", "" + searchInput.getText().toString().trim());
                params.put("WalletID", walletId + "");
                Log.d("appdev MemberID", "" + sessionManager.getMemberId());
                return params;
            }
        };
        // The first timeout is 30 s, with up to five retries. With a backoff multiplier of 1.0
        // Volley doubles the timeout on each retry, so the six attempts at most wait 30, 60, 120,
        // 240, 480 and 960 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 5, 1.0f));
        NetworkUtils.requestQueue(getContext()).add(request);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_report, container, false);
        DashboardActivity.toolbar.setTitle("Transaction Report");
        sessionManager = new PrefStore(getContext());
        dmtSwitch = rootView.findViewById(R.id.switchDMT);
        fromDateView = rootView.findViewById(R.id.tvFrom);
        toDateView = rootView.findViewById(R.id.tvTo);
        goButton = rootView.findViewById(R.id.btnGo);
        searchInput = rootView.findViewById(R.id.etSearch);
        transactionList = rootView.findViewById(R.id.gridMember);
        // Formats today zero-padded in the default locale; for example the fifth day of the third
        // month gives 05/03/ followed by the year.
        String date = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
        fromDateView.setText(date);
        toDateView.setText(date);
        if (AppState.mobileNo.length() > 0) {

        }

        // The listener fires only when the checked state changes, not at creation, so the first
        // load comes from the direct call further down. Exactly one branch runs, and each sets
        // walletId before fetching, so the new request carries the new wallet.
        dmtSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.d("appdev switchVoice State=", "" + isChecked);
                if (isChecked) {
                    dmtSwitch.setText("DMT");
                    walletId = "1";
                    modeSuffix = ":DMT";
                    fetchTransactions();
                }
                if (!isChecked) {
                    modeSuffix = ":REG";
                    walletId = "0";
                    dmtSwitch.setText("REG");
                    fetchTransactions();
                }
                DashboardActivity.toolbar.setTitle("Transaction Report" + modeSuffix);
            }
        });
        // On creation the title follows the walletId left by an earlier instance: "1" adds ":DMT"
        // and "0" adds nothing, while the switch's off branch uses ":REG".
        if (walletId.equals("1"))
            modeSuffix = ":DMT";
        if (walletId.equals("0"))
            modeSuffix = "";
        DashboardActivity.toolbar.setTitle("Transaction Report" + modeSuffix);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // The picker opens on today's date each time, not on the date already in the
                // field.
                DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.CustomAlertDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // month is zero-based, hence the +1. Day 5 of month index 2 is written as
                        // 5/3/ plus the year, with no zero padding.
                        fromDateView.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                    }
                }, year, month, day);
                dialog.show();
            }
        });

        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(getContext(), R.style.CustomAlertDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        toDateView.setText(dayOfMonth + "/" + (month + 1) + "/" + year);
                    }
                }, year, month, day);
                dialog.show();
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fetchTransactions();
            }
        });
        // This first load uses today's dates, empty search text unless the layout supplies some,
        // and the static walletId.
        fetchTransactions();
        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row comes from the adapter shown, so it is the row that was tapped.
                TransactionItem item = (TransactionItem) parent.getItemAtPosition(position);
                // The row's data is stored in the static fields, and the Share button reads
                // detailsText from there when it is pressed later.
                selectedCustomerNo = item.getCustomerNo();
                // Lines are separated by CRLF, and Reply comes after a blank line.
                detailsText = "Status : " + item.getStatus() +
                        "\r\nTID : " + item.getTid() +
                        "\r\nDate : " + item.getDate() +
                        "\r\nOperator :" + item.getOperator() +
                        "\r\nCust No : " + item.getCustomerNo() +
                        "\r\nBalance : " + item.getBalance() +
                        "\r\nAmount :" + item.getAmount() +
                        "\r\nChannel :" + item.getChannel() +
                        "\r\n\r\nReply :" + item.getReply() + "\r\n";

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
                builder.setTitle("" + item.getCustomerNo());
                builder.setMessage("" + detailsText);
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiHelper.shareText(getActivity(), "Share to...", detailsText);
                    }
                });
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        });
        return rootView;
    }

    /**
     * Holds one FullReport record. serialNumber and opTid are set but have no getter; the other
     * fields feed the row and detail views.
     */
    class TransactionItem {
        int serialNumber, tid;
        String date, operator, customerNo, amount, status, reply, channel, opTid, balance;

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

        public void setOpTid(String opTid) {
            this.opTid = opTid;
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
     * Cached in each row's tag, so a recycled row skips the six findViewById lookups.
     */
    class TransactionRowHolder {
        TextView nameView, operatorView, costView, dateView, statusView, tidView;
    }

    /**
     * The items field holds the list passed in, so the adapter shows whatever that list object
     * contains.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<TransactionItem> items;
        private LayoutInflater inflater = null;

        public TransactionAdapter(Context context, ArrayList<TransactionItem> items) {
            this.context = context;
            this.items = items;
            // The inflater comes from the given context, which therefore must be non-null.
            // onResponse creates the adapter only after its isAdded check.
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row ID is just the position, so IDs do not stay stable across lists.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            TransactionRowHolder holder;
            TransactionItem item = items.get(position);
            // A row is inflated, with a null parent, only when there is nothing to recycle;
            // otherwise the holder in the recycled view's tag is reused.
            if (convertView == null) {
                holder = new TransactionRowHolder();
                view = inflater.inflate(R.layout.transasction, null);
                holder.nameView = view.findViewById(R.id.tvName);
                holder.operatorView = view.findViewById(R.id.tvOperator);
                holder.costView = view.findViewById(R.id.tvCost);
                holder.dateView = view.findViewById(R.id.tvDate);
                holder.statusView = view.findViewById(R.id.tvStatus);
                holder.tidView = view.findViewById(R.id.tvTid);
                view.setTag(holder);
            } else {
                holder = (TransactionRowHolder) convertView.getTag();
                view = convertView;
            }
            // Joins operator and customer; for example operator AB and customer 123 give AB-123.
            holder.nameView.setText(item.getOperator() + "-" + item.getCustomerNo() + "");
            holder.operatorView.setText(item.getOperator());
            holder.costView.setText(item.getAmount() + "");
            holder.dateView.setText(item.getDate());
            holder.statusView.setText(item.getStatus());
            holder.tidView.setText(item.getTid() + "");

            //Status color
            if (item.getStatus().equalsIgnoreCase("Success")) {
                // getResources belongs to the enclosing fragment, since BaseAdapter has none.
                // Every status sets a text colour somewhere below: Success gets primary-dark here,
                // others get red, and any status containing Process (case-sensitive) gets
                // primary-dark again, so a recycled row keeps no colour from its earlier item.
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            int color;
            if (item.getStatus().equalsIgnoreCase("Success")) {
                color = getResources().getColor(R.color.trans);
                view.setBackgroundColor(color);
            }
            if (!item.getStatus().equalsIgnoreCase("Success")) {
                color = getResources().getColor(R.color.rose);
                view.setBackgroundColor(color);
                holder.statusView.setTextColor(Color.RED);
            }
            // The background is decided by the last set only: yellow when the status contains
            // Process, the trans colour otherwise. For example "Failed" ends with red text on
            // trans, and "In Process" ends with primary-dark text on yellow.
            if (item.getStatus().contains("Process")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                color = getResources().getColor(R.color.yellow);
            } else {
                color = getResources().getColor(R.color.trans);
            }
            view.setBackgroundColor(color);
            return view;
        }
    }
}
