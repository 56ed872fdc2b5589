/*
 * Lets the user add a money-transfer beneficiary for the current sender, optionally verify the
 * account first, and then pass the details on to a transfer screen. When the view is created, the
 * screen fetches the list of active banks for the autocomplete. Picking a bank fills in the IFSC,
 * and an 11-character IFSC starts a branch lookup that fills the read-only bank fields. Verify
 * asks for a password and posts to the verify endpoint. Add posts the form, and the server's reply
 * can ask for an OTP, which showOtpDialog collects before posting again with it. Sender name and
 * number are static fields shared by every instance and sent with each request.
 */
package app.dmt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.dashboard.ApiUrls;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenralin.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddBeneficiaryFragment extends Fragment {
    /**
     * Stored preferences that supply the server URL, token, member ID, DMT balance and password
     * settings read by every request below.
     */
    PrefStore session;
    /**
     * detailLayout is made visible by loadBankDetails once a lookup reports IMPS as true.
     */
    LinearLayout rootView, detailLayout;
    EditText senderNameInput;
    EditText beneficiaryNameInput;
    EditText accountInput;
    EditText ifscInput;
    EditText senderMobileInput;
    EditText otpInput;
    /**
     * Read-only bank fields filled by loadBankDetails. addBeneficiary sends bankNameView's text as
     * BankName, and it is also copied into TransferFragment.
     */
    TextView bankNameView, addressView, branchView, cityView, stateView;
    AutoCompleteTextView bankNameInput;

    FragmentManager fragmentManager;
    Fragment nextFragment;
    Button verifyButton, addButton;
    /**
     * Parallel lists: loadBankList appends to both in the same step and only for alive banks, so
     * index i names the same bank in each. The autocomplete click handler relies on this to map a
     * chosen name back to its IFSC.
     */
    ArrayList<BankInfo> bankList;
    ArrayList<String> bankNameList;

    /**
     * Static, so the values outlive any one instance. onCreateView copies them into the locked
     * sender inputs, every request reads them, and addBeneficiary overwrites them from the
     * server's reply before it recreates this fragment.
     */
    public static String senderName = "";
    public static String senderNumber = "";
    /**
     * Replaced in onCreateView by the stored DMT_PASSWORD_REQUIRE value. Only the exact string
     * "FALSE" hides the password field in the verify dialog.
     */
    String passwordRequired = "TRUE";
    /**
     * An empty value sends the add request without a code. showOtpDialog fills it before posting
     * again, and both the add tap and the Resend button reset it so an earlier code is not sent
     * again.
     */
    String otp = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.activity_add_dmt_benificiary, container, false);
        session = new PrefStore(getActivity());
        // Read once per view creation, so a later change to the stored flag takes effect the next
        // time the view is built.
        passwordRequired = session.getValue("DMT_PASSWORD_REQUIRE");
        detailLayout = rootView.findViewById(R.id.DetailLayout);
        senderNameInput = rootView.findViewById(R.id.etSenderName);
        senderMobileInput = rootView.findViewById(R.id.etSenderMobile);
        beneficiaryNameInput = rootView.findViewById(R.id.etBenifName);
        accountInput = rootView.findViewById(R.id.etAccountNo);
        ifscInput = rootView.findViewById(R.id.etIFSC);
        bankNameView = rootView.findViewById(R.id.tvBankName);
        addressView = rootView.findViewById(R.id.tvAddress);
        branchView = rootView.findViewById(R.id.tvBranchName);
        cityView = rootView.findViewById(R.id.tvCity);
        stateView = rootView.findViewById(R.id.tvState);
        verifyButton = rootView.findViewById(R.id.btnVerify);
        addButton = rootView.findViewById(R.id.btnAdd);
        otpInput = rootView.findViewById(R.id.etOTP);
        bankNameInput = rootView.findViewById(R.id.etBankName);
        senderNameInput.setText(senderName);
        cityView = rootView.findViewById(R.id.tvCity);
        stateView = rootView.findViewById(R.id.tvState);
        senderNameInput.setText(senderName);
        senderMobileInput.setText(senderNumber);
        // The sender fields only display the static values and cannot be edited here.
        senderNameInput.setEnabled(false);
        senderMobileInput.setEnabled(false);
        Log.d("tobin SenderName", senderName);
        Log.d("tobin SenderMobile", senderNumber);
        // Used to swap content_frame either to TransferFragment or to a fresh instance of this
        // fragment.
        fragmentManager = getFragmentManager();

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shortcut taken once verifyAccount has set the verify label to "Verified" and
                // locked the name, and before a successful add has set the label to "Transfer".
                // The form is then posted without running the validators again.
                if (verifyButton.getText() == "Verified" && addButton.getText() != "Transfer") {
                    addBeneficiary();
                    return;
                }

                // All three validators must pass. Because && short-circuits, checking stops at the
                // first one that fails.
                if (InputValidator.validateName(beneficiaryNameInput) && InputValidator.validateAccountNumber(accountInput) &&
                        InputValidator.validateIfsc(ifscInput)) {
                    // Clearing the OTP makes this a first attempt, so the server can answer by
                    // asking for a code.
                    otp = "";
                    // addBeneficiary sets this label after an "added successfully" reply. From
                    // then on, a tap copies the form into TransferFragment's static fields and
                    // pushes it onto the back stack, so Back returns to this form.
                    if (addButton.getText() == "Transfer") {
                        TransferFragment.senderName = senderName;
                        TransferFragment.senderMobile = senderNumber;
                        TransferFragment.beneficiaryName = beneficiaryNameInput.getText().toString().trim();
                        TransferFragment.accountNumber = accountInput.getText().toString().trim();
                        TransferFragment.ifscCode = ifscInput.getText().toString().trim();
                        // The bank name comes from the lookup result view, not from the
                        // autocomplete text the user typed.
                        TransferFragment.bankName = bankNameView.getText().toString().trim();
                        nextFragment = new TransferFragment();
                        fragmentManager.beginTransaction().replace(R.id.content_frame, nextFragment).addToBackStack("doDmtFinalFragment").commit();
                    } else {
                        addBeneficiary();
                    }

                }

            }
        });

        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (InputValidator.validateName(beneficiaryNameInput) && InputValidator.validateAccountNumber(accountInput) &&
                        InputValidator.validateIfsc(ifscInput)) {

                    // The balance is stored as a string and parsed here. For example, "9.5" stops
                    // with the toast, while "10" passes because the check is a strict less-than.
                    double dmtBal = Double.parseDouble(session.getDmtBalance());
                    if (dmtBal < 10) {
                        Toast.makeText(getActivity(), "DMT Balance is not enough, Current balance is " + dmtBal + " Minimum Bal 10 is require", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The dialog notice shows the account number and the IFSC on separate lines.
                    String msg = "Account " + accountInput.getText().toString() + "\r\n" +
                            ifscInput.getText().toString() + " Verification charges may be apply";
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = getLayoutInflater();
                    View view2;
                    // Inflated with no parent because the AlertDialog hosts the view through
                    // setView.
                    view2 = inflater.inflate(R.layout.enter_password_layout, null);
                    TextView tvNotice = view2.findViewById(R.id.tvNotice);
                    EditText enterPassword = view2.findViewById(R.id.etPassword);
                    Button cancil = view2.findViewById(R.id.btnCancil);
                    Button submit = view2.findViewById(R.id.btnPTransfer);

                    // The stored password is filled in silently when no password is required
                    if ("FALSE".equals(passwordRequired)) {
                        enterPassword.setVisibility(View.INVISIBLE);
                        enterPassword.setText(session.getValue("DMT_PASSWORD"));
                    }
                    submit.setText("Verify");
                    tvNotice.setText(msg);
                    alert.setView(view2);
                    AlertDialog dialog = alert.create();

                    // The keyboard's Done action runs the same handler as the submit button.
                    // Returning false lets the default editor handling continue.
                    enterPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            if (actionId == EditorInfo.IME_ACTION_DONE) {
                                submit.callOnClick();
                            }
                            return false;
                        }
                    });

                    cancil.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    submit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (InputValidator.validatePassword(enterPassword)) {
                                dialog.dismiss();
                                // The IFSC is uppercased so that lowercase input still matches.
                                // The dialog is closed before the request starts.
                                verifyAccount("IFSC-Account", ifscInput.getText().toString().toUpperCase(), accountInput.getText().toString(), "4",
                                        enterPassword.getText().toString());
                            }
                        }
                    });
                    // Touching outside does not close the dialog, so it ends only through Cancel
                    // or a submit that passes validation.
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
            }
        });

        ifscInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An uppercased copy is used for the lookup. The field itself keeps the text as
                // typed.
                String ifsc = ifscInput.getText().toString().toUpperCase();
                // Look up the branch details once a full 11-character IFSC has been entered
                if (!s.equals("") && s.length() == 11) {
                    // The watcher also fires when the bank click handler sets the IFSC text.
                    // Choosing a bank whose code has 11 characters therefore starts a lookup too.
                    // Typing the 11th character triggers it once, and a 12th character does not
                    // trigger it again.
                    if (InputValidator.validateOptionalIfsc(ifscInput)) {
                        Log.d("tobin IFSC vali", "" + ifsc);
                        loadBankDetails(ifsc.trim());
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        bankNameInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen text is matched back to its position in bankNameList, and the same
                // index is read from bankList. If two banks share a name, indexOf returns the
                // first.
                int index = bankNameList.indexOf(bankNameInput.getText().toString().trim());
                BankInfo item = bankList.get(index);
                ifscInput.setText(item.getIfscCode());
            }
        });

        // The bank list is requested again on every view creation, and both lists are rebuilt.
        loadBankList();

        return rootView;
    }

    /**
     * Posts the form with the current otp to AddBenificiary, and the reply decides the next step.
     * It is called from the add tap, OTP submit and Resend, so it can run several times for one
     * beneficiary.
     */
    public void addBeneficiary() {

        final ProgressDialog ringProgressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        ringProgressDialog.setTitle("Fetching Data..");
        ringProgressDialog.setMessage("Please Wait..");
        ringProgressDialog.setIcon(R.drawable.notification);
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.show();
        String url = session.getServerUrl() + "AddBenificiary";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, (url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A reply that arrives after the fragment has been detached returns here without
                // touching any views.
                if (!isAdded()) return;
                Log.d("tobin AddBenificiary", response);
                ringProgressDialog.dismiss();
                try {
                    // The reply must be an object holding a "Table" array. Without that key,
                    // nothing is shown.
                    JSONObject jsonObj1 = new JSONObject(response);
                    if (!jsonObj1.has("Table"))
                        return;
                    JSONArray jArray = jsonObj1.getJSONArray("Table");
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObj = jArray.getJSONObject(i);
                        // A lowercased copy is used for matching, so the literals below must be
                        // lowercase. The original text is what the toasts display.
                        String outputData = jsonObj.getString("OutputData").toLowerCase();
                        if (jsonObj.getString("Status").equalsIgnoreCase("True")) {
                            outputData.contains("benificiary list attached");
                        }

                        // The server reports most outcomes with Status "False"; the message text tells them apart
                        if (jsonObj.getString("Status").equalsIgnoreCase("False") &&
                                outputData.contains("sender is not registered")) {
                            // An unregistered sender only gets the server's message.
                            Toast.makeText(getActivity(), "" + jsonObj.getString("OutputData"), Toast.LENGTH_LONG).show();
                        } else if (jsonObj.getString("Status").equalsIgnoreCase("False") &&
                                outputData.contains("otp sent to sender mobile number")) {
                            // An OTP request opens showOtpDialog. Its submit stores the code and
                            // calls this method again.
                            showOtpDialog(jsonObj.getString("OutputData"));
                        } else if (jsonObj.getString("Status").equalsIgnoreCase("False") &&
                                outputData.contains("allready added")) {
                            // An "allready added" reply is reported as a success alert and also as
                            // a toast.
                            UiHelper.showAlert(getContext(), "Success", "" + outputData);
                            Toast.makeText(getActivity(), "" + jsonObj.getString("OutputData"), Toast.LENGTH_LONG).show();
                        } else if (jsonObj.getString("Status").equalsIgnoreCase("False") &&
                                (outputData.contains("sender  registered successfully") || outputData.contains("no benificiary found"))) {
                            // The second match literal contains two spaces and is a plain
                            // substring test, so it matches only text with the same spacing.
                            Toast.makeText(getActivity(), "" + jsonObj.getString("OutputData"), Toast.LENGTH_LONG).show();
                            // The sender details from the row go into the static fields, and a
                            // fresh instance replaces this one. It reads them back in
                            // onCreateView.
                            senderName = jsonObj.getString("SenderName");
                            senderNumber = jsonObj.getString("SenderNumber");
                            nextFragment = new AddBeneficiaryFragment();
                            fragmentManager.beginTransaction().replace(R.id.content_frame, nextFragment).addToBackStack(null).commit();
                        }

                        if (jsonObj.getString("Status").equalsIgnoreCase("False") &&
                                outputData.toLowerCase().contains("added successfully")) {
                            // After this relabel, the next add tap opens TransferFragment instead
                            // of posting again.
                            addButton.setText("Transfer");
                            // Any exception from showing the alert is swallowed, so the label
                            // change above still stands.
                            try {
                                UiHelper.showAlert(getContext(), "Success", "" + outputData);
                            } catch (Exception e) {

                            }
                        } else {
                            // Any other row with Status False shows its message as a toast.
                            if (jsonObj.getString("Status").equalsIgnoreCase("False")) {
                                Toast.makeText(getActivity(), "" + jsonObj.getString("OutputData"), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                } catch (JSONException e) {
                    // A parse failure is only logged. The progress dialog was already dismissed
                    // before parsing.
                    Log.d("tobin err", "" + e.getMessage());
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // Network or server errors show Volley's error text, then close the
                        // progress dialog.
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                        ringProgressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads these values when it builds the request body, so they reflect the
                // form and static fields at send time.
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("SenderNo", senderNumber);
                params.put("SenderName", senderName);
                params.put("Account", accountInput.getText().toString().trim());
                params.put("IFSC", ifscInput.getText().toString().trim());
                params.put("BenName", beneficiaryNameInput.getText().toString().trim());
                params.put("BankName", bankNameView.getText().toString().trim());
                params.put("OTP", otp);
                Log.d("tobin SenderNo", senderNumber);

                return params;
            }
        };
        // 30-second timeout with zero retries, so Volley does not resend this POST by itself.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        NetworkUtils.requestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Shows the server's OTP message and collects the code. Submit and Resend both lead back into
     * addBeneficiary, so the dialog itself keeps no state beyond the otp field.
     */
    public void showOtpDialog(String msg) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        View view2;
        view2 = inflater.inflate(R.layout.otp_dialog, null);
        EditText editOTP = view2.findViewById(R.id.editOTP);
        Button resend = view2.findViewById(R.id.btnResend);
        Button submit = view2.findViewById(R.id.btnSubmit);
        TextView editNotice = view2.findViewById(R.id.editNotice);
        editNotice.setText(msg);

        alert.setView(view2);
        AlertDialog dialog = alert.create();
        // As in the verify dialog, the keyboard's Done action runs the submit handler.
        editOTP.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submit.callOnClick();
                }
                return false;
            }
        });
        resend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend clears the code and repeats the request without one, which asks the
                // server for a new OTP.
                dialog.dismiss();
                otp = "";
                addBeneficiary();
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The OTP field is checked with the password validator before it is stored and
                // sent.
                if (InputValidator.validatePassword(editOTP)) {
                    otp = editOTP.getText().toString();
                    dialog.dismiss();
                    addBeneficiary();
                }
            }
        });
        // Touching outside does not close the dialog, so it ends only through Resend or a submit
        // that passes validation.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * Looks up branch details with a GET to ApiUrls.ifscUrl followed by the IFSC code. On success
     * it fills the read-only bank fields and shows detailLayout.
     */
    private void loadBankDetails(final String ifsc) {
        Log.d("tobin IFSC vali2", "" + ifsc);
        final ProgressDialog ringProgressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        ringProgressDialog.setTitle("Loading Bank Data ");
        ringProgressDialog.setMessage("Please Wait..");
        ringProgressDialog.setIcon(R.drawable.notification);
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.show();

        String url = ApiUrls.ifscUrl + ifsc;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, (url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        Log.d("tobin IFSC RESPONCE", "" + response);
                        ringProgressDialog.dismiss();
                        try {
                            JSONObject jsonObj1 = new JSONObject(response.trim());
                            // When IMPS is false, the raw response is shown as a failure and the
                            // fields keep their earlier values. A missing key throws a
                            // JSONException, which is logged below.
                            if (jsonObj1.getBoolean("IMPS")) {
                                bankNameView.setText(jsonObj1.getString("BANK"));
                                addressView.setText(jsonObj1.getString("ADDRESS"));
                                branchView.setText(jsonObj1.getString("BRANCH"));
                                cityView.setText(jsonObj1.getString("CITY"));
                                stateView.setText(jsonObj1.getString("STATE"));
                                detailLayout.setVisibility(View.VISIBLE);
                            } else {
                                Toast.makeText(getActivity(), "Fail:" + response, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("tobin err", "" + e.getMessage());
                            ringProgressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // Showing error message if something goes wrong.
                        String responseBody = "";

                        try {
                            // A body is decoded only when the error carries a network response. A
                            // timeout or lost connection just closes the dialog.
                            if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                                responseBody = new String(error.networkResponse.data, "UTF8");
                            }
                        } catch (UnsupportedEncodingException e) {
                        }
                        if (error != null && error.networkResponse != null && error.networkResponse.data != null) {
                            // The service's error text is shown as the error on the IFSC field
                            // itself.
                            ifscInput.setError(responseBody);
                            Log.d("tobin err", "" + responseBody);
                        }

                        ringProgressDialog.dismiss();
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // This header is attached even though the request is a GET with no body.
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }
        };
        NetworkUtils.requestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Fetches the banks for the autocomplete from BankList, posting only the token and member ID.
     */
    public void loadBankList() {
        // Fresh lists on each call, so reloading does not duplicate entries.
        bankList = new ArrayList<>();
        bankNameList = new ArrayList<>();
        final ProgressDialog ringProgressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        ringProgressDialog.setTitle("Loading Bank List.. ");
        ringProgressDialog.setMessage("Please Wait..");
        ringProgressDialog.setIcon(R.drawable.notification);
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.show();

        String url = session.getServerUrl() + "BankList";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, (url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                ringProgressDialog.dismiss();
                Log.d("tobin", response);
                try {
                    // The reply is expected to be a top-level JSON array.
                    JSONArray jArray = new JSONArray(response.trim());

                    for (int i = 0; i < jArray.length(); i++){
                        JSONObject jsonObj = jArray.getJSONObject(i);
                        // A row carrying OutputData is a message rather than a bank, so it is
                        // shown in an alert and skipped.
                        if(jsonObj.has("OutputData")){
                            UiHelper.showAlert(getActivity(), "Result", "" + jsonObj.getString("OutputData"));
                        }else {
                            BankInfo bank = new BankInfo();
                            bank.setBankId(jsonObj.getInt("BankID"));
                            bank.setBankName(jsonObj.getString("BankName").trim());
                            bank.setIfscCode(jsonObj.getString("IfscCode"));
                            bank.setRemarks(jsonObj.getString("Remarks"));
                            bank.setAlive(jsonObj.getBoolean("IsAlive"));
                            // Only banks marked IsAlive are offered, and both parallel lists grow
                            // together here.
                            if (bank.alive) {
                                bankList.add(bank);
                                bankNameList.add(jsonObj.getString("BankName").trim());
                            }
                        }
                    }
                    // The adapter is set after the loop, so it receives the complete name list.
                    ArrayAdapter adapter = new ArrayAdapter(getActivity(),
                    R.layout.layout_item_autocomplete, R.id.tvItemName ,bankNameList);
                    bankNameInput.setAdapter(adapter);
                } catch (JSONException e) {
                    Log.d("tobin err", "" + e.getMessage());
                    ringProgressDialog.dismiss();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        ringProgressDialog.dismiss();
                        // InputValidator turns the Volley error into the text of the toast.
                        String msg = InputValidator.getErrorMessage(error);
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        NetworkUtils.requestQueue(getActivity()).add(stringRequest);
    }

    /**
     * Posts an account check to the verify endpoint with Keyword VERIFY and the arguments from the
     * verify dialog. It also sends the static sender number, and the session mobile as Remarks.
     */
    private void verifyAccount(String mode, String ifsc, String account, String amount, String password) {

        final ProgressDialog ringProgressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        ringProgressDialog.setTitle("Processing.. ");
        ringProgressDialog.setMessage("Please Wait..");
        ringProgressDialog.setIcon(R.drawable.notification);
        ringProgressDialog.setCancelable(true);
        ringProgressDialog.show();

        String url = session.getServerUrl() + "verify";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, (url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                ringProgressDialog.dismiss();
                Log.d("tobin AccountVerify", "" + response);
                try {
                    JSONArray jArray = new JSONArray(response.trim());

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObj = jArray.getJSONObject(i);
                        // Each row is judged by its own Status, so a reply with several rows shows
                        // an alert for each.
                        if (jsonObj.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_SHORT).show();
                            // When the bank returns a holder name, it replaces the typed name and
                            // locks it. The label change enables the add shortcut. Without Name,
                            // only the success alert appears and adding still runs the validators.
                            if (jsonObj.has("Name")) {
                                beneficiaryNameInput.setText(jsonObj.getString("Name"));
                                beneficiaryNameInput.setEnabled(false);
                                verifyButton.setText("Verified");
                            }
                            UiHelper.showAlert(getContext(), "Success", "" + jsonObj.getString("OutputData"));
                        } else {
                            // Failure shows the server's message in an alert plus a short "Fail"
                            // toast.
                            UiHelper.showAlert(getActivity(), "Fail", "" + jsonObj.getString("OutputData"));
                            Toast.makeText(getContext(), "Fail", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d("tobin err", "" + e.getMessage());
                    // A parse failure is shown to the user with the exception message, not only
                    // logged.
                    Toast.makeText(getContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                    ringProgressDialog.dismiss();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // Network errors show Volley's error string and close the progress dialog.
                        Toast.makeText(getContext(), String.valueOf(error), Toast.LENGTH_LONG).show();
                        ringProgressDialog.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", "VERIFY");
                params.put("mode", mode);
                params.put("ifsc", ifsc);
                params.put("account", account);
                params.put("amount", amount);
                params.put("password", password);
                params.put("Sender", senderNumber);
                params.put("Remarks", session.getMobile());
                return params;
            }
        };
        // Same policy as the other posts: 30-second timeout and no automatic retry.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1));
        NetworkUtils.requestQueue(getContext()).add(stringRequest);
    }

    /**
     * One row of the bank list. loadBankList fills it, and the IFSC is later read back when the
     * user picks a bank name.
     */
    class BankInfo {
        int bankId;
        String bankName;
        String ifscCode;
        String remarks;
        /**
         * Boxed, and loadBankList reads it directly in an if. It is set from getBoolean, which
         * returns a primitive, so it is not null there.
         */
        Boolean alive;

        public BankInfo() {

        }

        /**
         * The only getter; the other fields are set but read through no accessor shown here.
         */
        public String getIfscCode() {
            return this.ifscCode;
        }

        public void setBankId(int bankId) {
            this.bankId = bankId;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setIfscCode(String ifscCode) {
            this.ifscCode = ifscCode;
        }

        public void setAlive(Boolean alive) {
            this.alive = alive;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }
    }
}
