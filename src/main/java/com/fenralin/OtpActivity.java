/*
 * Runs the OTP step of sign-in: it shows a three-minute countdown, takes a six-digit code typed by
 * the user or pulled from an SMS, checks it with the server and then logs the member in. The
 * mobile number arrives as the "mobile" intent extra and is kept in a static field that both OTP
 * requests read. verifyOtp posts the code and stores the returned member id, token and balances in
 * the PrefStore session. On success it calls loginMember, which sends device, location and session
 * details and then opens InfoPageActivity or returns to LoginActivity. SMS codes come through the
 * User Consent flow first, with the SMS Retriever taking over when consent is not given.
 */
package com.fenralin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IncomingSms.SmsListener so the Retriever path can call back into onSmsReceived,
 * onError and onTimeout. The widget fields are static and assigned in onCreate, so they always
 * refer to the views of the most recently created OtpActivity.
 */
public class OtpActivity extends AppCompatActivity implements IncomingSms.SmsListener {

    ProgressBar progressBar;
    OtpCountDownTimer countDownTimer;
    /**
     * Countdown length of 180000 ms, or three minutes. onCreate derives the progress bar maximum
     * of 180 from it, and every OtpCountDownTimer created here is built with it.
     */
    public int timeoutMillis = 180000;

    /**
     * Set in onCreate from the "mobile" extra. Because it is static, a new OtpActivity overwrites
     * it, and sendOtpRequest passes it on when it relaunches this screen. An absent extra leaves
     * it null, and the label then reads "Otp Recieved On null".
     */
    public static String mobileNumber;
    public static EditText regNoInput, otpInput;
    public static Button submitButton, refreshButton;
    public static TextView timerText;
    TelephonyManager telephonyManager;
    String phoneNumber, simOperator, deviceInfo;
    String otpCode = "";
    GPSTracker gpsTracker;
    private IncomingSms smsReceiver;
    ProgressDialog progressDialog;
    PrefStore session;
    public static boolean canResend=true;
    // The SMS Retriever hands IncomingSms only messages that carry this app's hash, so no further mark is needed.
    public static String smsSignature = "";
    /**
     * Overwritten with 115 in onCreate and sent as the Version parameter of SendOTP. loginMember
     * sends the literal "115" instead of reading this field.
     */
    public static int appVersionCode= 1;

