/*
 * Lets a retailer or distributor top up a wallet through an online payment gateway. The submit
 * handler validates the e-mail and amount and checks the DMT flag, then requestChecksum posts the
 * amount to the server's GetCheckSum endpoint. Its reply supplies the signed order parameters that
 * start the gateway SDK, with this activity as the result callback. A gateway response or UI
 * failure is sent to VerifyCheckSum through verifyChecksum. Cancel, error and network callbacks
 * report through sendUpiUpdate. The static orderId and txnAmount carry the last checksum reply's
 * order to the callbacks that receive no order data of their own.
 */
package com.fenralin.Retailer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.paytm.pgsdk.PaytmPaymentTransactionCallback;

public class PayUsingPgActivity extends AppCompatActivity implements PaytmPaymentTransactionCallback {
    /**
     * Written only in requestChecksum's success branch and read by the failure and cancel
     * callbacks. Until a checksum reply arrives they stay empty, and being static they are shared
     * by every instance of this activity in the process.
     */
    private static String orderId = "";
    private static String txnAmount = "";
    private static String callbackUrl = "";
    RadioGroup walletRadioGroup;
    EditText amountInput;
    EditText refNumberInput;
    Button button2000,button3000,button4000,button5000,button6000,button15000,button20000,button25000,button30000,button50000;
    Button submitButton,backButton;
    RadioButton regularRadio,moneyRadio;
    Spinner payModeSpinner;
    TextView bankDetailsView;
    PrefStore userSession;
    /**
     * Overwritten from the radio buttons on every submit click. getParams reads it when Volley
     * builds the request body, so the request carries the value current at dispatch time.
     */
    String walletType = "Regular";
    PaytmOrder paytmOrder;
    PaytmPGService paytmService;
    LinearLayout retAmountLayout,emailLayout;
    /**
     * Set once in onCreate. bankDetailsView also shows transaction results, and the back button
     * writes this text back into it.
     */
    String bankDetailsText = "";

    // Fills the e-mail field from the device accounts, preferring the stored e-mail id
    private String prefillEmail()
    {
        // Ends up as the last account name seen by whichever lookup ran last; onCreate ignores the
        // returned value.
        String accountEmail = "";

        try {
            Account[] accounts = AccountManager.get(PayUsingPgActivity.this).getAccountsByType("com.google");
            for (Account account : accounts) {
                accountEmail = account.name;
            }
            refNumberInput.setText(accountEmail);
            if (userSession.getEmailId().length() > 4)
            {
                refNumberInput.setText(userSession.getEmailId());
            }
        }
        catch (Exception e)
        {
            Log.i("Exception", "Exception:" + e);
        }

        try {
            // The second lookup covers every account type, but it only changes the field when the
            // first pass left fewer than 4 characters in it.
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                accountEmail = account.name;
            }
            if(refNumberInput.getText().length()<4) {
                refNumberInput.setText(accountEmail);
                if (userSession.getEmailId().length() > 4)
                {
                    refNumberInput.setText(userSession.getEmailId());
                }
            }

        } catch (Exception exception) {
            Log.i("Exception", "Exception:" + exception);
        }
        Log.i("Exception", "mails:" + accountEmail);

