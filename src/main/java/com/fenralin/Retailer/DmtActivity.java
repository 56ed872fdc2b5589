/*
 * Runs the money-transfer screen, where a retailer enters a pay mode, an optional IFSC code, the
 * account or UPI ID twice and the amount twice. It can then verify the beneficiary or send a
 * payout. Each action runs validateForm, checks the DMT balance cached in the PrefStore session,
 * and opens a password dialog before posting to the "verify" or "payout" path under the session's
 * server URL. Typing an 11-character IFSC looks up bank details, and any menu item fetches live
 * balances into the session and may speak them aloud. The lookup, verify and transfer responses
 * all write to the same bankDetailsView.
 */
package com.fenralin.Retailer;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.fenralin.R;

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

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that holds the transfer form widgets and wires all listeners in onCreate. The network
 * calls it makes run through Volley callbacks that update those same widgets.
 */
public class DmtActivity extends AppCompatActivity {

    Button verifyButton;
    Button clearButton;
    Button transferButton;
    EditText amountField;
    EditText accountField;
    EditText reAccountField;
    EditText ifscField;
    EditText reAmountField;
    Spinner payModeSpinner;
    /**
     * Shared preference wrapper, created in onCreate. It supplies the server URL, token, member ID
     * and cached balances to every request and balance check below.
     */
    PrefStore session;
    TextView bankDetailsView;
    TextView amountWordsView;
    /**
     * Stays null until fetchBalance gets a successful balance response. speakBalance is reached
     * only from that engine's init callback, so it never runs before this is assigned.
     */
    TextToSpeech textToSpeech;
    /**
     * Holds "TRUE" only until onCreate replaces it with the stored DMT_PASSWORD_REQUIRE value.
     * Only the exact string "FALSE" hides the password field in both dialogs.
     */
    String passwordRequired = "TRUE";

