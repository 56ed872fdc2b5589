/*
 * Lets a user recharge a mobile number against an operator list fetched from the server, and shows
 * a mini report of transactions under the form. On creation the view posts fetchBalance, which
 * fills the parallel operators and operatorNames lists and the spinner, and fetchTransactions,
 * which fills the list view and stores both balances in the session. The plan, offer and recharge
 * buttons each take the Operator at the spinner's position and compare its description with the
 * shown name; offer and recharge also check the number length, and recharge checks status, amount
 * limits and balance before asking for confirmation. A recharge reply triggers fetchTransactions,
 * which re-posts itself every 15 seconds while the first row's status contains Process, capped by
 * the static retryCount. Contact picking chains two ActivityResult launchers, a permission request
 * and then a phone picker that writes the chosen number into the mobile field.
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
import androidx.fragment.app.Fragment;

import app.dashboard.AmountToWords;
import app.dashboard.ApiUrls;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps its views, the operator lists and the latest transaction list as instance state; network
 * callbacks replace these and the click handlers read them, so each handler sees whatever the most
 * recent reply stored.
 */
public class RechargeFragment2 extends Fragment {
    PrefStore session;
    LinearLayout rootView;
    ImageView contactButton;
    /**
     * operatorNames and operators are filled in the same loop in fetchBalance, so spinner position
     * i names operators.get(i); every handler that indexes operators by spinner position depends
     * on this pairing.
     */
    ArrayList<String> operatorNames = new ArrayList<>();
    ArrayList<Operator> operators = new ArrayList<>();
    /**
     * Null until the first MiniReport reply that has a Table; each later reply assigns a new list
     * instead of clearing this one.
     */
    ArrayList<Transaction> transactions;
    Spinner operatorSpinner;
    EditText mobileInput;
    EditText amountInput;
    Button rechargeButton;
    ListView transactionList;
    TextView amountWordsView;
    ImageView offerButton;
    ImageView planButton;
    /**
     * Created in onCreateView on the main thread, so the posted refreshes and the 15-second polls
     * run on the UI thread; onDestroyView drops whatever is still queued on it.
     */
    private Handler handler;
    private Runnable pendingRunnable;
    /**
     * Static, so these values outlive the fragment and are shared by every instance:
     * transactionDetails is what the Share button sends, and retryCount caps transaction polling
     * and is reset to 0 only by the recharge button.
     */
    public static String transactionDetails = "";
    public static String selectedCustomerNumber = "";
    public static int retryCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only binds views and wires listeners; data arrives later through the two posted
        // requests, so the spinner stays empty until fetchBalance replies.
        rootView = (LinearLayout) inflater.inflate(R.layout.rechargemobile, container, false);
        DashboardActivity.toolbar.setTitle("Mobile Recharge");
        handler = new Handler();
        // The session supplies the token, member id, server URL and the balance strings that every
        // request and the recharge balance check read.
        session = new PrefStore(getActivity());
        operatorSpinner = rootView.findViewById(R.id.spRecharge);
        mobileInput = rootView.findViewById(R.id.etMobile);
        amountInput = rootView.findViewById(R.id.etAmount);
        rechargeButton = rootView.findViewById(R.id.btnRecharge);
        contactButton = rootView.findViewById(R.id.ivContact);
        offerButton = rootView.findViewById(R.id.btnOffer);
        planButton = rootView.findViewById(R.id.btnPlan);
        transactionList = rootView.findViewById(R.id.listTrans);
        amountWordsView = rootView.findViewById(R.id.tvWord);

        transactionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the transactions field, which fetchTransactions replaces
                // together with the adapter, so the tapped row and the list entry refer to the
                // same reply.
                Transaction transaction = transactions.get(position);
                selectedCustomerNumber = transaction.getCustomerNumber();