        return accountEmail;

    }
    /**
     * Returns true only if refNumberInput passes InputValidator's e-mail check and the amount
     * clears every minimum. Both amount checks run even after one fails, so the distributor
     * message can overwrite the generic one.
     */
    private boolean validateAmount() {
        boolean isValid = InputValidator.validateEmail(refNumberInput);
        if (amountInput.getText() != null) {
            try {
                // Empty or non-numeric text, or a number beyond int range, makes parseInt throw.
                // The catch marks the form invalid without setting any error text.
                if (Integer.parseInt(amountInput.getText().toString()) < 500) {
                    amountInput.setError("Amount more then 500");
                    isValid = false;
                }
            } catch (Exception e) {
                isValid = false;
            }
        }
        // Any member type containing "distr" in any letter case must send at least 10000. For
        // example, 5000 passes the 500 check but fails here.
        if (userSession.getMemberType().toLowerCase().contains("distr")) {
            try {
                if (Integer.parseInt(amountInput.getText().toString()) < 10000) {
                    amountInput.setError("Amount more then 10000");
                    isValid = false;
                }
            } catch (Exception e) {
                isValid = false;
            }
        }
        return isValid;
    }

    /**
     * Shows a cancelable progress dialog, then posts the member, amount, wallet and remark to
     * GetCheckSum. On a "True" status it builds the gateway order from the reply and starts the
     * payment.
     */
    private void requestChecksum() {
        final ProgressDialog progressDialog = new ProgressDialog(PayUsingPgActivity.this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Bank Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "GetCheckSum", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                progressDialog.cancel();
                Log.d("veer GetCheckSum", "" + response);
                Log.d("veer MemberID", userSession.getMemberId());
                Log.d("veer Amount", "" + amountInput.getText().toString());
                Log.d("veer Wallet", "" + payModeSpinner.getSelectedItem());
                Log.d("veer Remark", "" + refNumberInput.getText());
                try {
                    // the server wraps the single object in an array
                    response = response.trim().replace("[{", "{").replace("}]", "}");
                    JSONObject object = new JSONObject(response);
                    // This endpoint reports success under "Status", while the verify and update
                    // endpoints use "ResponceStatus".
                    String responceStatus = object.getString("Status");
                    if (responceStatus.equalsIgnoreCase("True")) {
                        // The key names passed to PaytmOrder are the gateway's parameter names.
                        // Every value is copied from the server reply, so the amount charged is
                        // the server's TXN_AMOUNT, not the text in amountInput.
                        HashMap<String, String> paramMap = new HashMap<String, String>();
                        paramMap.put("MID", object.getString("MID"));
                        paramMap.put("CHANNEL_ID", object.getString("CHANNEL_ID"));
                        paramMap.put("INDUSTRY_TYPE_ID", object.getString("INDUSTRY_TYPE_ID"));
                        paramMap.put("WEBSITE", object.getString("WEBSITE"));
                        paramMap.put("EMAIL", object.getString("EMAIL"));
                        paramMap.put("MOBILE_NO", object.getString("MOBILE_NO"));
                        paramMap.put("CUST_ID", object.getString("CUST_ID"));
                        paramMap.put("ORDER_ID", object.getString("ORDER_ID"));
                        paramMap.put("TXN_AMOUNT", object.getString("TXN_AMOUNT"));
                        paramMap.put("CALLBACK_URL", object.getString("CALLBACK_URL"));
                        // The server sends the signature as CHECK_SUM, and the gateway expects it
                        // under CHECKSUMHASH.
                        paramMap.put("CHECKSUMHASH", object.getString("CHECK_SUM"));
                        // Saved statically so that failure callbacks without an order bundle can
                        // still verify or report this order.
                        orderId = object.getString("ORDER_ID");
                        txnAmount = object.getString("TXN_AMOUNT");
                        callbackUrl = object.getString("CALLBACK_URL");
                        paytmOrder = new PaytmOrder(paramMap);
                        // Uses the production gateway environment, so transactions started here
                        // are live payments.
                        paytmService = PaytmPGService.getProductionService();
                        // Must run before startPaymentTransaction so the service holds the order.
                        // The second argument is passed as null.
                        paytmService.initialize(paytmOrder, null);
                        // This activity is passed as the PaytmPaymentTransactionCallback, so the gateway result
                        // comes back to onTransactionResponse or to one of the failure callbacks.
                        paytmService.startPaymentTransaction(PayUsingPgActivity.this, true, true, PayUsingPgActivity.this);
                    } else {
                        // A non-"True" status shows the server's OutputData message and never
                        // starts the gateway.
                        UiHelper.showAlert(PayUsingPgActivity.this, "Alert !!!", "" + object.getString("OutputData"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("veer err", "" + e.getMessage());
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(PayUsingPgActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                // Sent exactly as typed; validateAmount has already confirmed it parses as an int.
                params.put("Amount", "" + amountInput.getText().toString());
                // walletType is the wallet the submit handler read from the radio buttons.
                params.put("Wallet", walletType);
                params.put("Remark", "" + refNumberInput.getText()+".PAYTM.");
                return params;
            }
        };
        // No retry policy is set on this request, so Volley's default policy applies.
        NetworkUtils.requestQueue(PayUsingPgActivity.this).add(request);

    }

    /**
     * Reports a gateway outcome to UpiTransactionUpdate and shows the server's summary in
     * bankDetailsView. Every caller shown passes status "0" and reuses the order id as TxID.
     */
    private void sendUpiUpdate(final String OrderID, final String amount, final String Resp, final String Status, final String TxID) {
        Log.d("veer OrderID", "" + OrderID);
        Log.d("veer Amount", "" + amount);
        Log.d("veer Resp", "" + Resp);
        Log.d("veer Status", "" + Status);
        Log.d("veer TxID", "" + TxID);
        Request<String> request = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "UpiTransactionUpdate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("veer TransactionUpdate", "" + response);
                try {
                    // Unlike the checksum reply, this body is parsed directly without unwrapping
                    // an array.
                    JSONObject object = new JSONObject(response.trim());
                    String responceStatus = object.getString("ResponceStatus");
                    if (responceStatus.equalsIgnoreCase("True")) {
                        String transState = object.getString("OutputData");
                        String msgText = "Transaction " + object.getString("OutputData") + "\nThank you for using our services" + "\nTransaction Id : " + object.getString("TransactionID") + "\nAmount : " + object.getString("Amount") +
                                "\nOrder ID : " + object.getString("ORDERID") + "\n" + object.getString("OutputData") + "\n";
                        // The credit lines are added only when OutputData equals "Successfull" in
                        // any letter case.
                        if(transState.equalsIgnoreCase("Successfull"))
                        {
                            msgText = msgText + "Credit TID: " + object.getString("CreditTID") + "\nCredit Amount : " + object.getString("CreditAmount") + "\n";
                        }
                        // The view is made visible explicitly before the summary replaces the
                        // instruction text.
                        bankDetailsView.setVisibility(View.VISIBLE);
                        bankDetailsView.setText(msgText);
                    } else {
                        Toast.makeText(getApplicationContext(), object.getString("OutputData"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.d("veer err", "" + e.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("OrderID", "" + OrderID);
                params.put("Amount", "" + amount);
                // Suffixes the description, for example " Error Network Not Available " becomes "
                // Error Network Not Available -UPI".
                params.put("Resp", Resp+"-UPI");
                params.put("Status", "" + Status);
                params.put("TxID", "" + TxID);
                return params;
            }
        };
        // Waits 30000 ms with 0 retries, so the status update is never posted a second time by
        // Volley.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Toasts and the queue here use the application context rather than the activity.
        NetworkUtils.requestQueue(getApplicationContext()).add(request);
    }

    /**
     * Asks VerifyCheckSum to confirm the order and amount. On success it clears the e-mail field,
     * hides the submit button and shows the transaction summary.
     */
    private void verifyChecksum(final String orderID, final String amount) {
        final ProgressDialog progressDialog = new ProgressDialog(PayUsingPgActivity.this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Verifying Payment ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "VerifyCheckSum", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressDialog.dismiss();
                progressDialog.cancel();
                Log.d("veer VerifyCheckSum", "" + response);
                try {
                    JSONObject object = new JSONObject(response.trim());
                    String responceStatus = object.getString("ResponceStatus");
                    if (responceStatus.equalsIgnoreCase("True")) {
                        refNumberInput.setText("");
                        // INVISIBLE keeps the button's layout space but stops another payment from
                        // this screen after a confirmed result.
                        submitButton.setVisibility(View.INVISIBLE);
                        String transState = object.getString("OutputData");
                        String msgText = "Transaction " + object.getString("OutputData") + "\nThank you for using our services" + "\nTransaction Id : " + object.getString("TransactionID") + "\nAmount : " + object.getString("Amount") +
                                "\nOrder ID : " + object.getString("ORDERID") + "\nis " + object.getString("OutputData") + "\n";
                        if(transState.equalsIgnoreCase("Successfull"))
                        {
                            msgText = msgText + "Credit TID: " + object.getString("CreditTID") + "\nCredit Amount : " + object.getString("CreditAmount") + "\n";
                        }
                        bankDetailsView.setText(msgText);
                    } else {
                        // A non-"True" reply shows only a toast, and the submit button stays
                        // available.
                        Toast.makeText(PayUsingPgActivity.this, object.getString("OutputData"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.d("veer err", "" + e.getMessage());
                    progressDialog.dismiss();
                    progressDialog.cancel();
                }
            }

        }, new Response.ErrorListener() {
            // A network failure only dismisses the dialog; no message is shown.
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("OrderID", orderID);
                params.put("Amount", amount);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkUtils.requestQueue(PayUsingPgActivity.this).add(request);
    }

    /**
     * Called by the gateway SDK with its result bundle. The bundle's own ORDERID and TXNAMOUNT are
     * verified, not the static fields.
     */
    @Override
    public void onTransactionResponse(Bundle inResponse) {
        Log.d("veer onTransaction", " respon true " + inResponse.toString());
        String status = inResponse.getString("STATUS");
        String respPaytmTxId = inResponse.getString("TXNID");
        // ".00" is stripped before ".0", so "1000.00" becomes "1000". Reversing the order would
        // turn "1000.00" into "10000".
        String respTxnAmount = inResponse.getString("TXNAMOUNT").replace(".00", "").replace(".0", "");
        String respOrderId = inResponse.getString("ORDERID");
        Log.d("veer OrderID ", " respon OrderID " + respOrderId);
        Log.d("veer Amount ", " respon Amount " + respTxnAmount);
        // Verification runs for any non-null STATUS, whether it reports success or failure; the
        // server decides the outcome.
        if (status != null) {
            verifyChecksum(respOrderId, respTxnAmount);
        }

    }


    /**
     * No bundle arrives here, so the order saved from the checksum reply is verified instead.
     */
    @Override
    public void onTransactionUiFailure(String s) {
        Log.d("veer checksum ", " ui fail respon  " + s);
        verifyChecksum(orderId, txnAmount);
    }

    @Override
    public void onTransactionCancelCallback() {
        Log.d("veer checksum ", " cancel call back respon  ");
        // Sends status "0" and passes orderId as the transaction id, since no gateway id exists
        // for a cancelled payment.
        sendUpiUpdate(orderId, txnAmount, " Payment cancel call back Button Pressed ","0",orderId);
    }

    /**
     * Binds the views and sets the default amount by member type. It wires the preset and submit
     * buttons, then prefills the e-mail field.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle("Payment Gateway");
        setContentView(R.layout.activity_pay_using_pg);
        retAmountLayout = findViewById(R.id.LinerRetAmount);
        emailLayout = findViewById(R.id.LayoutEmail);
        // Relies on the static toolbar held by DashboardActivity.
        DashboardActivity.toolbar.setTitle("Payment Online");
        userSession = new PrefStore(this);
        // The e-mail input is shown only when the stored e-mail id has fewer than 4 characters.
        if (userSession.getEmailId().length()<4) {
            emailLayout.setVisibility(View.VISIBLE);
        }
        amountInput = findViewById(R.id.etAmt);
        button2000 = findViewById(R.id.btn2000);
        button3000 = findViewById(R.id.btn3000);
        button4000 = findViewById(R.id.btn4000);
        button5000 = findViewById(R.id.btn5000);
        button6000 = findViewById(R.id.btn6000);
        button15000 = findViewById(R.id.btn15000);
        button20000 = findViewById(R.id.btn20000);
        button25000 = findViewById(R.id.btn25000);
        button30000 = findViewById(R.id.btn30000);
        button50000 = findViewById(R.id.btn50000);
        refNumberInput = findViewById(R.id.etRefNumber);
        submitButton = findViewById(R.id.btnSubmit);
        regularRadio = findViewById(R.id.radioRegular);
        moneyRadio = findViewById(R.id.radioMoney);

        walletRadioGroup = findViewById(R.id.radioGroupWalletType);

        // Disables the Money Transfer choice when DMT is off. The submit handler checks the same
        // flag again before any request.
        if (userSession.getValue("DmtAllow").equals("FALSE")) {
            moneyRadio.setEnabled(false);
        }
        // Both branches test the same condition, so exactly one default applies: 10000 for
        // distributors, or 1000 plus the visible retAmountLayout for everyone else.
        if (userSession.getMemberType().toLowerCase().contains("distr")) {
            amountInput.setText("10000");
        }
        if (!userSession.getMemberType().toLowerCase().contains("distr"))
        {
            retAmountLayout.setVisibility(View.VISIBLE);
            amountInput.setText("1000");
        }
        bankDetailsText =
                "1.Do not add money multiple times in a day" +"\r\n"+
                "2.UPI is free other method may attract Gateway charges please agree before transaction" +"\r\n"+
                "3.If Money Debited from your account please raise Dispute or send Screenshot of payment" +"\r\n"+
                "4.For better result please use NPCI BHIM or PhonePe or Google Pay" +"\r\n"+
                "4.Do Not Press Back Button while payment is being process";

        payModeSpinner = findViewById(R.id.spPayMode);
        bankDetailsView = findViewById(R.id.tvBankDetails);
        bankDetailsView.setText(bankDetailsText);
        backButton = findViewById(R.id.btnBack);
        // Restores the instructions before leaving, since a payment result may have replaced them.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankDetailsView.setText(bankDetailsText);
                PayUsingPgActivity.this.onBackPressed();
            }
        });
        // The preset buttons only fill the amount field; the minimums are checked at submit.
        button2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("2000");
            }
        });
        button3000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("3000");
            }
        });
        button4000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("4000");
            }
        });
        button5000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("5000");
            }
        });
        button6000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("6000");
            }
        });
        button15000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("15000");
            }
        });
        button20000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("20000");
            }
        });
        button25000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("25000");
            }
        });
        button30000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("30000");
            }
        });
        button50000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("50000");
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Only the Money Transfer radio is tested; any other state counts as
                    // "Regular".
                    if (moneyRadio.isChecked()) {
                        walletType = "Money Transfer";
                    } else {
                        walletType = "Regular";
                    }
                    Log.d("veer selectedId", "" + walletType);
                } catch (Exception ignored) {

                }
                if (validateAmount()) {
                    // Blocks a Money Transfer top-up when DMT is off and names the member's
                    // distributor contact. Nothing is sent to the server in that case.
                    if (userSession.getValue("DmtAllow").equals("FALSE") && walletType.contains("Money")) {
                        UiHelper.showAlert(PayUsingPgActivity.this, "Unavailable", "DMT service is not activated in your Account to get Activated Please Contact " + userSession.getDistName() + "(" + userSession.getDistNumber() + ")");
                    } else {
                        requestChecksum();
                    }
                }

            }
        });
        // Runs last because it needs refNumberInput and userSession assigned. Any exception is
        // caught inside it and only logged.
        prefillEmail();


    }

    @Override
    public void onErrorProceed(String s) {
        Log.d("veer checksum ", " onErrorProceed  " + s);
        sendUpiUpdate(orderId, txnAmount, " Error onErrorProceed Failed ","0",orderId);
    }

    @Override
    public void onNetworkUnavailable() {
        Log.d("veer checksum ", " networkNotAvailable  ");
        sendUpiUpdate(orderId, txnAmount, " Error Network Not Available ","0",orderId);
    }

    @Override
    public void onTransactionCancelled(String s, Bundle bundle) {
        Log.d("veer checksum ", "  transaction cancel " + bundle.toString());
        sendUpiUpdate(orderId, txnAmount, " Payment Failed Transaction Cancelled ","0",orderId);
    }


}
