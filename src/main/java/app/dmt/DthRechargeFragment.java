/*
 * Runs a DTH recharge screen. On creation it loads the operator list and wallet balances from
 * BalanceEnquiry and a recent-transaction report from MiniReport, filling a spinner and a list.
 * The buttons look up the OperatorPlan at the spinner's selected position, check the customer
 * number's length, and for a recharge also the amount range and balance. They then post to
 * OperatorPlan, RechargeOffer, HeavyRefresh or DthRecharge with the session token and member id
 * from PrefStore, and show each element of the returned JSON array in a dialog. operatorPlans and
 * operatorNames are built in the same order, so one spinner position indexes both. A recharge
 * reply reloads the report, which polls again while its newest row is still processing.
 */
package app.dmt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.provider.ContactsContract;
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
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.dashboard.ApiUrls;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DthRechargeFragment extends Fragment {
    /**
     * Shows the recent transactions. Each MiniReport reply that carries a Table gives it a new
     * adapter.
     */
    ListView transactionList;
    Spinner operatorSpinner;
    EditText amountInput;
    EditText vcNumberInput;
    EditText endUserInput;
    Button rechargeButton;
    ImageView contactButton;
    ImageView offerButton;
    ImageView planButton;
    ImageView heavyRefreshButton;
    /**
     * Rows behind transactionList. Each MiniReport Table reply replaces this list, and the
     * row-click handler reads it by position. It stays null until the first such reply arrives.
     */
    ArrayList<TransactionRecord> transactions;
    /**
     * Created in onCreateView from the application context. Every request method reads the server
     * URL, token and member id from it, so it must exist before any of them runs. Balance replies
     * also write into it.
     */
    PrefStore session;

    LinearLayout rootView;
    /**
     * Created in onCreateView on the main thread, so delayed report polls run on the UI thread.
     * onDestroyView empties its queue so polls stop with the view.
     */
    private Handler handler;
    private Runnable refreshRunnable;
    int unusedCounter = 0;
    /**
     * Static text of the last tapped transaction. The Share button reads it again, so the shared
     * text matches the dialog that was shown.
     */
    public static String transactionDetails = "";
    /**
     * Static subscriber of the last tapped transaction row, set in the row-click handler.
     */
    public static String selectedCustomerNo = "";
    // 1 fills the VC number field, 2 the alternate number field
    int contactTarget = 0;
    String initialValue = ApiUrls.baseUrlAlt;
    /**
     * Spinner labels, appended in step with operatorPlans, so spinner position i names
     * operatorPlans.get(i).
     */
    ArrayList<String> operatorNames = new ArrayList<>();
    /**
     * Registered as a field initializer because AndroidX result launchers must be registered
     * before the fragment is created. If READ_CONTACTS is granted, the picker opens at once; if it
     * is denied, only a toast is shown.
     */
    private ActivityResultLauncher<String> contactPermissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {
            if (isGranted) {
                // Same pick intent and URI grant flags as openContactPicker, so the result goes to
                // the same contactPickerLauncher callback.
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                contactPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                contactPickerLauncher.launch(contactPickerIntent);
            } else {
                Toast.makeText(getActivity(), "Permission Require to read PhoneBook", Toast.LENGTH_SHORT).show();
            }
        }
    });
    /**
     * Operator rules from BalanceEnquiry. The list is empty until that reply arrives, so the
     * spinner has no items and the button handlers' position checks stop early.
     */
    ArrayList<OperatorPlan> operatorPlans = new ArrayList<OperatorPlan>();
    /**
     * Receives the picked phone row. It looks the row up by _ID in the Phone table, trims the
     * number and writes it to the field chosen by contactTarget. A cancelled pick does nothing.
     */
    ActivityResultLauncher<Intent> contactPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
        @Override
        public void onActivityResult(ActivityResult activityResult) {
            if (activityResult.getResultCode() == Activity.RESULT_OK) {
                Uri contactUri = activityResult.getData().getData();
                // The last path segment of the returned URI is the Phone row id, so the selection
                // matches exactly that row.
                Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone._ID + "=?", new String[]{contactUri.getLastPathSegment()}, null);
                if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
                    try {
                        // If a column is missing or a value is null, an exception is thrown here
                        // and caught below, and neither field changes.
                        String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                        // Only spaces are removed, so other separators stay and count toward the
                        // length.
                        phone = phone.trim().replaceAll(" ", "");
                        // Keeps the last ten characters. For example, "+1 234 567 8901" becomes
                        // "+12345678901" (12 characters), and then "2345678901".
                        if (phone.length() > 10) {
                            phone = phone.substring(phone.length() - 10);
                        }
                        Log.d("rcdev", name + " " + phone);

                        if(contactTarget ==1)
                        {
                            vcNumberInput.setText("" + phone);
                        }

                        if(contactTarget ==2) {
                            endUserInput.setText("" + phone);
                        }
                    } catch (Exception e) {
                    }
                }
                // Closed whether or not a row was read, since the cursor is opened before the
                // count check.
                cursor.close();
            }
        }
    });

    /**
     * Posts the operator keyword to OperatorPlan. Each element of the reply shows its OutputData
     * as an HTML dialog titled "Plan" when Status is "True" (any case), or else as a plain
     * "Unavailable" alert. Several elements open several dialogs.
     */
    private void fetchOperatorPlan(String keyword) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Plan.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // The user can close the dialog with back, but that does not cancel the request; its reply
        // is still handled when it arrives.
        progressDialog.setCancelable(true);
        progressDialog.show();
        String serverUrl = session.getServerUrl();
        String requestUrl = serverUrl + "OperatorPlan";
        final String finalKeyword = keyword;

        StringRequest postStringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the fragment has left its activity, when
                // getActivity() returns null. The handler then returns before building any dialog.
                if (!isAdded()) return;
                progressDialog.dismiss();
                Log.d("rcdev recharge", "" + response);

                try {
                    // The body is expected to be a top-level JSON array. Surrounding whitespace is
                    // trimmed first, because the JSONArray constructor does not accept leading
                    // garbage.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject sale = jsonArray.getJSONObject(i);

                        String status = sale.getString("Status");
                        if (status.equalsIgnoreCase("True")) {
                            UiHelper.showHtmlDialog(getActivity(), "Plan", ""+sale.getString("OutputData"));
                        } else {
                            UiHelper.showAlert(getActivity(), "Unavailable", "" + sale.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not the expected array is only logged, so the user sees the
                    // progress dialog close with no message.
                    Log.d("rcdev err", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                // The error is turned into display text by InputValidator and shown briefly.
                // Nothing is retried.
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(),  errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", finalKeyword);


                return params;
            }
        };
        // One 50-second attempt with zero retries (multiplier 1), so the POST is sent once and a
        // slow server produces a timeout error instead of a resend.
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        postStringRequest.setRetryPolicy(policy);
        // The request goes to the queue NetworkUtils supplies for this activity. Volley delivers
        // the reply to the listeners on the main thread.
        RequestQueue requestQueue = NetworkUtils.requestQueue(getActivity());
        requestQueue.add(postStringRequest);
    }

    /**
     * Static count of delayed MiniReport polls. Each recharge click resets it, and the poll stops
     * once it reaches 5.
     */
    public static int refreshAttempts = 0;

    /**
     * Same flow as fetchOperatorPlan against HeavyRefresh, but it also sends the customer number.
     * A "True" status is shown as a plain alert titled with the refresh result, not as HTML.
     */
    private void refreshAccount(String keyword, final String customerNo) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Refreshing Account.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        String serverUrl = session.getServerUrl();
        String requestUrl = serverUrl + "HeavyRefresh";
        final String finalKeyword = keyword;

        StringRequest postStringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Log.d("rcdev HeavyRefresh", "" + response);

                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject sale = jsonArray.getJSONObject(i);

                        String status = sale.getString("Status");
                        if (status.equalsIgnoreCase("True")) {
                            UiHelper.showAlert(getActivity(), "Heavy Refresh Result", "" + sale.getString("OutputData"));
                        } else {
                            UiHelper.showAlert(getActivity(), "Unavailable", "" + sale.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("rcdev errHeavyRefresh", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(),  errorMessage, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", finalKeyword);
                // Holds the customer number from the VC number field with its leading zeros
                // stripped by the caller.
                params.put("CustomerMobile", customerNo);


                return params;
            }
        };
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        postStringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = NetworkUtils.requestQueue(getActivity());
        requestQueue.add(postStringRequest);
    }


    /**
     * Posts to RechargeOffer with the keyword and the stripped customer number. On success it
     * shows the OutputData as an HTML dialog.
     */
    private void requestRechargeOffer(String keyword, String customerNo) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Fetching Offer");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        String serverUrl = session.getServerUrl();
        String requestUrl = serverUrl + "RechargeOffer";
        final String finalKeyword = keyword;

        StringRequest postStringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Log.d("rcdev RechargeOffer", "" + response);

                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject sale = jsonArray.getJSONObject(i);

                        String status = sale.getString("Status");
                        if (status.equalsIgnoreCase("True")) {
                            String info = sale.getString("OutputData");
                            // The title joins keyword and number. For example, keyword "DT" with
                            // number "1234567890" gives "DT:-1234567890".
                            UiHelper.showHtmlDialog(getActivity(), finalKeyword+":-"+customerNo, info);
                        } else {
                            UiHelper.showAlert(getActivity(), "Unavailable", "" + sale.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("rcdev errRechargeOffer", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // Unlike the other handlers, this shows the VolleyError's own toString text in a
                // long toast, then closes the dialog.
                Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", finalKeyword);
                params.put("CustomerMobile", customerNo);


                return params;
            }
        };
        int socketTimeout = 50000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        postStringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = NetworkUtils.requestQueue(getActivity());
        requestQueue.add(postStringRequest);
    }

    /**
     * Sends the recharge itself. A "True" element shows Success and clears the three inputs; any
     * other status shows Fail. After any successful HTTP reply, even an unparseable one, the
     * report is reloaded. An HTTP error only shows a toast and does not reload.
     */
    private void processDthRecharge(String keyword, String customerNo, String amount) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        String serverUrl = session.getServerUrl();
        String requestUrl = serverUrl + "DthRecharge";
        final String finalKeyword = keyword;
        // Both values are captured from the click handler after its checks, so later edits to
        // those fields do not change what is sent.
        final String finalAmount = amount;

        StringRequest postStringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Log.d("rcdev DthRecharge", "" + response);

                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject sale = jsonArray.getJSONObject(i);

                        String status = sale.getString("Status");
                        if (status.equalsIgnoreCase("True")) {
                            UiHelper.showAlert(getActivity(), "Success", "" + sale.getString("OutputData"));
                            // The fields are cleared only on success, so a failed attempt keeps
                            // the entries for another try.
                            vcNumberInput.setText("");
                            amountInput.setText("");
                            endUserInput.setText("");
                        } else {
                            UiHelper.showAlert(getActivity(), "Fail", "" + sale.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("rcdev errDthRecharge", "" + e.getMessage());
                    progressDialog.dismiss();
                }
                // The report is reloaded once after every response.
                loadMiniReport();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(),  errorMessage, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", finalKeyword);
                params.put("CustomerMobile", customerNo);
                params.put("Amount", finalAmount);
                // Read from the field when Volley builds the body, not when the user confirmed. So
                // the value sent is whatever the field holds at send time.
                params.put("EndUser", endUserInput.getText()+"");

                return params;
            }
        };
        // A single 30-second attempt with no retries, so the recharge POST is sent once.
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        postStringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = NetworkUtils.requestQueue(getActivity());
        requestQueue.add(postStringRequest);
    }

    /**
     * Fetches BalanceEnquiry. A "Table" array rebuilds the operator lists and the spinner. Each
     * "Table1" row stores the main and DMT balances in the session, so with several rows the last
     * one wins. The recharge click later reads these balances.
     */
    private void loadBalance() {
        StringRequest postStringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "BalanceEnquiry",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Without this check, a late reply would build an adapter with a null
                        // activity after the fragment detaches.
                        if (!isAdded()) return;
                        Log.d("rcdev", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("Table")) {
                                // New lists replace the old ones instead of being cleared, so both
                                // are rebuilt together and stay index-aligned with the adapter set
                                // below.
                                operatorPlans = new ArrayList<>();
                                operatorNames = new ArrayList<>();
                                JSONArray vendorArray = jsonObject.getJSONArray("Table");
                                for (int i = 0; i < vendorArray.length(); i++) {
                                    JSONObject vendorObj = vendorArray.getJSONObject(i);
                                    // Only rows whose keyword_type is 2 are kept. Skipped rows go
                                    // into neither list, so the two lists keep the same positions.
                                    if (vendorObj.getInt("keyword_type") == 2) {
                                        OperatorPlan operatorPlan = new OperatorPlan();
                                        operatorPlan.setKeyword(vendorObj.getString("keyword"));
                                        operatorPlan.setDescription(vendorObj.getString("description"));
                                        operatorPlan.setIdLen(vendorObj.getInt("id_len"));
                                        operatorPlan.setIdLen2(vendorObj.getInt("id_len2"));
                                        operatorPlan.setMinAmount(vendorObj.getInt("min_amt"));
                                        operatorPlan.setMaxAmount(vendorObj.getInt("max_amt"));
                                        operatorPlan.setKeywordGroup(vendorObj.getInt("keyword_group"));
                                        operatorPlan.setKeywordType(vendorObj.getInt("keyword_type"));
                                        operatorPlan.setStatus(vendorObj.getInt("status"));
                                        operatorPlan.setWalletId(vendorObj.getInt("wallet_id"));
                                        operatorPlans.add(operatorPlan);
                                        operatorNames.add(vendorObj.getString("description"));
                                    }

                                }
                                // Spinner position i now shows operatorNames.get(i), which is the
                                // description of operatorPlans.get(i).
                                ArrayAdapter arrayAdapterVendor = new ArrayAdapter(getActivity(), R.layout.tv, operatorNames);
                                operatorSpinner.setAdapter(arrayAdapterVendor);
                            }
                            // Checked on its own, so a reply with only balances updates them
                            // without touching the operator lists.
                            if (jsonObject.has("Table1")) {
                                JSONArray vendorArray = jsonObject.getJSONArray("Table1");
                                for (int i = 0; i < vendorArray.length(); i++) {
                                    JSONObject vendorObj = vendorArray.getJSONObject(i);
                                    String balance = vendorObj.getString("balance") + "";
                                    // Stored as text; the recharge click later parses it with
                                    // Double.parseDouble.
                                    session.setBalance(balance);
                                    String dmtBalance = vendorObj.getString("Dmt_Balance") + "";
                                    session.setDmtBalance(dmtBalance);

                                }
                            }
                        } catch (JSONException e) {
                            Log.d("rcdev err", e.getMessage() + "");
                        }
                    }
                }, new Response.ErrorListener() {
            // A failed enquiry is not reported. The spinner keeps its previous entries, which
            // means none on the first load.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Unlike the other calls, this one also sends the device imei and the session
                // type.
                params.put("imei", session.getImei());
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("type", session.getType());
                return params;

            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        postStringRequest.setRetryPolicy(policy);
        RequestQueue queue = NetworkUtils.requestQueue(getActivity());
        queue.add(postStringRequest);

    }


    /**
     * Loads the recent-transaction report with WalletID "0". A body containing "False or No Data"
     * only shows a toast and keeps the current list. Otherwise, Table rows replace the list, and
     * Table1 rows update the session balances as in loadBalance.
     */
    private void loadMiniReport() {
        String serverUrl = session.getServerUrl();
        String requestUrl = serverUrl + "MiniReport";
        StringRequest postStringRequest = new StringRequest(Request.Method.POST, requestUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                Log.d("rcdev MiniReport", response);
                // This plain-text check runs before any JSON parsing, so that reply never reaches
                // the parser.
                if (response.contains("False or No Data")) {
                    Toast.makeText(getActivity(), "No Transaction Today", Toast.LENGTH_LONG).show();
                    return;
                }

                TransactionRecord record = null;
                try {


                    // The report arrives as a JSON object with named tables, unlike the action
                    // endpoints, which return arrays.
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.has("Table")) {
                        JSONArray vendorArray = jsonObject.getJSONArray("Table");
                        // Each reply fills a list of its own, set together with its adapter, so
                        // overlapping loads do not add to one list and row taps meanwhile
                        // resolve against the rows on screen.
                        transactions = new ArrayList<TransactionRecord>();
                        // Each row's fields are copied with getString or getInt. A missing key
                        // throws JSONException, which skips every later step, including Table1.
                        for (int i = 0; i < vendorArray.length(); i++) {
                            JSONObject vendorObj = vendorArray.getJSONObject(i);

                            record = new TransactionRecord();
                            record.setDate(vendorObj.getString("Date"));
                            record.setOperator(vendorObj.getString("Operator"));
                            record.setSubscriber(vendorObj.getString("Subscriber"));
                            record.setOpTid(vendorObj.getString("op_tid"));
                            record.setStatus(vendorObj.getString("Status"));
                            record.setResponse(vendorObj.getString("resp_msg"));
                            record.setChannel(vendorObj.getString("Channel"));
                            record.setSerialNumber(vendorObj.getInt("SN"));
                            record.setTid(vendorObj.getInt("TID"));
                            record.setAmount(vendorObj.getString("recharge_amount"));
                            transactions.add(record);

                        }
                        TransactionAdapter transactionAdapter = new TransactionAdapter(getActivity(), transactions);
                        transactionList.setAdapter(transactionAdapter);

                        // Poll again while the latest transaction is still processing
                        if (vendorArray.getJSONObject(0).getString("Status").contains("Process") && refreshAttempts < 5) {
                            Log.d("rcdev MiniReport status ", vendorArray.getJSONObject(0).getString("Status"));
                            // Only the newest row, index 0, is checked. An empty Table throws at
                            // that lookup and the error is only logged. Matching with contains is
                            // case-sensitive, so "Processing" matches. Counting from a reset to 0,
                            // the attempts go 1 to 5 and then stop, so at most five reloads follow
                            // one recharge.
                            refreshAttempts++;
                            // The reload runs 15 seconds later through handler, so onDestroyView
                            // can remove it before it fires.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadMiniReport();
                                }
                            }, 15000);
                        }
                    }
                    // Same balance update as in loadBalance. The stored balance therefore also
                    // refreshes after each recharge and poll.
                    if (jsonObject.has("Table1")) {
                        JSONArray vendorArray = jsonObject.getJSONArray("Table1");
                        for (int i = 0; i < vendorArray.length(); i++) {
                            JSONObject vendorObj = vendorArray.getJSONObject(i);
                            String balance = vendorObj.getString("balance") + "";
                            session.setBalance(balance);
                            String dmtBalance = vendorObj.getString("Dmt_Balance") + "";
                            session.setDmtBalance(dmtBalance);

                        }
                    }

                } catch (JSONException e) {
                    Log.d("rcdev errMiniReport", "" + e.getMessage());

                }


            }


        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(),  errorMessage, Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // The wallet id is sent as the fixed string "0".
                params.put("WalletID", "0");

                return params;
            }
        };
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1);
        postStringRequest.setRetryPolicy(policy);
        RequestQueue requestQueue = NetworkUtils.requestQueue(getActivity());
        requestQueue.add(postStringRequest);

    }

    /**
     * Adapts a list of TransactionRecord to rows. It reuses recycled row views through a
     * TransactionViewHolder kept as the view tag, so findViewById runs once per inflated row.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;

        ArrayList<TransactionRecord> records;
        private LayoutInflater inflater;

        public TransactionAdapter(Context ctx, ArrayList<TransactionRecord> records) {
            this.context = ctx;

            this.records = records;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // The row count is the size of the list given at construction. The fragment swaps in a
            // new adapter instead of changing this list.
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the position, not the record. The row-click handler reads transactions
            // directly instead.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Looked up by position in the adapter's own list, which is the list set together with
            // this adapter.
            TransactionRecord record = records.get(position);
            View vi = view;
            final TransactionViewHolder holder;
            // A null view means a new row must be inflated. Otherwise the holder is taken back
            // from the recycled view's tag.
            if (view == null) {
                holder = new TransactionViewHolder();
                vi = inflater.inflate(R.layout.minitransaction, null);
                holder.nameView = (TextView) vi.findViewById(R.id.tvName);
                holder.operatorView = (TextView) vi.findViewById(R.id.tvOperator);
                holder.costView = (TextView) vi.findViewById(R.id.tvCost);
                holder.dateView = (TextView) vi.findViewById(R.id.tvDate);
                holder.statusView = (TextView) vi.findViewById(R.id.tvStatus);
                holder.tidView = (TextView) vi.findViewById(R.id.tvTid);
                holder.responseView = (TextView) vi.findViewById(R.id.tvResp);


                vi.setTag(holder);
            } else {
                holder = (TransactionViewHolder) vi.getTag();
            }


            holder.nameView.setText(record.getSubscriber());

            holder.operatorView.setText(record.getOperator());
            holder.costView.setText(record.getAmount());
            holder.dateView.setText(record.getDate());
            holder.statusView.setText(record.getStatus());
            holder.tidView.setText("" + record.getTid());
            holder.responseView.setText("" + record.getResponse());
            // Status "Success" (any case) gets the primary dark color and anything else gets red.
            // Both branches set a color, so a recycled row never keeps the previous row's color.
            if (record.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else
                holder.statusView.setTextColor(Color.RED);
            return vi;
        }
    }

    /**
     * Runs all three validators with no short-circuit, so each field can show its own error at
     * once. The count starts at 3 and drops by one per failure. For example, an empty amount plus
     * a bad alternate number leaves 1, so the result is false.
     */
    private boolean validateRechargeInput() {
        // The result is true only when no validator failed and the count is still 3.
        int count = 3;

        if (!InputValidator.validateRequired(amountInput)) count--;
        if (!InputValidator.validateRequired(vcNumberInput)) count--;
        if (!InputValidator.validateMobileNumber(endUserInput)) count--;

        return count == 3;
    }

    /**
     * Used by the offer and heavy-refresh buttons. Only the VC number field is checked, through
     * InputValidator.validateRequired.
     */
    private boolean validateMobile() {


        return InputValidator.validateRequired(vcNumberInput);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        rootView = (LinearLayout) inflater.inflate(R.layout.rechargedthfragment, parent, false);
        // The handler must exist before loadMiniReport can schedule a poll, which the thread
        // started below may do.
        handler = new Handler();
        // Sets the title through the static toolbar on DashboardActivity.
        DashboardActivity.toolbar.setTitle("DTH Recharge");
        operatorSpinner = rootView.findViewById(R.id.spRecharge);
        // The session is built before the load threads start at the end of this method, because
        // both loads read from it.
        session = new PrefStore(getActivity().getApplication());
        transactionList = rootView.findViewById(R.id.listTrans);
        amountInput = rootView.findViewById(R.id.etAmount);
        vcNumberInput = rootView.findViewById(R.id.etVcNumber);
        endUserInput = rootView.findViewById(R.id.etEndUserNumber);
        rechargeButton = rootView.findViewById(R.id.btnRecharge);
        contactButton = rootView.findViewById(R.id.ivContact);
        offerButton = rootView.findViewById(R.id.btnOffer);
        planButton = rootView.findViewById(R.id.btnPlan);
        heavyRefreshButton = rootView.findViewById(R.id.btnHeavyRefresh);
        // Pressing the keyboard's Done key on the amount field runs the same checks as tapping the
        // recharge button.
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int action, KeyEvent event) {

                if (action == EditorInfo.IME_ACTION_DONE) {
                    rechargeButton.callOnClick();
                }
                // Returning false lets the framework also apply its default handling of the
                // action.
                return false;
            }
        });

        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the spinner has no items, the selected position is -1 (before operators
                // load), so nothing happens.
                int pos = operatorSpinner.getSelectedItemPosition();
                if (pos >= 0) {
                    String selectedOperator = operatorSpinner.getSelectedItem().toString();
                    OperatorPlan operatorPlan = operatorPlans.get(pos);
                    String keyword = "";
                    // Checks that the plan at this position has the description shown in the
                    // spinner, which guards against the two lists being out of step.
                    if (operatorPlan.getDescription().equals(selectedOperator)) {
                        keyword = operatorPlan.getKeyword().trim();
                        fetchOperatorPlan(keyword);
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });

        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The number must pass the required check. The selected operator must then give an
                // OperatorPlan, and the stripped number must fit that plan's length bounds.
                if (validateMobile()) {
                    int allowed = 1;
                    String custNo = vcNumberInput.getText().toString().trim();
                    int pos = operatorSpinner.getSelectedItemPosition();
                    if (pos < 0) return;
                    String selectedOperator = operatorSpinner.getSelectedItem().toString();
                    OperatorPlan operatorPlan = operatorPlans.get(pos);
                    String keyword = "";
                    if (operatorPlan.getDescription().equals(selectedOperator)) {
                        keyword = operatorPlan.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                    // Removes every leading zero. For example, "00123" becomes "123", and "000"
                    // becomes an empty string, which then fails any idLen above 0.
                    String ignoreZeroCustomerNo = custNo.replaceFirst("^0+", "");

                    // A length is accepted when idLen <= length <= idLen2. With bounds 10 and 12,
                    // "0123456789" strips to 9 characters and is rejected.
                    if ((operatorPlan.getIdLen() > ignoreZeroCustomerNo.length()) || (operatorPlan.getIdLen2() < ignoreZeroCustomerNo.length())) {
                        allowed = 0;
                        vcNumberInput.setError("Check Customer No Min" + operatorPlan.getIdLen() + " Digit and Maximum " + operatorPlan.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operatorPlan.getIdLen() + " Digit and Maximum " + operatorPlan.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();

                    }

                    // The error is shown both on the field and as a toast before returning.
                    if (allowed == 0) {
                        return;
                    }
                    requestRechargeOffer(keyword, ignoreZeroCustomerNo);
                }
            }
        });

        heavyRefreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // Same checks as the offer button, ending in refreshAccount instead.
                if (validateMobile()) {
                    int allowed = 1;
                    String custNo = vcNumberInput.getText().toString().trim();
                    int pos = operatorSpinner.getSelectedItemPosition();
                    if (pos < 0) return;
                    String selectedOperator = operatorSpinner.getSelectedItem().toString();
                    OperatorPlan operatorPlan = operatorPlans.get(pos);
                    String keyword = "";
                    if (operatorPlan.getDescription().equals(selectedOperator)) {
                        keyword = operatorPlan.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                    }
                    // Leading zeros are stripped before both the length check and the request.
                    String ignoreZeroCustomerNo = custNo.replaceFirst("^0+", "");

                    if ((operatorPlan.getIdLen() > ignoreZeroCustomerNo.length()) || (operatorPlan.getIdLen2() < ignoreZeroCustomerNo.length())) {
                        allowed = 0;
                        vcNumberInput.setError("Check Customer No Min" + operatorPlan.getIdLen() + " Digit and Maximum " + operatorPlan.getIdLen2() + " Digit");
                        Toast.makeText(getActivity(), "Check Customer No Min" + operatorPlan.getIdLen() + " Digit and Maximum " + operatorPlan.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();

                    }

                    if (allowed == 0) {
                        return;
                    }
                    // Sends the stripped number, as the offer button does.
                    refreshAccount(keyword, ignoreZeroCustomerNo);
                }
            }
        });

        // Runs the full recharge checks in order: the required fields, the operator status, the
        // description match, the amount range, the number length, then the DMT permission and
        // balance. Only if every check keeps proceed at 1 is a confirmation dialog shown, and the
        // recharge is sent only after Confirm.
        rechargeButton.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        // When validation fails, the validators' own field errors are all the
                        // feedback the user gets.
                        if (validateRechargeInput()) {
                            int proceed = 0;
                            // Reset here so each new recharge gets up to five fresh report polls.
                            refreshAttempts = 0;
                            String custNo = vcNumberInput.getText().toString().trim();
                            String amountString = amountInput.getText().toString().trim();
                            // The amount is compared as a whole number against the plan's integer
                            // limits and the balance.
                            int amount = Integer.parseInt(amountString);
                            int pos = operatorSpinner.getSelectedItemPosition();
                            if (pos < 0) return;
                            String selectedOperator = operatorSpinner.getSelectedItem().toString();
                            OperatorPlan operatorPlan = operatorPlans.get(pos);
                            // A status other than 1 stops the flow at once with a toast. The later
                            // checks are skipped.
                            int opStatus = operatorPlan.getStatus();
                            String opDescription = operatorPlan.getDescription();
                            String keyword = "";
                            // This returns before the description check, so nothing else is
                            // checked or shown.
                            if (opStatus != 1) {
                                Toast.makeText(getActivity(), "Temporary Operator Problem In \r\n" + opDescription + " Please try after sometime", Toast.LENGTH_LONG).show();
                                return;
                            }

                            // This match is the only place proceed becomes 1, so a mismatch blocks
                            // the recharge even if every other check passes.
                            if (operatorPlan.getDescription().equals(selectedOperator)) {
                                proceed = 1;
                                keyword = operatorPlan.getKeyword().trim();
                            } else {
                                Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG).show();
                            }
                            // The range is inclusive. With a minimum of 100, an amount of 100
                            // passes and 99 fails.
                            if ((operatorPlan.getMinAmount() > amount) || (operatorPlan.getMaxAmount() < amount)) {
                                proceed = 0;
                                amountInput.setError("Error minimum Amount " + operatorPlan.getMinAmount() + " and Maximum Amount " + operatorPlan.getMaxAmount());
                                Toast.makeText(getActivity(), "Error minimum Amount " + operatorPlan.getMinAmount() + " and Maximum Amount " + operatorPlan.getMaxAmount(), Toast.LENGTH_LONG).show();

                            }


                            // The length is checked on the number with its leading zeros removed,
                            // using the same bounds as the other buttons.
                            String ignoreZeroCustomerNo = custNo.replaceFirst("^0+", "");
                            if ((operatorPlan.getIdLen() > ignoreZeroCustomerNo.length()) || (operatorPlan.getIdLen2() < ignoreZeroCustomerNo.length())) {
                                proceed = 0;
                                vcNumberInput.setError("Check Customer No Min" + operatorPlan.getIdLen() + " Digit and Maximum " + operatorPlan.getIdLen2() + " Digit");
                                Toast.makeText(getActivity(), "Check Customer No Min" + operatorPlan.getIdLen() + " Digit and Maximum " + operatorPlan.getIdLen2() + " Digit", Toast.LENGTH_LONG).show();

                            }

                                // Starts from the main balance. A plan with wallet id 1 switches
                                // to the DMT balance below.
                                double currentBalance = Double.parseDouble(session.getBalance());
                                // Wallet 1 is charged from the DMT balance
                                if (operatorPlan.getWalletId() == 1) {
                                    // Both balances are strings saved by the balance and report
                                    // replies. Each is parsed here at click time.
                                    currentBalance = Double.parseDouble(session.getDmtBalance());
                                    // Compared with the exact string "FALSE". Any other stored
                                    // value lets the DMT wallet be used.
                                    if (session.getValue("DmtAllow").equals("FALSE")) {
                                        proceed = 0;
                                        Toast.makeText(getActivity(), "This service is not Active on your Account", Toast.LENGTH_LONG).show();
                                    }
                                }

                                // The amount must not exceed the chosen balance. For example, a
                                // balance of 150.0 against an amount of 200 blocks the recharge
                                // and marks the amount field.
                                if (currentBalance < amount) {
                                    proceed = 0;
                                    amountInput.setError("insufficient funds to Recharge " + amountInput.getText());
                                }

                            // Every failed check after the description match sets proceed to 0, so
                            // one failure is enough to stop here.
                            if (proceed != 1)
                                return;

                            final String finalKeyword = keyword;
                            // The number is sent as typed, leading zeros included; only the length
                            // check used the stripped form.
                            final String finalCustNo = custNo;
                            final String finalAmountString = amountString;
                            // The dialog lists the operator, the number, the amount and the
                            // alternate number for the user to confirm.
                            String infoToShow = "Operator : " + selectedOperator + "\nCustID : " + custNo + "\r\nAmount : " + amountString + "\r\nAlternate No. : " + endUserInput.getText();
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                            alertDialog.setTitle("Make Decision");
                            alertDialog.setMessage(infoToShow);
                            alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // This is the only path that sends a recharge, and it runs
                                    // only after Confirm.
                                    processDthRecharge(finalKeyword, finalCustNo, finalAmountString);
                                }
                            });
                            alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining sends nothing. It only refreshes the transaction
                                    // list.
                                    loadMiniReport();
                                }
                            });
                            AlertDialog alert = alertDialog.create();
                            alert.show();
                        }
                    }
                });

        // Opens a details dialog for the tapped row. The text is kept in transactionDetails so
        // Share can send it.
        transactionList.setOnItemClickListener(
                new AdapterView.OnItemClickListener()

                {

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        // This list is the one set together with the current adapter, so the
                        // position matches the row on screen.
                        TransactionRecord record = transactions.get(position);
                        // An exact "Processing" status (any case) triggers a report reload, in
                        // addition to opening the details.
                        if (record.getStatus().equalsIgnoreCase("Processing")) {
                            loadMiniReport();
                        }
                        // Saved in a static field, where it stays after the dialog closes.
                        selectedCustomerNo = record.getSubscriber();
                        // Built from the record's getters, with one line per field and the server
                        // reply last.
                        transactionDetails = "Status : " + record.getStatus()
                                + "\r\nTID : " + record.getTid()
                                + "\r\nDate : " + record.getDate()
                                + "\r\nOperator :" + record.getOperator()
                                + "\r\nCust No :" + record.getSubscriber()
                                + "\r\nAmount :" + record.getAmount()
                                + "\r\nChannel :" + record.getChannel()
                                + "\r\n\r\nReply :" + record.getResponse() + "\r\n";
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                        alertDialog.setTitle("Transaction Details");
                        alertDialog.setMessage("" + transactionDetails);
                        // Share uses the dialog's negative button slot. It passes the same text to
                        // UiHelper.shareText with a chooser title.
                        alertDialog.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                UiHelper.shareText(requireActivity(),"Share to...",transactionDetails);
                            }
                        });

                        // Close only dismisses the dialog.
                        alertDialog.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        AlertDialog alert = alertDialog.create();
                        alert.show();


                    }

                });

        // Each thread only builds and enqueues a Volley request. The network work runs on Volley's
        // own threads, and Volley delivers the replies on the main thread.
        Thread balanceThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadBalance();
            }
        });
        // The two loads are not ordered, so the report may arrive before the operator list or
        // after it.
        balanceThread.start();
        Thread miniReportThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loadMiniReport();
            }
        });
        miniReportThread.start();

        // Warns when a selected operator's status is not 1, but not for position 0.
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // i comes from the spinner, whose items come from operatorNames, so it indexes the
                // matching entry of operatorPlans.
                OperatorPlan operatorPlan = operatorPlans.get(i);

                int opStatus = operatorPlan.getStatus();
                String opDescription = operatorPlan.getDescription();
                // A plain alert with the operator description as its title. Selection is not
                // blocked, because the recharge click checks the status again.
                if (opStatus != 1 && i != 0)
                    UiHelper.showAlert(requireActivity(),opDescription,"Temporary Operator Problem in " + opDescription + " Please try after sometime");


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Opens the picker and then sets the target to 2. The pick result arrives later through
        // contactPickerLauncher, so the target is set before that callback reads it.
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openContactPicker();
                contactTarget=2;
            }
        });


        return rootView;

    }

    /**
     * Removes pending handler work so no delayed report poll runs after the view is gone. Passing
     * null removes all callbacks and messages.
     */
    @Override
    public void onDestroyView() {
        try {
            // Removes the stored runnable first, then everything else still queued on the handler.
            handler.removeCallbacks(refreshRunnable);
            handler.removeCallbacksAndMessages(null);
            super.onDestroyView();
        } catch (Exception e) {
        }
    }

    /**
     * Opens the phone-number picker. On API 23 and up, without READ_CONTACTS, it first shows an
     * explanation dialog whose OK asks for the permission. The flow then continues in
     * contactPermissionLauncher, which opens the picker if access is granted.
     */
    public void openContactPicker() {

        Intent contactPickerIntent;
        // Below API 23, permissions are granted at install, so the picker can open directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // With the permission already granted, the code builds the pick intent and falls
            // through to launch it.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            } else {
                androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                alertDialog.setTitle("Permission Require..");
                alertDialog.setMessage("PhoneBook Permission Require to Access this feature");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS);
                        // The answer arrives in contactPermissionLauncher's callback, which opens
                        // the picker itself when access is granted.
                        contactPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);

                    }
                });
                alertDialog.setNegativeButton("Cancil", null);
                androidx.appcompat.app.AlertDialog alert = alertDialog.create();
                alert.show();
                // Returns without launching, because the picker opens only from the permission
                // callback.
                return;
            }
        } else {
            // Same pick intent as the granted branch above.
            contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        }

        // Read and write grants are added to the pick intent before launch. The result goes to
        // contactPickerLauncher.
        contactPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        contactPickerLauncher.launch(contactPickerIntent);
    }

    /**
     * Caches the seven TextViews of one report row, so recycled rows skip findViewById.
     */
    class TransactionViewHolder {
        TextView nameView;
        TextView operatorView;
        TextView costView;
        TextView dateView;
        TextView statusView;
        TextView tidView;
        TextView responseView;

    }

    /**
     * One row of the MiniReport Table. loadMiniReport fills it from the row's keys, and the
     * adapter and the row-click handler read it back through the getters.
     */
    class TransactionRecord {
        String amount;
        String channel;
        String date;
        String operator;
        String opTid;
        /**
         * Filled from the "SN" key of each report row.
         */
        int serialNumber;
        String status;
        String subscriber;
        int tid;
        String response;

        public String getAmount() {
            return this.amount;
        }

        public String getChannel() {
            return this.channel;
        }

        public String getDate() {
            return this.date;
        }

        public String getOperator() {
            return this.operator;
        }

        public String getResponse() {
            return this.response;
        }

        public String getStatus() {
            return this.status;
        }

        public String getSubscriber() {
            return this.subscriber;
        }

        public int getTid() {
            return this.tid;
        }

        public void setAmount(String amount2) {
            this.amount = amount2;
        }

        public void setChannel(String channel2) {
            this.channel = channel2;
        }

        public void setDate(String date2) {
            this.date = date2;
        }

        public void setOpTid(String opTid2) {
            this.opTid = opTid2;
        }

        public void setOperator(String operator2) {
            this.operator = operator2;
        }

        public void setResponse(String response2) {
            this.response = response2;
        }

        public void setSerialNumber(int sn) {
            this.serialNumber = sn;
        }

        public void setStatus(String st) {
            this.status = st;
        }

        public void setSubscriber(String subscriber2) {
            this.subscriber = subscriber2;
        }

        public void setTid(int i) {
            this.tid = i;
        }
    }

    /**
     * One operator row from BalanceEnquiry. idLen and idLen2 bound the length of the stripped
     * customer number, minAmount and maxAmount bound the amount, status 1 allows a recharge, and
     * walletId 1 selects the DMT balance.
     */
    class OperatorPlan {
        String description;
        String keyword;
        /**
         * Lower bound, inclusive, on the customer number length after leading zeros are removed.
         */
        int idLen;
        int idLen2;
        int keywordGroup;
        /**
         * When this is 1, the recharge click uses the DMT balance and the DmtAllow flag instead of
         * the main balance.
         */
        int walletId;
        int minAmount;
        int maxAmount;
        /**
         * The recharge click refuses any value other than 1, and the spinner warns about it on
         * selection.
         */
        int status;
        int keywordType;

        public String getDescription() {
            return this.description;
        }

        public String getKeyword() {
            return this.keyword;
        }

        public int getIdLen() {
            return this.idLen;
        }

        public int getIdLen2() {
            return this.idLen2;
        }

        public int getMaxAmount() {
            return this.maxAmount;
        }

        public int getMinAmount() {
            return this.minAmount;
        }

        public int getStatus() {
            return this.status;
        }

        public int getWalletId() {
            return this.walletId;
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

        public void setMaxAmount(int maxAmount) {
            this.maxAmount = maxAmount;
        }

        public void setMinAmount(int minAmount) {
            this.minAmount = minAmount;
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