                // Builds the summary into the static field so the Share button, which runs later
                // from the dialog, sends exactly the text the dialog shows.
                transactionDetails = "Status :" + transaction.getStatus() +
                    "\r\nTID : " + transaction.getTid() +
                    "\r\nDate : " + transaction.getDate() +
                    "\r\nOperator :" + transaction.getOperator() +
                    "\r\nCust No :" + transaction.getCustomerNumber() +
                    "\r\nAmount :" + transaction.getAmount() +
                    "\r\nChannel :" + transaction.getChannel() +
                    "\r\n\r\nReply :" + transaction.getResponseMessage() + "\r\n";

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                alert.setTitle("Transaction Details");
                alert.setMessage("" + transactionDetails);
                alert.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiHelper.shareText(getContext(), "Share to...", transactionDetails);
                    }
                });
                alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                alert.create().show();
            }
        });
        amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done on the amount keyboard runs the same validation and confirmation as tapping
                // Recharge; returning false leaves the action unconsumed, so the default IME
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    rechargeButton.callOnClick();
                }
                return false;
            }
        });

        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any exception from AmountToWords.convert only clears the label, so typing can
                // never crash the watcher; an empty field also clears it.
                String amountText = amountInput.getText().toString();
                if (s.equals("") || !(s.length() >= 1)) {
                    amountWordsView.setText("");
                } else {
                    try {
                        amountWordsView.setText(AmountToWords.convert(amountText));
                        amountWordsView.setTextColor(Color.parseColor("#0D29FB"));
                    } catch (Exception e) {
                        amountWordsView.setText("");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getSelectedItemPosition is negative when the spinner has no selection, for
                // example before fetchBalance has set an adapter, and the tap then does nothing.
                int selectedPos = operatorSpinner.getSelectedItemPosition();
                if (selectedPos >= 0) {
                    String spinnerOperator = operatorSpinner.getSelectedItem().toString();
                    Operator operator = operators.get(selectedPos);
                    String description = operator.getDescription();
                    // Sends a plan request only when the Operator at this index has the same
                    // description as the shown item; the trimmed keyword is what the server
                    // receives.
                    if (description.equals(spinnerOperator)) {
                        String keyword = operator.getKeyword().trim();
                        fetchPlan(keyword);
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG)
                            .show();
                    }
                }
            }
        });
        offerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = "";
                String keyword = "";
                String spinnerOperator = "";
                boolean isValid = true;

                // Offers need a mobile number but no amount. Example: with id_len 10 and id_len2
                // 10, a 9-digit entry sets the field error and toast, isValid turns false and no
                // request is sent.
                if (isMobileFilled()) {
                    mobile = mobileInput.getText().toString().trim();
                    int selectedPos = operatorSpinner.getSelectedItemPosition();
                    if (selectedPos < 0) return;
                    spinnerOperator = operatorSpinner.getSelectedItem().toString();
                    Operator operator = operators.get(selectedPos);
                    String operatorName = operator.getDescription();
                    if (operatorName.equals(spinnerOperator)) {
                        keyword = operator.getKeyword().trim();
                    } else {
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG)
                            .show();
                    }
                    if (operator.getMinIdLength() > mobile.length() || operator.getMaxIdLength() < mobile.length()) {
                        isValid = false;
                        String lengthError = "Check Customer No Min" + operator.getMinIdLength() + " Digit and Maximum " + operator.getMaxIdLength() + " Digit";
                        mobileInput.setError(lengthError);
                        Toast.makeText(getActivity(), lengthError, Toast.LENGTH_LONG).show();
                    }
                    if (isValid) {
                        fetchOffers(keyword, mobile);
                    }
                }
            }
        });
        rechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the amount field is tested for emptiness here; an empty mobile number is
                // caught by the length check below whenever the operator's minimum length is above
                // zero.
                if (isAmountFilled()) {
                    String keyword = "";
                    String mobile = "";
                    String amountStr = "";
                    int selectedPosition = 0;
                    String spinnerOperator = "";
                    // Resets the shared poll counter so the transaction refresh that follows this
                    // recharge can poll up to its limit again.
                    retryCount = 0;
                    boolean isValid = true;

                    mobile = mobileInput.getText().toString().trim();
                    amountStr = amountInput.getText().toString().trim();
                    // The amount must parse as a whole int for the limit and balance checks; the
                    // trimmed string, not this int, is what gets sent.
                    int amount = Integer.parseInt(amountStr);
                    selectedPosition = operatorSpinner.getSelectedItemPosition();
                    if (selectedPosition < 0) return;
                    spinnerOperator = operatorSpinner.getSelectedItem().toString();
                    Operator operator = operators.get(selectedPosition);
                    int status = operator.getStatus();
                    String operatorDescription = operator.getDescription();
                    // A status other than 1 ends the handler before any other check, so no field
                    // errors are shown for a disabled operator.
                    if (status != 1) {
                        String message = "Temporary Operator Problem In \r\n" + operatorDescription + " Please try after sometime.";
                        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        return;
                    }
                    String operatorName = operator.getDescription();
                    // From here on no check returns early: each failing one clears isValid and
                    // shows its own message, so one tap can raise several errors at once.
                    if (operatorName.equals(spinnerOperator)) {
                        keyword = operator.getKeyword().trim();
                    } else {
                        isValid = false;
                        Toast.makeText(getActivity(), "Service provider key does not matched", Toast.LENGTH_LONG)
                            .show();
                    }
                    // Both bounds are inclusive. Example: with min_amt 10 and max_amt 1000,
                    // amounts 5 and 1500 fail while 10 and 1000 pass.
                    if (operator.getMinAmount() > amount || operator.getMaxAmount() < amount) {
                        isValid = false;
                        String amountError = "Error minimum Amount " + operator.getMinAmount() + " and Maximum Amount " + operator.getMaxAmount();
                        amountInput.setError(amountError);
                        Toast.makeText(getActivity(), amountError, Toast.LENGTH_LONG).show();
                    }
                    if (operator.getMinIdLength() > mobile.length() || operator.getMaxIdLength() < mobile.length()) {
                        isValid = false;
                        String lengthError = "Check Customer No Min" + operator.getMinIdLength() + " Digit and Maximum " + operator.getMaxIdLength() + " Digit";
                        mobileInput.setError(lengthError);
                        Toast.makeText(getActivity(), lengthError, Toast.LENGTH_LONG).show();
                    }
                    // Wallet 1 operators are paid from the DMT balance
                    double availableBalance = Double.parseDouble(session.getBalance());
                    if (operator.getWalletId() == 1) {
                        availableBalance = Double.parseDouble(session.getDmtBalance());
                        // A DmtAllow value equal to FALSE blocks wallet 1 operators even when the
                        // DMT balance covers the amount.
                        if (session.getValue("DmtAllow").equals("FALSE")) {
                            isValid = false;
                            Toast.makeText(getActivity(), "This service is not Active on your Account", Toast.LENGTH_LONG)
                                .show();
                        }
                    }
                    // Balances are kept as strings in the session and parsed above. Example:
                    // amount 100 against a balance of 99.5 fails and marks the amount field; 100.0
                    // passes, since equality is enough.
                    if (availableBalance >= amount) {
                    } else {
                        isValid = false;
                        amountInput.setError("insufficient funds to Recharge " + amountInput.getText());
                    }
                    if (isValid) {
                        // Copies into effectively final locals so the Confirm listener can capture
                        // them; nothing is sent until Confirm is pressed, and No just closes the
                        // dialog.
                        String finalKeyword = keyword;
                        String finalMobile = mobile;
                        String finalAmountStr = amountStr;
                        String message = "Operator : " + spinnerOperator
                            + "\nMobile : " + finalMobile
                            + "\nAmount : " + finalAmountStr;
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                        alert.setTitle("Make Decision");
                        alert.setMessage(message);
                        alert.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                recharge(finalKeyword, finalMobile, finalAmountStr);
                            }
                        });
                        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        AlertDialog dialog = alert.create();
                        dialog.show();
                    }
                }
            }
        });
        // Both refreshes are posted to the main handler so they run after the view is returned;
        // pendingRunnable ends up holding only the second one, and
        // removeCallbacksAndMessages(null) in onDestroyView clears both.
        pendingRunnable = () -> refreshBalance();
        handler.post(pendingRunnable);
        pendingRunnable = () -> refreshTransactions();
        handler.post(pendingRunnable);
        operatorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Relies on the adapter having been built from operatorNames alongside operators.
                // Setting an adapter selects position 0, and excluding position 0 keeps that
                // automatic selection from popping an alert even when the first operator is
                // inactive.
                Operator operator = operators.get(position);
                int status = operator.status;
                String description = operator.description;
                if (status != 1 && position != 0) {
                    String message = "Temporary Operator Problem in " + description + " Please try after sometime";
                    UiHelper.showAlert(getContext(), description, message);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // Fires when the selection disappears, such as when the adapter becomes empty; it
                // only re-enables touch focus on the mobile field.
                mobileInput.setFocusableInTouchMode(true);
            }
        });
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickContact();
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {
            // The second call removes every pending callback and message on this handler,
            // including the 15-second polls queued by fetchTransactions, so no refresh starts
            // after the view is gone. Any exception here, including one from super.onDestroyView,
            // is swallowed.
            handler.removeCallbacks(pendingRunnable);
            handler.removeCallbacksAndMessages(null);
            super.onDestroyView();
        } catch (Exception e) {

        }
    }

    /**
     * Both helpers return what InputValidator.validateRequired reports for their field; the click
     * handlers treat false as a reason to stop.
     */
    private boolean isAmountFilled() {
        return InputValidator.validateRequired(amountInput);
    }

    private boolean isMobileFilled() {
        return InputValidator.validateRequired(mobileInput);
    }

    /**
     * Thin wrappers used as the runnables posted from onCreateView.
     */
    private void refreshBalance() {
        fetchBalance();
    }

    private void refreshTransactions() {
        fetchTransactions();
    }

    /**
     * Posts keyword, number and amount to the Recharge endpoint behind a cancelable progress
     * dialog. The reply is a JSON array whose elements each carry Status and OutputData; each
     * element opens either the Another Recharge dialog or a Fail alert, and the transaction list
     * is refreshed afterwards in every parsed or unparsed case.
     */
    private void recharge(String keyword, String mobile, String amount) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity()
            , R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST,
            (ApiUrls.baseUrlAlt + "Recharge"),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    // Replies that arrive after the fragment has left its activity are dropped
                    // before getActivity is used, since it returns null then.
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    Log.d("alden recharge", "" + response);
                    try {
                        // A body that is not a JSON array goes to the catch, which only logs and
                        // dismisses the dialog.
                        JSONArray results = new JSONArray(response.trim());
                        for (int i = 0; i < results.length(); i++) {
                            JSONObject obj = results.getJSONObject(i);
                            String status = obj.getString("Status");
                            // Status is compared ignoring case. Yes keeps the number for a
                            // follow-up recharge and refreshes the list once more; No clears both
                            // fields.
                            if (status.equalsIgnoreCase("True")) {
                                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                                alert.setTitle("Another Recharge");
                                alert.setMessage("" + obj.getString("OutputData"));
                                alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        amountInput.setText("");
                                        fetchTransactions();
                                    }
                                });
                                alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mobileInput.setText("");
                                        amountInput.setText("");
                                    }
                                });
                                AlertDialog dialog = alert.create();
                                dialog.show();
                            } else {
                                UiHelper.showAlert(getActivity(), "Fail", "" + obj.getString("OutputData"));
                            }
                        }
                    } catch (JSONException e) {
                        Log.d("alden err", "" + e.getMessage());
                        progressDialog.dismiss();
                    }
                    // Runs after the loop whether parsing succeeded or not; with retryCount reset
                    // by the recharge button, this starts a fresh poll cycle for the new
                    // transaction.
                    fetchTransactions();
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (!isAdded()) return;
                    progressDialog.dismiss();
                    // InputValidator.getErrorMessage turns the Volley error into the toast text;
                    // on this path the list is not refreshed.
                    String errorMessage = InputValidator.getErrorMessage(error);
                    Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                }
            }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", keyword);
                params.put("CustomerMobile", mobile);
                params.put("Amount", amount);
                return params;
            }
        };
        // Volley policy: 30-second timeout and zero retries, so the client never resends a
        // recharge after a timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
        NetworkUtils.requestQueue(getActivity()).add(request);
    }

    /**
     * Asks the OperatorPlan endpoint for the plans of one operator keyword; each True element's
     * OutputData opens an HTML dialog titled with the keyword, and any other Status shows an
     * Unavailable toast and alert with the server's text.
     */
    private void fetchPlan(String keyword) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Plan... ");
        progressDialog.setMessage("Please Wait...");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        Request<String> request = new StringRequest(Request.Method.POST, (ApiUrls.baseUrlAlt + "OperatorPlan"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Log.d("alden recharge", "" + response);
                try {
                    JSONArray results = new JSONArray(response.trim());
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        String status = obj.getString("Status");
                        // equalsIgnoreCase means True, true and TRUE all count as success; every
                        // other value, including an empty one, takes the Unavailable branch.
                        if (status.equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            String outputData = "" + obj.getString("OutputData");
                            UiHelper.showHtmlDialog(getActivity(), keyword + "-Plan", outputData);
                        } else {
                            Toast.makeText(getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                            String message = "" + obj.getString("OutputData");
                            UiHelper.showAlert(getActivity(), "Unavailable", message);
                        }
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Log.d("alden err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", keyword);
                return params;
            }
        };
        // Same single-attempt policy as recharge, with a 50-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0F));
        NetworkUtils.requestQueue(getActivity()).add(request);
    }

    /**
     * Same request and reply shape as fetchPlan, but also sends the customer number to
     * RechargeOffer and titles the HTML dialog with both, e.g. Offers:-KW:-1234567890 for keyword
     * KW.
     */
    private void fetchOffers(String keyword, String mobile) {
        ProgressDialog progressDialog = new ProgressDialog(getActivity()
            , R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Offers.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, (ApiUrls.baseUrlAlt + "RechargeOffer"), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Log.d("alden recharge", "" + response);
                try {
                    JSONArray results = new JSONArray(response.trim());
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        String status = obj.getString("Status");
                        if (status.equalsIgnoreCase("True")) {
                            String message = "" + obj.getString("OutputData");
                            UiHelper.showHtmlDialog(getActivity(), "Offers:-" + keyword + ":-" + mobile, message);
                        } else {
                            Toast.makeText(getActivity(), "Unavailable", Toast.LENGTH_LONG).show();
                            String message = "" + obj.getString("OutputData");
                            UiHelper.showAlert(getActivity(), "Unavailable", message);
                        }
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Log.d("alden err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", keyword);
                params.put("CustomerMobile", mobile);
                return params;
            }
        };
        // Single attempt with a 60-second timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1.0F));
        NetworkUtils.requestQueue(getActivity()).add(request);
    }

    /**
     * Posts to BalanceEnquiry at the session's server URL and builds the operator list from the
     * reply: Table rows with keyword_type 1 become Operator entries and spinner names, and Table1
     * supplies the DMT balance saved in the session.
     */
    private void fetchBalance() {
        Request<String> request = new StringRequest(Request.Method.POST,
            (session.getServerUrl() + "BalanceEnquiry"),
            new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!isAdded()) return;
                    Log.d("alden", "serverreqURL:" + ApiUrls.baseUrlAlt);
                    Log.d("alden", response);
                    try {
                        JSONObject reply = new JSONObject(response);
                        if (reply.has("Table")) {
                            // Fresh lists are assigned before the loop and the adapter is replaced
                            // right after it, so the names shown and the operators indexed always
                            // come from the same reply. Rows of any other keyword_type are
                            // skipped.
                            operators = new ArrayList<>();
                            operatorNames = new ArrayList<>();
                            JSONArray table = reply.getJSONArray("Table");
                            for (int i = 0; i < table.length(); i++) {
                                JSONObject obj = table.getJSONObject(i);
                                int type = obj.getInt("keyword_type");
                                if (type == 1) {
                                    Operator operator = new Operator();
                                    operator.setKeyword(obj.getString("keyword"));
                                    operator.setDescription(obj.getString("description"));
                                    operator.setMinIdLength(obj.getInt("id_len"));
                                    operator.setMaxIdLength(obj.getInt("id_len2"));
                                    operator.setMinAmount(obj.getInt("min_amt"));
                                    operator.setMaxAmount(obj.getInt("max_amt"));
                                    operator.setKeywordGroup(obj.getInt("keyword_group"));
                                    operator.setKeywordType(obj.getInt("keyword_type"));
                                    operator.setStatus(obj.getInt("status"));
                                    operator.setWalletId(obj.getInt("wallet_id"));
                                    operators.add(operator);
                                    operatorNames.add(obj.getString("description"));
                                }
                            }
                            // R.layout.tv is the row layout for each name; setting the adapter
                            // resets the selection to the first item, which fires the listener
                            // above.
                            operatorSpinner.setAdapter(new ArrayAdapter(getActivity(), R.layout.tv, operatorNames));
                        }
                        // Only Dmt_Balance is saved from Table1 here; with several rows the last
                        // one wins.
                        if (reply.has("Table1")) {
                            JSONArray table1 = reply.getJSONArray("Table1");
                            for (int i = 0; i < table1.length(); i++) {
                                JSONObject obj = table1.getJSONObject(i);
                                String balance = obj.getString("balance");
                                balance = "" + obj.getString("Dmt_Balance");
                                session.setDmtBalance(balance);
                            }
                        }
                    } catch (JSONException e) {
                        Log.d("alden err", "" + e.getMessage());
                    }
                }
            },
            new Response.ErrorListener() {
                // Errors are ignored: the spinner keeps its previous adapter, or stays empty on
                // first load.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("imei", session.getImei());
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("type", session.getType());
                return params;
            }
        };
        // Single attempt with a 30-second timeout; with zero retries the 2500 backoff multiplier
        // never takes effect.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 2500.0F));
        NetworkUtils.requestQueue(getActivity()).add(request);
    }

    /**
     * Loads the mini report from MiniReport, rebuilds the list view, saves the main and DMT
     * balances from Table1, and reschedules itself through the handler while the first row's
     * status contains Process. Every call, including the initial one from onCreateView and those
     * from recharge replies, adds one to the static retryCount.
     */
    private void fetchTransactions() {
        retryCount++;
        Log.d("alden RefCount  ", String.valueOf(retryCount));

        StringRequest request = new
            StringRequest(Request.Method.POST, (session.getServerUrl() + "MiniReport"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    if (!isAdded()) return;
                    Log.d("alden trans", response);
                    // A reply containing this phrase is not parsed as JSON, so the previous list
                    // stays on screen and balances are not updated.
                    if (response.contains("False or No Data")) {
                        Toast.makeText(getContext(), "No Transaction Today", Toast.LENGTH_LONG).show();
                    } else {
                        try {
                            // The report is a JSON object with an optional Table of rows and an
                            // optional Table1 of balances; either may be missing.
                            JSONObject reply = new JSONObject(response);
                            if (reply.has("Table")) {
                                JSONArray table = reply.getJSONArray("Table");
                                // Each reply fills a list of its own, set together with its
                                // adapter, so the click listener reads the rows on screen.
                                transactions = new ArrayList<>();
                                for (int i = 0; i < table.length(); i++) {
                                    JSONObject obj = table.getJSONObject(i);
                                    Transaction transaction = new Transaction();
                                    transaction.setDate(obj.getString("Date"));
                                    transaction.setOperator(obj.getString("Operator"));
                                    transaction.setCustomerNumber(obj.getString("Subscriber"));
                                    transaction.setOpTid(obj.getString("op_tid"));
                                    transaction.setStatus(obj.getString("Status"));
                                    transaction.setResponseMessage(obj.getString("resp_msg"));
                                    transaction.setChannel(obj.getString("Channel"));
                                    transaction.setSerialNumber(obj.getInt("SN"));
                                    transaction.setTid(obj.getInt("TID"));
                                    transaction.setAmount(obj.getString("recharge_amount"));
                                    transactions.add(transaction);
                                }
                                TransactionAdapter transactionAdapter = new TransactionAdapter(getContext(), transactions);
                                transactionList.setAdapter(transactionAdapter);
                                // Poll again while the latest transaction is still being processed
                                JSONObject jsonObject = table.getJSONObject(0);
                                // Example: after a recharge retryCount is 0; the refresh from the
                                // reply makes it 1, and each poll 15 seconds later adds one, so
                                // polls at 2, 3, 4 and 5 can follow, and the call that reaches 5
                                // schedules none. An empty Table makes getJSONObject(0) throw,
                                // which jumps to the catch and skips Table1.
                                if (jsonObject.getString("Status").contains("Process") && retryCount < 5
                                ) {
                                    Log.d("alden trans status ", jsonObject.getString("Status"));
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            fetchTransactions();
                                        }
                                    }, 15000);
                                }
                            }
                            if (reply.has("Table1")) {
                                JSONArray table1 = reply.getJSONArray("Table1");
                                for (int i = 0; i < table1.length(); i++) {
                                    JSONObject obj = table1.getJSONObject(i);
                                    // Both balances are saved here; the recharge button reads them
                                    // later for its balance check.
                                    String balance = "" + obj.getString("balance");
                                    session.setBalance(balance);
                                    balance = "" + obj.getString("Dmt_Balance");
                                    session.setDmtBalance(balance);
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("alden err", "" + e.getMessage());
                        }
                    }
                }
            },
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // WalletID is always sent as 0 from this screen.
                params.put("WalletID", "0");
                return params;
            }
        };
        // No retry policy is set here, so Volley's default applies to this request.
        NetworkUtils.requestQueue(getContext()).add(request);
    }

    /**
     * Opens the phone-number picker, first checking READ_CONTACTS on API 23 and later. Without the
     * permission an explanation dialog is shown, and its OK button hands off to
     * contactPermissionLauncher, whose callback opens the same picker on grant.
     */
    public void pickContact() {
        Intent pickContactIntent;
        // Below API 23 the permission is granted at install time, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int result = androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
            if (result != PackageManager.PERMISSION_GRANTED) {
                androidx.appcompat.app.AlertDialog.Builder alert = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                alert.setTitle("Permission Require..");
                alert.setMessage("PhoneBook Permission Require to Access this feature");
                alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        androidx.core.app.ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS);
                        contactPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);
                    }
                });
                alert.setNegativeButton("Cancil", null);
                androidx.appcompat.app.AlertDialog dialog = alert.create();
                dialog.show();
                return;
            } else {
                pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
            }
        } else {
            pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        }
        // The picked row is read back in contactPickerLauncher's callback, not here.
        pickContactIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        contactPickerLauncher.launch(pickContactIntent);
    }

    /**
     * Caches the row's text views in the row's tag so recycled rows skip the findViewById lookups.
     */
    class TransactionViewHolder {
        TextView nameText;
        TextView operatorText;
        TextView costText;
        TextView dateText;
        TextView statusText;
        TextView tidText;
        TextView respText;
    }

    /**
     * One row of the MiniReport Table, filled in fetchTransactions (Subscriber into
     * customerNumber, TID into tid, recharge_amount into amount) and read by TransactionAdapter
     * and the details dialog.
     */
    class Transaction {
        String amount;
        String channel;
        String date;
        String operator;
        String responseMessage;
        String status;
        String customerNumber;
        String opTid;
        int serialNumber;
        int tid;

        public String getAmount() {
            return amount;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public String getChannel() {
            return channel;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setOpTid(String opTid) {
            this.opTid = opTid;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getResponseMessage() {
            return responseMessage;
        }

        public void setResponseMessage(String responseMessage) {
            this.responseMessage = responseMessage;
        }

        public void setSerialNumber(int serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getCustomerNumber() {
            return customerNumber;
        }

        public void setCustomerNumber(String customerNumber) {
            this.customerNumber = customerNumber;
        }

        public int getTid() {
            return tid;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }
    }

    /**
     * Binds a transaction list to minitransaction rows; it keeps the list it was given, and
     * fetchTransactions creates a new adapter for each new list.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<Transaction> transactions;
        private LayoutInflater inflater = null;

        public TransactionAdapter(Context context, ArrayList<Transaction> data) {
            this.context = context;
            transactions = data;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return transactions.size();
        }

        /**
         * Returns the position rather than the Transaction; the click listener in onCreateView
         * reads the fragment's list by position instead.
         */
        @Override
        public Object getItem(int index) {
            return index;
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        /**
         * Reuses convertView and its tagged holder when the ListView supplies one; otherwise
         * inflates a new row and tags it.
         */
        @Override
        public View getView(int index, View convertView, ViewGroup parent) {
            Transaction transaction = transactions.get(index);
            TransactionViewHolder holder = null;
            if (convertView == null) {
                holder = new TransactionViewHolder();
                // Inflating with a null parent means the row root's layout params from the XML are
                // not applied.
                convertView = inflater.inflate(R.layout.minitransaction, null);
                holder.nameText = convertView.findViewById(R.id.tvName);
                holder.operatorText = convertView.findViewById(R.id.tvOperator);
                holder.costText = convertView.findViewById(R.id.tvCost);
                holder.dateText = convertView.findViewById(R.id.tvDate);
                holder.statusText = convertView.findViewById(R.id.tvStatus);
                holder.tidText = convertView.findViewById(R.id.tvTid);
                holder.respText = convertView.findViewById(R.id.tvResp);
                convertView.setTag(holder);
            } else {
                holder = (TransactionViewHolder) convertView.getTag();
            }
            holder.nameText.setText(transaction.getCustomerNumber());
            holder.operatorText.setText(transaction.getOperator());
            holder.costText.setText(transaction.getAmount());
            holder.dateText.setText(transaction.getDate());
            holder.statusText.setText(transaction.getStatus());
            // tid is an int, so it is joined to an empty string to reach the CharSequence overload
            // of setText; an int argument would be taken as a string resource id.
            holder.tidText.setText("" + transaction.getTid());
            holder.respText.setText("" + transaction.getResponseMessage());


            // The three checks run in sequence and later ones override earlier settings: status
            // text is colorPrimaryDark for Success, red otherwise, and colorPrimaryDark again when
            // it contains Process; the background ends yellow for Process rows and R.color.trans
            // for all others, because the last check always sets it.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.statusText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.trans));
            }
            if (!transaction.getStatus().equalsIgnoreCase("Success")) {
                convertView.setBackgroundColor(getResources().getColor(R.color.rose));
                holder.statusText.setTextColor(Color.RED);
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.trans));
            }
            if (transaction.getStatus().contains("Process")
            ) {
                holder.statusText.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                convertView.setBackgroundColor(getResources().getColor(R.color.yellow));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.trans));
            }
            return convertView;
        }
    }

    /**
     * One operator from fetchBalance's Table: id_len and id_len2 bound the customer number length,
     * min_amt and max_amt bound the amount (inclusive), a status other than 1 blocks recharge, and
     * wallet_id 1 switches the balance check to the DMT balance.
     */
    class Operator {
        String description;
        String keyword;
        int minIdLength;
        int maxIdLength;
        int maxAmount;
        int minAmount;
        int keywordGroup;
        int keywordType;
        int status;
        int walletId;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public int getMinIdLength() {
            return minIdLength;
        }

        public void setMinIdLength(int minLength) {
            this.minIdLength = minLength;
        }

        public int getMaxIdLength() {
            return maxIdLength;
        }

        public void setMaxIdLength(int maxLength) {
            this.maxIdLength = maxLength;
        }

        public int getMaxAmount() {
            return maxAmount;
        }

        public void setMaxAmount(int maxAmount) {
            this.maxAmount = maxAmount;
        }

        public int getMinAmount() {
            return minAmount;
        }

        public void setMinAmount(int minAmount) {
            this.minAmount = minAmount;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public int getWalletId() {
            return walletId;
        }

        public void setWalletId(int walletId) {
            this.walletId = walletId;
        }

        public void setKeywordGroup(int keywordGroup) {
            this.keywordGroup = keywordGroup;
        }

        public void setKeywordType(int keywordType) {
            this.keywordType = keywordType;
        }
    }

    /**
     * Registered in a field initializer, which runs during construction; AndroidX requires
     * launchers to be registered before the fragment is created, so this registration cannot move
     * into a click handler.
     */
    private ActivityResultLauncher<String> contactPermissionLauncher = registerForActivityResult(
        new ActivityResultContracts.RequestPermission(),
        new ActivityResultCallback<Boolean>() {
            @Override
            public void onActivityResult(Boolean result) {
                // On grant it builds the same pick intent as pickContact; on denial only a toast
                // is shown and the mobile field is unchanged.
                if (result) {
                    Intent pickContactIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                    pickContactIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    contactPickerLauncher.launch(pickContactIntent);
                } else {
                    Toast.makeText(getActivity(), "Permission Require to read PhoneBook", Toast.LENGTH_SHORT).show();
                }
            }
        }
    );
    /**
     * Handles the picked contact: the returned URI's last segment is used as the Phone row _ID,
     * which is queried back to read NUMBER and DISPLAY_NAME.
     */
    ActivityResultLauncher<Intent> contactPickerLauncher = registerForActivityResult(
        new ActivityResultContracts.StartActivityForResult(),
        new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult activityResult) {
                // Only RESULT_OK is handled; cancelling the picker leaves the mobile field
                // untouched.
                if (activityResult.getResultCode() == Activity.RESULT_OK) {
                    Intent data = activityResult.getData();
                    Uri result = data.getData();
                    String id = result.getLastPathSegment();
                    Cursor cursor = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null,
                        ContactsContract.CommonDataKinds.Phone._ID + "=?",
                        new String[]{id},
                        null);
                    // The query filters on a single _ID, so at most one row is expected; any
                    // exception while reading it is ignored and the field keeps its text.
                    if (cursor.getCount() >= 1 && cursor.moveToFirst()) {
                        try {
                            String phone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            // Keep only the last 10 digits of the number
                            phone = phone.trim().replaceAll(" ", "");
                            // Only spaces are removed, other characters such as dashes stay.
                            // Example: +00 12345 67890 becomes +001234567890 (13 characters), and
                            // the last 10 give 1234567890; 10 or fewer are kept whole.
                            if (phone.length() > 10) {
                                phone = phone.substring(phone.length() - 10);
                            }
                            Log.d("alden", name + " " + phone);
                            mobileInput.setText("" + phone);
                        } catch (Exception ex) {

                        }
                    }
                    // Closed after reading whether or not a row was found or read.
                    cursor.close();
                }
            }
        }
    );
}
