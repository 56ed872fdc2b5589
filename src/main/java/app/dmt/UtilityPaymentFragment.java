/*
 * Lets a user choose a service provider, enter a customer number, an amount and an alternate
 * mobile number, look up bill details and submit a payment, all through POST requests to the
 * server URL held in PrefStore. When the view is created, one short thread queues a balance
 * request and another queues a report request; the balance reply fills the provider spinner and
 * the cached balances, and the report reply fills the transaction list. The balance reply fills
 * operators and the spinner names in the same loop, so a spinner position indexes the matching
 * Operator; the recharge button checks that entry's amount range, number length and wallet balance
 * before a confirmation dialog sends the payment. After a payment is answered the report reloads,
 * and while its first row is still processing it reloads every 30 seconds up to ten times, until
 * the view is destroyed. The two contact icons go through a permission request and the system
 * contact picker to fill one of two fields.
 */
package app.dmt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import app.dashboard.ApiUrls;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import androidx.activity.result.contract.ActivityResultContracts.RequestPermission;
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views and lists below are set in onCreateView and in the Volley listeners; every listener
 * that touches the screen first checks isAdded, because a reply can arrive after the fragment has
 * left its activity and getActivity would then return null.
 */
public class UtilityPaymentFragment extends Fragment {

    LinearLayout rootView;
    ListView transactionList;
    EditText amountField, customerNoField,endUserField;
    Spinner operatorSpinner;
    Button rechargeButton;
    ImageView customerContactImage,endUserContactImage,offerImage;
    /**
     * Built from the application in onCreateView; it supplies the server URL, token and member id
     * sent with every request, and the cached main and DMT balances read by the recharge balance
     * check.
     */
    PrefStore session;
    int pendingIndex = 0;
    /**
     * Decides which field a picked contact fills: 1 means the customer number field and 2 the
     * end-user field; any other value, such as the initial 0, leaves both fields unchanged.
     */
    int contactTarget = 0;
    String baseUrl = ApiUrls.baseUrlAlt;
    /**
     * operatorNames and operators are replaced together in fetchBalance and filled in the same
     * loop, so index i in one always names the same provider as index i in the other.
     */
    ArrayList<String> operatorNames = new ArrayList<>();
    ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Stays null until the first report reply that has a Table; the row click handler indexes this
     * list, which is the same list object handed to the current adapter.
     */
    ArrayList<Transaction> transactions;
    private Runnable pollRunnable;
    private Handler handler;
    /**
     * Static, so it is shared by every instance of this fragment; it counts delayed report
     * reloads, is reset to 0 on each recharge tap and stops further polling once it reaches 10.
     */
    public static int retryCount = 0;
    /**
     * Both are set on a row click: transactionDetails is the text shown in the details dialog and
     * later passed to the share sheet, and selectedCustomerNo is the subscriber of that row.
     */
    public static String transactionDetails = "";
    public static String selectedCustomerNo = "";




    public UtilityPaymentFragment() {

    }