    /**
     * Returns the first run of six digits found anywhere in the text, or "" when there is none.
     * The empty alternative lets a match begin at any position, so "Code 4821937 sent" yields
     * "482193". Pattern.matcher throws on a null text.
     */
    private String extractOtp(String text) {
        String otpPattern = "(|^)\\d{6}";
        Pattern pattern = Pattern.compile(otpPattern);
        Matcher matcher = pattern.matcher(text);
        if (matcher.find()) {
            return matcher.group(0);
        }
        return "";
    }
    /**
     * The timer is cancelled only when the server accepts the OTP; an entry that is short or
     * refused leaves the countdown running, so a new OTP can be asked for when it ends.
     */
    private void onSubmitClicked(View view) {
        // isOtpEntered hands the check to InputValidator, so nothing is sent until that check
        // passes.
        if (!isOtpEntered()) {
            return;
        }
        verifyOtp();
    }
    /**
     * Builds a single string from the device id, SIM operator and line number and saves it with
     * session.setImei. From Android 6.0, READ_PHONE_STATE is a runtime permission, so without it
     * only a request with code 1 is made and onRequestPermissionsResult finishes the work. When
     * the permission is already held, the request still fires, and its granted result rebuilds the
     * value in that callback's own format, replacing the one saved here.
     */
    private void loadPhoneDetails() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(OtpActivity.this, android.Manifest.permission.READ_PHONE_STATE)) {
                    requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
                } else {
                    requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
                }
            } else {
                //You already have permission
                requestPermissions(new String[]{android.Manifest.permission.READ_PHONE_STATE}, 1);
                // Any exception from the telephony calls is swallowed, which leaves the value
                // saved earlier in the session unchanged.
                try {
                    telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
                    phoneNumber = telephonyManager.getLine1Number();
                    simOperator = telephonyManager.getSimOperatorName();
                    // Stored as "deviceId-operator-number". readDeviceId returns its fourteen-zero
                    // default when the permission is absent or the call fails.
                    deviceInfo = readDeviceId() + "-" + simOperator + "-" + phoneNumber;
                    session.setImei(deviceInfo);

                } catch (Exception ex) {
                }

            }
        } else {

            // Below Android 6.0 the permission is granted at install, so the details are read
            // directly.
            try {
                telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
                phoneNumber = telephonyManager.getLine1Number();
                simOperator = telephonyManager.getSimOperatorName();
                deviceInfo = readDeviceId() + "-" + simOperator + "-" + phoneNumber;
                session.setImei(deviceInfo);
            } catch (Exception ex) {
            }
        }
    }
    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }


    /**
     * Registers an IncomingSms receiver for SMS_RETRIEVED_ACTION, with this activity as its
     * listener and delivery limited to senders holding SmsRetriever.SEND_PERMISSION, then starts
     * the SMS Retriever client. The listener's callbacks are onSmsReceived, onTimeout and onError
     * below.
     */
    private void startSmsRetriever() {
        try {
            smsReceiver=new IncomingSms();
            smsReceiver.setListener(this);

            IntentFilter filter=new IntentFilter();
            filter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
            registerReceiver(smsReceiver,filter,SmsRetriever.SEND_PERMISSION,null);

            // A failed start goes only to the empty failure listener, so manual entry stays the
            // only way in.
            Task<Void> task= SmsRetriever.getClient(this).startSmsRetriever();
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    registerReceiver(smsReceiver,new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION),SmsRetriever.SEND_PERMISSION,null);
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The launcher is registered as a field initializer so the registration happens before the
     * activity starts, which the Activity Result API requires. A RESULT_OK result carries the
     * consented SMS text. Any other result, such as the user denying consent, hands listening over
     * to startSmsRetriever; the consent receiver is dropped, as the Retriever's broadcast carries
     * no consent intent.
     */
    ActivityResultLauncher<Intent> consentLauncher=registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == RESULT_OK) {
                        String message = result.getData().getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);

                        // Only a six-digit result is written into the field; otherwise the field
                        // is cleared. verifyOtp then runs only if isOtpEntered accepts whatever
                        // the field now holds.
                        String receivedOtp = extractOtp(message);

                        if (receivedOtp.length() == 6) {
                            otpInput.setText(receivedOtp);
                        } else {
                            otpInput.setText("");
                        }
                        if (isOtpEntered()) {
                            verifyOtp();
                        }
                    } else {
                        unregisterReceiver(smsBroadcastReceiver);
                        startSmsRetriever();
                    }
                }
            });

    /**
     * Delegates to InputValidator.validatePinLength; the exact length rule lives there.
     */
    private boolean isOtpEntered() {
        return InputValidator.validatePinLength(otpInput);
    }

    @Override
    public void onSmsReceived(String otp) {
        showToast("OTP Received: "+otp);
        if (smsReceiver!=null) {
            unregisterReceiver(smsReceiver);
            smsReceiver = null;
        }
    }

    @Override
    public void onError(String error) {}

    @Override
    public void onTimeout() {
        showToast("OTP Time out");
    }

    public String readDeviceId() {
        String deviceId="00000000000000";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {

                // getDeviceId may return null, and a null then appears as "null" in the strings
                // built from this value.
                deviceId = telephonyManager.getDeviceId();
            }
        } catch (Exception ex) {

        }
        return deviceId;
    }

    /**
     * Posts MobileNumber and the trimmed otpInput text to the OTPVerification endpoint and handles
     * a JSON array reply, one object per result. onCreate must have run first, because
     * progressDialog and session are used without a null check. The single dialog is dismissed and
     * reconfigured because verifyOtp, loginMember and sendOtpRequest all reuse one instance.
     */
    public void verifyOtp()
    {
        canResend =false;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setTitle("Authenticating..");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        // The endpoint name is appended directly to session.getServerUrl() with nothing inserted
        // between them.
        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl()+"OTPVerification",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                       progressDialog.dismiss();
                        Log.d("devtag",response);

                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);

                                // Each object's OutputData is toasted before its status is
                                // checked, so a store refusal shows this toast and then a second
                                // one.
                                Toast.makeText(getApplicationContext(), ""+object.getString("OutputData"), Toast.LENGTH_LONG).show();


                                // Status is compared ignoring case, so "true" and "TRUE" also
                                // count as success. Every key read below must be present: a
                                // missing one throws JSONException, which is only logged, and the
                                // user stays on this screen with the timer running.
                                if (object.getString("Status").equalsIgnoreCase("True")) {

                                    session.setMemberId(object.getString("member_id"));

                                    session.setUniqueToken(object.getString("TokenNumber"));
                                    session.setBalance(object.getString("balance"));
                                    session.setLockAmount(object.getString("LockAmount"));
                                    session.setDmtBalance(object.getString("Dmt_Balance"));
                                    session.setType("");
                                    countDownTimer.cancel();
                                    // loginMember reads the member id and token saved just above
                                    // from the session, so these setters must run before it.
                                    loginMember();


                                }
                                else {
                                    // A refusal whose text contains "PlayStore" is treated as an
                                    // update notice and opens showPlayStoreDialog. Any other
                                    // refusal marks the OTP field with "Wrong OTP".
                                    if (object.getString("OutputData").contains("PlayStore")) {
                                        Toast.makeText(getApplicationContext(), "" + object.getString("OutputData"), Toast.LENGTH_LONG).show();

                                        showPlayStoreDialog("" + object.getString("OutputData"));
                                    }
                                    else {
                                        otpInput.setError("Wrong OTP");
                                    }
                                }
                            }

                        }
                        catch (JSONException ex) {
                            Log.d("devtag err",""+ex.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts end here; InputValidator.getErrorMessage turns the
                // VolleyError into the toast text.
                progressDialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("MobileNumber",mobileNumber);
                params.put("OTP",otpInput.getText().toString().trim());

                return params;
            }
        };
        // Uses a 30 s timeout, zero retries and a backoff multiplier of 1. Each call therefore
        // sends exactly one attempt, which fails after 30 s without a reply.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        NetworkUtils.requestQueue(getApplication()).add(stringRequest);

    }

    /**
     * Wires the views, starts the countdown, reads the location and phone details, and sets up the
     * SMS consent listener, in that order. The progress dialog and session are created here, and
     * the three request methods depend on both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // getSupportActionBar returns null when the theme has no action bar; the catch absorbs
            // the resulting exception.
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }
        setContentView(R.layout.activity_otp);
        regNoInput=findViewById(R.id.etregNo);
        otpInput = (EditText)findViewById(R.id.etOtp);
        submitButton = (Button) findViewById(R.id.btnSubmit);
        refreshButton = (Button) findViewById(R.id.btnRefresh);
        progressBar=findViewById(R.id.progressBar);
        // 180000 / 1000 = 180, so the bar advances one step for each second of the countdown.
        progressBar.setMax(timeoutMillis / 1000);
        timerText = findViewById(R.id.tvTime);
        progressDialog = new ProgressDialog(OtpActivity.this, R.style.CustomAlertDialog);
        try {
            appVersionCode = 115;
        }
        catch (Exception exa)
        {

        }
        session = new PrefStore(this);
        Intent intent = getIntent();
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        mobileNumber=intent.getStringExtra("mobile");
        // The label shows where the code was sent. Tapping it asks for a new OTP at once, with no
        // check against the countdown, unlike the refresh button.
        regNoInput.setText("Otp Recieved On " + mobileNumber);


        submitButton.setOnClickListener(this::onSubmitClicked);
        regNoInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtpRequest();
            }
        });
        // Ticks every 1000 ms; OtpCountDownTimer writes the label format that the refresh check
        // compares against.
        countDownTimer = new OtpCountDownTimer(timeoutMillis, 1000);
        countDownTimer.start();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend is allowed only when the label reads exactly "0:0", which onTick writes
                // for any remainder under one second, for example millis 600 gives min 0 and sec
                // 0. A successful sendOtpRequest replaces this activity, so the timer started next
                // keeps running only if that request fails.
                if(timerText.getText().toString().equals("0:0")) {
                    sendOtpRequest();
                    countDownTimer = new OtpCountDownTimer(timeoutMillis, 1000);
                    countDownTimer.start();
                }
                else
                {
                    Toast.makeText(getApplicationContext(), "Please Wait "+timerText.getText()+" for resend OTP", Toast.LENGTH_LONG).show();

                }

            }
        });
        // DmtAllow is reset to "FALSE" on every visit; only a successful login sets it again.
        session.saveValue("DmtAllow","FALSE");
        gpsTracker = new GPSTracker(OtpActivity.this);
        // Location is read once here and again when loginMember builds its body. Without a
        // location source, both values stay 0.0 and the GPS settings alert is shown instead.
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }


            gpsTracker.showSettingsAlert();
        }
        loadPhoneDetails();
        try {
            // A null sender lets the consent flow accept a code SMS from any number.
            // registerSmsReceiver then listens for the result. If either call throws, its message
            // is toasted and no consent listening is set up.
            SmsRetriever.getClient(this).startSmsUserConsent(null);
            registerSmsReceiver();
        }
        catch (Exception ex)
        {
            Toast.makeText(getApplicationContext(), ""+ex.getMessage().toString(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 is the only request code this activity uses, for READ_PHONE_STATE from
        // loadPhoneDetails.
        switch (requestCode) {
            case 1: {

                // If permission is granted, read the phone details
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

                    if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
                        loadPhoneDetails();
                    }

                    // Builds "deviceId-operator-last10-release". For example, "+00 12345 67890"
                    // loses its spaces to become "+001234567890", keeps "1234567890", and becomes
                    // "1234567890-R" for release string "R".
                    String simNumber = "";
                    try {
                        telephonyManager = ((TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE));
                        phoneNumber = telephonyManager.getLine1Number();
                        deviceInfo = readDeviceId();
                        phoneNumber = phoneNumber.trim().replaceAll(" ", "");

                        // substring throws when the cleaned number has fewer than ten characters,
                        // and a null line number throws on trim; both cases drop to the catch.
                        simNumber = phoneNumber.substring(phoneNumber.length() - 10);
                        simNumber = simNumber + "-" + android.os.Build.VERSION.RELEASE;
                        simOperator = telephonyManager.getSimOperatorName();
                        deviceInfo = readDeviceId() + "-" + simOperator + "-" + simNumber;
                    } catch (Exception ex) {

                        // The fallback joins fourteen zeros, the operator, the partial SIM string
                        // and the release with no separators, using whatever values were set
                        // before the failure.
                        deviceInfo = "00000000000000" + simOperator + simNumber + Build.VERSION.RELEASE.toString();

                    }
                    // Saved on both the normal and the fallback path, so a granted result always
                    // leaves a value in the session.
                    session.setImei(deviceInfo);
                } else {

                    Toast.makeText(getApplicationContext(), "You have to allow permission.", Toast.LENGTH_LONG).show();

                    // Refusing the permission closes the OTP screen.
                    finish();
                }
                return;
            }
        }
    }

    /**
     * Second request of the sign-in chain, reached from verifyOtp after a successful check. It
     * posts the location, the stored IMEI string, phone brand and model, member id, token, FbToken
     * and version to the Login endpoint. On success it copies the profile into the session before
     * opening InfoPageActivity.
     */
    public void loginMember() {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setTitle("Authenticating.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl()+"Login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        progressDialog.dismiss();
                        Log.d("devtag",response);

                        try {
                            JSONArray jsonArray = new JSONArray(response.trim());

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);


                                // All keys in this branch except EmailID are required. A missing
                                // one throws JSONException, which is only logged and leaves the
                                // user on this screen.
                                if (object.getString("Status").equalsIgnoreCase("True")) {

                                    String notice = object.getString("Notice");
                                    String balance = "" + object.getString("balance");
                                    String dmtBalance = "" + object.getString("Dmt_Balance");
                                    String alert = "" + object.getString("Alert");
                                    String mobile = object.getString("Mobile");
                                    String memberType = object.getString("member_type");
                                    String companyName = object.getString("company_name");
                                    String contactPerson = object.getString("contact_person");
                                    String distName = object.getString("DistName");
                                    String distNumber = object.getString("DistNumber");
                                    String memberCode = object.getString("member_code");
                                    // getBoolean accepts a JSON boolean or the string "true" or
                                    // "false" in any case. The result is stored as the text "TRUE"
                                    // or "FALSE".
                                    boolean dmtAllow = object.getBoolean("DmtAllow");
                                    if (dmtAllow) {

                                        session.saveValue("DmtAllow", "TRUE");
                                    }
                                    else {
                                        session.saveValue("DmtAllow", "FALSE");
                                    }
                                    // EmailID alone is optional; its own catch lets the login
                                    // continue without it.
                                    try {

                                        session.setEmailId(object.getString("EmailID"));
                                    } catch (Exception ex) {


                                    }
                                    session.setLockAmount(object.getString("LockAmount"));
                                    session.setMemberId(object.getString("member_id"));
                                    session.setNotice(notice);
                                    session.setAlert(alert);
                                    session.setBalance(balance);
                                    session.setMobile(mobile);
                                    session.setMemberName(contactPerson);
                                    session.setDistName(distName);
                                    session.setCompanyName(companyName);
                                    session.setDistNumber(distNumber);
                                    session.setMemberCode(memberCode);
                                    session.setDmtBalance(dmtBalance);

                                    // Any member type other than "Retailer" (case ignored) is
                                    // treated as a distributor and stored as "distri".
                                    if (memberType.equalsIgnoreCase("Retailer")) {

                                        session.setMemberType(memberType);
                                        session.setUserChoose("retailer");

                                    } else {
                                        session.setMemberType(memberType);
                                        session.setUserChoose("distri");
                                    }

                                    Toast.makeText(getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getApplicationContext(), InfoPageActivity.class);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                    // getDouble reformats the balance, so "100" is passed on as
                                    // "100.0". A non-numeric balance throws here after the session
                                    // has already been updated.
                                    intent.putExtra("balance", ""+object.getDouble("balance"));
                                    startActivity(intent);
                                    finish();

                                }
                                else {

                                    // The store case shows the update dialog; any other refusal
                                    // sends the user back to LoginActivity.
                                    if (object.getString("OutputData").contains("PlayStore")) {
                                        Toast.makeText(getApplicationContext(), "" + object.getString("OutputData"), Toast.LENGTH_LONG).show();

                                        showPlayStoreDialog("" + object.getString("OutputData"));

                                    }
                                    else
                                    {
                                        Toast.makeText(getApplicationContext(), ""+object.getString("OutputData"), Toast.LENGTH_LONG).show();
                                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            }
                        } catch (JSONException ex) {
                            Log.d("devtag err",""+ex.getMessage());
                            progressDialog.dismiss();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("devtag err",""+error.getMessage());
                progressDialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                String phoneCompany = android.os.Build.BRAND;
                String phoneModel = android.os.Build.MODEL;
                // Location is refreshed while Volley builds the body. If the tracker throws, the
                // values from onCreate are sent, which may be 0.0.
                try {
                    latitude = gpsTracker.getLatitude();
                    longitude = gpsTracker.getLongitude();
                }
                catch (Exception ex)
                {

                }

                Log.d("devtag latitude",""+latitude);
                Log.d("devtag longitude",""+longitude);
                Log.d("devtag imei",session.getImei());
                Log.d("devtag phoneCompany",""+phoneCompany);
                Log.d("devtag phoneModel",""+phoneModel);
                Log.d("devtag MemberID",session.getMemberId());
                Log.d("devtag Version","115");

                params.put("latitude", ""+latitude);
                params.put("longitude", ""+longitude);
                // The imei parameter is the composite string saved by loadPhoneDetails or
                // onRequestPermissionsResult, not a device id alone.
                params.put("imei", session.getImei());
                params.put("phoneCompany", ""+phoneCompany);
                params.put("phoneModel", ""+phoneModel);

                params.put("MemberID", ""+session.getMemberId());
                params.put("TokenNumber", ""+session.getUniqueToken());
                params.put("FbToken", ""+session.getFbToken());
                params.put("Version", "115");

                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        NetworkUtils.requestQueue(getApplication()).add(stringRequest);

    }

    /**
     * Asks the SendOTP endpoint to send a fresh code to mobileNumber. On success it starts a new
     * OtpActivity with the same "mobile" extra and finishes this one, so the countdown, consent
     * listener and phone-detail steps all start over. On refusal, only OutputData is toasted.
     */
    public void sendOtpRequest()
    {

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setTitle("Authenticating..");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        Request<String> stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl()+"SendOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("devtag",response);
                        progressDialog.dismiss();

                        try {
                            JSONArray jsonArray = new JSONArray(response);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                if (object.getString("Status").equalsIgnoreCase("True")) {

                                    Intent intent = new Intent(getApplicationContext(), OtpActivity.class);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                    intent.putExtra("mobile",mobileNumber);
                                    startActivity(intent);
                                    finish();
                                }
                                else {
                                    Toast.makeText(getApplicationContext(), ""+object.getString("OutputData"), Toast.LENGTH_LONG).show();

                                }
                            }

                        }
                        catch (JSONException ex) {
                            Log.d("devtag err",""+ex.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<String, String>();

                params.put("MobileNo",mobileNumber);
                params.put("Version",""+appVersionCode);


                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        NetworkUtils.requestQueue(getApplication()).add(stringRequest);

    }

    /**
     * Both buttons finish this activity: Confirm opens the app's store listing and No opens
     * PinActivity. The dialog is cancelable by default, so dismissing it leaves the user on this
     * screen.
     */
    public void showPlayStoreDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.CustomAlertDialog);
        builder.setTitle("Make Decision");
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenralin"));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                finish();
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                Intent intent = new Intent(getApplicationContext(), PinActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                finish();

            }
        });

        builder.create().show();
    }

    /**
     * Both start at 0.0 and are sent as 0.0 if no location is ever read.
     */
    double latitude = 00.00, longitude = 00.00;

    /**
     * An inner class, so its callbacks can reach the enclosing activity's progressBar and
     * timerText.
     */
    public class OtpCountDownTimer extends CountDownTimer
    {
        public OtpCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millis) {
            // For millis 125000: seconds is 125, progress is 180 - 125 = 55, sec is 5, min is 2,
            // and the label reads "2:5". Seconds are not zero-padded, which is why the refresh
            // check compares against "0:0".
            int seconds = (int) (millis / 1000) ;
            progressBar.setProgress(progressBar.getMax() - seconds);

            int sec = seconds % 60;
            // Minutes wrap at 60, which has no effect within the 180000 ms timeout.
            int min = (int) ((millis / (1000*60)) % 60);
            timerText.setText(min+":"+sec);
        }

        @Override
        public void onFinish() {
            // The label keeps its last tick text; only the bar is hidden.
            progressBar.setVisibility(View.INVISIBLE);

        }
    }
    /**
     * Receives the User Consent broadcast registered by registerSmsReceiver. Only SUCCESS is
     * handled: the consent intent it carries is launched through consentLauncher, whose callback
     * extracts the code. Any other status, such as a timeout, is ignored.
     */
    private final BroadcastReceiver smsBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                switch (smsRetrieverStatus.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get consent intent
                        Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                        // If no activity can show the consent screen, the exception is swallowed
                        // and the user must type the code.
                        try {
                            // Start activity to show consent dialog to user
                            consentLauncher.launch(consentIntent);

                        } catch (ActivityNotFoundException e) {
                        }

                        break;
                }
            }
        }
    };
    /**
     * Limiting delivery to SmsRetriever.SEND_PERMISSION means only a broadcaster holding that
     * permission, Google Play services, can reach this receiver.
     */
    public void registerSmsReceiver() {
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsBroadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }

}