    /**
     * Binds the views, blocks screenshots, and attaches the button, spinner and text-change
     * listeners. No request is sent until the user acts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dmt);

        session = new PrefStore(DmtActivity.this);
        getSupportActionBar();

        setTitle("Money Transfer");
        // Read once per screen creation, so a changed preference takes effect only when the
        // activity is created again.
        passwordRequired = session.getValue("DMT_PASSWORD_REQUIRE");
        verifyButton = (Button) findViewById(R.id.btnVerifyAccount);
        clearButton = (Button) findViewById(R.id.btnClear);
        transferButton = (Button) findViewById(R.id.btnTransfer);
        payModeSpinner = (Spinner) findViewById(R.id.spPayMode);
        bankDetailsView = (TextView) findViewById(R.id.tvBankDetails);
        amountWordsView = (TextView) findViewById(R.id.tvAmountWords);
        ifscField = (EditText) findViewById(R.id.etIFSC);
        accountField = (EditText) findViewById(R.id.etAccount);
        reAccountField = (EditText) findViewById(R.id.etReAccount);
        amountField = (EditText) findViewById(R.id.etAmount);
        reAmountField = (EditText) findViewById(R.id.etReAmount);

        // FLAG_SECURE keeps the window out of screenshots and screen recordings while account
        // numbers and passwords are on screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // Resets every input and label and returns the spinner to its first entry. Clearing the
        // amount fields also fires their watchers, which hide the amount-in-words label.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountField.setText("");
                reAmountField.setText("");
                bankDetailsView.setText("");
                amountWordsView.setText("");
                ifscField.setText("");
                accountField.setText("");
                reAccountField.setText("");
                // INVISIBLE rather than GONE keeps the label's layout space, so the form does not
                // jump when it reappears.
                amountWordsView.setVisibility(View.INVISIBLE);
                payModeSpinner.setSelection(0);
            }
        });


        // Transfer flow: validate the form, compare the amount plus a fixed reserve against the
        // cached DMT balance, and show the confirmation and password dialog. Only that dialog's
        // submit button calls submitTransfer.
        transferButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateForm()) {

                    // The amount is parsed as a whole number. validateForm only checks that both
                    // amount fields match, not that the text is numeric.
                    int amount = Integer.parseInt(amountField.getText().toString().trim().trim());
                    final double minimumDmtBalance = 100;
                    // Uses the last balance stored in the session, not a live value. The stored
                    // value changes only when fetchBalance succeeds.
                    final double dmtBalance = Double.parseDouble(session.getDmtBalance());

                    // The balance must cover the amount plus the 100 reserve. For example, with a
                    // balance of 600 an amount of 500 passes (600 >= 600) but 501 fails and shows
                    // the toast.
                    if (dmtBalance >= (amount + minimumDmtBalance)) {

                        String message = "Account:" + accountField.getText().toString();

                        // The IFSC line is added to the notice only when the field holds more than
                        // five characters, so UPI transfers show just the account and amount.
                        if (ifscField.getText().toString().length() > 5)
                            message += "\r\nIFSC:" + ifscField.getText().toString();
                        message += "\r\nAmount:" + amountField.getText().toString()+" and Applicable charges be carefull amount cannot be reverse";
                        AlertDialog.Builder builder = new AlertDialog.Builder(DmtActivity.this);
                        LayoutInflater inflater = DmtActivity.this.getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.enter_password_layout, null);
                        TextView notice = (TextView) dialogView.findViewById(R.id.tvNotice);
                        final EditText password = (EditText) dialogView.findViewById(R.id.etPassword);
                        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancil);
                        Button paySubmit = (Button) dialogView.findViewById(R.id.btnPTransfer);
                        notice.setText(message);
                        builder.setView(dialogView);
                        // When no password is required, the field is hidden and filled with the
                        // stored DMT password. validatePassword and the request body still receive
                        // a value that way.
                        if ("FALSE".equals(passwordRequired)) {
                            password.setVisibility(View.INVISIBLE);
                            password.setText(session.getValue("DMT_PASSWORD"));

                        }
                        final AlertDialog dialog = builder.create();
                        // Pressing Done on the keyboard acts as a tap on the dialog's submit
                        // button. Returning false lets the keyboard run its default handling as
                        // well.
                        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    paySubmit.callOnClick();
                                }
                                return false;
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        // The dialog is dismissed only when the password passes validation;
                        // otherwise it stays open. The transfer values are read from the form
                        // fields at the moment of the tap.
                        paySubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InputValidator.validatePassword(password)) {
                                    dialog.dismiss();
                                    submitTransfer(payModeSpinner.getSelectedItem().toString(),
                                            ifscField.getText().toString().toUpperCase(),
                                            accountField.getText().toString(),
                                            amountField.getText().toString(),
                                            password.getText().toString());
                                }
                            }
                        });
                        // Outside touches do not close the dialog, so it ends only through Cancel,
                        // the back key or a successful submit.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();

                    } else {
                        // Shows the cached DMT balance that failed the reserve check.
                        Toast.makeText(DmtActivity.this, "DMT Balance is not enough, Current balance is " + dmtBalance, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        // Verification flow, built the same way as the transfer dialog but with a flat minimum
        // balance of 10 and no amount reserve. Its submit button calls verifyAccount.
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateForm()) {
                    final double minimumDmtBalance = 10;
                    final double dmtBalance = Double.parseDouble(session.getDmtBalance());
                    String defaultPassword = session.getValue("DMT_PASSWORD");
                    if (dmtBalance >= minimumDmtBalance) {
                        String message = "Account " + accountField.getText().toString() + "\r\n" + ifscField.getText().toString() + " Verification charges may be apply";
                        AlertDialog.Builder builder = new AlertDialog.Builder(DmtActivity.this);
                        LayoutInflater inflater = DmtActivity.this.getLayoutInflater();
                        View dialogView = inflater.inflate(R.layout.enter_password_layout, null);
                        TextView notice = (TextView) dialogView.findViewById(R.id.tvNotice);
                        final EditText enterPassword = (EditText) dialogView.findViewById(R.id.etPassword);
                        Button cancelButton = (Button) dialogView.findViewById(R.id.btnCancil);
                        Button paySubmit = (Button) dialogView.findViewById(R.id.btnPTransfer);
                        // Same password bypass as the transfer dialog, using the stored password
                        // that was read just above.
                        if ("FALSE".equals(passwordRequired)) {
                            enterPassword.setVisibility(View.INVISIBLE);
                            enterPassword.setText(defaultPassword);

                        }

                        // The shared password layout is reused, so only the button label changes
                        // to show that this dialog verifies rather than pays.
                        paySubmit.setText("Verify");
                        notice.setText(message);
                        builder.setView(dialogView);
                        final AlertDialog dialog = builder.create();
                        enterPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    paySubmit.callOnClick();
                                }
                                return false;
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        paySubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (InputValidator.validatePassword(enterPassword)) {
                                    dialog.dismiss();
                                    // The amount is sent along with the verification request even
                                    // though the balance check above ignores it.
                                    verifyAccount(payModeSpinner.getSelectedItem().toString(),
                                            ifscField.getText().toString().toUpperCase(),
                                            accountField.getText().toString(),
                                            amountField.getText().toString(),
                                            enterPassword.getText().toString());
                                }
                            }
                        });
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        Toast.makeText(DmtActivity.this, "DMT Balance is not enough, Current balance is " + dmtBalance + " Minimum Bal 10 is require", Toast.LENGTH_LONG).show();
                    }
                }

            }
        });
        // Adapts the form to the chosen pay mode by text match. A mode containing "IFSC" shows the
        // IFSC field with capital letters and numeric account inputs. A mode containing "UPI"
        // hides IFSC and accepts free-text IDs.
        payModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String payMode = payModeSpinner.getSelectedItem().toString();
                if (payMode.contains("IFSC")) {
                    ifscField.setVisibility(View.VISIBLE);
                    ifscField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
                    accountField.setHint("Account No..");
                    reAccountField.setHint("Re Account No..");
                    accountField.setInputType(InputType.TYPE_CLASS_NUMBER);
                    reAccountField.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if (payMode.contains("UPI")) {
                    ifscField.setVisibility(View.INVISIBLE);
                    accountField.setHint("UPI ID");
                    reAccountField.setHint("Re UPI ID");
                    accountField.setInputType(InputType.TYPE_CLASS_TEXT);
                    reAccountField.setInputType(InputType.TYPE_CLASS_TEXT);

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Renders the re-entered amount in words in the highlight colour. This label is shared
        // with the first amount field's watcher, so the field edited last decides what it shows.
        reAmountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amountText = reAmountField.getText().toString();
                // Empty text hides the label. Otherwise the converter's output is shown, and any
                // exception from the conversion also hides the label instead of showing stale
                // text.
                if (s.equals("") || s.length() < 1) {
                    amountWordsView.setVisibility(View.INVISIBLE);
                } else {
                    try {
                        amountWordsView.setText(AmountToWords.convert(amountText));
                        amountWordsView.setTextColor(Color.parseColor("#0D29FB"));
                        amountWordsView.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        amountWordsView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Mirrors the re-amount watcher but paints the words black, so the colour shows which of
        // the two amount fields produced the text.
        amountField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amountText = amountField.getText().toString();
                if (s.equals("") || s.length() < 1) {
                    amountWordsView.setVisibility(View.INVISIBLE);
                } else {
                    try {

                        amountWordsView.setText(AmountToWords.convert(amountText));
                        amountWordsView.setTextColor(Color.parseColor("#000000"));
                        amountWordsView.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        amountWordsView.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Each keystroke clears and hides the bank details. A lookup runs only when the text
        // reaches exactly 11 characters and passes the optional IFSC check. For example, typing
        // the eleventh character starts loadBankDetails, and typing a twelfth hides the result
        // again.
        ifscField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Upper-cased before the lookup, so a lower-case entry is looked up in capitals.
                // The optional-IFSC check below still sees the raw field text.
                String ifscCode = ifscField.getText().toString().toUpperCase();
                bankDetailsView.setText("");
                bankDetailsView.setTextColor(Color.parseColor("#0D29FB"));
                bankDetailsView.setVisibility(View.INVISIBLE);
                if (!s.equals("") && s.length() == 11) {
                    if (InputValidator.validateOptionalIfsc(ifscField))
                        loadBankDetails(ifscCode.trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Posts a DMT payout with keyword "DMT" to the payout path and reports each result entry with
     * an alert. A progress dialog covers the wait, and the caller must already have validated the
     * form and password.
     */
    private void submitTransfer(final String transferMode, final String ifsc, final String account, final String amount, final String password) {
        final ProgressDialog progDailog = new ProgressDialog(this, R.style.CustomAlertDialog);
        progDailog.setTitle("Processing.. ");
        progDailog.setMessage("Please Wait..");
        progDailog.setIcon(R.drawable.notification);
        // The progress dialog can be cancelled with the back key, but that does not cancel the
        // request already queued.
        progDailog.setCancelable(true);
        progDailog.show();
        Request<?> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "payout", new Response.Listener<String>() {

            public void onResponse(String response) {
                progDailog.dismiss();
                Log.d("dev transfer", "" + response);
                try {
                    // The body must be a JSON array; each element is handled in order, with its
                    // own alert. A body that is not an array, or an element missing Status or
                    // OutputData, ends in the catch block with a "Fail" toast.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String status = jsonObject.getString("Status");
                        // The Status string is matched without regard to case. On success the
                        // server's OutputData is shown, and then every entry field is emptied so
                        // the same transfer cannot be resubmitted by a single tap.
                        if (status.equalsIgnoreCase("True")) {
                            Toast.makeText(DmtActivity.this, "Success", Toast.LENGTH_SHORT).show();
                            UiHelper.showAlert(DmtActivity.this, "Success", "" + jsonObject.getString("OutputData"));
                            bankDetailsView.setText("" + jsonObject.getString("OutputData"));
                            bankDetailsView.setTextColor(Color.parseColor("#0D29FB"));
                            bankDetailsView.setVisibility(View.VISIBLE);
                            accountField.setText("");
                            reAccountField.setText("");
                            amountField.setText("");
                            reAmountField.setText("");
                            ifscField.setText("");
                        } else
                            UiHelper.showAlert(DmtActivity.this, "Fail", "" + jsonObject.getString("OutputData"));
                    }
                } catch (JSONException ex) {
                    Log.d("dev err", "" + ex.getMessage());
                    Toast.makeText(DmtActivity.this, "Fail " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    progDailog.dismiss();
                }
            }

        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError errorResponse) {
                        progDailog.dismiss();
                        String error = InputValidator.getErrorMessage(errorResponse);
                        Toast.makeText(DmtActivity.this, error, Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Form fields sent as the POST body. The token and member ID come from the session
                // at the moment Volley builds the body, not when the request is created.
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", "DMT");
                params.put("mode", transferMode);
                params.put("ifsc", ifsc);
                params.put("account", account);
                params.put("ammount", amount);
                params.put("password", password);

                return params;
            }
        };
        //Request timeout is set here for 50 sec and no retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(50000, 0, 1.0f));
        NetworkUtils.requestQueue(DmtActivity.this).add(stringRequest);

    }

