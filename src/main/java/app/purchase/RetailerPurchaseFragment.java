/*
 * Shows a retailer purchase report with a retailer picker, a from/to date range and a list of
 * purchase rows. onCreateView wires the views and starts two independent POST requests:
 * loadPurchases fills the list and the transfer and balance texts, and loadRetailers fills the
 * retailer spinner and the autocomplete field. Picking a retailer copies its member id into
 * retailerIdInput, and the next Go press sends that id with the dates from the two date texts.
 * Tapping a row opens showPurchase, which writes the static selectedMobile and selectedDetails
 * before building a dialog that can share them.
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
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.dashboard.ApiUrls;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.fenralin.R;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each reply callback checks isAdded before it touches views or the context, since a reply can
 * arrive after the fragment has left its activity.
 */
public class RetailerPurchaseFragment extends Fragment {

    LinearLayout rootView;
    PrefStore session;
    SearchableSpinner retailerSpinner;
    /**
     * Always the list behind the current list adapter, so the row click listener can index it by
     * the tapped position.
     */
    ArrayList<PurchaseRecord> purchases;
    /**
     * retailers and retailerNames are parallel by index: loadRetailers adds to both only for
     * retailers that pass its status filter, so position i in the spinner is retailers.get(i).
     */
    ArrayList<Retailer> retailers;
    ArrayList<String> retailerNames;

    ListView purchaseListView;

    /**
     * Set from the selected retailer each time the spinner selection changes.
     */
    double selectedBalance = 0;
    String selectedCompanyName = "";
    TextView shopText, balanceText, fromDateText, toDateText, transferOnlineText, transferOfflineText;
    EditText mobileInput, retailerIdInput;
    Button goButton;
    /**
     * Static, so these values outlive any one fragment instance; showPurchase rewrites them each
     * time a details dialog opens.
     */
    public static String selectedDetails = "";
    public static String selectedMobile = "";
    /**
     * Sent as the WalletID form field by loadRetailers; it starts at "0" and the shown code never
     * changes it.
     */
    public static String walletId = "0";
    /**
     * When unchecked, loadPurchases sends RetailerID "0" whatever retailerIdInput holds.
     */
    CheckBox retailerActiveCheck;

