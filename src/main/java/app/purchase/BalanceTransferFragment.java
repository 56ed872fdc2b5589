/*
 * Runs a balance transfer screen: the user picks one of their retailers, enters an amount and
 * sends it from either the regular or the DMT wallet, while a list below shows a transaction
 * report. onCreateView wires the views and starts two asynchronous POSTs, one for the retailer
 * list and one for the report. Picking a retailer by spinner or by autocomplete fills the shop,
 * balance and mobile fields and can reveal the confirm layout. The Transfer button checks the
 * amount against the user's stored balance, opens a confirmation dialog, and on confirm posts the
 * transfer and then reloads the report. The wallet switch sets walletId, walletLabel and
 * transferKeyword, which the requests read when their bodies are built, and each load replaces the
 * retailers, retailerNames and transactions lists whole.
 */
package app.purchase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.dashboard.AmountToWords;
import app.dashboard.ApiUrls;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.fenralin.DashboardActivity;
import com.fenralin.R;
import com.toptoche.searchablespinnerlibrary.SearchableSpinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * UI references and data lists are package-private fields so the anonymous listeners and the inner
 * adapter classes below can read and replace them.
 */
public class BalanceTransferFragment extends Fragment {

    LinearLayout rootView, confirmLayout;
    PrefStore userSession;
    EditText mobileEdit, amountEdit;
    TextView balanceView, shopView, amountWordsView;
    Button goButton, transferButton;
    ListView transferListView;
    /**
     * retailers and retailerNames are parallel: each active row adds its Retailer and its trimmed
     * CompanyName in the same loop step, so index i in one list matches index i in the other. The
     * spinner and autocomplete listeners rely on this to turn a name position into a Retailer.
     */
    ArrayList<Retailer> retailers;
    /**
     * Rows behind the transaction list adapter; the list click handler indexes it by the clicked
     * position, so it must be the same list the adapter was built on.
     */
    ArrayList<TransactionItem> transactions;
    Switch dmtSwitch;
    AutoCompleteTextView retailerSearchView;
    ArrayList<String> retailerNames;
    SearchableSpinner retailerSpinner;
    /**
     * Set from the retailer's regular balance on every selection, even while the DMT switch is on.
     */
    double selectedBalance = 0;
    /**
     * These three are static, so they are shared by every instance of the fragment and keep their
     * values after this view is gone. transactionDetails holds the text of the last opened
     * transaction, which the Share button sends.
     */
    public static String transactionDetails = "";
    /**
     * Subscriber number of the last transaction opened from the list.
     */
    public static String selectedCustomerNo = "";
    /**
     * Company name of the last selected retailer, shown in the confirmation dialog title. It is a
     * separate field from AppState.retailerName, which the transfer check and preselection read.
     */
    public static String retailerName = "";
    /**
     * Starting values match the switch's off position: keyword TRA and wallet ID 0.
     */
    public String transferKeyword = "TRA";
    public String walletLabel = ":REG";
    public String walletId = "0";

    public BalanceTransferFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment framework attaches the returned
        // view itself; the cast needs the layout's root element to be a LinearLayout.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_balancetransfer, container, false);
        userSession = new PrefStore(getActivity());
        dmtSwitch = (Switch) rootView.findViewById(R.id.switchDMT);
        goButton = (Button) rootView.findViewById(R.id.btnGo);
        transferButton = (Button) rootView.findViewById(R.id.btnTrans);
        retailerSpinner = (SearchableSpinner) rootView.findViewById(R.id.spRetailor);
        amountWordsView = (TextView) rootView.findViewById(R.id.tvWord);
        confirmLayout = (LinearLayout) rootView.findViewById(R.id.linear);
        mobileEdit = (EditText) rootView.findViewById(R.id.etMobile);
        amountEdit = (EditText) rootView.findViewById(R.id.etAmt);
        transferListView = (ListView) rootView.findViewById(R.id.listViewTransfer);

        retailerSearchView = (AutoCompleteTextView) rootView.findViewById(R.id.actvBalTrans);
        retailerSearchView.setThreshold(1); //will start working from first character
        retailerSearchView.setTextColor(Color.BLACK);

