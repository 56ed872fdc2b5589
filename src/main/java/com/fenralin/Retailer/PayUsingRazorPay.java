/*
 * Lets a member add money to a wallet through the Razorpay Checkout SDK, with the server creating
 * and confirming each order. onCreate builds the form, fills a default amount by member type and
 * fills an email from device accounts or the session. Submit reads the wallet radio and validates,
 * then fetchCheckSum posts the request to the server and keeps the returned amount, order ID and
 * Razorpay order ID in static fields. openCheckout opens the SDK with those fields. The SDK calls
 * back onPaymentSuccess or onPaymentError, and both call verifyPayment, which posts the same
 * stored fields back and shows the server's receipt in bankDetailsView. Because the order fields
 * are static, fetchCheckSum must succeed before openCheckout or verifyPayment read them.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenralin.DashboardActivity;
import com.fenralin.R;
import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PaymentResultWithDataListener so that the Checkout opened with this activity reports
 * its outcome to onPaymentSuccess or onPaymentError.
 */
public class PayUsingRazorPay extends AppCompatActivity implements PaymentResultWithDataListener {
    // UI elements
    EditText amountInput, refNumberInput;
    Button submitButton, amount2000Button, amount3000Button, amount4000Button,
            amount5000Button, amount6000Button, amount15000Button, amount20000Button,
            amount25000Button, amount30000Button, amount50000Button, backButton;
    Spinner paymentModeSpinner;
    RadioButton regularRadio, moneyRadio;
    RadioGroup walletTypeGroup;
    LinearLayout retAmountLayout, emailLayout;
    TextView bankDetailsView;

    // Session
    PrefStore userSession;

    // Config
    private int distributorMinAmount = 10000;
    /**
     * Minimum amount, in whole currency units, that validateInput checks for every member.
     * Distributors must also reach distributorMinAmount, so their effective minimum is 10000.
     */
    private int minAmount = 500;

    // State
    String walletType = "Regular";
    String bankDetailsText = "";
    /**
     * Static, so these values are shared by every instance of this activity. fetchCheckSum writes
     * them from the server reply, and openCheckout and verifyPayment read them.
     */
    private static String txnAmount = "";
    private static String orderId = "";
    /**
     * Stays null until the first fetchCheckSum call, which sets it to "" before sending its
     * request.
     */
    private static String razorPayOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar returns null when the theme has no action bar. The catch swallows
        // the resulting exception so the screen still loads.
        try {
            getSupportActionBar().setTitle("Payment Gateway");
        } catch (Exception ignored) {}
        setContentView(R.layout.activity_pay_using_pg);

        retAmountLayout = findViewById(R.id.LinerRetAmount);
        emailLayout = findViewById(R.id.LayoutEmail);
        DashboardActivity.toolbar.setTitle("Payment Online");

        userSession = new PrefStore(this);
        // Shows the email row only when the stored email has fewer than 4 characters, for example
        // an empty one.
        if (userSession.getEmailId().length() < 4) {
            emailLayout.setVisibility(View.VISIBLE);
        }

        // Initialize UI
        amountInput = findViewById(R.id.etAmt);
        amount2000Button = findViewById(R.id.btn2000);
        amount3000Button = findViewById(R.id.btn3000);
        amount4000Button = findViewById(R.id.btn4000);
        amount5000Button = findViewById(R.id.btn5000);
        amount6000Button = findViewById(R.id.btn6000);
        amount15000Button = findViewById(R.id.btn15000);
        amount20000Button = findViewById(R.id.btn20000);
        amount25000Button = findViewById(R.id.btn25000);
        amount30000Button = findViewById(R.id.btn30000);
        amount50000Button = findViewById(R.id.btn50000);
        refNumberInput = findViewById(R.id.etRefNumber);
        submitButton = findViewById(R.id.btnSubmit);

