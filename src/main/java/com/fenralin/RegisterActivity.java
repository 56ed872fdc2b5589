/*
 * Registration form. It is pre-filled from the launching intent's mobile extra and from device
 * account names, and it reads the location once at start. The register button validates every
 * field before showing a confirmation dialog. Confirming posts the form, location, device details
 * and stored PrefStore values to ApiUrls.baseUrlAlt plus Register through the Volley queue from
 * NetworkUtils. The reply is a JSON array of objects with Status and OutputData. Either way
 * OutputData is shown in infoText and an alert, and success swaps the register button for the back
 * button.
 */
package com.fenralin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.dashboard.ApiUrls;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    EditText mobileInput;
    EditText emailInput;
    EditText nameInput;
    EditText shopInput;
    EditText addressInput;

    EditText panInput;
    EditText aadharInput;
    Button registerButton;
    TextView infoText;
    Button backButton;

    PrefStore sessionHelper;

    GPSTracker gpsTracker;
    /**
     * Zero until a fix is read; with no location they stay zero and are sent as "0.0".
     */
    double latitude = 0, longitude = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        sessionHelper = new PrefStore(this);

        mobileInput = (EditText) findViewById(R.id.etMobile);
        panInput = (EditText) findViewById(R.id.etPAN);
        aadharInput = (EditText) findViewById(R.id.etAADHAR);

        emailInput = (EditText) findViewById(R.id.etEmail);
        nameInput = (EditText) findViewById(R.id.etName);
        shopInput = (EditText) findViewById(R.id.etShop);
        addressInput = (EditText) findViewById(R.id.etAddress);
        registerButton = (Button) findViewById(R.id.btnRegister);
        infoText = (TextView) findViewById(R.id.tvInfo);
        backButton = (Button) findViewById(R.id.btnBack);

        try {
            Intent intent = getIntent();
            // A missing mobile extra yields null, which setText shows as an empty field.
            String mobileNumber = intent.getStringExtra("mobile");
            mobileInput.setText(mobileNumber);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } catch (Exception ex) {
        }

        addressInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Done on the address keyboard takes the same path as tapping register; returning
                // false leaves the event unconsumed for default handling.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    registerButton.callOnClick();
                }
                return false;
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to LoginActivity and finishes this screen.
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                finish();
            }
        });

        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing is sent unless every validator passes, and the dialog is the only way to
                // reach submitRegistration.
                if (validateForm()) {

                    // The summary lists mobile, email, name, shop and address on CRLF-separated
                    // lines; PAN and Aadhaar are validated but not echoed.
                    String info = "Please Confirm Details: \r\n" +
                            "Mobile:" + mobileInput.getText().toString() +
                            "\r\nEmail: " + emailInput.getText().toString() +
                            "\r\nName:" + nameInput.getText().toString() +
                            "\r\nShop: " + shopInput.getText().toString() +
                            "\r\nAddress:" + addressInput.getText().toString();
                    showConfirmDialog(info);
                }
            }
        });


        // Fills the email field from device accounts in onCreate, before the user has typed
        // anything.
        loadAccountEmail();

        //get location
        gpsTracker = new GPSTracker(this);
        // When location is available it is read now; otherwise a settings prompt appears and the
        // coordinates stay 0 until getParams reads them again.
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        } else {
            gpsTracker.showSettingsAlert();
        }

    }

    /**
     * Confirm starts the upload; No only closes the dialog and leaves the form as typed.
     */
    public void showConfirmDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CustomAlertDialog);
        builder.setTitle("Confirmation");
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submitRegistration();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                //do nothing;
            }
        });
        builder.create().show();
    }

    private void submitRegistration() {
        final ProgressDialog progressDialog = new ProgressDialog(this,R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // The user can dismiss the dialog, but that does not cancel the request, whose listeners
        // still call dismiss.
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ApiUrls.baseUrlAlt + "Register", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even when the reply is malformed.
                progressDialog.dismiss();
                Log.d("demo app", response + "");
                try {
                    // The reply must parse as a JSON array; an object or plain text goes to the
                    // JSONException handler, which only logs.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    // Each element is handled in turn, so several elements give one alert each and
                    // the last OutputData ends up in infoText.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Status is matched to True ignoring case, and any other value takes the
                        // failure branch; a missing Status or OutputData key throws JSONException.
                        if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_LONG).show();
                            // Hiding register blocks a second submit from this screen; mobile,
                            // email, name, shop and address are then cleared.
                            registerButton.setVisibility(View.INVISIBLE);
                            backButton.setVisibility(View.VISIBLE);
                            mobileInput.setText("");
                            emailInput.setText("");
                            nameInput.setText("");
                            shopInput.setText("");
                            addressInput.setText("");

                            infoText.setText("" + jsonObject.getString("OutputData"));
                            infoText.setVisibility(View.VISIBLE);
                            UiHelper.showAlert(RegisterActivity.this, "Success", ""+jsonObject.getString("OutputData"));
                        } else {
                            UiHelper.showAlert(RegisterActivity.this, "Fail", ""+jsonObject.getString("OutputData"));
                            Toast.makeText(RegisterActivity.this, "" + jsonObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                            infoText.setText("" + jsonObject.getString("OutputData"));
                            infoText.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (JSONException e) {
                    Log.d("demo err", e.getMessage() + "");
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.dismiss();
                // InputValidator turns the Volley error into the text shown to the user.
                String message = InputValidator.getErrorMessage(volleyError);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                try {
                    // Volley calls getParams when it builds the body, so the coordinates are
                    // re-read at send time; if that throws, the values from onCreate are kept.
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                } catch (Exception er) {
                }

                HashMap<String, String> params = new HashMap<String, String>();
                // Text fields are trimmed, and the "" prefix makes every value a String.
                params.put("Mobile", "" + mobileInput.getText().toString().trim());
                params.put("Pan", "" + panInput.getText().toString().trim());
                params.put("Aadhar", "" + aadharInput.getText().toString().trim());
                params.put("Email", "" + emailInput.getText().toString().trim());
                params.put("Name", "" + nameInput.getText().toString().trim());
                params.put("ShopName", "" + shopInput.getText().toString().trim());
                params.put("Address", "" + addressInput.getText().toString().trim());
                params.put("Lat", "" + latitude);
                params.put("Long", "" + longitude);
                params.put("Imei", sessionHelper.getImei());
                params.put("PhoneCompany", "" + Build.BRAND);
                params.put("PhoneModel", "" + Build.MODEL);
                params.put("MyIP", NetworkUtils.getIpAddress(true));
                params.put("FbToken", "" + sessionHelper.getFbToken());
                // Version is a fixed string, not read from the package.
                params.put("Version", "115");
                return params;
            }
        };
        // The request runs asynchronously, and Volley delivers both listeners back on the main
        // thread.
        NetworkUtils.requestQueue(getApplicationContext()).add(request);

    }

    // every validator runs so that each field shows its own error
    private boolean validateForm() {
        // Name, shop and address all go through validateNameParts.
        return InputValidator.validateMobileNumber(mobileInput)
                & InputValidator.validatePan(panInput)
                & InputValidator.validateAadhar(aadharInput)
                & InputValidator.validateEmail(emailInput)
                & InputValidator.validateNameParts(nameInput)
                & InputValidator.validateNameParts(shopInput)
                & InputValidator.validateNameParts(addressInput)
                ;
    }

    /**
     * Makes two passes over device accounts. The first takes the last Google account listed and
     * always writes it to the email field. The second takes the last of all accounts and writes it
     * only if the field then holds fewer than four characters. Example: one Google account a@x,
     * and getAccounts ending with bob: the field keeps a@x and the method returns bob. Each pass
     * logs its own exception, and the other pass still runs.
     */
    private String loadAccountEmail() {
        String possibleEmail = "";

        try {
            Account[] accounts = AccountManager.get(this).getAccountsByType("com.google");

            for (Account account : accounts) {
                possibleEmail = account.name;
            }
            emailInput.setText(possibleEmail);
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }

        try {
            Account[] accounts = AccountManager.get(this).getAccounts();
            for (Account account : accounts) {
                possibleEmail = account.name;
            }
            if (emailInput.getText().length() < 4) {
                emailInput.setText(possibleEmail);
            }
        } catch (Exception e) {
            Log.i("Exception", "Exception:" + e);
        }

        Log.i("Exception", "mails:" + possibleEmail);
        return possibleEmail;
    }
}