    AutoCompleteTextView balanceAutoComplete;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragement_purchase_retailer, container, false);
        session = new PrefStore(getContext());
        retailerSpinner = rootView.findViewById(R.id.spRetailor);
        purchaseListView = rootView.findViewById(R.id.gridMember);
        balanceAutoComplete = (AutoCompleteTextView) rootView.findViewById(R.id.actvBalTrans);
        // With a threshold of 1, suggestions from the retailer name list appear after the first
        // typed character.
        balanceAutoComplete.setThreshold(1);
        balanceAutoComplete.setTextColor(Color.BLACK);

        mobileInput = rootView.findViewById(R.id.etMobile);
        retailerIdInput = rootView.findViewById(R.id.etRetMemberID);
        balanceText = rootView.findViewById(R.id.tvBalance);
        shopText = rootView.findViewById(R.id.tvShop);
        fromDateText = rootView.findViewById(R.id.tvFrom);
        toDateText = rootView.findViewById(R.id.tvTo);
        transferOnlineText = rootView.findViewById(R.id.tvTransferOnline);
        transferOfflineText = rootView.findViewById(R.id.tvTransferOffline);
        goButton = rootView.findViewById(R.id.btnGo);
        retailerActiveCheck = rootView.findViewById(R.id.chkActiveSpinner);
        // Gives the id field a value before any retailer is picked, so a checked box with no
        // selection still sends "0".
        retailerIdInput.setText("0");

        fromDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens on today's date each time, not on the date already shown in the
                // text.
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.CustomAlertDialog,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // monthOfYear is zero-based, so the one is added back, and no zero
                                // padding is applied: the fifth day of the third month is written
                                // as 5/3/ followed by the year. loadPurchases sends this text
                                // unchanged as frmDate.
                                fromDateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });
        toDateText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Calendar c = Calendar.getInstance();
                int mYear = c.get(Calendar.YEAR); // current year
                int mMonth = c.get(Calendar.MONTH); // current month
                int mDay = c.get(Calendar.DAY_OF_MONTH); // current day

                // date picker dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), R.style.CustomAlertDialog,
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {
                                // Same format as the from date; loadPurchases sends it as toDate.
                                toDateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);

                            }
                        }, mYear, mMonth, mDay);
                datePickerDialog.show();
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Reruns the report with whatever dates, checkbox state and retailer id the views
                // hold when the request builds its form fields.
                loadPurchases();
            }
        });

        purchaseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // purchases is swapped only together with the list adapter, so the tapped position
                // always indexes the list the user sees.
                showPurchase(RetailerPurchaseFragment.this, purchases.get(position));

            }
        });

        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Indexing retailers by the spinner position relies on the parallel order that
                // loadRetailers keeps between retailers and retailerNames.
                Retailer selected = retailers.get(position);
                selectedBalance = selected.getBalance();
                selectedCompanyName = selected.getCompanyName().trim();
                // Doubles concatenate in Java form, so balances of 150 and 20.5 show as
                // R:150.0/D:20.5.
                balanceText.setText("R:" + selected.getBalance() + "/D:" + selected.getBalance2());
                shopText.setText("" + selected.getName());
                mobileInput.setText("" + selected.getMobileNo());
                shopText.setTextColor(Color.parseColor("#0D29FB"));
                balanceText.setTextColor(Color.parseColor("#0D29FB"));
                // This id becomes the RetailerID of the next purchase request, but only while
                // retailerActiveCheck is checked.
                retailerIdInput.setText("" + selected.getMemberId());
                // Reads the same position as the listener argument; shownRetailer and selected are
                // the same Retailer while the spinner adapter is built from retailerNames, which
                // parallels retailers.
                int pos = retailerSpinner.getSelectedItemPosition();
                Retailer shownRetailer = retailers.get(pos);
                if (shownRetailer.status.contains("In-Active")) {
                    shopText.setTextColor(Color.parseColor("#F90D00"));
                    balanceText.setTextColor(Color.parseColor("#F90D00"));
                    balanceText.setText("In-Active");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Both requests are queued at once, each with its own progress dialog; neither waits for
        // the other, so their replies may arrive in either order.
        loadPurchases();
        loadRetailers();
        return rootView;
    }

    /** Shows a purchase's details in a dialog that can share them; used by PurchaseFragment too. */
    static void showPurchase(final Fragment fragment, final PurchaseRecord purchase) {
        // These static fields are written before the dialog is built, and the Share button reads
        // selectedDetails when it is pressed, not when the dialog was created.
        selectedMobile = purchase.getMobile();
        // String concatenation prints any null field as the text null rather than failing.
        selectedDetails = "TID     : " + purchase.getTid()
                + "\nDate    : " + purchase.getDate()
                + "\nMobile  : " + purchase.getMobile()
                + "\nOp Bal  : " + purchase.getOpeningBalance()
                + "\nAmount  : " + purchase.getAmount()
                + "\nCl Bal  : " + purchase.getClosingBalance()
                + "\nWallet  : " + purchase.getWalletId()
                + "\nMode    : " + purchase.getMode()
                + "\nMessage : " + purchase.getMessage() + "\n";

        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext(), R.style.CustomAlertDialog);
        builder.setTitle("" + purchase.getCompanyName());
        builder.setMessage("" + selectedDetails);
        // Share sends the company name wrapped in asterisks on the first line, followed by the
        // same details shown in the dialog.
        builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UiHelper.shareText(fragment.getActivity(), "Share to...", "*" + purchase.getCompanyName() + "*" + "\n" + selectedDetails);
            }
        });
        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.create().show();
    }

    /**
     * Binds PurchaseRecord rows to the purchase row layout, reusing recycled row views through a
     * PurchaseRowHolder kept in each view's tag.
     */
    public static class PurchaseRecordAdapter extends BaseAdapter {
        Context context;
        ArrayList<PurchaseRecord> records;
        private LayoutInflater inflater;

        public PurchaseRecordAdapter(Context context, ArrayList<PurchaseRecord> records) {
            this.context = context;
            this.records = records;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return this.records.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the record; the row click listener reads the record
            // from the fragment's purchases list instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PurchaseRecord purchase = records.get(position);
            PurchaseRowHolder holder;
            if (convertView == null) {
                holder = new PurchaseRowHolder();
                // A new row view is inflated only when the list has none to recycle; the holder
                // caches its child views so later binds skip findViewById.
                convertView = inflater.inflate(R.layout.purchase_retailer_grid, null);
                holder.tidText = (TextView) convertView.findViewById(R.id.txtTID);
                holder.shopNameText = (TextView) convertView.findViewById(R.id.txtShopName);
                holder.mobileText = (TextView) convertView.findViewById(R.id.txtMobile);
                holder.openingBalanceText = (TextView) convertView.findViewById(R.id.txtOpBalance);
                holder.amountText = (TextView) convertView.findViewById(R.id.txtAmount);
                holder.closingBalanceText = (TextView) convertView.findViewById(R.id.txtClBalance);
                holder.modeText = (TextView) convertView.findViewById(R.id.txtMode);
                holder.dateText = (TextView) convertView.findViewById(R.id.txtDate);
                holder.walletImage = (ImageView) convertView.findViewById(R.id.imageWallet);
                convertView.setTag(holder);
            } else {
                holder = (PurchaseRowHolder) convertView.getTag();
            }

            // The icon is hidden on every bind, so a recycled row that showed a wallet icon does
            // not keep it for a record without one.
            holder.walletImage.setVisibility(View.INVISIBLE);
            holder.tidText.setText("TID:" + purchase.getTid());
            holder.shopNameText.setText(purchase.getCompanyName());
            holder.mobileText.setText(purchase.getMobile());
            // These toString calls need non-null balances and amount; loadPurchases always sets
            // them from getDouble, which returns a primitive.
            holder.openingBalanceText.setText(purchase.getOpeningBalance().toString());
            holder.amountText.setText(purchase.getAmount().toString());
            holder.closingBalanceText.setText(purchase.getClosingBalance().toString());
            holder.modeText.setText(purchase.getMode());
            holder.dateText.setText(purchase.getDate());

            // The match is case-insensitive and by substring, so a wallet id such as Wallet2 or
            // xWALLET2 shows the second icon.
            if (purchase.getWalletId().toLowerCase().contains("wallet2")) {
                holder.walletImage.setImageResource(R.drawable.wallet2);
                holder.walletImage.setVisibility(View.VISIBLE);
            }
            // Checked after wallet2, so an id containing both strings ends up with the wallet1
            // icon.
            if (purchase.getWalletId().toLowerCase().contains("wallet1")) {
                holder.walletImage.setImageResource(R.drawable.wallet1);
                holder.walletImage.setVisibility(View.VISIBLE);
            }


            return convertView;
        }
    }

    static class PurchaseRowHolder {
        TextView tidText, shopNameText, mobileText, openingBalanceText, amountText, closingBalanceText, modeText, dateText;
        ImageView walletImage;
    }

    private void loadPurchases() {
        // The list is filled by this load's reply alone, and purchases takes it only where its
        // adapter is set, so a tap on a row during loading still reads the old adapter's list.
        final ArrayList<PurchaseRecord> loadedPurchases = new ArrayList<>();
        // The dialog is cancelable, and cancelling it does not cancel the request, so the reply
        // can still replace the list afterwards.
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Purchase Data");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        // The URL is the server base stored in PrefStore plus the endpoint name; the reply is
        // expected to be a JSON object holding a Table array of rows and a Table1 array of
        // balances.
        Request<String> request = new StringRequest(Request.Method.POST,
                session.getServerUrl() + "PurchaseReportDownline",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Returning here also skips dismissing the progress dialog.
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("alex purchase", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Without a Table key the adapter is not replaced, so purchases and
                            // the list keep the previous load's rows.
                            if (jsonObject.has("Table")) {
                                JSONArray table = jsonObject.getJSONArray("Table");
                                for (int i = 0; i < table.length(); i++) {
                                    JSONObject row = table.getJSONObject(i);
                                    // A row carrying OutputData is a server message, not a
                                    // purchase; it raises an alert and adds no row, so a reply of
                                    // only such rows produces an empty list.
                                    if (row.has("OutputData")) {
                                        String message = row.getString("OutputData");
                                        UiHelper.showAlert(getContext(), "Error", message);
                                    } else {
                                        // Every key is read with a throwing getter, so a row
                                        // missing any of them raises JSONException and sends
                                        // control to the outer catch, which keeps the rows parsed
                                        // before it.
                                        PurchaseRecord purchase = new PurchaseRecord();
                                        purchase.setSn(row.getInt("SN"));
                                        purchase.setTid(row.getInt("TID"));
                                        purchase.setDate(row.getString("Date"));
                                        purchase.setMobile(row.getString("Mobile"));
                                        purchase.setOpeningBalance(row.getDouble("OpBalance"));
                                        purchase.setAmount(row.getDouble("Amount"));
                                        purchase.setClosingBalance(row.getDouble("Balance"));
                                        purchase.setStatus(row.getString("Status"));
                                        purchase.setMessage(row.getString("Message"));
                                        purchase.setWalletId(row.getString("WalletID"));
                                        purchase.setMode(row.getString("Mode"));
                                        purchase.setCompanyName(row.getString("CompanyName"));
                                        loadedPurchases.add(purchase);
                                    }
                                }
                                // purchases and the adapter are replaced together so the click
                                // listener and the list stay in step.
                                purchases = loadedPurchases;
                                PurchaseRecordAdapter adapter = new PurchaseRecordAdapter(getContext(), purchases);
                                purchaseListView.setAdapter(adapter);
                            }
                            // This inner try catches every exception, so a Table1 row missing a
                            // key leaves the balance or transfer texts as they were for that row
                            // and parsing moves on.
                            try {
                                if (jsonObject.has("Table1")) {
                                    JSONArray table = jsonObject.getJSONArray("Table1");
                                    for (int i = 0; i < table.length(); i++) {
                                        JSONObject row = table.getJSONObject(i);
                                        String balance = "" + row.getString("balance");
                                        session.setBalance(balance);
                                        transferOfflineText.setText("Offline:" + row.getString("TransferOffline"));
                                        transferOnlineText.setText("Online:" + row.getString("TransferOnline"));
                                    }
                                }
                            } catch (Exception e) {

                            }
                            // Table1 is read again outside the inner try, so a missing balance key
                            // here raises JSONException into the outer catch.
                            if (jsonObject.has("Table1")) {
                                JSONArray table = jsonObject.getJSONArray("Table1");
                                for (int i = 0; i < table.length(); i++) {
                                    JSONObject row = table.getJSONObject(i);
                                    String balance = "" + row.getString("balance");
                                    session.setBalance(balance);
                                }
                            }
                        } catch (JSONException e) {
                            // Whatever rows were parsed before the failure are still shown, so a
                            // partial reply yields a partial list.
                            Log.d("alex err", e.getMessage() + "");
                            progressDialog.dismiss();
                            // If the failure came after the Table block, this sets an adapter over
                            // the same rows already shown.
                            purchases = loadedPurchases;
                            PurchaseRecordAdapter adapter = new PurchaseRecordAdapter(getContext(), purchases);
                            purchaseListView.setAdapter(adapter);

                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or server error leaves an empty list, since loadedPurchases
                        // has no rows at that point.
                        if (!isAdded()) return;
                        progressDialog.dismiss();

                        String errorMessage = InputValidator.getErrorMessage(error);
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        purchases = loadedPurchases;
                        PurchaseRecordAdapter adapter = new PurchaseRecordAdapter(getContext(), purchases);
                        purchaseListView.setAdapter(adapter);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // getParams runs when the request is sent, so these fields reflect the views at
                // that moment, not at the time loadPurchases was called.
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // The dates go in the d/m/year form the pickers write, or as whatever text the
                // fields hold if no date was picked.
                params.put("frmDate", "" + fromDateText.getText().toString().trim());
                params.put("toDate", "" + toDateText.getText().toString().trim());
                // The id is the raw text of retailerIdInput, filled by the spinner selection with
                // the retailer's member id.
                params.put("RetailerID", retailerActiveCheck.isChecked() ? "" + retailerIdInput.getText() : "0");
                Log.d("alex RetailerID", "" + retailerIdInput.getText());
                return params;
            }
        };


        // A 30000 ms timeout with zero retries means one attempt only; the backoff multiplier has
        // no effect without a retry.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetworkUtils.requestQueue(getContext()).add(request);


    }

    /**
     * One purchase row as read from the Table array; the SerializedName keys match the keys
     * loadPurchases reads, and the boxed types mean an unset field stays null.
     */
    static class PurchaseRecord {
        /**
         * sn and status are stored by loadPurchases but not read by any method of the class.
         */
        @SerializedName("SN")
        @Expose
        private Integer sn;
        @SerializedName("TID")
        @Expose
        private Integer tid;
        @SerializedName("Date")
        @Expose
        private String date;
        @SerializedName("Mobile")
        @Expose
        private String mobile;
        @SerializedName("OpBalance")
        @Expose
        private Double openingBalance;
        @SerializedName("Amount")
        @Expose
        private Double amount;
        @SerializedName("Balance")
        @Expose
        private Double closingBalance;
        @SerializedName("Status")
        @Expose
        private String status;
        @SerializedName("Message")
        @Expose
        private String message;
        @SerializedName("WalletID")
        @Expose
        private String walletId;
        @SerializedName("Mode")
        @Expose
        private String mode;
        @SerializedName("CompanyName")
        @Expose
        private String companyName;

        public Double getAmount() {
            return amount;
        }

        public Double getClosingBalance() {
            return closingBalance;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getDate() {
            return date;
        }

        public String getMessage() {
            return message;
        }

        public String getMobile() {
            return mobile;
        }

        public String getMode() {
            return mode;
        }

        public Double getOpeningBalance() {
            return openingBalance;
        }

        public Integer getTid() {
            return tid;
        }

        public String getWalletId() {
            return walletId;
        }

        public void setAmount(Double amount) {
            this.amount = amount;
        }

        public void setClosingBalance(Double closingBalance) {
            this.closingBalance = closingBalance;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public void setOpeningBalance(Double openingBalance) {
            this.openingBalance = openingBalance;
        }

        public void setSn(Integer sn) {
            this.sn = sn;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTid(Integer tid) {
            this.tid = tid;
        }

        public void setWalletId(String walletId) {
            this.walletId = walletId;
        }

    }

    /**
     * Non-static inner class, so each instance holds a reference to its fragment; its fields are
     * package-visible and the status field is read directly by the spinner listener and
     * loadRetailers.
     */
    class Retailer {
        int sn;
        String name;
        String companyName;
        int memberId;
        String mobileNo;
        String type;
        /**
         * Compared by substring: any status containing In-Active counts as inactive.
         */
        String status;
        double balance;
        double balance2;

        public double getBalance() {
            return balance;
        }

        public double getBalance2() {
            return balance2;
        }

        public String getCompanyName() {
            return companyName;
        }

        public int getMemberId() {
            return memberId;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getName() {
            return name;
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

        public void setMemberId(int memberId) {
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

    public void loadRetailers() {
        // The reply fills its own lists, and the fields take them only where the new adapters are
        // set, so until then the spinner listener reads the lists the old adapter shows.
        final ArrayList<Retailer> loadedRetailers = new ArrayList<>();
        // Each entry here is the trimmed company name of the Retailer at the same index in
        // loadedRetailers.
        final ArrayList<String> loadedNames = new ArrayList<>();
        final ProgressDialog progressDialog;
        progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Retailers.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Unlike loadPurchases, this URL uses the fixed ApiUrls.baseUrlAlt base, not the server
        // stored in the session; the reply is a top-level JSON array.
        Request<String> request = new StringRequest(Request.Method.POST,
                ApiUrls.baseUrlAlt + "ViewRetailerDMT",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("alex", response);
                        try {
                            // Trimming first removes surrounding whitespace that would otherwise
                            // keep JSONArray from parsing the reply.
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject row = jsonArray.getJSONObject(i);
                                // A row with OutputData is shown as a Result alert and adds no
                                // retailer, so the spinner can end up with no entries.
                                if (row.has("OutputData")) {
                                    String message = row.getString("OutputData");
                                    UiHelper.showAlert(getContext(), "Result", "" + message);
                                } else {
                                    Retailer retailer = new Retailer();
                                    retailer.setName(row.getString("Name"));
                                    retailer.setCompanyName(row.getString("CompanyName"));
                                    retailer.setSn(row.getInt("SN"));
                                    retailer.setMemberId(row.getInt("member_id"));
                                    retailer.setMobileNo(row.getString("MobileNo"));
                                    retailer.setType(row.getString("Type"));
                                    retailer.setStatus(row.getString("Status"));
                                    retailer.setBalance(row.getDouble("balance"));
                                    retailer.setBalance2(row.getDouble("balance2"));
                                    // Only active retailers are kept, and both lists get an entry
                                    // together, which keeps the spinner position matching the
                                    // retailers index.
                                    if (!retailer.status.contains("In-Active")) {
                                        loadedRetailers.add(retailer);
                                        loadedNames.add(row.getString("CompanyName").trim());
                                    }

                                }
                            }
                            // Both fields are replaced only after the whole array parsed; a
                            // JSONException on any row leaves them and the adapters as before.
                            retailers = loadedRetailers;
                            retailerNames = loadedNames;
                            // The spinner and the autocomplete field share one name list, so both
                            // offer the same retailers in the same order.
                            retailerSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.tv, retailerNames));

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>
                                    (getContext(), android.R.layout.simple_spinner_dropdown_item, retailerNames);

                            // Choosing an autocomplete suggestion only fills the text; no listener
                            // ties it to the spinner selection or to retailerIdInput.
                            balanceAutoComplete.setAdapter(adapter);
                            // Preselects the retailer named by AppState, matched on
                            // the trimmed company name. indexOf returns -1 when no name matches,
                            // and that value goes straight to setSelection.
                            if (AppState.retailerName.length() > 0) {
                                int pos = retailerNames.indexOf(AppState.retailerName.trim());
                                retailerSpinner.setSelection(pos);
                            }

                        } catch (JSONException e) {
                            // The alerts for OutputData rows already raised stay on screen; the
                            // lists and adapters are not touched.
                            Log.d("alex err", e.getMessage() + "");
                            progressDialog.dismiss();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The lists are left as they were, which before the first successful load
                        // means no spinner adapter is set.
                        if (!isAdded()) return;
                        String errorMessage = InputValidator.getErrorMessage(error);
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                // The logged-in member is sent as the parent, so the reply lists retailers under
                // that member.
                params.put("ParentID", session.getMemberId());
                // The spinner listener writes the selected retailer's mobile into this field, so a
                // later call would search by that number.
                params.put("SearchString", "" + mobileInput.getText().toString().trim());
                // walletId is the static field, so every instance of the fragment sends the same
                // value.
                params.put("WalletID", "" + walletId);
                return params;
            }
        };


        // Same single-attempt policy as the purchase request: one try with a 30000 ms timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        NetworkUtils.requestQueue(getContext()).add(request);
    }
}