        regularRadio = findViewById(R.id.radioRegular);
        moneyRadio = findViewById(R.id.radioMoney);
        walletTypeGroup = findViewById(R.id.radioGroupWalletType);
        // Disabling the radio only affects the UI. The submit handler checks DmtAllow again before
        // any request is sent.
        if (userSession.getValue("DmtAllow").equals("FALSE")) {
            moneyRadio.setEnabled(false);
        }

        // This check and the next are exact complements. Member types that contain "distr" in any
        // case start at 10000, which matches distributorMinAmount. All other types get the
        // retailer amount row and start at 1000.
        if (userSession.getMemberType().toLowerCase().contains("distr")) {
            amountInput.setText("10000");
        }
        if (!userSession.getMemberType().toLowerCase().contains("distr")) {
            retAmountLayout.setVisibility(View.VISIBLE);
            amountInput.setText("1000");
        }

        // Notice text shown under the form. The back button restores it, and the payment callbacks
        // and verifyPayment replace it with transaction details.
        bankDetailsText = "1.Do not add money multiple times in a day\r\n" +
                "2.Payment Gateway attract Gateway charges please be confirm and agree before transaction\r\n" +
                "3.If Money Debited from your account please raise Dispute or send Screenshot of payment\r\n" +
                "4.For better result please use NPCI BHIM or PhonePe or Google Pay\r\n" +
                "4.Do Not Press Back Button while payment is being process";
        paymentModeSpinner = findViewById(R.id.spPayMode);
        bankDetailsView = findViewById(R.id.tvBankDetails);
        bankDetailsView.setText(bankDetailsText);
        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the notice text before leaving, in case a receipt had replaced it.
                bankDetailsView.setText(bankDetailsText);
                onBackPressed();
            }
        });

        // Set the onClick listener for the amount buttons
        amount2000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("2000");
            }
        });
        amount3000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("3000");
            }
        });
        amount4000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("4000");
            }
        });
        amount5000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("5000");
            }
        });
        amount6000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("6000");
            }
        });
        amount15000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("15000");
            }
        });
        amount20000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("20000");
            }
        });
        amount25000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("25000");
            }
        });
        amount30000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("30000");
            }
        });
        amount50000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                amountInput.setText("50000");
            }
        });

        // Set the onClick listener for the submit button
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each submit reads the wallet from the radio buttons again.
                    if (moneyRadio.isChecked()) {
                        walletType = "Money Transfer";
                    } else {
                        walletType = "Regular";
                    }
                    Log.d("kai selectedId", "" + walletType);
                } catch (Exception ex) {
                }

                // The DMT check and the server call happen only after validation passes.
                if (validateInput()) {

//						perform the payment process
                    if (userSession.getValue("DmtAllow").equals("FALSE") && walletType.contains("Money")) {
                        UiHelper.showAlert(PayUsingRazorPay.this, "Unavailable", "DMT service is not activated in your Account to get Activated Please Contact " + userSession.getDistName() + "(" + userSession.getDistNumber() + ")");
                        return;

                    } else {
                        // Starts the order request. Checkout opens only from inside that request's
                        // success handler.
                        fetchCheckSum();
                    }

                }
            }
        });
        // Preloads Checkout resources now so the payment screen opens faster after submit.
        Checkout.preload(getApplicationContext());
        prefillEmail();
    }

    /**
     * Pre-fill email from Google account or session
     */
    private void prefillEmail() {
        // Fills the email field in order of preference: session email, then a Google account name,
        // then any device account name, then a placeholder. Each step runs only when the earlier
        // one left fewer than 4 characters.
        String gmail = "";
        try {
            AccountManager accountManager = AccountManager.get(this);
            Account[] accounts = accountManager.getAccountsByType("com.google");
            // The loop keeps overwriting gmail, so with several accounts the last one returned is
            // used.
            for (Account account : accounts) {
                gmail = account.name;
            }
            if (gmail.length() > 3) {
                refNumberInput.setText(gmail);
                // A session email longer than 4 characters replaces the account name just written.
                if (userSession.getEmailId().length() > 4) {
                    refNumberInput.setText(userSession.getEmailId());
                }
            }
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }
        try {
            AccountManager accManager = AccountManager.get(this);
            // This pass reads accounts of every type. gmail is reused, so it ends up holding the
            // last such name. The field is written only if the Google pass left it shorter than 4
            // characters.
            Account[] accts = accManager.getAccounts();
            for (Account ac : accts) {
                gmail = ac.name;
            }
            if (refNumberInput.getText().length() < 4 && gmail.length() > 3) {
                refNumberInput.setText(gmail);
                if (userSession.getEmailId().length() > 4) {
                    refNumberInput.setText(userSession.getEmailId());
                }
            }
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }
        // Final fallback when both account passes failed or threw. The session email still wins if
        // it is longer than 4 characters.
        if (refNumberInput.getText().length() < 4) {
            refNumberInput.setText("mail@email.com");
            if (userSession.getEmailId().length() > 4) {
                refNumberInput.setText(userSession.getEmailId());
            }
        }
        Log.i("Exception", "mails:" + gmail);
    }

    // Validate the user input
    private boolean validateInput() {
        // The checks add to one flag instead of returning at once, so email and amount errors can
        // both appear in a single pass. The exception is a distributor parse failure, which
        // returns false at once.
        boolean isValid = true;

        if (!InputValidator.validateEmail(refNumberInput)) {
            isValid = false;
        }

        if (amountInput.getText() != null) {
            try {
                // Empty or non-numeric text throws NumberFormatException, which marks the input
                // invalid without setting an error message. Example: "300" parses to 300, which is
                // below 500, so the field shows an error.
                int amount = Integer.parseInt(amountInput.getText().toString());
                if (amount < minAmount) {
                    amountInput.setError("Amount more then " + minAmount);
                    isValid = false;
                }
            } catch (Exception ignored) {
                isValid = false;
            }
        }
        // Distributors are checked a second time against the higher minimum. For example, 5000
        // passes the 500 check but fails here because it is below 10000.
        if (userSession.getMemberType().toLowerCase().contains("distr")) {
            try {
                int amount = Integer.parseInt(amountInput.getText().toString());
                if (amount < distributorMinAmount) {
                    amountInput.setError("Amount more then " + distributorMinAmount);
                    isValid = false;
                }
            } catch (Exception ignored) {
                return false;
            }
        }

        return isValid;
    }


  private void fetchCheckSum() {
    // Clears the static ID before each request so a value from an earlier order does not stay
    // while this one is pending.
    razorPayOrderId = "";
    ProgressDialog progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
    progressDialog.setTitle("Loading Bank Data ");
    progressDialog.setMessage("Please Wait..");
    progressDialog.setIcon(R.drawable.notif);
    progressDialog.setCancelable(true);
    progressDialog.show();
    // Volley builds the POST form body from getParams below. The response and error listeners run
    // on the main thread and dismiss the dialog.
    StringRequest postRequest = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "GetCheckSumRazorPay",
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            progressDialog.dismiss();
            progressDialog.cancel();
            Log.d("kai GetCheckSum", "" + response);
            Log.d("kai MemberID", userSession.getMemberId());
            Log.d("kai Amount", "" + amountInput.getText().toString());
            Log.d("kai Wallet", "" + paymentModeSpinner.getSelectedItem());
            Log.d("kai Remark", "" + refNumberInput.getText());
            JSONObject jsonRootObject;

            try {
              // The server may wrap the object in a one-element array. Removing the outer brackets
              // lets JSONObject parse it, so [{"Status":"True"}] becomes {"Status":"True"}.
              response = response.trim().replace("[{", "{").replace("}]", "}");
              jsonRootObject = new JSONObject(response);
              // Status is compared ignoring case. Any other value shows OutputData in an alert and
              // no checkout is opened.
              if (jsonRootObject.getString("Status").equalsIgnoreCase("True")) {
                // getString throws JSONException for an absent key. A reply missing any of these
                // fields ends in the catch below, so the static fields stay incomplete and
                // Checkout never opens.
                Map<String, String> paytmParams = new HashMap<>();
                paytmParams.put("MID", jsonRootObject.getString("MID"));
                paytmParams.put("CHANNEL_ID", jsonRootObject.getString("CHANNEL_ID"));
                paytmParams.put("INDUSTRY_TYPE_ID", jsonRootObject.getString("INDUSTRY_TYPE_ID"));
                paytmParams.put("WEBSITE", jsonRootObject.getString("WEBSITE"));
                paytmParams.put("EMAIL", jsonRootObject.getString("EMAIL"));
                paytmParams.put("EMAIL", jsonRootObject.getString("EMAIL"));
                paytmParams.put("MOBILE_NO", jsonRootObject.getString("MOBILE_NO"));
                paytmParams.put("MOBILE_NO", jsonRootObject.getString("MOBILE_NO"));
                paytmParams.put("CUST_ID", jsonRootObject.getString("CUST_ID"));
                paytmParams.put("ORDER_ID", jsonRootObject.getString("ORDER_ID"));
                paytmParams.put("TXN_AMOUNT", jsonRootObject.getString("TXN_AMOUNT"));
                paytmParams.put("CALLBACK_URL", jsonRootObject.getString("CALLBACK_URL"));
                paytmParams.put("CHECKSUMHASH", jsonRootObject.getString("CHECK_SUM"));
                // These three values reach openCheckout and later verifyPayment only through the
                // static fields.
                txnAmount = jsonRootObject.getString("TXN_AMOUNT");
                orderId = jsonRootObject.getString("ORDER_ID");
                razorPayOrderId = jsonRootObject.getString("RazorPayOrderID");
                openCheckout();
              } else {
                UiHelper.showAlert(PayUsingRazorPay.this, "Alert !!!", "" + jsonRootObject.getString("OutputData"));
              }
            } catch (JSONException e) {
              e.printStackTrace();
              Log.d("kai err", "" + e.getMessage());
              progressDialog.dismiss();
              progressDialog.cancel();
            }
          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // InputValidator turns the Volley error into the message shown in the toast.
            String errorMessage = InputValidator.getErrorMessage(error);
            Toast.makeText(PayUsingRazorPay.this, errorMessage, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            progressDialog.cancel();

          }
        }) {
      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uniqueToken", userSession.getUniqueToken());
        params.put("MemberID", userSession.getMemberId());
        params.put("Amount", "" + amountInput.getText().toString());
        params.put("Wallet", walletType);
        params.put("Remark", refNumberInput.getText() + ".RAZORPAY.");

        return params;
      }
    };

    NetworkUtils.requestQueue(PayUsingRazorPay.this).add(postRequest);
  }

  /**
   * Asks the server to confirm the order stored by fetchCheckSum and shows its receipt. Callers
   * pass "1" with the payment ID after success, or "0" with a remark on a failure path.
   */
  private void verifyPayment(String status,String remark)
  {
    ProgressDialog progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
    progressDialog.setTitle("Verifying Payment ");
    progressDialog.setMessage("Please Wait..");
    progressDialog.setIcon(R.drawable.notification);
    progressDialog.setCancelable(true);
    progressDialog.show();


    Request<String> request = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "VerifyCheckSumRazorPay",
        new Response.Listener<String>() {
          @Override
          public void onResponse(String response) {
            progressDialog.dismiss();
            progressDialog.cancel();
            Log.d("kai CheckSumRazorPay", "" + response);
            JSONObject jsonRootObject;
            try {
              // Removes every square bracket so that a reply wrapped in an array parses as a
              // single object.
              if(response.contains("[") || response.contains("]"))
              {
                response=response.replace("[","");
                response=response.replace("]","");
              }
              jsonRootObject = new JSONObject(response.trim());
              // The receipt is built only when ResponceStatus is "True" in any case. Any other
              // value toasts OutputData.
              if (jsonRootObject.getString("ResponceStatus").equalsIgnoreCase("True")) {

                String paymentstatus = jsonRootObject.getString("OutputData");


                String finalPaymentdata = "Transaction " + jsonRootObject.getString("OutputData") + "\n" +
                    "Thank you for using our services" + "\n" +
                    "Transaction Id : " + jsonRootObject.getString("TransactionID") + "\n" +
                    "Amount : " + jsonRootObject.getString("Amount") + "\n" +
                  "Order ID : " + jsonRootObject.getString("ORDERID") + "\n" +
                  "is " + jsonRootObject.getString("OutputData") + "\n";
                // Credit TID and credit amount are added only when OutputData equals
                // "Successfull", ignoring case.
                if(paymentstatus.equalsIgnoreCase("Successfull"))
                {
                  finalPaymentdata+="Credit TID: " + jsonRootObject.getString("CreditTID") + "\n";
                  finalPaymentdata+="Credit Amount : " + jsonRootObject.getString("CreditAmount")+ "\n";
                }
                // On failure paths the caller's remark replaces the composed server receipt in the
                // details view.
                if(status=="0")
                  finalPaymentdata=remark;
                bankDetailsView.setText(finalPaymentdata);
              } else {
                Toast.makeText(PayUsingRazorPay.this, jsonRootObject.getString("OutputData"), Toast.LENGTH_LONG).show();
              }
            } catch (JSONException e) {
              Log.d("kai err", "" + e.getMessage());
              progressDialog.dismiss();
              progressDialog.cancel();
            }

          }
        },
        new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            String errorMessage = InputValidator.getErrorMessage(error);
            Toast.makeText(PayUsingRazorPay.this, errorMessage, Toast.LENGTH_SHORT).show();
            progressDialog.dismiss();
            progressDialog.cancel();
          }
        }) {

      @Override
      protected Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("uniqueToken", userSession.getUniqueToken());
        params.put("MemberID", userSession.getMemberId());
        // Sends the values stored by the most recent fetchCheckSum. A new order started in any
        // instance replaces them.
        params.put("OrderID", orderId);
        params.put("Amount", txnAmount);
        params.put("RazorPayOrderID", razorPayOrderId);

        return params;
      }
    };

    // 30000 ms timeout with zero retries, so Volley never resends the verification. The backoff
    // multiplier has no effect without retries.
    request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
    NetworkUtils.requestQueue(PayUsingRazorPay.this).add(request);

  }

  /**
   * Builds the Checkout options from the static order fields and session data, then opens the
   * payment sheet on this activity. If no usable order ID is present, it reports failure through
   * verifyPayment instead.
   */
  public void openCheckout() {

  /*
      Instantiate Checkout
     */
    Checkout checkout = new Checkout();
    checkout.setImage(R.drawable.notif);
/*
      Pass your payment options to the Razorpay Checkout as a JSONObject
     */
    try {
      // Notes travel with the order so the gateway record carries the member, wallet and
      // distributor details.
      JSONObject notes = new JSONObject();
      notes.put("Order_ID", orderId);
      notes.put("Wallet", walletType);
      notes.put("Mobile_No", userSession.getMobile());
      notes.put("Company_Name", userSession.getCompanyName());
      notes.put("Person_Name", userSession.getMemberName());
      notes.put("Amount", txnAmount);
      notes.put("Distributor", userSession.getDistName());
      // An order ID shorter than 5 characters, such as the "" set by fetchCheckSum, stops here.
      // The method alerts the user, reports failure through verifyPayment and returns without
      // opening Checkout.
      if (razorPayOrderId.length() < 5) {
        Log.d("kai RazorPayOrderID:" , razorPayOrderId);
        UiHelper.showAlert(this, "Alert !!!", "Some Thing Went Wrong");
        verifyPayment("0","Some Thing Went Wrong1");
        Checkout.clearUserData(this);
        return;
      }

      // Checkout expects the amount in the smallest currency unit, so "1500" becomes 150000. A
      // non-integer string such as "1500.00" throws here, and the catch below logs it, so Checkout
      // does not open.
      int orderamount = (Integer.parseInt(txnAmount))*100;
      Log.d("kai ORDER_AMOUNT:" , String.valueOf(orderamount));
      JSONObject options = new JSONObject();
      
      options.put("name", "QuickTopUp");
      // Joins mobile number, order ID and company name with hyphens into a description, for
      // example "98xxxxxxxx-ORD1-Shop".
      options.put("description", userSession.getMobile() + "-" + orderId + "-" + userSession.getCompanyName());
      options.put("send_sms_hash", true);
      options.put("allow_rotation", true);
      options.put("currency", "INR");
      options.put("amount", orderamount);
      options.put("order_id", razorPayOrderId);
      options.put("theme.color", "#3399cc");

      // Lets the user try the payment again up to 4 times inside the same Checkout session.
      JSONObject retryObj = new JSONObject();
      retryObj.put("enabled", true);
      retryObj.put("max_count", 4);
      options.put("retry", retryObj);

      JSONObject prefill = new JSONObject();
      prefill.put("email", refNumberInput.getText());
      prefill.put("contact", userSession.getMobile());

      // Asks Checkout to show the prefilled contact, email and name as fields the user cannot
      // edit.
      JSONObject readonly = new JSONObject();
      readonly.put("contact", true);
      readonly.put("email", true);
      readonly.put("name", true);

      options.put("prefill", prefill);
      options.put("notes", notes);
      options.put("readonly", readonly);
      // An ID of exactly 5 characters passes the earlier check but not this one, so it goes to
      // verifyPayment("0", ...) instead of opening Checkout.
      if (razorPayOrderId.length() > 5) {
        checkout.open(this, options);
      }
      else
      {verifyPayment("0","Some Thing Went Wrong2");}
      // Runs right after open returns, as well as on the early return above.
      Checkout.clearUserData(this);
    } catch (Exception e) {
      Log.d("kai startPayment", "Error in starting Razorpay Checkout", e);
    }
  }

  @Override
  public void onPaymentError(int errorCode, String response, PaymentData paymentData) {

    // Called by the SDK when payment fails or is cancelled. The response text is shown to the user
    // and also sent as the remark.
    Log.d("kai onPaymentError ", "  Transaction cancil " + response);
    bankDetailsView.setText("");
    String finaldesc = "Transaction :" + response + "\n" + "Please retry with diffirent payment method \n" + "Thank you for using our services";
    bankDetailsView.setText(finaldesc);
    // If the server answers with ResponceStatus "True", verifyPayment replaces the text above with
    // this remark.
    verifyPayment("0","clientAuthenticationFailed:"+response);
    Checkout.clearUserData(PayUsingRazorPay.this);

  }

  @Override
  public void onPaymentSuccess(String paymentId, PaymentData paymentData) {
    bankDetailsView.setText("");
    // Logs both the callback's paymentId and the one inside PaymentData. verifyPayment below sends
    // the latter.
    Log.d("kai onPaymentSuccess ", "  Transaction onPaymentSuccess " + paymentId + " pid:" + paymentData.getPaymentId());
    String finaldesc = "Transaction SUCCESS" + "\n" + "Transaction ID:" + paymentId + "\n" +
        "Balance Updated Shortly " + "\n" +
        "Thank you for using our services";
    // Provisional message. The server receipt from verifyPayment replaces it once ResponceStatus
    // comes back "True".
    bankDetailsView.setText(finaldesc);
    verifyPayment("1",paymentData.getPaymentId());
    Checkout.clearUserData(PayUsingRazorPay.this);
  }

}
