/*
 * A fragment screen where a user files a payment request against one of a set of bank accounts
 * fetched from the server. onCreateView binds the views, wires the listeners and calls loadBanks,
 * which fills bankNames and bankAccounts together so that spinner position p maps to bankAccounts
 * index p - 1, position 0 being a "Select Bank" placeholder. The submit click checks the fields,
 * the bank choice and the minimum amount, then builds a summary and passes it to confirmPayment.
 * That dialog's Confirm button calls submitPaymentRequest, which posts the form with Volley and
 * reports each element of the JSON array reply as a toast and an alert. The wallet field is
 * written by the click handler and read later when the request parameters are built.
 */
package app.purchase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.fenralin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequestFragment extends Fragment {
    LinearLayout rootView;
    WebView webView;
    EditText amountField;
    EditText refNumberField;
    Button submitButton;
    Spinner payModeSpinner;
    Spinner bankSpinner;

    TextView bankDetailsView;
    /**
     * Spinner labels: the placeholder at index 0, then one bank name per entry in bankAccounts,
     * added in the same loop iteration so the two lists stay one index apart.
     */
    ArrayList<String> bankNames = new ArrayList<>();
    ArrayList<BankAccount> bankAccounts = new ArrayList<>();

    PrefStore userSession;
    RadioButton regularRadio,moneyRadio;
    RadioGroup walletTypeGroup;
    /**
     * Sent as the Wallet parameter; the submit click overwrites it from moneyRadio just before
     * confirmation, so the request carries the choice made at that click.
     */
    String wallet = "Regular";

    /**
     * Posts to the server URL plus "PaymentRequest"; refNumber, amount and mode come from the
     * confirm dialog, while bank and wallet are read from fields when the body is built.
     */
    private void submitPaymentRequest(final String refNumber, final String amount, final String mode) {
        // The progress dialog is cancelable, so the user can close it while the request continues.
        // The response handlers still dismiss it and show their toasts while the screen is shown.
        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        dialog.setTitle("Processing.. ");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        dialog.setCancelable(true);
        dialog.show();
        final String url = userSession.getServerUrl() + "PaymentRequest";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Returns before touching the dialog or any view once the fragment is
                        // detached, since getActivity() could then return null and the toasts
                        // would have no host.
                        if (!isAdded()) return;
                        dialog.dismiss();
                        Log.d("dana recharge", "" + response);

                        try {
                            // Each array element is handled on its own, so a reply with two
                            // elements gives two toasts and two alerts. Status is compared
                            // case-insensitively, so "TRUE" and "true" both count as success, and
                            // only success clears the amount and reference fields.
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                                    amountField.setText("");
                                    refNumberField.setText("");
                                    UiHelper.showAlert(getActivity(), "Success",
                                            "" + jsonObject.getString("OutputData"));
                                } else {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                    UiHelper.showAlert(getActivity(), "Fail",
                                            "" + jsonObject.getString("OutputData"));
                                }

                            }

                        } catch (JSONException e) {
                            // Reached when the reply is not a JSON array or an element lacks
                            // Status or OutputData; the error is only logged, so the user sees no
                            // message.
                            Log.d("dana err", "" + e.getMessage());
                            dialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same attachment guard as the success path; a detached fragment gets
                        // neither dismissal nor toast.
                        if (!isAdded()) return;

                        dialog.dismiss();
                        // The toast text comes from InputValidator, which turns the Volley error
                        // into a message.
                        String errorMessage = InputValidator.getErrorMessage(error);
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();


                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // Token and member id from PrefStore identify the caller; both requests in this
                // class send this same pair.
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("Amount", amount);
                // RefNo joins mode and reference with a dash, e.g. mode "IMPS" and reference
                // "98765" give "IMPS-98765"; Mode is also sent on its own.
                params.put("RefNo", "" + mode + "-" + refNumber);
                params.put("Mode", mode);
                // Volley calls getParams when it builds the request body, so this is the spinner
                // selection at that moment rather than at the time of the call.
                params.put("Bank", "" + bankSpinner.getSelectedItem().toString().trim());
                params.put("Wallet", "" + wallet);
                return params;
            }
        };

        NetworkUtils.requestQueue(getActivity())
                .add(request);
    }


    /**
     * Fetches the accounts for this member from "BankDetails" and rebuilds the bank spinner from
     * the reply.
     */
    private void loadBanks() {

        // Both lists start again, bankNames with just the placeholder, as this runs again on the
        // same instance when its view is recreated.
        bankNames.clear();
        bankAccounts.clear();
        bankNames.add("Select Bank");
        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        dialog.setTitle("Loading Bank.. ");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        dialog.setCancelable(true);
        dialog.show();
        final String url = userSession.getServerUrl() + "BankDetails";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        Log.d("dana recharge", "" + response);
                        JSONArray jsonArray;

                        try {
                            jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Only entries with Status "True" become accounts; any other entry
                                // shows a "Fail" toast and adds nothing to either list, so the
                                // index pairing holds.
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {

                                    String ac = jsonObject.getString("AccountNo");
                                    String acName = jsonObject.getString("AccountName");
                                    String ifsc = jsonObject.getString("IFSC_Code");
                                    String bankName = jsonObject.getString("BankName");
                                    String branchAddr = jsonObject.getString("BranchAddr");

                                    BankAccount account = new BankAccount();
                                    account.setAccountNo(ac);
                                    account.setAccountName(acName);
                                    account.setBranchAddr(branchAddr);
                                    account.setBankName(bankName);
                                    account.setIfscCode(ifsc);

                                    bankNames.add(bankName);
                                    bankAccounts.add(account);
                                } else {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                }

                            }

                            // The adapter is set once after the loop, so an empty array leaves
                            // only the placeholder. If parsing throws partway, this line is
                            // skipped and the spinner keeps its previous adapter, even though some
                            // accounts may already be in the lists.
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                    R.layout.tv, bankNames);
                            bankSpinner.setAdapter(adapter);

                        } catch (JSONException e) {
                            Log.d("dana err", "" + e.getMessage());
                            dialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;

                        dialog.dismiss();
                        String errorMessage = InputValidator.getErrorMessage(error);
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();


                    }
                }) {
            // Only the session pair is sent; the account list depends on the member alone.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());

                return params;
            }
        };

        NetworkUtils.requestQueue(getActivity())
                .add(request);
    }

    /**
     * Both checks run before either result is looked at, so neither field is skipped by
     * short-circuiting; the result is true only when both fields pass.
     */
    private boolean validateInputs() {


        boolean amountValid = InputValidator.validateRequired(amountField);
        boolean refNumberValid = InputValidator.validateRequired(refNumberField);

        if (!refNumberValid) {
            return false;
        }
        return amountValid;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_paymentrequest, container, false);
        userSession = new PrefStore(getActivity());
        webView = (WebView) rootView.findViewById(R.id.webview);

        amountField = (EditText) rootView.findViewById(R.id.etAmt);
        refNumberField = (EditText) rootView.findViewById(R.id.etRefNumber);
        submitButton = (Button) rootView.findViewById(R.id.btnSubmit);
        payModeSpinner = (Spinner) rootView.findViewById(R.id.spPayMode);
        bankSpinner = (Spinner) rootView.findViewById(R.id.spBank);
        bankDetailsView = (TextView) rootView.findViewById(R.id.tvBankDetails);
        regularRadio = (RadioButton) rootView.findViewById(R.id.radioRegular);
        moneyRadio = (RadioButton) rootView.findViewById(R.id.radioMoney);
        walletTypeGroup = (RadioGroup) rootView.findViewById(R.id.radioGroupWalletType);

        // An exact, case-sensitive match; any other stored value leaves the money transfer option
        // enabled.
        if (userSession.getValue("DmtAllow").equals("FALSE")){
            moneyRadio.setEnabled(false);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {




                if (validateInputs()) {
                    // Position 0 is the placeholder, so a click with no bank chosen does nothing
                    // and shows no message.
                    int selectedPos = bankSpinner.getSelectedItemPosition();
                    if (selectedPos > 0) {
                        String amount = amountField.getText().toString().trim();
                        String refNo = refNumberField.getText().toString().trim();

                        String mode = payModeSpinner.getSelectedItem().toString();


                        if (moneyRadio.isChecked()){
                            wallet = "Money Transfer";
                        } else {
                            wallet = "Regular";
                        }
                        Log.d("dana selectedId",""+wallet);



                        // amt stays 0 when the amount is not a whole number that fits an int, such
                        // as "10000.50", so that input fails the minimum check below.
                        int amt = 0;
                        try {
                            amt = Integer.parseInt(amount);
                        } catch (NumberFormatException e) {

                        }


                        // Worked cases: amount "9999" shows the minimum amount message whatever
                        // the reference; amount "10000" with reference "1234" shows "Invalid Ref
                        // No". When both fail, the amount message wins because it overwrites msg.
                        if (amt < 10000 || refNo.length() < 5) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                            alertDialog.setTitle("Error");
                            String msg = "Invalid Ref No";
                            if (amt < 10000) {
                                msg = "Minimum Amount 10000 Require for Distributors...";
                            }
                            alertDialog.setMessage(msg);


                            // The Ok button has no action; it only closes the alert, leaving the
                            // form as typed.
                            alertDialog.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                            alertDialog.create().show();
                        } else {
                            // Spinner position 1 maps to bankAccounts index 0, and so on down the
                            // list.
                            BankAccount account = bankAccounts.get(selectedPos - 1);
                            String ac = account.getAccountNo();

                            String ifsc = account.getIfscCode();
                            String msg = "Amount: " + amount + "\nWallet: "+wallet+"\nRef No: " + refNo + "\nPayment Mode:  " + mode + "\nA/C No : " + ac + "\nIFSC Code : " + ifsc + "\nBank Name : " + account.getBankName();
                            // The summary lists the chosen wallet and the account details so the
                            // user can check them before anything is sent.
                            confirmPayment(getActivity(), "Confirm Fake entry may suspend your account",
                                    msg, refNo, amount, mode);
                        }


                    }
                }


            }
        });

        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Uses the spinner's own position rather than the callback argument; both name the
                // same item. The same p - 1 mapping as the submit click picks the account.
                int selectedPos = bankSpinner.getSelectedItemPosition();
                if (selectedPos > 0) {

                    BankAccount account = bankAccounts.get(selectedPos - 1);
                    String ac = account.getAccountNo();
                    String acName = account.getAccountName();
                    String ifsc = account.getIfscCode();
                    String branchAddr = account.getBranchAddr();
                    String details = "A/C No    : " + ac + "\nName      : " + acName + "\nIFSC Code : " + ifsc + "\nBank Name : " + account.getBankName() + "\nBank Addr : " + branchAddr;
                    bankDetailsView.setText(details);
                    bankDetailsView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE, so the details area keeps its space when the
                    // placeholder is chosen.
                    bankDetailsView.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        payModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The first matching substring picks the hint, in this order, and contains is
                // case-sensitive: a label "NEFT" would not match "Neft" and falls through to
                // "Transaction ID".
                String value = payModeSpinner.getSelectedItem().toString();

                if (value.contains("Cash")) {
                    refNumberField.setHint("Enter Branch Code");
                } else if (value.contains("Neft")) {
                    refNumberField.setHint("UTRL Number");
                } else if (value.contains("IMPS")) {
                    refNumberField.setHint("Account Link Mobile No");
                } else if (value.contains("UPI")) {
                    refNumberField.setHint("Account Link Mobile No/Ref No");
                } else if (value.contains("Cheque")) {
                    refNumberField.setHint("Cheque Number");
                } else if (value.contains("PayTm")) {
                    refNumberField.setHint("Registered PayTM Number");
                } else {
                    refNumberField.setHint("Transaction ID");
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs after the listeners are in place; the spinner gets its adapter only when the bank
        // reply arrives.
        loadBanks();
        return rootView;
    }

    /**
     * The context argument is not used; the builder takes getActivity() instead. Pressing "No" only closes
     * the dialog, with no request sent.
     */
    public void confirmPayment(Context context, String title, final String msg, final String refNumber, final String amount
            , final String mode) {
        // The dialog only gathers consent; nothing is sent until Confirm is pressed.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        alertDialog.setTitle(title);


        alertDialog.setMessage(msg);
        alertDialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Sends the reference, amount and mode captured when the summary was built, not
                // the fields' current text.
                submitPaymentRequest(refNumber, amount, mode);

            }
        });
        alertDialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        alertDialog.create().show();

    }

    /**
     * Holds one account from the BankDetails reply. loadBanks sets all five fields from the JSON,
     * and the bank spinner listener and the submit click read them back to build their text.
     */
    class BankAccount {
        /**
         * Stored exactly as the server sent them, with no trimming or checks; each one is shown to
         * the user as given.
         */
        String accountNo,accountName,bankName,ifscCode, branchAddr;
        public String getAccountName() {
            return accountName;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public String getBranchAddr() {
            return branchAddr;
        }

        public String getBankName() {
            return bankName;
        }

        public String getIfscCode() {
            return ifscCode;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public void setBranchAddr(String branchAddr) {
            this.branchAddr = branchAddr;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setIfscCode(String ifscCode) {
            this.ifscCode = ifscCode;
        }

    }



}
