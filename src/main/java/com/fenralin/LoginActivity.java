/*
 * Gets the member's ten-digit mobile number and asks the server to send a login OTP. The number
 * can come from the static field kept between instances, from the SIM's line number or from the
 * phone-number hint picker. A valid number with the terms box ticked starts sendOtpRequest, either
 * from the login button or straight from a picked hint. sendOtpRequest walks a fixed list of base
 * URLs, driven by requestCounter, moves to the next after a network error or an unparsable reply,
 * and saves the URL that answered. The reply then leads to OtpActivity, RegisterActivity, an
 * update dialog or a toast. Runtime permissions are requested on start, and a denial offers exit
 * or retry.
 */
package com.fenralin;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import app.dashboard.ApiUrls;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PermissionChecker;
import app.dashboard.PrefStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks so requestPhoneHint can register this activity on each
 * client it builds.
 */
public class LoginActivity extends AppCompatActivity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    Button loginButton;
    TextView termsView, versionView;
    ImageView logoView;
    /**
     * Attempt number within the current SendOTP round; it is reset to 0 before each round, values
     * 1 to 7 pick a URL, and 8 ends the round.
     */
    int requestCounter = 0;
    /**
     * Replaced on each attempt before it is used, so this initial value only matters until the
     * first call.
     */
    String serverUrl = ApiUrls.baseUrlAlt;
    EditText mobileInput;
    ProgressDialog progressDialog;
    PrefStore prefs;
    /**
     * Static, so a number read earlier survives a new instance of this screen and can prefill the
     * field in onCreate.
     */
    public static String mobileNumber = "";
    /**
     * True while a tap on the field may open the hint picker; the login button sets it back to
     * true.
     */
    Boolean hintPending = true;
    CheckBox termsCheckBox;
    /**
     * The launcher must be registered during construction, before the activity starts; its
     * callback handles a picked credential the same way onActivityResult does.
     */
    ActivityResultLauncher<IntentSenderRequest> credentialLauncher =
            registerForActivityResult(new ActivityResultContracts.StartIntentSenderForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Credential credential = result.getData().getParcelableExtra(Credential.EXTRA_KEY);
                        if (credential != null) {
                            mobileNumber = credential.getId();
                            // Normalising example: "+91 98765-43210" loses "+91" and then its
                            // spaces and hyphens, leaving "9876543210"; an eleven-digit
                            // "09876543210" keeps its last ten digits. Shorter results are left as
                            // they are.
                            mobileNumber = mobileNumber.replace("+91", "");
                            mobileNumber = mobileNumber.trim().replaceAll(" ", "").replaceAll("-", "");
                            if (mobileNumber.length() >= 10) {
                                mobileNumber = mobileNumber.substring(mobileNumber.length() - 10);
                            }
                            mobileInput.setText(mobileNumber);
                            hintPending = false;
                            // Terms are ticked only for exactly ten characters, so a short number
                            // is not auto-sent and isMobileValid marks the field.
                            if (mobileInput.getText().length() == 10) {
                                termsCheckBox.setChecked(true);
                            }
                            if (isMobileValid() && termsCheckBox.isChecked()) {
                                requestCounter = 0;
                                sendOtpRequest();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "err:", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });

    /**
     * Returns InputValidator's verdict and, when it rejects the field, also puts an error message
     * on it.
     */
    private boolean isMobileValid() {
        boolean validMobile = true;
        if (!InputValidator.validateMobileNumber(mobileInput)) {
            validMobile = false;
            mobileInput.setError("Invalid Registered Number");
        }
        return validMobile;
    }

    /**
     * A new client is built on each call, and the picker is launched with request code 1011, which
     * onActivityResult handles.
     */
    private void requestPhoneHint() {
        GoogleApiClient googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        googleApiClient.connect();

        HintRequest hintRequest = new HintRequest.Builder().setPhoneNumberIdentifierSupported(true).build();
        PendingIntent intent = Auth.CredentialsApi
                .getHintPickerIntent(googleApiClient, hintRequest);
        try {
            startIntentSenderForResult(intent.getIntentSender(), 1011, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Only the error code is shown; nothing is retried.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Toast.makeText(this, "err: " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Handles only request code 1011 from requestPhoneHint. With RESULT_OK it normalises and
     * auto-submits exactly like the launcher callback above; any other code goes no further than
     * the super call.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1011) {
            if (resultCode == Activity.RESULT_OK) {
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (credential != null) {
                    mobileNumber = credential.getId();
                    mobileNumber = mobileNumber.replace("+91", "");
                    mobileNumber = mobileNumber.trim().replaceAll(" ", "").replaceAll("-", "");
                    if (mobileNumber.length() >= 10) {
                        mobileNumber = mobileNumber.substring(mobileNumber.length() - 10);
                    }
                    mobileInput.setText(mobileNumber);
                    hintPending = false;
                    if (mobileInput.getText().length() == 10) {
                        termsCheckBox.setChecked(true);
                    }
                    if (isMobileValid() && termsCheckBox.isChecked()) {
                        requestCounter = 0;
                        sendOtpRequest();
                    }
                } else {
                    Toast.makeText(this, "err", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        //Init View
        setContentView(R.layout.activity_login);
        progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        mobileInput = (EditText) findViewById(R.id.etMobile);
        loginButton = (Button) findViewById(R.id.btnLogin);
        logoView = (ImageView) findViewById(R.id.imgLogo);
        versionView = (TextView) findViewById(R.id.AppVer);
        termsCheckBox = (CheckBox) findViewById(R.id.Terms_checkbox);
        // The same number is sent as the Version parameter in getParams, so both literals carry
        // one value.
        versionView.setText("App Ver: 115");
        termsView = (TextView) findViewById(R.id.termsOfAgreement);
        versionView.setTextColor(getResources().getColor(R.color.black));
        RotateAnimation rotate = new RotateAnimation(0, 720 * 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        // Both calls return at once; the permission and picker results arrive later through their
        // callbacks.
        requestAppPermissions();
        requestPhoneHint();
        rotate.setInterpolator(new LinearInterpolator());
        // Prefill from an earlier instance only when more than five characters are held.
        if (mobileNumber.length() > 5) {
            mobileInput.setText(mobileNumber);
        }
        Log.d("tomas Mobile", mobileNumber);
        //Init Prefence
        prefs = new PrefStore(LoginActivity.this);
        // These defaults overwrite whatever was stored on every launch of this screen. That
        // includes VOICE, which InfoPageActivity reads, and the alert text; a DMT password the
        // member changed is kept.
        prefs.saveValue("DMT_PASSWORD_REQUIRE", "TRUE");
        if (prefs.getValue("DMT_PASSWORD") == null) {
            prefs.saveValue("DMT_PASSWORD", "1234");
        }
        prefs.saveValue("VOICE", "TRUE");
        prefs.saveValue("DmtAllow", "FALSE");
        prefs.saveValue("BIOMATRIC_LOGIN", "FALSE");
        prefs.setAlert("Welcome to Recharge Application..");

        logoView.startAnimation(rotate);

        // Opens sbCollectActivity on top of this screen without finishing it.
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), sbCollectActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });
        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can open the store listing, startActivity throws and the toast is
                // shown instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenralin"));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
        mobileInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens on at most one tap until the login button re-arms the flag.
                if (hintPending) {
                    requestPhoneHint();
                    hintPending = false;
                }
            }
        });
        //Read Mobile Number From Sim
        if (PermissionChecker.hasPhoneStatePermission(this)) {
            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            try {
                mobileNumber = telephonyManager.getLine1Number().trim().replaceAll(" ", "").replaceAll("-", "");
                if (mobileNumber.length() > 10) {
                    mobileNumber = mobileNumber.substring(mobileNumber.length() - 10);
                }
            } catch (Exception ignored) {
            }
            if (mobileNumber.length() > 5) {
                mobileInput.setText(mobileNumber);
            }
            Log.d("tomas Mobile", mobileNumber);
        }
        //Login Button Event
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-arm the picker so a tap on the field after a failed attempt can show it
                // again.
                hintPending = true;
                if (isMobileValid()) {
                    if (!termsCheckBox.isChecked()) {
                        Toast.makeText(getApplicationContext(), "Please accept terms and condition..", Toast.LENGTH_LONG).show();
                    } else {
                        // Each new round starts at attempt 1, which uses the stored URL.
                        requestCounter = 0;
                        sendOtpRequest();
                    }
                }
            }

        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 10 is the one requestAppPermissions uses; other codes go to the super call.
        if (requestCode == 10) {
            if (!allPermissionsGranted(grantResults)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Exit finishes this screen; Retry asks for all four permissions again, and that
                // answer comes back here.
                Toast.makeText(getApplicationContext(), "Access Permissions Denied... ", Toast.LENGTH_LONG).show();
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this, R.style.CustomAlertDialog);
                builder.setTitle("Error..");
                builder.setMessage("You have to accept all Permissions to continue this app");
                builder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                });
                builder.setNegativeButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestAppPermissions();
                    }
                });
                builder.create().show();
            }

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * An empty array, as when the request is interrupted, counts as all granted.
     */
    public boolean allPermissionsGranted(final int[] grantResults) {
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Attempt 1 uses the URL saved by the last success, and attempts 2 to 7 use fixed ApiUrls
     * entries in turn. An eighth call only shows a toast and sends nothing. The error listener and
     * the JSON catch both call back in, so with every server down a round sends seven requests.
     */
    public void sendOtpRequest() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        requestCounter++;
        Log.d("tomas", "serverreqcounter" + requestCounter);
        if (requestCounter == 1) {
            serverUrl = prefs.getServerUrl();
        }
        if (requestCounter == 2) {
            serverUrl = ApiUrls.baseUrl;
        }
        if (requestCounter == 3) {
            serverUrl = ApiUrls.baseUrlSecure;
        }
        if (requestCounter == 4) {
            serverUrl = ApiUrls.wwwBaseUrl;
        }
        if (requestCounter == 5) {
            serverUrl = ApiUrls.mirrorBaseUrl;
        }
        if (requestCounter == 6) {
            serverUrl = ApiUrls.ddnsBaseUrl;
        }
        // The else belongs only to this test; counters 1 to 6 skip it because they are not above
        // 7.
        if (requestCounter == 7) {
            serverUrl = ApiUrls.baseUrlAlt;
        } else if (requestCounter > 7) {
            Toast.makeText(getApplicationContext(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
            return;
        }
        Log.d("tomas", "Called Url" + serverUrl);
        //Send Request
        progressDialog.setTitle("Authenticating..");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // Cancelling only hides the dialog; the queued request still runs and its callbacks still
        // fire.
        progressDialog.setCancelable(true);
        progressDialog.show();
        // POST to the chosen base plus SendOTP, with the form fields from getParams.
        StringRequest request = new StringRequest(Request.Method.POST, serverUrl + "SendOTP", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d("tomas", "URL" + ApiUrls.baseUrlAlt + "SendOTP");
                Log.d("tomas", response);
                progressDialog.dismiss();
                try {
                    // The URL is saved before parsing, so a reply that is not a JSON array still
                    // records this URL before the catch moves on to the next one.
                    ApiUrls.baseUrlAlt = serverUrl;
                    prefs.setServerUrl(serverUrl);
                    // Each object in the array is handled in turn by reading its Status and
                    // OutputData strings; a missing key throws JSONException and also moves on to
                    // the next URL.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        //Success
                        if (object.getString("Status").equalsIgnoreCase("True")) {
                            Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            intent.putExtra("mobile", mobileInput.getText().toString().trim());
                            startActivity(intent);
                            // Closing the login screen means Back from the OTP screen does not
                            // return to it.
                            finish();
                        } else if (object.getString("OutputData").contains("PlayStore")) {
                            Toast.makeText(getApplicationContext(), "" + object.getString("OutputData"), Toast.LENGTH_LONG).show();
                            showUpdateDialog("" + object.getString("OutputData"));
                        } else if (object.getString("Status").equalsIgnoreCase("False") & object.getString("OutputData").toLowerCase().contains("member not found")) {
                            Intent intent = new Intent(getApplicationContext(), RegisterActivity.class);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            intent.putExtra("mobile", mobileInput.getText().toString().trim());
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "" + object.getString("OutputData"), Toast.LENGTH_LONG).show();
                        }

                    }
                } catch (JSONException ex) {
                    progressDialog.dismiss();
                    Log.d("tomas err", "" + ex.getMessage());
                    sendOtpRequest();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                // The next attempt is queued before the error message is shown.
                sendOtpRequest();
                String message = InputValidator.getErrorMessage(error);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Read from the field when Volley builds the request body, trimmed of surrounding
                // spaces.
                params.put("MobileNo", mobileInput.getText().toString().trim());
                params.put("Version", "115");
                return params;
            }
        };
        // A 30-second timeout with zero Volley retries; falling back across servers is left to
        // sendOtpRequest.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        NetworkUtils.requestQueue(getApplication()).add(request);
    }

    /**
     * Either button closes this screen: Confirm opens the store listing, and No continues to
     * PinActivity.
     */
    public void showUpdateDialog(final String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setTitle("Make Decision");
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenralin"));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getApplicationContext(), PinActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                finish();
            }
        });
        builder.create().show();
    }

    public void requestAppPermissions() {
        // Request code 10 ties the answer to onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10);
    }
}