    /**
     * Inflates the shared dashboard menu. Its items are not told apart; see onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        return true;
    }

    /**
     * Every menu item, whatever its ID, starts fetchBalance on a new thread that only builds and
     * enqueues the request. The item is then passed on to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item triggers a live balance check.
        new Thread(new Runnable() {
            public void run() {
                fetchBalance();
            }
        }).start();
        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs every check without stopping at the first failure, so all invalid fields show their
     * errors together. Returns true only if none of the checks set isValid to false.
     */
    private boolean validateForm() {
        boolean isValid = true;
        // The optional-IFSC check is applied in every mode.
        if (!InputValidator.validateOptionalIfsc(ifscField))
            isValid = false;
        // IFSC mode additionally requires exactly 11 characters, so an empty IFSC is rejected
        // there.
        if (payModeSpinner.getSelectedItem().toString().contains("IFSC") && ifscField.getText().toString().length() != 11) {
            ifscField.setError("Invalid IFSC Code");
            isValid = false;
        }
        // "Required" is reported only when both amount fields are empty. If only one is filled,
        // the else branch reports a mismatch; for example, "500" against an empty field gives
        // "Amount Mismatch".
        if (amountField.getText().length() < 1 && reAmountField.getText().length() < 1) {
            amountField.setError("Amount Required");
            reAmountField.setError("Amount Required");
            isValid = false;
        } else if (!amountField.getText().toString().equals(reAmountField.getText().toString())) {
            amountField.setError("Amount Mismatch");
            reAmountField.setError("Amount Mismatch");
            isValid = false;
        }

        // Account fields follow the same rule as the amounts: "Empty" only when both are blank,
        // otherwise they must match exactly.
        if (accountField.getText().length() < 1 && reAccountField.getText().length() < 1) {
            accountField.setError("Account No is Empty");
            reAccountField.setError("Account No is Empty");
            isValid = false;
        } else {
            // In UPI mode both entries are checked as UPI IDs before the equality test, so a typo
            // can produce both a format error and a mismatch error.
            if (payModeSpinner.getSelectedItem().toString().contains("UPI")) {
                if (!InputValidator.validateUpiId(accountField))
                    isValid = false;
                if (!InputValidator.validateUpiId(reAccountField))
                    isValid = false;
            }
            if (!accountField.getText().toString().equals(reAccountField.getText().toString())) {
                accountField.setError("Account Mismatch");
                reAccountField.setError("Account Mismatch");
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Posts a beneficiary check with keyword "VERIFY" to the verify path and shows the returned
     * OutputData in bankDetailsView on success. Unlike a transfer, it leaves the form filled so a
     * payout can follow.
     */
    private void verifyAccount(final String transferMode, final String ifsc, final String account, final String amount, final String password) {
        final ProgressDialog progDailog = new ProgressDialog(this, R.style.CustomAlertDialog);
        progDailog.setTitle("Processing.. ");
        progDailog.setMessage("Please Wait..");
        progDailog.setIcon(R.drawable.notification);
        progDailog.setCancelable(true);
        progDailog.show();
        // The response is parsed exactly as in submitTransfer: a JSON array of objects, each with
        // Status and OutputData.
        Request<?> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "verify", new Response.Listener<String>() {
            public void onResponse(String response) {
                progDailog.dismiss();
                Log.d("dev transfer", "" + response);
                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String status = jsonObject.getString("Status");
                        // Success only updates the details label, so the verified name or bank
                        // text stays visible for the later transfer.
                        if (status.equalsIgnoreCase("True")) {
                            Toast.makeText(DmtActivity.this.getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                            UiHelper.showAlert(DmtActivity.this, "Success", "" + jsonObject.getString("OutputData"));
                            bankDetailsView.setText("" + jsonObject.getString("OutputData"));
                            bankDetailsView.setTextColor(Color.parseColor("#0D29FB"));
                            bankDetailsView.setVisibility(View.VISIBLE);

                        } else {
                            UiHelper.showAlert(DmtActivity.this, "Fail", "" + jsonObject.getString("OutputData"));
                            Toast.makeText(DmtActivity.this, "Fail", Toast.LENGTH_LONG).show();

                        }
                    }
                } catch (JSONException ex) {
                    Log.d("dev err", "" + ex.getMessage());
                    Toast.makeText(DmtActivity.this, "Fail " + ex.getMessage(), Toast.LENGTH_LONG).show();
                    progDailog.dismiss();
                }
            }
        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError errorResponse) {
                        String error = InputValidator.getErrorMessage(errorResponse);
                        Toast.makeText(DmtActivity.this, error, Toast.LENGTH_SHORT).show();
                        progDailog.dismiss();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Same fields as the payout body apart from the keyword and the amount key, which
                // is spelled differently in the two requests.
                Map<String, String> params = new HashMap<String, String>();

                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", "VERIFY");
                params.put("mode", transferMode);
                params.put("ifsc", ifsc);
                params.put("account", account);
                params.put("amount", amount);
                params.put("password", password);

                return params;
            }
        };
        //Request timeout is set here for 30 sec and no retry
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        // 30-second timeout with no retry, set just above, shorter than the payout's 50 seconds.
        NetworkUtils.requestQueue(this).add(stringRequest);
    }

    /**
     * Speaks the given text followed by "Rupay" and flushes anything already queued. A null or
     * empty argument speaks a fixed greeting instead. textToSpeech must already be created.
     */
    private void speakBalance(String balance) {
        if (balance != null && !"".equals(balance)) {
            textToSpeech.speak(balance + " Rupay", TextToSpeech.QUEUE_FLUSH, null);
        } else {
            textToSpeech.speak("Aapka Account balance hai Rupay " + "Welcome To Bluefield Payments Co", TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    /**
     * Looks up the 11-character IFSC through the lookup URL and, when the response says UPI is
     * true, shows the bank, branch, district and state. It also shows the whole response as a
     * flattened alert.
     */
    private void loadBankDetails(final String ifsc) {
        final ProgressDialog progDailog = new ProgressDialog(this, R.style.CustomAlertDialog);
        progDailog.setTitle("Loading Bank Data ");
        progDailog.setMessage("Please Wait..");
        progDailog.setIcon(R.drawable.notification);
        progDailog.setCancelable(true);
        progDailog.show();
        // The code is appended directly to the lookup URL, so it must already be trimmed and
        // upper-cased, as the watcher does.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, ApiUrls.ifscUrl + ifsc, new Response.Listener<String>() {

            public void onResponse(String response) {
                Log.d("dev IFSC RESPONCE", "" + response);
                progDailog.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response.trim());
                    // getBoolean throws when the UPI key is absent or not boolean-like, which
                    // lands in the catch block and shows nothing to the user.
                    Boolean upiSupported = jsonObject.getBoolean("UPI");
                    if (upiSupported) {
                        String bankDetails = jsonObject.getString("BANK") + ", " + jsonObject.getString("BRANCH") + ", " + jsonObject.getString("DISTRICT") + ", " + jsonObject.getString("STATE");
                        bankDetailsView.setText(bankDetails);
                        bankDetailsView.setTextColor(Color.parseColor("#0D29FB"));
                        bankDetailsView.setVisibility(View.VISIBLE);
                        // Flattens the JSON text for display. For example,
                        // {"BANK":"X","BRANCH":"Y"} becomes "BANK-X, BRANCH-Y", because
                        // quote-comma turns into a comma and space, quotes and braces are removed,
                        // and colons become dashes.
                        String updatedResponse = response.replace("\"," , ", ").replace("\"","").replace(":","-").replace("{","").replace("}","");
                        UiHelper.showAlert(DmtActivity.this,"IFSC:"+ifsc,""+updatedResponse);
                    } else
                        Toast.makeText(DmtActivity.this.getApplicationContext(), "Fail", Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("dev err", "" + e.getMessage());
                    progDailog.dismiss();
                }
            }

        },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError errorResponse) {
                        String message = "";
                        // Only a response with a body produces an IFSC field error. Timeouts and
                        // other errors without a body just close the progress dialog.
                        if (errorResponse != null && errorResponse.networkResponse != null && errorResponse.networkResponse.data != null) {
                            try {
                                // Decodes the error body as UTF-8 and places it on the IFSC field.
                                // If decoding fails, the message stays empty.
                                message = new String(errorResponse.networkResponse.data, "UTF8");
                            } catch (UnsupportedEncodingException e) {

                            }
                            ifscField.setError(message);
                            Log.d("dev err", "" + message);
                        }
                        progDailog.dismiss();
                    }
                }) {
            // Sends a JSON content type header with the lookup request.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/json; charset=utf-8");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("IFSC", "" + ifsc);

                return params;
            }
        };
        NetworkUtils.requestQueue(DmtActivity.this.getApplicationContext()).add(stringRequest);
    }

    /**
     * Fetches live regular and DMT balances from GetBal, stores both in the session, shows them in
     * an alert, and then sets up speech to read them aloud. This stored DMT balance is what the
     * transfer and verify checks later rely on.
     */
    public void fetchBalance() {
        // The body holds only the token and member ID, supplied by getParams below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "GetBal", new Response.Listener<String>() {
            public void onResponse(String response) {
                Log.d("dev", response);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String status = jsonObject.getString("Status");
                        // Only entries whose Status is "True", in any case, update the session.
                        // Each successful entry creates a new TextToSpeech engine and assigns it
                        // to the shared field.
                        if (status.equalsIgnoreCase("True")) {
                            String balance = "";
                            balance = jsonObject.getString("balance");
                            session.setBalance(balance);
                            balance = "" + jsonObject.getString("Dmt_Balance");
                            session.setDmtBalance(balance);
                            UiHelper.showAlert(DmtActivity.this, "Live Account Balance", "Hi " + session.getMemberName() + "(" + session.getCompanyName() + ")\r\nRegular Bal: " + session.getBalance() + "\r\nDMT Balance:" + session.getDmtBalance());
                            textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                                @Override
                                public void onInit(int status) {
                                    String errorMessage = "Initilization Failed!";
                                    // Speech is skipped only when the VOICE preference is exactly
                                    // "FALSE". If initialisation fails or the Hindi locale is
                                    // missing or unsupported, an error is logged and nothing is
                                    // spoken.
                                    if (!session.getValue("VOICE").equals("FALSE")) {
                                        if (status == TextToSpeech.SUCCESS) {
                                            // The locale is built from the language code "HIN" and
                                            // region "IN". The balances are then spoken by
                                            // concatenating the two cached values into one phrase.
                                            int result = textToSpeech.setLanguage(new Locale("HIN", "IN"));
                                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                                errorMessage = "This Language is not supported";
                                            } else {
                                                speakBalance("Regular Balanc" + session.getBalance().toString() + "aur DMT Balanc" + session.getDmtBalance().toString());
                                                return;
                                            }
                                        }
                                        Log.e("error", errorMessage);
                                    }
                                }
                            });
                        }
                    }
                } catch (JSONException ex) {
                    // A malformed body still shows the balances already cached in the session, so
                    // the user sees the last known values rather than nothing.
                    Log.d("dev err", "" + ex.getMessage());
                    UiHelper.showAlert(DmtActivity.this, "Live Account Balance", "Hi " + session.getMemberName() + "(" + session.getCompanyName() + ")\r\nRegular Bal: " + session.getBalance() + "\r\nDMT Balance:" + session.getDmtBalance());
                }
            }
        }, new Response.ErrorListener() {
            // On a network error the message is shown as a toast, followed by an alert with only
            // the cached regular balance.
            public void onErrorResponse(VolleyError errorResponse) {
                String error = InputValidator.getErrorMessage(errorResponse);
                Toast.makeText(DmtActivity.this.getApplicationContext(), error, Toast.LENGTH_SHORT).show();
                UiHelper.showAlert(DmtActivity.this, "Balance", "Hi " + session.getMemberName() + ", Your Current Balance : " + session.getBalance());
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                return params;
            }
        };
        NetworkUtils.requestQueue(getApplication()).add(stringRequest);
    }

}
