/*
 * Final step of a money transfer: shows the chosen sender and beneficiary, collects and checks the
 * amount, and sends a payout request. Callers pass data in through the public static fields, which
 * onCreateView copies into the views, so they must be set before the view is created. The transfer
 * button runs validateAmounts, picks a mode from the radio buttons, checks limits against the
 * stored DMT balance, then opens a password dialog whose confirm button calls submitPayout with
 * values read back from the views. submitPayout posts to the payoutDMT endpoint and writes the
 * server's OutputData into the response area; the cancel button goes back to BeneficiaryFragment
 * carrying the sender fields.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenralin.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.AmountToWords;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

public class TransferFragment extends Fragment {
    /**
     * Static, so they are set from outside before this fragment is built; this class only reads
     * them, and they keep their values across instances.
     */
    public static String accountNumber;
    public static String bankName;
    public static String beneficiaryName;
    public static String ifscCode;
    public static String senderMobile = "";
    public static String senderName = "";
    EditText amountInput;
    Button cancelButton;
    EditText confirmAmountInput;
    EditText remarksInput;
    LinearLayout detailLayout;
    TextView senderMobileView;
    TextView senderNameView;
    TextView beneficiaryNameView;
    TextView accountNumberView;
    TextView ifscView;
    TextView bankNameView;
    LinearLayout responseLayout;
    TextView bankResponseView;
    RadioButton impsRadio;
    RadioButton neftRadio;
    RadioButton rtgsRadio;
    RadioButton upiRadio;
    LinearLayout rootLayout;
    PrefStore apiSession;
    TextView amountInWordsView;
    Button transferButton;
    /**
     * Starts as IMPS and is overwritten only when one of the radios is checked at transfer time,
     * so with none checked the previously chosen mode is reused.
     */
    String transferMode = "IMPS";
    /**
     * Replaced in onCreateView by the stored DMT_PASSWORD_REQUIRE value; only the exact string
     * "FALSE" hides the password field.
     */
    String passwordRequired = "TRUE";
    String senderOtp = "";

    /**
     * Posts the payout with session credentials, mode, IFSC, account, amount, password, sender
     * mobile and the current remarks text; the reply is parsed as a JSON array of objects carrying
     * Status and OutputData.
     */
    private void submitPayout(final String mode, final String ifsc, final String account, final String amount, final String dmtPassword) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        Request<String> postStringRequest = new StringRequest(Request.Method.POST, this.apiSession.getServerUrl() + "payoutDMT", new Response.Listener<String>() {
            @Override // com.android.volley.Response.Listener
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Log.d("zelin transfer", response + "");
                try {
                    JSONArray array = new JSONArray(response.trim());
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        String status = object.getString("Status");
                        // Status is compared ignoring case, so "true" or "TRUE" also count as
                        // success; any other value takes the failure branch, which still shows
                        // OutputData.
                        if (status.equalsIgnoreCase("True")) {
                            Toast.makeText(TransferFragment.this.getContext(), "Success", Toast.LENGTH_SHORT).show();
                            UiHelper.showAlert(TransferFragment.this.getContext(), "Success", object.getString("OutputData") + "");
                            TransferFragment.this.bankResponseView.setText(object.getString("OutputData") + "");
                            TransferFragment.this.responseLayout.setVisibility(View.VISIBLE);
                            // On success both amount fields and remarks are cleared, so a repeat
                            // transfer needs the amount typed again, and the buttons are
                            // relabelled OK and Re-Transfer.
                            TransferFragment.this.amountInput.setText("");
                            TransferFragment.this.confirmAmountInput.setText("");
                            TransferFragment.this.remarksInput.setText("");
                            TransferFragment.this.cancelButton.setText("OK");
                            TransferFragment.this.transferButton.setText("Re-Transfer");
                        } else {
                            UiHelper.showAlert(TransferFragment.this.getContext(), "Fail", object.getString("OutputData") + "");
                            TransferFragment.this.bankResponseView.setText(object.getString("OutputData") + "");
                            TransferFragment.this.responseLayout.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    // If the reply is not a JSON array or an object lacks Status or OutputData,
                    // the raw response is shown under "Status Unknown" so the user sees the
                    // server's exact reply instead of a success or failure verdict.
                    Log.d("zelin err", e.getMessage() + "");
                    progressDialog.dismiss();
                    UiHelper.showAlert(TransferFragment.this.getContext(), "Status Unknown", response + "");
                }
            }
        }, new Response.ErrorListener() {
            @Override // com.android.volley.Response.ErrorListener
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                String msg = InputValidator.getErrorMessage(error);
                Toast.makeText(TransferFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override // com.android.volley.Request
            protected Map<String, String> getParams() {
                // Remarks are read from the input at send time, while the other values come from
                // the final parameters captured when submitPayout was called.
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", TransferFragment.this.apiSession.getUniqueToken());
                params.put("MemberID", TransferFragment.this.apiSession.getMemberId());
                params.put("Keyword", "DMT");
                params.put("mode", mode);
                params.put("ifsc", ifsc);
                params.put("account", account);
                params.put("amount", amount);
                params.put("password", dmtPassword);
                params.put("Sender", TransferFragment.senderMobile);
                params.put("Remarks", TransferFragment.this.remarksInput.getText().toString());
                return params;
            }
        };
        // 50-second timeout with zero retries, so a payout that times out is reported through the
        // error listener and not posted a second time.
        postStringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        NetworkUtils.requestQueue(getContext()).add(postStringRequest);
    }

    /**
     * Fails with "Amount Required" when both fields are empty and with "Amount Mismatch" when
     * their texts differ as strings, e.g. "100" and "100.0" mismatch though equal in value; the
     * error is set on both fields.
     */
    private boolean validateAmounts() {
        boolean valid = true;
        int amountLength = this.amountInput.getText().length();
        int confirmAmountLength = this.confirmAmountInput.getText().length();
        if (amountLength >= 1 || confirmAmountLength >= 1) {
            if (!this.amountInput.getText().toString().equals(this.confirmAmountInput.getText().toString())) {
                valid = false;
                this.amountInput.setError("Amount Mismatch");
                this.confirmAmountInput.setError("Amount Mismatch");
            }
        } else {
            valid = false;
            this.amountInput.setError("Amount Required");
            this.confirmAmountInput.setError("Amount Required");
        }
        return valid;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootLayout = (LinearLayout) inflater.inflate(R.layout.activity_do_dmt_final, container, false);
        this.apiSession = new PrefStore(getActivity());
        // Overwrites the "TRUE" default with the stored value for this key.
        this.passwordRequired = this.apiSession.getValue("DMT_PASSWORD_REQUIRE");
        this.detailLayout = (LinearLayout) this.rootLayout.findViewById(R.id.DetailLayout);
        this.responseLayout = (LinearLayout) this.rootLayout.findViewById(R.id.layoutResp);
        this.senderNameView = (TextView) this.rootLayout.findViewById(R.id.etSenderName);
        this.senderMobileView = (TextView) this.rootLayout.findViewById(R.id.etSenderMobile);
        this.beneficiaryNameView = (TextView) this.rootLayout.findViewById(R.id.etBenifName);
        this.accountNumberView = (TextView) this.rootLayout.findViewById(R.id.etAccountNo);
        this.ifscView = (TextView) this.rootLayout.findViewById(R.id.etIFSC);
        this.bankNameView = (TextView) this.rootLayout.findViewById(R.id.tvBankName);
        this.amountInput = (EditText) this.rootLayout.findViewById(R.id.etAmount);
        this.confirmAmountInput = (EditText) this.rootLayout.findViewById(R.id.etReAmount);
        this.cancelButton = (Button) this.rootLayout.findViewById(R.id.btnCancil);
        this.transferButton = (Button) this.rootLayout.findViewById(R.id.btnTransfer);
        this.amountInWordsView = (TextView) this.rootLayout.findViewById(R.id.tvAmountinWord);
        this.bankResponseView = (TextView) this.rootLayout.findViewById(R.id.tvBankResp);
        this.remarksInput = (EditText) this.rootLayout.findViewById(R.id.tvRemarks);
        this.impsRadio = (RadioButton) this.rootLayout.findViewById(R.id.radioIMPS);
        this.upiRadio = (RadioButton) this.rootLayout.findViewById(R.id.radioUPI);
        this.neftRadio = (RadioButton) this.rootLayout.findViewById(R.id.radioNEFT);
        this.rtgsRadio = (RadioButton) this.rootLayout.findViewById(R.id.radioRTGS);
        // The static fields are copied into the views once here; later changes to them are not
        // shown until the view is rebuilt.
        this.senderNameView.setText(senderName);
        this.senderNameView.setText(senderName);
        this.senderMobileView.setText(senderMobile);
        this.beneficiaryNameView.setText(beneficiaryName);
        this.accountNumberView.setText(accountNumber);
        this.ifscView.setText(ifscCode);
        this.bankNameView.setText(bankName);
        this.amountInWordsView.setText("");
        Log.d("zelin SenderName", senderName);
        Log.d("zelin SenderMobile", senderMobile);
        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Hands the sender back to BeneficiaryFragment through its static fields,
                // including this fragment's senderOtp, before creating it.
                BeneficiaryFragment.senderNumber = TransferFragment.senderMobile;
                BeneficiaryFragment.senderName = TransferFragment.senderName;
                BeneficiaryFragment.otp = TransferFragment.this.senderOtp;
                BeneficiaryFragment beneficiaryFragment = new BeneficiaryFragment();
                FragmentTransaction fragmentTransaction = TransferFragment.this.getParentFragmentManager().beginTransaction();
                // add() places BeneficiaryFragment over this one, which stays in the container
                // underneath.
                fragmentTransaction.add(R.id.content_frame, beneficiaryFragment).addToBackStack("dmtSenderFragment").commit();
            }
        });
        this.transferButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                if (TransferFragment.this.validateAmounts()) {
                    // The radios are tested in the order IMPS, UPI, NEFT, RTGS and each checked
                    // one overwrites the mode, so the last checked one in that order wins.
                    if (TransferFragment.this.impsRadio.isChecked()) {
                        TransferFragment.this.transferMode = "IMPS";
                    }
                    if (TransferFragment.this.upiRadio.isChecked()) {
                        TransferFragment.this.transferMode = "UPI";
                    }
                    if (TransferFragment.this.neftRadio.isChecked()) {
                        TransferFragment.this.transferMode = "NEFT";
                    }
                    if (TransferFragment.this.rtgsRadio.isChecked()) {
                        TransferFragment.this.transferMode = "RTGS";
                    }
                    String amount = TransferFragment.this.amountInput.getText().toString().trim();
                    // Integer.parseInt accepts only a whole number in int range; the balance is
                    // parsed from the stored DMT balance as a double.
                    int iAmount = Integer.parseInt(amount.trim());
                    double dbBalance = Double.parseDouble(TransferFragment.this.apiSession.getDmtBalance());
                    // The charge is 0.5 percent of the amount, plus a flat 5 on top, e.g. 1000
                    // gives tcharge 5.0 and requiredBal 1010.0, so a balance of 1009 is refused.
                    double tcharge = iAmount * 0.5d / 100.0d;
                    double requiredBal = iAmount + tcharge + 5.0d;
                    // Checks run in this order and only the first failing one is reported: amount
                    // below 1, insufficient balance, RTGS under 200000, then UPI over 100000; only
                    // when all pass is the dialog shown.
                    if (iAmount < 1) {
                        Toast.makeText(TransferFragment.this.getContext(), "Amount should be more then 1  for " + TransferFragment.this.transferMode, Toast.LENGTH_LONG).show();
                    } else if (dbBalance < requiredBal) {
                        // Both figures are cast to int for display, dropping fractions, e.g.
                        // 1010.5 shows as 1010.
                        Toast.makeText(TransferFragment.this.getContext(), "Require Bal:" + ((int) requiredBal) + " Current DMT: " + ((int) dbBalance) + " is not sufficient to Transfer Rs: " + amount, Toast.LENGTH_LONG).show();
                    } else if (iAmount < 200000 & TransferFragment.this.rtgsRadio.isChecked()) {
                        Toast.makeText(TransferFragment.this.getContext(), "Transfer Amount must be minimum 2 Lac for RTGS ", Toast.LENGTH_LONG).show();
                    } else if (iAmount > 100000 & TransferFragment.this.upiRadio.isChecked()) {
                        Toast.makeText(TransferFragment.this.getContext(), "Transfer Amount should be Less than 1 Lac ", Toast.LENGTH_LONG).show();
                    } else {
                        String message = "Account:" + TransferFragment.this.accountNumberView.getText().toString();
                        // The IFSC line is added only when the IFSC text is longer than five
                        // characters, so an empty or short code is left out of the summary.
                        if (TransferFragment.this.ifscView.getText().toString().length() > 5) {
                            message = message + "\r\nIFSC:" + TransferFragment.this.ifscView.getText().toString();
                        }
                        String message2 = message + "\r\nAmount:" + TransferFragment.this.amountInput.getText().toString() + "\nTranMode:" + TransferFragment.this.transferMode + " Applicable charges and be carefull amount cannot be reverse";
                        AlertDialog.Builder builder = new AlertDialog.Builder(TransferFragment.this.getContext());
                        final View dialogView = TransferFragment.this.getLayoutInflater().inflate(R.layout.enter_password_layout, null);
                        final TextView paymentNoticeView = (TextView) dialogView.findViewById(R.id.tvNotice);
                        final EditText passwordInput = (EditText) dialogView.findViewById(R.id.etPassword);
                        final Button cancelTransferButton = (Button) dialogView.findViewById(R.id.btnCancil);
                        final Button confirmTransferButton = (Button) dialogView.findViewById(R.id.btnPTransfer);
                        paymentNoticeView.setText(message2);
                        builder.setView(dialogView);
                        // When passwords are not required the field is hidden but still filled
                        // from the stored DMT_PASSWORD, so the same validation and submit path
                        // runs without the user typing anything.
                        if ("FALSE".equals(TransferFragment.this.passwordRequired)) {
                            passwordInput.setVisibility(View.INVISIBLE);
                            passwordInput.setText(TransferFragment.this.apiSession.getValue("DMT_PASSWORD"));
                        }
                        // Built after setView so the dialog holds the inflated layout; the
                        // listeners below capture alertDialog to dismiss it.
                        final AlertDialog alertDialog = builder.create();
                        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override // android.widget.TextView.OnEditorActionListener
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                // Pressing the keyboard's Done action clicks the confirm button;
                                // returning false leaves the event to default handling as well.
                                if (actionId != EditorInfo.IME_ACTION_DONE) {
                                    return false;
                                }
                                confirmTransferButton.callOnClick();
                                return false;
                            }
                        });
                        cancelTransferButton.setOnClickListener(new View.OnClickListener() {
                            @Override // android.view.View.OnClickListener
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        confirmTransferButton.setOnClickListener(new View.OnClickListener() {
                            @Override // android.view.View.OnClickListener
                            public void onClick(View v) {
                                // The dialog closes and the payout is sent only when
                                // InputValidator.validatePassword accepts the field; otherwise the
                                // dialog stays open.
                                if (InputValidator.validatePassword(passwordInput)) {
                                    alertDialog.dismiss();
                                    // Values are read back from the views at confirm time, and the
                                    // IFSC is uppercased before sending.
                                    TransferFragment.this.submitPayout(TransferFragment.this.transferMode, TransferFragment.this.ifscView.getText().toString().toUpperCase(), TransferFragment.this.accountNumberView.getText().toString(), TransferFragment.this.amountInput.getText().toString(), passwordInput.getText().toString());
                                }
                            }
                        });
                        // Tapping outside cannot dismiss the dialog; only its cancel button or an
                        // accepted confirm closes it.
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            }
        });
        // Both amount watchers write to the same words view, so it shows the words for whichever
        // field was edited last, and emptying either field blanks it.
        this.confirmAmountInput.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                String toBeConverted = TransferFragment.this.confirmAmountInput.getText().toString();
                if (sequence.equals("") || sequence.length() < 1) {
                    TransferFragment.this.amountInWordsView.setText("");
                    return;
                }
                try {
                    // Any exception thrown by AmountToWords is caught and leaves the words view
                    // blank instead of ending the text change.
                    TransferFragment.this.amountInWordsView.setText(AmountToWords.convert(toBeConverted));
                } catch (Exception e) {
                    TransferFragment.this.amountInWordsView.setText("");
                }
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
        });
        this.amountInput.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                String toBeConverted = TransferFragment.this.amountInput.getText().toString();
                if (sequence.equals("") || sequence.length() < 1) {
                    TransferFragment.this.amountInWordsView.setText("");
                    return;
                }
                try {
                    TransferFragment.this.amountInWordsView.setText(AmountToWords.convert(toBeConverted));
                } catch (Exception e) {
                    TransferFragment.this.amountInWordsView.setText("");
                }
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
        });
        return this.rootLayout;
    }
}