    /**
     * Asks the server for bill details of one customer under one provider keyword and shows each
     * returned entry in a dialog; the progress dialog is cancelable, so the user can dismiss it
     * without stopping the request.
     */
    private void fetchRechargeOffer(String operatorKey, String customerNo) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progressDialog.setTitle("Fetching Bill.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Every endpoint in this class is built by appending a fixed name to the server URL from
        // the session, and every request sends the token and member id taken from that session.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "RechargeOffer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("dev recharge", "" + response);
                        try {

                            // The reply is expected to be a JSON array, and each element opens its
                            // own dialog, so a reply with two elements shows two dialogs one over
                            // the other.
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object.getString("Status").equalsIgnoreCase("True")) {
                                    // The dialog title joins keyword and number with ":-"; for
                                    // keyword AB and customer 123456 it reads AB:-123456, while
                                    // the OutputData field is rendered as HTML.
                                    UiHelper.showHtmlDialog(getActivity(), operatorKey+":-"+customerNo, "" + object.getString("OutputData"));
                                } else {
                                    UiHelper.showAlert(getActivity(), "Unavailable", "" + object.getString("OutputData"));
                                }

                            }
                        } catch (JSONException j) {
                            Log.d("dev err", "" + j.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) return;
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("uniqueToken", session.getUniqueToken());
                map.put("MemberID", session.getMemberId());
                map.put("Keyword",operatorKey);
                map.put("CustomerMobile",customerNo);
                return map;
            }
        };
        // 50000 ms timeout with zero retries, so the lookup is sent once; with no retries the
        // backoff multiplier never takes effect, and a timeout goes to the error listener, which
        // only closes the dialog.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        NetworkUtils.requestQueue(getActivity()).add(stringRequest);
    }


    /**
     * Sends one payment for the given keyword, customer number and amount; it is called only from
     * the Confirm button of the recharge dialog, after every client-side check has passed.
     */
    private void submitRecharge(String operatorKey, String customerNo, final String amount) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "DthRecharge",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("dev recharge", "" + response);
                        try {

                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object.getString("Status").equalsIgnoreCase("True")) {
                                    // Clearing the three fields after a success means a second tap
                                    // fails validateRequired until new values are typed in; on
                                    // failure the fields are kept so the user can correct them.
                                    UiHelper.showAlert(getActivity(), "Success", "" + object.getString("OutputData"));
                                    customerNoField.setText("");
                                    amountField.setText("");
                                    endUserField.setText("");

                                } else {
                                    UiHelper.showAlert(getActivity(), "Fail", "" + object.getString("OutputData"));

                                }

                            }
                        } catch (JSONException j) {
                            Log.d("dev err", "" + j.getMessage());
                            progressDialog.dismiss();
                        }
                        // The report is reloaded once the payment is answered, so it shows it.
                        fetchTransactions();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                String message = InputValidator.getErrorMessage(volleyError);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uniqueToken", session.getUniqueToken());
                map.put("MemberID", session.getMemberId());
                map.put("Keyword", operatorKey);
                map.put("CustomerMobile", customerNo);
                map.put("Amount", amount);
                // Unlike the other parameters, EndUser is read from the field when Volley builds
                // the request body, not captured when the dialog is confirmed.
                map.put("EndUser", ""+endUserField.getText());
                return map;
            }
        };
        // 30000 ms timeout and zero retries, so Volley never resends a payment on its own; a
        // timeout reaches onErrorResponse, which shows the error text from InputValidator.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        NetworkUtils.requestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Loads the provider list and the main balance in one call; the reply is a JSON object whose
     * Table holds provider rows and whose Table1 holds balance rows, and either part may be
     * absent.
     */
    private void fetchBalance() {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "BalanceEnquiry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;

                        Log.d("dev", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            if (object.has("Table")) {
                                // Fresh lists on every reply, so a second reply replaces the
                                // providers instead of appending to the ones already shown.
                                operators = new ArrayList<>();
                                operatorNames = new ArrayList<>();
                                JSONArray jsonArray = object.getJSONArray("Table");

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    // Only rows with keyword_type 3 are kept; for example, a Table
                                    // of five rows of which two have type 3 gives a spinner with
                                    // two entries, at positions 0 and 1.
                                    if (jsonObject.getInt("keyword_type")==3) {
                                        Operator op = new Operator();
                                        op.setKeyword(jsonObject.getString("keyword"));
                                        op.setDescription(jsonObject.getString("description"));
                                        op.setIdLen(jsonObject.getInt("id_len"));
                                        op.setIdLen2(jsonObject.getInt("id_len2"));
                                        op.setMinAmt(jsonObject.getInt("min_amt"));
                                        op.setMaxAmt(jsonObject.getInt("max_amt"));
                                        op.setKeywordGroup(jsonObject.getInt("keyword_group"));
                                        op.setKeywordType(jsonObject.getInt("keyword_type"));
                                        op.setStatus(jsonObject.getInt("status"));
                                        op.setWalletId(jsonObject.getInt("wallet_id"));
                                        operators.add(op);
                                        operatorNames.add(jsonObject.getString("description"));

                                    }
                                }
                                // A new adapter over the rebuilt names list resets the spinner
                                // selection, which in turn fires the item-selected listener for
                                // the first entry.
                                operatorSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.tv, operatorNames));
                            }
                            if (object.has("Table1")) {
                                JSONArray jsonArray = object.getJSONArray("Table1");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String balance ="" + jsonObject.getString("balance");
                                    // Each row overwrites the stored balance, so when Table1 holds
                                    // several rows the last one is the value that remains.
                                    session.setBalance(balance);

                                }
                            }
                        } catch (JSONException j) {
                            Log.d("dev err", "" + j.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("imei", session.getImei());
                map.put("uniqueToken", session.getUniqueToken());
                map.put("MemberID", session.getMemberId());
                map.put("type", session.getType());
                return map;
            }
        };
        // 30000 ms timeout with zero retries; the third argument is the backoff multiplier, which
        // has no effect when no retry is ever made.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2500));
        NetworkUtils.requestQueue(getActivity()).add(stringRequest);
    }


    /**
     * Loads the transaction report and the two balances, rebuilds the list and, while the first
     * row is still processing, schedules itself again; it is called on start, after a payment
     * reply, from the No button and on a click on a processing row.
     */
    private void fetchTransactions() {
        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "MiniReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;

                        Log.d("dev trans", response);
                        // This reply is detected by substring before any parsing, so it only shows
                        // a toast and leaves the current list, adapter and balances as they were.
                        if (response.contains("False or No Data")) {
                            Toast.makeText(getActivity(), "No Transaction Today", Toast.LENGTH_LONG).show();
                            return;
                        }
                        try {

                            JSONObject object = new JSONObject(response);
                            if (object.has("Table")) {
                                JSONArray jsonArray = object.getJSONArray("Table");
                                // The list is replaced when the response arrives, together with
                                // the adapter, so the item click handler indexes the rows on
                                // screen.
                                transactions = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    Transaction trans = new Transaction();
                                    trans.setDate(jsonObject.getString("Date"));
                                    trans.setOperator(jsonObject.getString("Operator"));
                                    trans.setSubscriber(jsonObject.getString("Subscriber"));
                                    trans.setOpTid(jsonObject.getString("op_tid"));
                                    trans.setStatus(jsonObject.getString("Status"));
                                    trans.setRespMsg(jsonObject.getString("resp_msg"));
                                    trans.setChannel(jsonObject.getString("Channel"));
                                    trans.setSn(jsonObject.getInt("SN"));
                                    trans.setTid(jsonObject.getInt("TID"));
                                    trans.setAmount(jsonObject.getString("recharge_amount"));
                                    transactions.add(trans);
                                }
                                TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                                transactionList.setAdapter(adapter);
                                // Polling rule: a first-row status containing "Process", such as
                                // "In Process", schedules one more reload while retryCount is
                                // below 10; at 9 it becomes 10 and schedules a last reload, and at
                                // 10 nothing is scheduled, so after a reset at most ten delayed
                                // reloads run.
                                if (jsonArray.getJSONObject(0).getString("Status").contains("Process") && retryCount < 10) {
                                    Log.d("dev trans status ", jsonArray.getJSONObject(0).getString("Status"));
                                    retryCount++;
                                    // Posted on the handler created in onCreateView; onDestroyView
                                    // removes every pending callback from that handler, so no
                                    // reload runs after the view is gone.
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            fetchTransactions();
                                        }
                                    }, 30000);
                                }
                            }

                            if (object.has("Table1")) {
                                JSONArray jsonArray = object.getJSONArray("Table1");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    String balance = "" + jsonObject.getString("balance");
                                    session.setBalance(balance);
                                    // The DMT balance is stored apart from the main balance; the
                                    // recharge check chooses between the two by the provider's
                                    // wallet id.
                                    String dmtBalance = "" + jsonObject.getString("Dmt_Balance");
                                    session.setDmtBalance(dmtBalance);
                                }
                            }
                        } catch (JSONException j) {
                            Log.d("dev err", "" + j.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (!isAdded()) return;
                String message = InputValidator.getErrorMessage(volleyError);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("uniqueToken", session.getUniqueToken());
                map.put("MemberID", session.getMemberId());
                // The report is always requested with wallet id "0", whatever provider is
                // selected.
                map.put("WalletID", "0");
                return map;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        NetworkUtils.requestQueue(getContext()).add(stringRequest);

    }
    /**
     * All three checks run even after one fails, so each invalid field shows its own error at once
     * instead of one per tap; the end-user number must pass the mobile-number check.
     */
    private boolean validateRechargeForm() {
        boolean isValid = InputValidator.validateRequired(amountField);
        if (!InputValidator.validateRequired(customerNoField)) {
            isValid = false;
        }
        if (!InputValidator.validateMobileNumber(endUserField)) {
            isValid = false;
        }
        return isValid;
    }

    /**
     * Used only by the bill lookup, which needs the customer number but not the amount or end-user
     * number.
     */
    private boolean validateCustomerNo() {
        return InputValidator.validateRequired(customerNoField);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast requires the layout's root view to be a LinearLayout; any other root throws
        // ClassCastException here.
        rootView  = (LinearLayout) inflater.inflate(R.layout.fragment_utility_payment, container, false);
        // A Handler built without a looper binds to the current thread's looper, which is the main
        // thread here, so the delayed report reloads also run on the main thread.
        handler = new Handler();
        DashboardActivity.toolbar.setTitle("Payment");
        operatorSpinner = (Spinner) rootView.findViewById(R.id.spRecharge);
        session = new PrefStore(getActivity().getApplication());
        transactionList = (ListView) rootView.findViewById(R.id.listTrans);
        amountField = (EditText) rootView.findViewById(R.id.etAmount);
        customerNoField = (EditText) rootView.findViewById(R.id.etVcNumber);
        endUserField = (EditText) rootView.findViewById(R.id.etEndUserNumber);
        rechargeButton = (Button) rootView.findViewById(R.id.btnRecharge);
        endUserContactImage = (ImageView) rootView.findViewById(R.id.ivContact);
        customerContactImage = (ImageView) rootView.findViewById(R.id.ivContactID);
        offerImage = (ImageView) rootView.findViewById(R.id.btnOffer);

        amountField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // The Done key on the amount field runs the same handler as the recharge button;
                // returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    rechargeButton.callOnClick();
                }
                return false;
            }
        });


        offerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bill lookup: it needs only a customer number whose length, after leading zeros
                // are removed, lies within the selected provider's limits.
                if (validateCustomerNo()) {
                    boolean isValid = true;
                    final String customerNo = customerNoField.getText().toString().trim();
                    int pos = operatorSpinner.getSelectedItemPosition();
                    // The position is -1 when nothing is selected, for example before the balance
                    // reply has filled the spinner, and the lookup then does nothing.
                    if (pos < 0) return;
                    String selectedOperatorName = operatorSpinner.getSelectedItem().toString();
                    Operator operator = operators.get(pos);
                    String operatorKey = "";
                    if (operator.getDescription().equals(selectedOperatorName)) {
                        operatorKey = operator.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }

                    // Length rule, bounds inclusive: "00123456" has its leading zeros removed to
                    // "123456", six digits, so it passes with idLen 6 and idLen2 10 but fails with
                    // idLen 7.
                    if (operator.getIdLen() > customerNo.replaceFirst("^0+", "").length() || operator.getIdLen2() < customerNo.replaceFirst("^0+", "").length()) {
                        customerNoField.setError("Check Customer No Min" + operator.getIdLen() + " Digit and Maximum " + operator.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operator.getIdLen() + " Digit and Maximum " + operator.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();
                        isValid = false;

                    }


                    if (isValid) {
                        // The number is sent without its leading zeros, the same form that the
                        // length check tested.
                        fetchRechargeOffer(operatorKey, customerNo.replaceFirst("^0+", ""));
                    }
                }
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateRechargeForm()) {
                    boolean isValid = true;
                    // A new payment restarts the polling budget, so the report that follows this
                    // payment can again reload up to ten times.
                    retryCount = 0;
                    final String customerNo = customerNoField.getText().toString().trim();
                    final String amount = amountField.getText().toString().trim();
                    // The amount must be a whole number; this integer is what the range and
                    // balance checks compare against.
                    int amt = Integer.parseInt(amount);
                    int pos = operatorSpinner.getSelectedItemPosition();
                    if (pos < 0) return;
                    String selectedOperatorName = operatorSpinner.getSelectedItem().toString();
                    Operator operator = operators.get(pos);
                    int operatorStatus = operator.getStatus();
                    String operatorName = operator.getDescription();
                    // Any status other than 1 stops here with a toast, before the range, length
                    // and balance checks run.
                    if (operatorStatus != 1) {
                        Toast.makeText(getActivity(), "Temporary Operator Problem In \r\n" + operatorName + " Please try after sometime", Toast.LENGTH_LONG).show();
                        return;
                    }

                    String operatorKey = "";
                    // Both lists come from the same loop, so this compares the spinner text with
                    // the description of the entry at the same position before that entry's
                    // keyword is used.
                    if (operator.getDescription().equals(selectedOperatorName)) {
                        operatorKey = operator.getKeyword().trim();
                    } else {
                        isValid = false;
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }

                    // Amount range, bounds inclusive: with minAmt 100 and maxAmt 5000, an amount
                    // of 50 or 6000 fails while 100 and 5000 both pass.
                    if (operator.getMinAmt() > amt || operator.getMaxAmt() < amt) {
                        amountField.setError("Error minimum Amount " + operator.getMinAmt() + " and Maximum Amount " + operator.getMaxAmt());
                        Toast.makeText(getActivity(), "Error minimum Amount " + operator.getMinAmt() + " and Maximum Amount " + operator.getMaxAmt(), Toast.LENGTH_LONG).show();
                        isValid = false;
                    }


                    if (operator.getIdLen() > customerNo.replaceFirst("^0+", "").length() || operator.getIdLen2() < customerNo.replaceFirst("^0+", "").length()) {
                        customerNoField.setError("Check Customer No Min" + operator.getIdLen() + " Digit and Maximum " + operator.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operator.getIdLen() + " Digit and Maximum " + operator.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();
                        isValid = false;

                    }
                    // Wallet choice: wallet id 1 checks the DMT balance and any other id checks
                    // the main balance; with a balance of "500", a DMT balance of "2000" and an
                    // amount of 1000, wallet 1 passes and wallet 0 fails.
                    double currentBalance = Double.parseDouble(session.getBalance());

                     currentBalance = (operator.getWalletId()!=1)? currentBalance :Double.parseDouble(session.getDmtBalance()) ;

                    // This check sets an error only on the field, without a toast, and like the
                    // checks above it only clears isValid, so every failing check still shows its
                    // message.
                    if (currentBalance < amt) {
                        amountField.setError("insufficient funds to Recharge " + amountField.getText());

                        isValid = false;
                    }

                    if (isValid) {
                        // The confirmation repeats what will be sent, including the raw customer
                        // number; the payment itself is sent only from Confirm.
                        String confirmMessage = "Operator : " + selectedOperatorName + "\nCustID : "
                                + customerNo + "\r\nAmount : " + amount + "\r\nAlternate No. : "+endUserField.getText();
                        // Copied into a final local so the dialog's inner listener class can
                        // capture it.
                        final String finalOperatorKey = operatorKey;
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CustomAlertDialog);
                        builder.setTitle("Make Decision");
                        builder.setMessage(confirmMessage);

                        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                submitRecharge(finalOperatorKey, customerNo, amount);
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Declining still reloads the report, which also refreshes the
                                // stored balances from Table1.
                                fetchTransactions();
                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                    }

                }
            }
        });

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position comes from the adapter built over this same list, so both stay in
                // step until the next report reply replaces them together.
                final Transaction trans = transactions.get(position);
                // A click on a row that is still "Processing" (case ignored) starts an extra
                // report reload; the details dialog below opens either way.
                if (trans.getStatus().equalsIgnoreCase("Processing")) {
                    fetchTransactions();
                }
                selectedCustomerNo = trans.getSubscriber();
                transactionDetails = "Status : " + trans.getStatus() + "\r\nTID : " + trans.getTid() + "\r\nDate : " + trans.getDate() + "\r\nOperator :" + trans.getOperator() + "\r\nCust No :" + trans.getSubscriber() + "\r\nAmount :" + trans.getAmount() + "\r\nChannel :" + trans.getChannel()
                        + "\r\n\r\nReply :" + trans.getRespMsg() + "\r\n";

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(),R.style.CustomAlertDialog);
                builder.setTitle("Transaction Details");
                builder.setMessage("" + transactionDetails);

                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        UiHelper.shareText(getContext(), "Share to...", transactionDetails);
                    }
                });

                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();
            }
        });
        // Each thread only builds a request and adds it to the request queue; the replies are
        // handled later in the listeners, not on these threads.
        Thread balanceThread = new Thread(new Runnable() {
            public void run() {
                fetchBalance();
            }
        });
        balanceThread.start();
        Thread reportThread = new Thread(new Runnable() {
            public void run() {
                fetchTransactions();
            }
        });
        reportThread.start();

        // Picking a provider whose status is not 1 shows a warning, except at position 0, so the
        // first entry never warns, including when a new adapter selects it on load.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Operator op = operators.get(position);
                // The fields are read directly here, which gives the same values as getStatus and
                // getDescription.
                int operatorStatus = op.status;
                String operatorName = op.description;
                if (operatorStatus != 1 && position != 0) {
                    UiHelper.showAlert(getContext(), operatorName, "Temporary Operator Problem in " + operatorName + " Please try after sometime");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });




        // The picker opens asynchronously and its result arrives later, so contactTarget is
        // already set when the result callback reads it, even though it is assigned after the
        // call.
        endUserContactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openContactPicker();
                contactTarget = 2;


            }
        });

        // Same flow as the end-user icon, with target 1 so that the picked number fills the
        // customer number field.
        customerContactImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openContactPicker();
                contactTarget = 1;


            }
        });


        return rootView;
    }


    /**
     * Removing every callback and message from the handler stops any pending report reload before
     * the view is torn down; any exception here, including from the super call, is swallowed.
     */
    @Override
    public void onDestroyView() {
        try {

            handler.removeCallbacks(pollRunnable);
            handler.removeCallbacksAndMessages(null);
            super.onDestroyView();
        } catch (Exception ex) {
        }
    }

    /**
     * Registered as a field initializer, so it exists during construction, as the Activity Result
     * API requires registration before the fragment is started; if permission is granted it opens
     * the phone picker at once.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(
            new RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isGranted) {
                    if(isGranted){
                        Intent intent = new Intent(Intent.ACTION_PICK,Phone.CONTENT_URI);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        contactPickerLauncher.launch(intent);
                    }
                    else{
                        Toast.makeText(getActivity(),"Permission Require to read PhoneBook",Toast.LENGTH_SHORT).show();
                    }
                }
            });

    /**
     * Turns a picked phone entry into a number of at most ten characters and writes it into the
     * field chosen by contactTarget; a cancelled pick returns a result other than RESULT_OK and
     * changes nothing.
     */
    ActivityResultLauncher<Intent> contactPickerLauncher =
            registerForActivityResult(new StartActivityForResult(),
                    new ActivityResultCallback<ActivityResult>() {
                        @Override
                        public void onActivityResult(ActivityResult result) {
                            if(result.getResultCode()==Activity.RESULT_OK){
                                Uri uri = result.getData().getData();
                                ContentResolver contentResolver = getActivity().getContentResolver();
                                // The last path segment of the returned URI is used as the phone
                                // row's _ID, so the query returns the picked row's number and
                                // display name.
                                Cursor cursor = contentResolver.query(Phone.CONTENT_URI,null,Phone._ID+"=?",new String[]{uri.getLastPathSegment()},null);
                                if(cursor.getCount()>=1&&cursor.moveToFirst()){
                                    try{
                                        int phoneColumnIndex = cursor.getColumnIndex(Phone.DATA);
                                        String phoneNumber = cursor.getString(phoneColumnIndex);
                                        int nameIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                                        String phoneName  = cursor.getString(nameIndex);
                                        // Number cleanup: "+44 7000 123456" becomes
                                        // "+447000123456", thirteen characters, and only the last
                                        // ten, "7000123456", are kept; shorter numbers are left as
                                        // they are.
                                        phoneNumber = phoneNumber.trim().replaceAll(" ", "");
                                        if(phoneNumber.length()>10){
                                            phoneNumber = phoneNumber.substring(phoneNumber.length()-10);
                                        }
                                        Log.d("dev",phoneName+" "+phoneNumber);
                                        if(contactTarget==1){
                                            customerNoField.setText(""+phoneNumber);
                                        }
                                        if(contactTarget==2){
                                            endUserField.setText(""+phoneNumber);
                                        }
                                    }

                                    catch (Exception e){

                                    }


                                }
                                // The cursor is closed whether or not it held a row.
                                cursor.close();
                            }

                        }
                    });

    /**
     * Opens the system phone picker, first asking for contact permission when it is not yet
     * granted; the picked number arrives in contactPickerLauncher.
     */
    public void openContactPicker(){
        Intent intent;
        // Runtime permissions exist from Android M; if permission is missing, a dialog explains
        // the need, its OK button starts the request, and this call returns without opening the
        // picker.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {

                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(),R.style.CustomAlertDialog);
                builder.setTitle("Permission Require..");
                builder.setMessage("PhoneBook Permission Require to Access this feature");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                                Manifest.permission.READ_CONTACTS);
                        permissionLauncher.launch(Manifest.permission.READ_CONTACTS);


                    }
                });
                // A null listener means this button just closes the dialog without asking for
                // permission.
                builder.setNegativeButton("Cancil", null);
                androidx.appcompat.app.AlertDialog alert = builder.create();
                alert.show();
                return;
            }
            intent = new Intent(Intent.ACTION_PICK,Phone.CONTENT_URI);
        }
        else{
            // Below Android M, contact permission is granted at install time, so the picker opens
            // directly.
            intent = new Intent(Intent.ACTION_PICK,Phone.CONTENT_URI);
        }
        // Both grant flags are added before launch, the same flags the permission callback sets on
        // its own intent.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        contactPickerLauncher.launch(intent);
    }



    /* DTH Transaction class */

    class Transaction {
        /**
         * One report row, filled field by field from a Table entry in fetchTransactions and read
         * by the adapter and the row-click dialog; amount is kept as the text from
         * recharge_amount.
         */
        int sn, tid;
        String operator, subscriber, amount, date, status, opTid, respMsg
                , channel;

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

        public String getRespMsg() {
            return respMsg;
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

        public void setRespMsg(String respMsg) {
            this.respMsg = respMsg;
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


    /* Transactions Adapter Class*/
    public class TransactionAdapter extends BaseAdapter {

        /**
         * Created once in the constructor from the given context and reused for every new row
         * view.
         */
        private LayoutInflater inflater;
        Context context;
        /**
         * The list passed in, not a copy, so this adapter shows the same rows that the click
         * handler indexes.
         */
        ArrayList<Transaction> transactions;

        public TransactionAdapter(Context context, ArrayList<Transaction> records) {
            this.context = context;
            transactions = records;

            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, not the Transaction; the click handler reads rows from
            // the fragment's list instead.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            // Rows are recycled: a new view gets a holder stored as its tag, and a reused view
            // reads that tag back, so findViewById runs only once per row view.
            Transaction transaction = transactions.get(position);
            TransactionRowHolder holder = null;
            if (view == null) {
                holder = new TransactionRowHolder();
                // Inflated with no parent, so the list view sets the row's layout parameters
                // itself.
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
                holder = (TransactionRowHolder) view.getTag();
            }

            holder.nameView.setText(transaction.getSubscriber());
            holder.operatorView.setText(transaction.getOperator());
            holder.costView.setText(transaction.getAmount());
            holder.dateView.setText(transaction.getDate());
            holder.statusView.setText(transaction.getStatus());
            // Appending an empty string turns the int id and a possibly null reply message into
            // text for setText.
            holder.tidView.setText(transaction.getTid() + "");
            holder.respView.setText(transaction.getRespMsg() + "");

            // Only a status equal to "Success", with case ignored, is drawn in the primary dark
            // color; every other status, including "Processing", is drawn in red.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.statusView.setTextColor(Color.RED);
            }

            return view;
        }
    }

    class TransactionRowHolder {
        /**
         * Caches the seven text views of one row view so that getView can fill them without
         * searching again.
         */
        TextView nameView, operatorView, costView, dateView
                , statusView, tidView, respView;
    }


    /* DTH Operator class */

    class Operator {
        /**
         * One provider entry from fetchBalance; description is the text shown in the spinner and
         * keyword is the key sent to the server.
         */
        String description, keyword;
        /**
         * idLen and idLen2 are the inclusive minimum and maximum customer number lengths counted
         * after leading zeros are removed, minAmt and maxAmt the inclusive amount bounds, status 1
         * allows a payment, and walletId 1 selects the DMT balance.
         */
        int idLen, idLen2, minAmt, maxAmt, keywordType, keywordGroup, status, walletId;

        public String getDescription() {
            return description;
        }

        public String getKeyword() {
            return keyword;
        }

        public int getIdLen() {
            return idLen;
        }

        public int getIdLen2() {
            return idLen2;
        }

        public int getMaxAmt() {
            return maxAmt;
        }

        public int getMinAmt() {
            return minAmt;
        }

        public int getStatus() {
            return status;
        }

        public int getWalletId() {
            return walletId;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setKeywordGroup(int keywordGroup) {
            this.keywordGroup = keywordGroup;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setIdLen(int idLen) {
            this.idLen = idLen;
        }

        public void setIdLen2(int idLen2) {
            this.idLen2 = idLen2;
        }

        public void setMaxAmt(int maxAmt) {
            this.maxAmt = maxAmt;
        }

        public void setMinAmt(int minAmt) {
            this.minAmt = minAmt;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setKeywordType(int keywordType) {
            this.keywordType = keywordType;
        }

        public void setWalletId(int walletId) {
            this.walletId = walletId;
        }

    }

}