        // Each toggle refetches both the retailer list and the report so the balances and rows
        // shown belong to the newly chosen wallet.
        dmtSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean isChecked) {
                Log.d("devlog switchVoice State=", "" + isChecked);
                // These fields choose the wallet for every later request. walletId feeds
                // MiniReport and ViewRetailerDMT, and transferKeyword feeds BalanceTransfer. They
                // belong to this screen, so a new one starts on REG like its switch.
                if (isChecked) {
                    walletId = "1";
                    walletLabel = "DMT";
                    transferKeyword = "TRA2";
                    transferButton.setText("DMT Transfer");
                    transferButton.setBackgroundResource(R.drawable.mybuttonred);
                }
                if (!isChecked) {
                    transferKeyword = "TRA";
                    walletLabel = "REG";
                    walletId = "0";
                    transferButton.setText("REG Transfer");
                    transferButton.setBackgroundResource(R.drawable.mybutton);
                }

                // The toolbar is a static field on DashboardActivity, so this title change reaches
                // the host screen directly, for example "Balance Transfer:DMT".
                DashboardActivity.toolbar.setTitle("Balance Transfer:" + walletLabel);
                // Both loads are asynchronous, so their replies can arrive in either order; each
                // one only replaces its own lists.
                loadRetailers();
                loadMiniReport();
            }
        });

        balanceView = (TextView) rootView.findViewById(R.id.tvBalance);
        shopView = (TextView) rootView.findViewById(R.id.tvShop);
        // INVISIBLE keeps the layout's space while hiding it. Only this line hides it, so once a
        // selection reveals it, it stays visible for the life of this view.
        confirmLayout.setVisibility(View.INVISIBLE);

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the field rather than s; both hold the same text while onTextChanged runs.
                String amount = amountEdit.getText().toString();
                if (s.equals("") || s.length() < 1) {
                    amountWordsView.setText("");
                } else {
                    try {
                        // Any exception from the converter, such as for text it cannot handle,
                        // blanks the words line instead of leaving words for an older amount.
                        String words = AmountToWords.convert(amount);
                        amountWordsView.setText(words);
                        amountWordsView.setTextColor(Color.parseColor("#0D29FB"));//blue
                    } catch (Exception e) {
                        amountWordsView.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        retailerSearchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Maps the chosen suggestion back to a position by name, and because the lists are
                // parallel the same index picks the Retailer. With duplicate trimmed names indexOf
                // returns the first match, so the first such retailer is used. If setSelection
                // changes the position, the spinner's own listener below also runs and repeats the
                // fill.
                int spinnerPosition = retailerNames.indexOf(retailerSearchView.getText().toString().trim());
                retailerSpinner.setSelection(spinnerPosition);

                Retailer retailer = retailers.get(spinnerPosition);
                selectedBalance = retailer.getBalance();
                retailerName = retailer.getCompanyName().trim();
                // The DMT wallet shows balance2 and the regular wallet shows balance, for example
                // "DMT: 250.0" or "REG: 1200.0".
                if (dmtSwitch.isChecked())
                    balanceView.setText(walletLabel + ": " + retailer.getSecondaryBalance() + "");
                else
                    balanceView.setText(walletLabel + ": " + retailer.getBalance() + "");
                shopView.setText(retailer.getName() + "");
                mobileEdit.setText(retailer.getMobileNo() + "");

                // The confirm layout appears only when the field's mobile equals the retailer's
                // after trimming and InputValidator accepts the number; otherwise the field gets
                // an error and a toast is shown.
                String selectedMobile = retailers.get(spinnerPosition).getMobileNo().trim();
                String enteredMobile = mobileEdit.getText().toString().trim();
                Log.d("devlog", enteredMobile + " " + selectedMobile);

                if (selectedMobile.equals(enteredMobile)) {
                    if (isMobileValid())
                        confirmLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                    mobileEdit.setError("Incorrect mobile");
                }

            }
        });

        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes retailers because the spinner adapter is built over
                // retailerNames, which runs parallel to it.
                Retailer retailer = retailers.get(position);
                selectedBalance = retailer.getBalance();
                retailerName = retailer.getCompanyName().trim();

                if (dmtSwitch.isChecked())
                    balanceView.setText(walletLabel + ": " + retailer.getSecondaryBalance() + "");
                else
                    balanceView.setText(walletLabel + ": " + retailer.getBalance() + "");

                shopView.setText(retailer.getName() + "");
                mobileEdit.setText(retailer.getMobileNo() + "");

                // Colors are reset to blue on every selection so a red from an earlier In-Active
                // pick does not carry over to this retailer.
                shopView.setTextColor(Color.parseColor("#0D29FB"));
                balanceView.setTextColor(Color.parseColor("#0D29FB"));

                int selectedPosition = retailerSpinner.getSelectedItemPosition();
                Retailer syncRetailer = retailers.get(selectedPosition);

                // A status containing "In-Active" turns both labels red and replaces the balance
                // text, overriding what was set above.
                if (syncRetailer.status.contains("In-Active")) {
                    shopView.setTextColor(Color.parseColor("#F90D00"));
                    balanceView.setTextColor(Color.parseColor("#F90D00"));
                    balanceView.setText("In-Active");
                }

                String selectedMobile = syncRetailer.getMobileNo().trim();
                String enteredMobile = mobileEdit.getText().toString().trim();

                // Same mobile check as the autocomplete path, so both ways of picking a retailer
                // reveal the confirm layout under the same rule.
                if (selectedMobile.equals(enteredMobile)) {
                    if (isMobileValid())
                        confirmLayout.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getActivity(), "Incorrect mobile", Toast.LENGTH_LONG).show();
                    mobileEdit.setError("Incorrect mobile");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

        });

        amountEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Pressing Done on the keyboard runs the same checks as tapping Transfer.
                // Returning false lets the system apply its default handling of the action as
                // well.
                if (actionId == EditorInfo.IME_ACTION_DONE)
                    transferButton.callOnClick();

                return false;
            }
        });


        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateRequired gates only on the amount field; all balance and minimum checks
                // follow below.
                if (isAmountValid()) {
                    final String mobileNo = mobileEdit.getText().toString().trim();
                    final String amount = amountEdit.getText().toString().trim();

                    // The trimmed text is parsed as a double for comparison, while the original
                    // string is what goes into the message and the request.
                    double transferAmount = Double.parseDouble(amount.trim());

                    // Builds the dialog body from the shop label, number, amount and amount in
                    // words, for example "Shop\nNumber : 9000000000\nAmount : 600\nsix hundred".
                    String msg = "" + shopView.getText().toString().trim() + "\nNumber : " + mobileNo + "\nAmount : " + amount + "\n" + amountWordsView.getText().toString();


                    // A non-empty AppState.retailerName skips the 500 minimum, and
                    // only the balance check applies. Otherwise both checks apply. For example,
                    // 300 with a balance of 1000 is refused, and 600 is sent to confirmation.
                    if (AppState.retailerName.length() > 0) {
                        // The balance compared is the logged-in user's stored balance from the
                        // session, not the selected retailer's; with the switch on, the stored DMT
                        // balance replaces it. Both are kept as strings and parsed here.
                        double balance = Double.parseDouble(userSession.getBalance());

                        if (dmtSwitch.isChecked())
                            balance = Double.parseDouble(userSession.getDmtBalance());

                        // An amount equal to the balance passes, for example 500 against a balance
                        // of 500.
                        if (balance >= transferAmount)
                            showConfirmDialog(msg, mobileNo, amount);
                        else {
                            Toast.makeText(getActivity(), "Balance is not enough, Current balance is " + balance, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        double balance = Double.parseDouble(userSession.getBalance());

                        if (dmtSwitch.isChecked())
                            balance = Double.parseDouble(userSession.getDmtBalance());

                        if (balance >= transferAmount) {
                            // 500 itself is accepted; 499.99 is refused with the minimum toast.
                            if (transferAmount >= 500)
                                showConfirmDialog(msg, mobileNo, amount);
                            else {
                                Toast.makeText(getActivity(), "Minimum Amount Should be 500", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(getActivity(), "Balance is not enough, Current balance is " + balance, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // Opening a row builds a CRLF-separated detail text and stores it in the static field so
        // the Share button reads the same text the dialog shows.
        transferListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TransactionItem item = transactions.get(position);
                selectedCustomerNo = item.getSubscriber();
                transactionDetails = "Status :" + item.getStatus() + "\r\nTID : " + item.getTid() +
                        "\r\nDate : " + item.getDate() + "\r\nOperator :" + item.getOperator() + "\r\nCust No : " + item.getSubscriber() +
                        "\r\nAmount :" + item.getAmount() + "\r\nChannel :" + item.getChannel() +
                        "\r\n\r\nReply :" + item.getResponse() + "\r\n";

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                builder.setTitle("Transaction Details");
                builder.setMessage("" + transactionDetails);
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shares the stored text through the helper with the chooser title "Share
                        // to...".
                        UiHelper.shareText(getContext(), "Share to...", transactionDetails);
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

        // Go clears the two labels and reloads both lists; the retailer request sends the current
        // mobile text as its search string.
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                balanceView.setText("");
                shopView.setText("");
                loadRetailers();
                loadMiniReport();
            }
        });

        // Initial loads for the default REG wallet, since walletId starts at "0".
        loadMiniReport();
        loadRetailers();
        return rootView;
    }

    private boolean isMobileValid() {
        // Delegates to InputValidator using the mobile field's current text.
        return InputValidator.validateMobileNumber(mobileEdit);
    }

    private boolean isAmountValid() {
        // Delegates to InputValidator's required-field check on the amount field.
        return InputValidator.validateRequired(amountEdit);
    }

    /**
     * Shows the prepared message and sends the transfer only on the positive button; Cancel closes
     * the dialog and sends nothing. The title uses the static retailerName from the last
     * selection.
     */
    public void showConfirmDialog(String msg, final String mobileNo, final String amount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Please Confirm\n" + retailerName);
        builder.setMessage(msg);
        builder.setPositiveButton("Transfer", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                transferBalance(mobileNo, amount);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.create().show();
    }

    private void loadMiniReport() {
        // Filled only by this call's reply and handed to the adapter after parsing, so a failed
        // parse leaves the shown list untouched.
        final ArrayList<TransactionItem> rows = new ArrayList<>();

        Request<String> request = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "MiniReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the fragment is detached is dropped, because
                        // getActivity could then return null and the views are no longer shown.
                        if (!isAdded()) return;
                        Log.d("devlog trans", response);

                        // This marker is checked as plain text before any parsing, so a no-data
                        // reply only shows a toast and the current list stays as it is.
                        if (response.contains("False or No Data")) {
                            Toast.makeText(getActivity(), "No Transaction Today", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);

                                // A reply without a Table key leaves the transaction list as it
                                // was, while Table1 can still update the stored balance.
                                if (jsonObject.has("Table")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Table");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        TransactionItem item = new TransactionItem();

                                        item.setDate(json.getString("Date"));
                                        item.setOperator(json.getString("Operator"));
                                        item.setSubscriber(json.getString("Subscriber"));
                                        item.setOpTid(json.getString("op_tid"));
                                        item.setStatus(json.getString("Status"));
                                        item.setResponse(json.getString("resp_msg"));
                                        item.setChannel(json.getString("Channel"));

                                        // getInt and getString throw JSONException when a key is
                                        // missing or the wrong type; the catch below then discards
                                        // the rows parsed so far, because transactions is assigned
                                        // only after the loop.
                                        item.setSn(json.getInt("SN"));
                                        item.setTid(json.getInt("TID"));
                                        item.setAmount(json.getString("recharge_amount"));
                                        rows.add(item);
                                    }
                                    // A new adapter is built on each load. Each reply fills its own
                                    // list, and transactions takes it only here, so clicks index the
                                    // rows the list shows.
                                    transactions = rows;
                                    TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                                    transferListView.setAdapter(adapter);
                                }

                                if (jsonObject.has("Table1")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("Table1");

                                    // Every Table1 row writes to the same session balance, so with
                                    // several rows the last row's value is the one kept.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject json = jsonArray.getJSONObject(i);
                                        String balance = json.getString("balance") + "";
                                        userSession.setBalance(balance);
                                    }
                                }
                            } catch (JSONException e) {
                                // On a parse failure the message is logged and shown, and the
                                // previous list and stored balance stay unless they were already
                                // replaced above.
                                Log.d("devlog err", e.getMessage() + "");
                                Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                String errorMsg = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                // Read when Volley builds the request body, so it carries the wallet chosen by the
                // switch at that moment.
                params.put("WalletID", walletId);
                return params;
            }
        };
        // 30 second timeout, zero retries and backoff multiplier 1.0, so the POST is sent once and
        // a timeout reaches the error listener instead of being repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        NetworkUtils.requestQueue(getActivity()).add(request);
    }

    private void transferBalance(final String mobileNo, final String amount) {
        // Cancelable dialog shown while the transfer request is in flight; the listeners below
        // dismiss it when a reply or an error arrives.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // The dialog can be cancelled, but that does not cancel the request. The response is still
        // handled when it arrives, unless the screen has been left.
        progressDialog.setCancelable(true);
        progressDialog.show();

        Request<String> request = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "BalanceTransfer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("devlog transfer", response + "");

                        try {
                            // The reply is expected to be a JSON array; each element's Status is
                            // compared case-insensitively to "True", so "true" and "TRUE" also
                            // count as success.
                            JSONArray jsonArray = new JSONArray(response.trim());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String status = jsonObject.getString("Status");

                                if (status.equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();

                                    //show alert for status
                                    UiHelper.showAlert(getActivity(), "Success", "" + jsonObject.getString("OutputData"));
                                    // Inputs are cleared only on success, so a failed transfer
                                    // leaves the number and amount in place to retry.
                                    mobileEdit.setText("");
                                    amountEdit.setText("");
                                } else {
                                    UiHelper.showAlert(getActivity(), "Fail", "" + jsonObject.getString("OutputData"));
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("devlog err", e.getMessage() + "");
                            Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                        // The report reloads after every reply, whether success, failure or parse
                        // error, but not from the network error listener below.
                        loadMiniReport();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                String errorMsg = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                // TRA for the regular wallet or TRA2 for DMT, taken from the switch state when the
                // body is built.
                params.put("Keyword", transferKeyword + "");
                params.put("mobile", mobileNo);
                params.put("Amount", amount);
                return params;
            }
        };
        // Same single-attempt policy as the report request, so a slow transfer is not posted a
        // second time by a retry.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        NetworkUtils.requestQueue(getActivity()).add(request);
    }

    public void loadRetailers() {
        // Each reply fills its own lists, and the fields take them only where the new adapters are
        // set. Until then, and after a failed reload, the selection listeners read the lists the
        // adapters still show.
        final ArrayList<Retailer> loadedRetailers = new ArrayList<>();
        final ArrayList<String> loadedNames = new ArrayList<>();

        // Cancelable dialog shown until the retailer reply or an error arrives.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Retailers.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // This request goes to ApiUrls.baseUrlAlt, unlike the report and transfer requests, which
        // use the server URL stored in the session.
        Request<String> request = new StringRequest(Request.Method.POST, ApiUrls.baseUrlAlt + "ViewRetailerDMT",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("devlog", response);

                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                // An element carrying OutputData is shown as an alert and not
                                // added as a retailer. If every element is like that, the loop
                                // ends with empty lists and the adapters below are rebuilt over
                                // them.
                                if (jsonObject.has("OutputData")) {
                                    //show alert for status
                                    UiHelper.showAlert(getActivity(), "Result", "" + jsonObject.getString("OutputData"));
                                } else {
                                    Retailer retailer = new Retailer();
                                    retailer.setName(jsonObject.getString("Name"));
                                    retailer.setCompanyName(jsonObject.getString("CompanyName"));
                                    retailer.setSn(jsonObject.getInt("SN"));
                                    retailer.setMemberId(jsonObject.getInt("member_id"));
                                    retailer.setMobileNo(jsonObject.getString("MobileNo"));
                                    retailer.setType(jsonObject.getString("Type"));
                                    retailer.setStatus(jsonObject.getString("Status"));

                                    // getDouble throws on a missing or non-numeric balance,
                                    // sending control to the catch with the old lists still
                                    // assigned.
                                    retailer.setBalance(jsonObject.getDouble("balance"));
                                    retailer.setSecondaryBalance(jsonObject.getDouble("balance2"));

                                    // inactive retailers are left out of the list
                                    if (!retailer.status.contains("In-Active")) {
                                        loadedRetailers.add(retailer);
                                        loadedNames.add(jsonObject.getString("CompanyName").trim());
                                    }
                                }

                            }

                            // The fields take the new lists before the adapters are built, so
                            // selection listeners fired by the new adapters read matching lists.
                            retailers = loadedRetailers;
                            retailerNames = loadedNames;
                            // Both adapters wrap the same names list, the spinner using the tv
                            // layout and the autocomplete using the platform dropdown item layout.
                            ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.tv, retailerNames);
                            retailerSpinner.setAdapter(spinnerAdapter);

                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, retailerNames);
                            retailerSearchView.setAdapter(adapter);

                            // When AppState has a retailer name set, that retailer
                            // is preselected once the list loads. The name must match a trimmed
                            // CompanyName exactly for indexOf to find it.
                            if (AppState.retailerName.length() > 0) {
                                int spinnerPosition = retailerNames.indexOf(AppState.retailerName.trim());
                                retailerSpinner.setSelection(spinnerPosition);
                            }


                        } catch (JSONException e) {
                            // Parse errors are only logged here, with no toast, and the earlier
                            // lists and adapters stay in place.
                            Log.d("devlog err", e.getMessage() + "");
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                String errorMsg = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("ParentID", userSession.getMemberId());
                // Sends whatever is typed in the mobile field, or an empty string when it is
                // blank.
                params.put("SearchString", mobileEdit.getText().toString().trim() + "");
                // Sends the wallet ID chosen by the switch when the body is built, so the returned
                // balances belong to that wallet.
                params.put("WalletID", walletId + "");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        NetworkUtils.requestQueue(getActivity()).add(request);
    }

    /**
     * One retailer row from ViewRetailerDMT. status is read directly by the listeners, so it is
     * never null once a row has been parsed.
     */
    class Retailer {
        int sn, memberId;
        double balance, secondaryBalance;
        String name, companyName, mobileNo, type, status;

        public double getBalance() {
            return balance;
        }

        public double getSecondaryBalance() {
            return secondaryBalance;
        }

        public String getCompanyName() {
            return companyName;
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

        public void setSecondaryBalance(double balance) {
            this.secondaryBalance = balance;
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

    /**
     * Caches the row's text views in the view tag so recycled rows skip the findViewById lookups.
     */
    class TransactionViewHolder {
        TextView nameView, operatorView, costView, dateView, statusView, tidView, respView;
    }

    /**
     * Adapter over a list it does not copy; getItem and getItemId both return the position, and
     * callers index the transactions list directly instead.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<TransactionItem> items;
        private LayoutInflater inflater = null;

        public TransactionAdapter(Context context, ArrayList<TransactionItem> items) {
            this.context = context;
            this.items = items;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            TransactionViewHolder holder;
            // The item is fetched before the recycling branch, so both new and reused views are
            // filled from the current position.
            TransactionItem item = items.get(position);

            // A new row view is inflated only when none is offered for reuse; its holder is stored
            // as the tag so a later reuse can read it back.
            if (convertView == null) {
                holder = new TransactionViewHolder();
                // Inflated with a null parent, so the row takes the layout's own views without
                // parent layout parameters.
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
                holder = (TransactionViewHolder) convertView.getTag();
            }

            // Every field is set on each call, because a reused row still shows the values of the
            // item it held before.
            holder.nameView.setText(item.getSubscriber());
            holder.operatorView.setText(item.getOperator());
            holder.costView.setText(item.getAmount());
            holder.dateView.setText(item.getDate());
            holder.statusView.setText(item.getStatus());
            holder.tidView.setText(item.getTid() + "");
            holder.respView.setText(item.getResponse() + "");

            // "Success" in any letter case gets the dark primary color and every other status is
            // red; the color is set on both branches because recycled rows keep their old color.
            if (item.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.statusView.setTextColor(Color.RED);
            }

            return view;
        }
    }

    /**
     * One row of the MiniReport Table array; the amount stays a string exactly as the server sends
     * it, and TID and SN are ints parsed with getInt.
     */
    class TransactionItem {
        int sn, tid;
        String amount, channel, date, operator, opTid, response, status, subscriber;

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
}
