/*
 * Drives a refund screen in which a parent member picks one of its retailers, enters an amount
 * and, after a balance check and a confirmation dialog, posts a refund request to the server. On
 * creation it binds the views and starts two requests: MiniReport fills the transaction list and
 * stores the latest balance in the session, and ViewRetailer fills the retailer spinner. Picking a
 * retailer, from the spinner or the search box, copies its balance, name and mobile into the form.
 * The transfer button compares the typed amount with that balance before confirmRefund hands off
 * to requestRefund. All three requests go through the shared Volley queue with the session's token
 * and member id, and each callback does its UI work only while the fragment is still attached.
 */
package app.purchase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenralin.DashboardActivity;
import com.fenralin.R;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundFragment extends Fragment {
    /**
     * Created in onCreateView; supplies the server base URL, token, member id and stored balance
     * to every request, so no request method may run before onCreateView.
     */
    PrefStore session;
    Button goButton, transferButton;
    Spinner retailerSpinner;
    /**
     * detailsLayout is made visible only when a retailer selection passes the mobile check;
     * nothing in this class hides it again.
     */
    LinearLayout detailsLayout,rootView;
    EditText mobileInput, amountInput;
    ListView transactionList;
    AutoCompleteTextView retailerSearch;
    /**
     * retailers and companyNames are parallel lists filled together in loadRetailers, so the name
     * at index i belongs to the retailer at index i; both stay null until the first ViewRetailer
     * reply is parsed.
     */
    ArrayList<RetailerItem> retailers;
    ArrayList<String> companyNames;
    /**
     * Balance of the retailer last picked; the transfer button compares the amount with it, so it
     * stays 0 and rejects every positive amount until a retailer is selected.
     */
    double balance = 0;
    TextView balanceLabel, shopLabel;

    /**
     * Rows behind the transaction list; replaced together with the adapter in loadMiniReport so a
     * tapped position indexes the same list the adapter draws.
     */
    ArrayList<TransactionItem> transactions = new ArrayList<>();


    /**
     * Posts the refund to BalanceRefund with the keyword REF, the mobile and the amount text as
     * typed and trimmed; called only from the Confirm button of confirmRefund. The reply is a JSON
     * array whose elements each carry Status and OutputData, and each element produces its own
     * alert and toast.
     */
    private void requestRefund(String mobile, String amount) {
        ProgressDialog loading = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        loading.setTitle("Processing.. ");
        loading.setMessage("Please Wait..");
        loading.setIcon(R.drawable.notification);
        // Cancelable so the user can close the spinner with back; nothing cancels the request, so
        // its reply is still handled afterwards.
        loading.setCancelable(true);
        loading.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "BalanceRefund",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Volley may deliver after the user has left this screen; without the
                        // attachment check getActivity() would be null for the toasts and alerts
                        // below.
                        if (!isAdded()) return;
                        loading.dismiss();
                        Log.d("sam transfer", ""+response);
                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String status = jsonObject.getString("Status");

                                // Status is compared ignoring case, so True or true both count as
                                // success; on success both inputs are cleared, so a second refund
                                // needs the fields filled again.
                                if (status.equalsIgnoreCase("True")){
                                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                                            mobileInput.setText("");
                                            amountInput.setText("");
                                   UiHelper.showAlert(getActivity(),"Success",""+jsonObject.getString("OutputData"));


                                }else{

                                    // Any other Status, including False or an unexpected word, is
                                    // treated as a failure and the server's OutputData text is
                                    // shown unchanged.
                                    UiHelper.showAlert(getActivity(),"Fail",""+jsonObject.getString("OutputData"));
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                }


                            }
                        } catch (JSONException e) {
                            // A malformed reply or a missing Status or OutputData key lands here;
                            // elements before the bad one have already shown their alerts.
                            Log.d("sam err", ""+e.getMessage());
                            loading.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                loading.dismiss();
                // InputValidator builds the toast text from the Volley error.
                String message = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        })
        {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it builds the form body, so the session values are read
                // at send time rather than when the request object was created.
                Map<String, String> parameters = new HashMap<>();
                parameters.put("uniqueToken", session.getUniqueToken());
                parameters.put("MemberID", session.getMemberId());
                parameters.put("Keyword", "REF");
                parameters.put("mobile", mobile);
                parameters.put("Amount", amount);

                return parameters;
            }
        };


        // The queue comes from NetworkUtils; the request runs off the main thread and Volley calls
        // its listeners back on the main thread.
        NetworkUtils.requestQueue(getActivity()).add(stringRequest);



    }

    /**
     * Fetches recent transactions and the current balance in one MiniReport call. The reply is a
     * JSON object whose optional Table array becomes the transaction list and whose optional
     * Table1 array carries the balance; either key may be absent without error.
     */
    private void loadMiniReport(){

        // Indeterminate progress dialog, built and shown in one call.
        final ProgressDialog loading = ProgressDialog.show(getActivity(), "Fetching Data", "Please Wait..", true);
        loading.setCancelable(true);
        final ArrayList<TransactionItem> rows = new ArrayList<>();



        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "MiniReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        loading.dismiss();

                        Log.d("sam trans", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("Table")) {
                                JSONArray tableArray = jsonObject.getJSONArray("Table");

                                for (int i = 0; i < tableArray.length(); i++) {

                                    TransactionItem item = new TransactionItem();
                                    JSONObject row = tableArray.getJSONObject(i);

                                    // getString and getInt throw when a key is absent, so one row
                                    // lacking, for example, op_tid aborts the whole parse and
                                    // leaves the previous list on screen.
                                    item.setDate(row.getString("Date"));
                                    item.setOperator(row.getString("Operator"));
                                    item.setSubscriber(row.getString("Subscriber"));
                                    item.setOpTid(row.getString("op_tid"));
                                    item.setStatus(row.getString("Status"));
                                    item.setResponse(row.getString("resp_msg"));

                                    item.setChannel(row.getString("Channel"));

                                    // SN and TID must be numbers or numeric strings, which
                                    // org.json converts; recharge_amount is kept as text for
                                    // display.
                                    item.setSn(row.getInt("SN"));
                                    item.setTid(row.getInt("TID"));
                                    item.setAmount(row.getString("recharge_amount"));


                                    // Each reply fills its own list, so a reload, such as on
                                    // returning to this screen, does not repeat earlier rows.
                                    rows.add(item);
                                }

                                // Field and adapter are swapped together so the item click
                                // listener and the list agree on positions.
                                transactions = rows;
                                TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                                transactionList.setAdapter(adapter);

                            }


                            // If Table1 has several rows, each overwrites the stored balance, so
                            // the last row wins; an empty Table1 leaves the session balance
                            // unchanged.
                            if (jsonObject.has("Table1")) {

                                JSONArray jsonArray = jsonObject.getJSONArray("Table1");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject row = jsonArray.getJSONObject(i);
                                    String currentBalance = "" + row.getString("balance");
                                    session.setBalance(currentBalance);

                                }
                            }

                        } catch (JSONException e) {
                            Log.d("sam err", ""+e.getMessage());
                            loading.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                loading.dismiss();
                String message = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        })
        {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("uniqueToken", session.getUniqueToken());
                parameters.put("MemberID", session.getMemberId());
                parameters.put("WalletID", "0");

                return parameters;
            }
        };


        NetworkUtils.requestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Checks the mobile field through InputValidator; used after a retailer selection to decide
     * whether the details panel may appear.
     */
    private boolean isMobileValid() {
        return InputValidator.validateMobileNumber(mobileInput);
    }

    /**
     * Only requires the amount field to be filled; the amount itself is checked against the
     * retailer balance in the transfer handler.
     */
    private boolean isAmountValid() {
        return InputValidator.validateRequired(amountInput);
    }

    /**
     * Inflates the layout, binds every view field, attaches the listeners and only then starts the
     * MiniReport and ViewRetailer requests, so selections made once the retailer list arrives
     * already reach their handlers.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

         rootView = (LinearLayout) inflater.inflate(R.layout.fragment_refund, container, false);
        // Sets the title on DashboardActivity's static toolbar, so this fragment expects that
        // toolbar to exist when its view is created.
        DashboardActivity.toolbar.setTitle("Refund Request");
        session = new PrefStore(getActivity());
        goButton = (Button) rootView.findViewById(R.id.btnGo);
        transferButton = (Button)rootView.findViewById(R.id.btnTrans);
        retailerSpinner = (Spinner) rootView.findViewById(R.id.spRetailor);
        detailsLayout = (LinearLayout)rootView.findViewById(R.id.linear);
        mobileInput = (EditText) rootView.findViewById(R.id.etMobile);
        amountInput = (EditText) rootView.findViewById(R.id.etAmt);
        transactionList = (ListView) rootView.findViewById(R.id.listViewTransfer);
        retailerSearch = (AutoCompleteTextView)rootView.findViewById(R.id.actvBalTrans);
        // Suggestions start after a single typed character.
        retailerSearch.setThreshold(1);
        retailerSearch.setTextColor(Color.BLACK);

        balanceLabel = (TextView)rootView.findViewById(R.id.tvBalance);
        shopLabel = (TextView)rootView.findViewById(R.id.tvShop);

        retailerSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Looks up the chosen retailer by its trimmed company name rather than by
                // position, because the position refers to the suggestion list, not to retailers.
                // For example, with companyNames [Shop A, Shop B] and Shop B picked, indexOf gives
                // 1 and retailers.get(1) is Shop B's record.
                int retailerIndex =companyNames.indexOf(retailerSearch.getText().toString().trim());
                RetailerItem selectedRetailer = retailers.get(retailerIndex);
                balance = selectedRetailer.getBalance();
                balanceLabel.setText("Bal : " + selectedRetailer.getBalance());
                shopLabel.setText("" + selectedRetailer.getName());
               // The mobile field is overwritten with the retailer's number, so any number typed
               // before is replaced.
               mobileInput. setText(""+selectedRetailer.getMobile());
                String expectedMobile = retailers.get(retailerIndex).getMobile().trim();
                String inputMobile = mobileInput.getText().toString().trim();
                Log.d("sam",inputMobile+" "+expectedMobile);
                // Since the field was just filled from the same record, both trimmed strings are
                // equal here, and showing the panel then depends on InputValidator accepting the
                // number.
                if (expectedMobile.equals(inputMobile)){
                    if (isMobileValid()){
                        detailsLayout.setVisibility(View.VISIBLE);}
                }else{
                    Toast.makeText(getActivity(),"Incorrect mobile", Toast.LENGTH_LONG).show();
                    mobileInput.setError("Incorrect mobile");
                }

            }
        });





        // Fires for the user's pick and for programmatic selections such as setSelection in
        // loadRetailers; position indexes retailers directly because the spinner's adapter is
        // built from companyNames in the same order.
        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RetailerItem selectedRetailer = retailers.get(position);
                balance = selectedRetailer.getBalance();
                balanceLabel.setText("Bal : " + selectedRetailer.getBalance());
                shopLabel.setText("" + selectedRetailer.getName());
                mobileInput. setText(""+selectedRetailer.getMobile());
                // Labels start blue and switch to red below for a retailer whose status contains
                // In-Active, with the balance text replaced by that word.
                shopLabel.setTextColor(Color.parseColor("#0D29FB"));
                balanceLabel.setTextColor(Color.parseColor("#0D29FB"));
                // Inside this callback the spinner's selected position equals position, so
                // shownRetailer is the same record as selectedRetailer.
                int selectedIndex = retailerSpinner.getSelectedItemPosition();
                RetailerItem shownRetailer = retailers.get(selectedIndex);

                if (shownRetailer.status.contains("In-Active")) {
                    shopLabel.setTextColor(Color.parseColor("#F90D00"));
                    balanceLabel.setTextColor(Color.parseColor("#F90D00"));
                    balanceLabel.setText("In-Active");
                }

                String expectedMobile = shownRetailer.getMobile().trim();
                String inputMobile = mobileInput.getText().toString().trim();

                if (expectedMobile.equals(inputMobile)){
                    if (isMobileValid()){
                        detailsLayout.setVisibility(View.VISIBLE);}
                }else{
                    Toast.makeText(getActivity(),"Incorrect mobile", Toast.LENGTH_LONG).show();
                    mobileInput.setError("Incorrect mobile");
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // Pressing Done on the keyboard runs the same path as the transfer button; returning false
        // lets the keyboard apply its default handling as well.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    transferButton.callOnClick();
                }
                return false;
            }
        });

        // Requires an amount, parses it and compares it with the selected retailer's balance, and
        // only then asks for confirmation. For example, with a balance of 500, an amount of 250.5
        // opens the dialog while 600 shows the not-enough-balance toast.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isAmountValid()) {
                    String mobile = mobileInput.getText().toString().trim();
                    String amountText = amountInput.getText().toString().trim();
                    // The amount may have a decimal part, such as "250.5", as the server takes it.
                    double amount = Double.parseDouble(amountText.trim());
                    // The confirmation shows the amount as typed, and that same text, not the
                    // parsed double, is what requestRefund sends.
                    String msg =   "Refund From Number : " + mobile+ "\nAmount : " +amountText;


                    // Both branches apply the same balance test and differ only in the wording of
                    // the toast, chosen by whether AppState.ownerName is non-empty.
                    if (AppState.ownerName.length()>0){
                        Double.parseDouble(session.getBalance());
                        if (balance >= amount){
                            confirmRefund(msg,mobile,amountText);
                        }else{
                            Toast.makeText(getActivity(),(shopLabel.getText())+ " Has Not enough Balance , Current balance is "+balance,Toast.LENGTH_LONG).show();
                        }


                    }else{
                        Double.parseDouble(session.getBalance());
                        if (balance >= amount) {
                            confirmRefund(msg,mobile,amountText);

                        } else {
                            Toast.makeText(getActivity(), "Not enough Balance in "+shopLabel.getText()+" A/c Bal: "+balance, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads from the transactions field, which loadMiniReport swaps together with the
                // adapter, so position maps to the row that was tapped.
                TransactionItem selectedTransaction = transactions.get(position);
                // Builds a multi-line summary with CRLF breaks for the alert; values are shown as
                // stored, and a null field appears as the text null through string concatenation.
                String info = "Status :"+selectedTransaction.getStatus()+"\r\nTID : "+selectedTransaction.getTid()+"\r\nDate : "+selectedTransaction.getDate()+"\r\nOperator :"+selectedTransaction.getOperator()+"\r\nCust No :"+selectedTransaction.getSubscriber()+"\r\nAmount :"+ selectedTransaction.getAmount()+"\r\nChannel :"+selectedTransaction.getChannel()+"\r\n\r\nReply :"+selectedTransaction.getResponse();
                UiHelper.showAlert(getActivity(),"Transaction Details",""+info);


            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the retailer list filtered by the current mobile field text, which
                // loadRetailers sends as SearchString.
                loadRetailers();
            }
        });

        // Both requests are queued independently; their replies can arrive in either order and
        // each touches only its own views and session value.
        loadMiniReport();
        loadRetailers();

        return rootView;

    }


    /**
     * Shows a two-button dialog with the prepared message; only Confirm triggers requestRefund,
     * while No just closes the dialog and leaves the form as it is. It needs an attached activity
     * to build the dialog.
     */
    public void confirmRefund(String message,String mobile,String amountText){

        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Make Decision");
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestRefund(mobile,amountText);

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create().show();
 }



    /**
     * Asks ViewRetailer for the retailers under the session's member, filtered by the mobile field
     * text, and rebuilds the spinner from those whose status does not contain In-Active.
     */
    public void loadRetailers() {
        // Each reply fills its own lists, and the fields take them only where the new adapter is
        // set, so until then the selection listeners read the lists the old adapter shows.
        final ArrayList<RetailerItem> loadedRetailers = new ArrayList<>();
        final ArrayList<String> loadedNames = new ArrayList<>();


       final ProgressDialog loading = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        loading.setTitle("Loading Retailers.. ");
        loading.setMessage("Please Wait..");
        loading.setIcon(R.drawable.notification);
        loading.setCancelable(true);
        loading.show();


        StringRequest request = new StringRequest(Request.Method.POST, session.getServerUrl() + "ViewRetailer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        loading.dismiss();
                       Log.d("sam", response);
                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                 // An element with OutputData is a server message rather than a
                                 // retailer; it is shown as an alert and the loop continues with
                                 // the next element.
                                 if (jsonObject.has("OutputData")){
                                     UiHelper.showAlert(getActivity(),"Result",""+jsonObject.getString("OutputData"));
                                 }else{


                                     RetailerItem retailer = new RetailerItem();
                                     retailer.setName(jsonObject.getString("Name"));
                                     retailer.setCompanyName(jsonObject.getString("CompanyName"));
                                     retailer.setSn(jsonObject.getInt("SN"));
                                     retailer.setMemberId(jsonObject.getInt("member_id"));
                                     retailer.setMobile(jsonObject.getString("MobileNo"));
                                     retailer.setType(jsonObject.getString("Type"));
                                     retailer.setStatus(jsonObject.getString("Status"));
                                     // getDouble accepts a number or a numeric string; a missing
                                     // or non-numeric balance aborts the whole reply in the catch
                                     // below, keeping the previous lists.
                                     retailer.setBalance(jsonObject.getDouble("balance"));


                                     // Inactive retailers are left out of both lists together,
                                     // keeping the two lists aligned index by index.
                                     if (!retailer.status.contains("In-Active")) {
                                         loadedRetailers.add(retailer);
                                         loadedNames.add(jsonObject.getString("CompanyName").trim());

                                     }




                                 }

                            }



                            retailers = loadedRetailers;
                            companyNames = loadedNames;
                            // Each spinner row uses the tv layout and shows a company name, while
                            // the selection handlers map positions back into retailers.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.tv, companyNames);
                            retailerSpinner.setAdapter(adapter);


                            // When AppState.ownerName is set, the spinner moves to the entry equal
                            // to the trimmed AppState.retailerName, which fires the selection
                            // handler and fills the form.
                            if (AppState.ownerName.length()>0){

                                int position = companyNames.indexOf(AppState.retailerName.trim());
                                retailerSpinner.setSelection(position);
                            }

                        } catch (JSONException e) {
                            Log.d("sam err", ""+e.getMessage());
                            loading.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                loading.dismiss();
                String message = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        })
        {
            //adding parameters to send
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> parameters = new HashMap<>();
                parameters.put("uniqueToken", session.getUniqueToken());
                parameters.put("ParentID", session.getMemberId());
                // Read when the body is built, so Go sends whatever the mobile field holds at that
                // moment; on the first load it is the field's initial text.
                parameters.put("SearchString", ""+mobileInput.getText().toString().trim());

                return parameters;
            }
        };


        NetworkUtils.requestQueue(getActivity()).add(request);


    }

    /**
     * Holds one retailer parsed from ViewRetailer; status is read directly as a field by the
     * filter and selection code, while balance, mobile and name go through getters.
     */
    class RetailerItem {

        int sn, memberId;
        String name, companyName, mobile, type;
        double balance;
        /**
         * Tested with contains("In-Active"), so any status holding that text counts as inactive.
         */
        String status;


        public double getBalance() {
            return balance;
        }

        public String getMobile() {
            return mobile;
        }

        public String getName() {
            return name;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setMemberId(int memberId) {
            this.memberId = memberId;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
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
     * Holds one MiniReport row as display strings plus the numeric SN and TID; the adapter and the
     * details alert read it through the getters.
     */
    class TransactionItem {

        int sn, tid;
        String date, operator, subscriber, opTid, status, response, amount, channel;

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

        public String getResponse() {
            return response;
        }

        public String getStatus() {
            return status;
        }

        public String getSubscriber() {
            return subscriber;
        }

        public int getTid() {
            return tid;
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

        public void setResponse(String response) {
            this.response = response;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSubscriber(String subscriber) {
            this.subscriber = subscriber;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }
    }

    /**
     * Draws each TransactionItem as a minitransaction row, reusing recycled row views through a
     * holder kept in the view's tag so the view lookups run once per row view.
     */
    public class TransactionAdapter extends BaseAdapter {

        Context context;
        ArrayList<TransactionItem> items;
        private LayoutInflater inflater = null;

        public TransactionAdapter(Context context, ArrayList<TransactionItem> items) {
            this.context = context;
            // Keeps the caller's list itself, so it shows the list loadMiniReport just stored in
            // the transactions field.
            this.items = items;
            inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TransactionViewHolder holder;
            final TransactionItem item = items.get(position);
            // A null view means no recycled row is available, so a new row is inflated and its
            // holder attached; otherwise the stored holder is reused and only the texts change.
            if (view == null) {
                holder = new TransactionViewHolder();
                view = inflater.inflate(R.layout.minitransaction, null);

                holder.nameView = (TextView) view.findViewById(R.id.tvName);
                holder.operatorView = (TextView) view.findViewById(R.id.tvOperator);
                holder.costView = (TextView) view.findViewById(R.id.tvCost);
                holder.dateView = (TextView) view.findViewById(R.id.tvDate);
                holder.statusView = (TextView) view.findViewById(R.id.tvStatus);
                holder.tidView = (TextView) view.findViewById(R.id.tvTid);
                holder.respView = (TextView) view.findViewById(R.id.tvResp);

                view.setTag(holder);
            } else {
                holder = (TransactionViewHolder) view.getTag();
            }
            holder.nameView.setText(item.getSubscriber());
            holder.operatorView.setText(item.getOperator());
            holder.costView.setText(item.getAmount());
            holder.dateView.setText(item.getDate());
            holder.statusView.setText(item.getStatus());
            // Prefixing an empty string turns the int TID into text; passing the int itself to
            // setText would be read as a string resource id.
            holder.tidView.setText("" + item.getTid());
            holder.respView.setText("" + item.getResponse());

            // A status of Success in any letter case is coloured with the dark primary colour;
            // every other status is shown in red.
            if (item.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.statusView.setTextColor(Color.RED);
            }


            return view;
        }

    }

    /**
     * Caches the seven text views of one list row so getView can rebind them without looking them
     * up again.
     */
    class TransactionViewHolder {
        TextView nameView, operatorView, costView, dateView, statusView, tidView, respView;

    }



}
