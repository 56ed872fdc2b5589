/*
 * Runs the app's entry screen, which handles both first-time registration by mobile number and PIN
 * or biometric login for a user whose PIN, token and mobile are already stored in PrefStore. A new
 * user types a number or gets one from the SIM or a credentials hint picker, accepts the terms,
 * and sendOtpRequest posts it; a returning user types four PIN digits or passes a BiometricPrompt,
 * which calls sendLoginRequest. Both request methods share requestCount and baseUrl: each call
 * moves the counter on and picks the next of seven server addresses, so callers reset requestCount
 * to 0 before a fresh attempt and error paths call again to fail over. Server replies save session
 * data and decide which activity opens next.
 */
package com.fenralin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.biometric.BiometricPrompt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mahfa.dnswitch.DayNightSwitch;
import com.mahfa.dnswitch.DayNightSwitchListener;

import app.dashboard.ApiUrls;
import app.dashboard.DeviceSecurityUtils;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.OtpTextWatcher;
import app.dashboard.PermissionChecker;
import app.dashboard.PrefStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the GoogleApiClient callbacks only for the client built in requestPhoneNumberHint;
 * most fields are views bound in onCreate, and the rest hold request, PIN and session state shared
 * by the listeners and callbacks below.
 */
public class MainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    LinearLayout rootOtpLayout;
    EditText otpInput;
    /**
     * Static, so a number read from the SIM or the hint picker stays for the whole process and
     * onResume can copy it back into a recreated field when it is longer than 5 characters.
     */
    public static String phoneNumber = "";
    EditText mobileEditText;
    CheckBox termsCheckBox;
    TextView termsLabel;
    Button biometricLoginButton;
    Button registerButton;
    TextView termsAgreementText;
    ImageView sunImage, dayLandscapeImage, nightLandscapeImage;
    View dayBackground, nightBackground;
    private Executor mainExecutor;
    DayNightSwitch dayNightSwitch;
    EditText otpBox1, otpBox2, otpBox3, otpBox4;
    Button loginButton;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private Handler handler;
    private Runnable pendingRunnable;
    PrefStore sessionStore;
    ProgressDialog progressDialog;
    GPSTracker gpsTracker;
    /**
     * Counts attempts in the current failover run; sendLoginRequest and sendOtpRequest increment
     * it first, so 0 means the next call uses the stored server URL, and values above 7 stop the
     * run.
     */
    int requestCount = 0;
    /**
     * Overwritten on the first attempt of every run, so this starting value only matters if the
     * counter is already past 1.
     */
    String baseUrl = ApiUrls.baseUrlAlt;
    /**
     * serverOtp is filled only when SendOTP answers Status False with "member not found", and the
     * login button compares the typed OTP against it.
     */
    String ipAddress, serverOtp;
    private String biometricSetting = "";
    private boolean biometricEnabled = false;
    /**
     * The four PIN boxes joined in order; it is rebuilt whenever the fourth box changes.
     */
    String enteredPin = "";
    /**
     * Keeps a tap on the mobile field from opening the hint picker a second time until a picker
     * result arrives or the login button is pressed.
     */
    Boolean hintPending = true;

    /**
     * Connects a credentials client and asks at once for a hint picker limited to phone numbers;
     * the chosen number comes back through onActivityResult under CREDENTIALS_PICKER_REQUEST.
     */
    private void requestPhoneNumberHint() {
        GoogleApiClient credentialsApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.CREDENTIALS_API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        credentialsApiClient.connect();
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent pendingIntent = Auth.CredentialsApi.getHintPickerIntent(credentialsApiClient, hintRequest);
        try {
            // Launched as an intent sender so the result reaches onActivityResult; if the launch
            // throws, only a stack trace is printed and the field stays as it was.
            startIntentSenderForResult(pendingIntent.getIntentSender(), CREDENTIALS_PICKER_REQUEST, null, 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        }
    }

    private void checkPhonePermissions() {
        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so the sum is 0 only when all four
        // are granted; for example, location denied twice gives -2, which leads to a request.
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_NETWORK_STATE)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                + ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);
        if (result != PackageManager.PERMISSION_GRANTED) {
            // When no rationale is due (a first request, or the user chose not to be asked again)
            // the three permissions are requested directly with request code 123; otherwise an
            // explanation dialog comes first.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_NETWORK_STATE) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
            } else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setTitle("Permission Require..");
                builder.setMessage("Phone and Location Permission Require to use the Application for Details please read our privacy policy ");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The phone-state permission goes through permissionLauncher, whose
                        // callback reads the SIM number once it is granted; the other two use the
                        // plain request API with code 123.
                        permissionLauncher.launch(Manifest.permission.READ_PHONE_STATE);
                        ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
                    }
                });
                builder.setNegativeButton("Cancel", null).create().show();
            }
        } else {
            // Everything is already granted, so the SIM number can be read straight away.
            readPhoneNumber();
        }
    }

    /**
     * Accepts a number only if, after removing leading zeros, exactly 10 characters remain and all
     * are digits; for example "09876543210" becomes "9876543210" and passes, while "12345" fails.
     * On failure the user gets a toast and an error on the field, and false is returned.
     */
    private boolean validateMobileNumber() {
        String mobileNumber = mobileEditText.getText().toString().trim();
        if (mobileNumber.replaceFirst("^0+", "") == null || mobileNumber.replaceFirst("^0+", "").length() != 10) {
            Toast.makeText(getApplicationContext(), "Invalid Mobile Number ", Toast.LENGTH_SHORT).show();
            mobileNumber = mobileEditText.getText().toString().trim().replaceFirst("^0+", "");
            if (mobileNumber == null || mobileNumber.length() != 10) {
                mobileEditText.setError("Invalid Mobile Number");
            }
            return false;
        }
        mobileNumber = mobileNumber.replaceFirst("^0+", "");
        // The length was already checked above, so this branch also catches non-digit characters
        // such as "98765-4321".
        if (mobileNumber.length() != 10 || mobileNumber.matches("[0-9]+") == false) {
            mobileEditText.setError("Invalid Mobile Number");
            Toast.makeText(getApplicationContext(), "Invalid Mobile Number ", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Subscribes this device to a messaging topic by name; the success listener does nothing and
     * every exception is swallowed, so a failed subscription is silent and login carries on.
     */
    private void subscribeToTopic(String topic) {
        try {
            FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnSuccessListener(new OnSuccessListener<Void>() {
                public void onSuccess(Void v) {
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sets ipAddress to a local interface address at once and queues a request to a public IP echo
     * service; because the Volley request is asynchronous, the local value stays in place until a
     * reply replaces it. An error reply puts the local address back.
     */
    private void fetchPublicIp() {
        String url = "https://api.ipify.org/";
        StringRequest getRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("veer api.ipify.org", response);
                        try {
                            // A reply of 4 characters or fewer is ignored, so the address from the
                            // last line of this method is kept.
                            if (response.length() > 4) {
                                ipAddress = response;
                            }
                        } catch (Exception e) {
                            ipAddress = NetworkUtils.getIpAddress(true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ipAddress = NetworkUtils.getIpAddress(true);
                    }
                });
        NetworkUtils.requestQueue(getApplication()).add(getRequest);
        // Runs before the reply can arrive, so ipAddress is never null once this method returns.
        ipAddress = NetworkUtils.getIpAddress(true);
    }

    /**
     * Shows the privacy policy page in a WebView inside a dialog; any exception while building it
     * is swallowed and no dialog appears.
     */
    private void showPrivacyPolicy() {
        try {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.CustomAlertDialog);
                builder.setTitle("Privacy Policy");
                WebView webView = new WebView(this);
                webView.loadUrl(ApiUrls.privacyPolicyUrl);
                webView.setWebViewClient(new WebViewClient() {
                    // Returning true after loading the URL here keeps followed links inside this
                    // WebView instead of handing them to an outside browser.
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        view.loadUrl(url);
                        return true;
                    }
                });
                builder.setView(webView);
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
        } catch (Exception e) {
        }
    }

    public void showOtpKeyboard() {
        // The 500 ms delay lets otpBox1 take focus and be laid out before the soft keyboard is
        // asked for; asking earlier can leave the keyboard hidden.
        otpBox1.postDelayed(new Runnable() {
            public void run() {
                ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(otpBox1, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 500L);
    }

    /**
     * Used when a server reply mentions "PlayStore": it closes any progress dialog and asks the
     * user to decide. Confirm opens this package's store page and No opens PinActivity, and both
     * close this activity; dismissing the dialog with Back leaves the screen as it is.
     */
    public void showPlayStoreUpdateDialog(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainActivity.this, R.style.CustomAlertDialog);
        alertDialogBuilder.setTitle("Make Decision");
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenralin"));
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(i);
                finish();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent i = new Intent(getApplicationContext(), PinActivity.class);
                i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(i);
                finish();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Returns true if any network reported by the system has type name WIFI or MOBILE and is
     * connected; other types, such as Ethernet, don't count, so they read as offline here.
     */
    public boolean isNetworkAvailable() {
        boolean status = false;
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo[] = cm.getAllNetworkInfo();
        for (NetworkInfo ni : netInfo) {
            if (ni.getTypeName().equalsIgnoreCase("WIFI"))
                if (ni.isConnected())
                    status = true;
            if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
                if (ni.isConnected())
                    status = true;
        }
        return status;
    }

    /**
     * Runs only for a PIN of exactly 4 characters; for example "12" gets the length toast. With no
     * stored PIN it switches to ReEnterPinActivity. A matching PIN resets the failover counter and
     * starts the login request, and a mismatch only shows a toast.
     */
    public void validatePinAndLogin() {
        if (enteredPin != null && enteredPin.length() == 4) {
            if (!sessionStore.hasKey("user_pin")) {
                if (!sessionStore.hasKey("user_pin")) {
                    startActivity(new Intent(getApplicationContext(), ReEnterPinActivity.class));
                    finish();
                }
            } else if (enteredPin.equals(sessionStore.getValue("user_pin"))) {
                requestCount = 0;
                sendLoginRequest();
            } else {
                Toast.makeText(getApplicationContext(), "Please check your pin.", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Pin must be 4 digit long", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views, seeds default preferences, wires the PIN, registration and login
        // listeners, sets the layout for a new or returning user, then starts the permission
        // check, IP lookup, location read and, for returning users, the biometric prompt.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        sessionStore = new PrefStore(this);
        // Hides the status bar so the day/night scene fills the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        sunImage = (ImageView) findViewById(R.id.sun);
        dayLandscapeImage = (ImageView) findViewById(R.id.day_landscape);
        nightLandscapeImage = (ImageView) findViewById(R.id.night_landscape);
        dayBackground = findViewById(R.id.day_bg);
        nightBackground = findViewById(R.id.night_bg);
        dayNightSwitch = (DayNightSwitch) findViewById(R.id.day_night_switch);
        otpBox1 = (EditText) findViewById(R.id.otp_edit_box1);
        otpBox2 = (EditText) findViewById(R.id.otp_edit_box2);
        otpBox3 = (EditText) findViewById(R.id.otp_edit_box3);
        otpBox4 = (EditText) findViewById(R.id.otp_edit_box4);
        loginButton = (Button) findViewById(R.id.btnLogin);
        registerButton = (Button) findViewById(R.id.btnRegister);
        termsAgreementText = (TextView) findViewById(R.id.termsOfAgreement);
        otpInput = (EditText) findViewById(R.id.et_Otp);
        // Starts the sun raised, matching the day state; the switch listener moves it between -110
        // and 110.
        sunImage.setTranslationY(-110f);
        handler = new Handler();
        mobileEditText = findViewById(R.id.etMobile);
        termsCheckBox = (CheckBox) findViewById(R.id.Terms_checkbox);
        termsLabel = (TextView) findViewById(R.id.terms);
        biometricLoginButton = (Button) findViewById(R.id.biometric_login);
        // Appends the same version number that both request methods send as the Version field.
        termsLabel.setText(termsLabel.getText() + " Version: 115");
        String inputChar = "1234567890";
        rootOtpLayout = (LinearLayout) findViewById(R.id.root_otp_layout);
        // Lets the keyboard type only digits into the mobile field.
        mobileEditText.setKeyListener(DigitsKeyListener.getInstance(inputChar));
        dayNightSwitch.setListener(new DayNightSwitchListener() {
            @Override
            public void onSwitch(boolean on) {
                // Night fades the day landscape and background out over 1300 ms while the sun sets
                // over 1000 ms; day reverses both. The night images are never animated, so they
                // show only as the day layers above them fade.
                if (dayNightSwitch.isNight()) {
                    //go to night
                    sunImage.animate().translationY(110f).setDuration(1000);
                    dayLandscapeImage.animate().alpha(0.0f).setDuration(1300);
                    dayBackground.animate().alpha(0.0f).setDuration(1300);
                } else {
                    if (dayNightSwitch.isNight()) {
                        return;
                    }
                    //go to day
                    sunImage.animate().translationY(-110f).setDuration(1000);
                    dayLandscapeImage.animate().alpha(1.0f).setDuration(1300);
                    dayBackground.animate().alpha(1.0f).setDuration(1300);
                }
            }
        });
        // Each default is written only when its key is missing, so values the user or server
        // changed earlier survive a restart.
        if (!sessionStore.hasKey("DMT_PASSWORD_REQUIRE")) {
            sessionStore.saveValue("DMT_PASSWORD_REQUIRE", "TRUE");
        }
        if (!sessionStore.hasKey("DMT_PASSWORD")) {
            sessionStore.saveValue("DMT_PASSWORD", "1234");
        }
        if (!sessionStore.hasKey("VOICE")) {
            sessionStore.saveValue("VOICE", "TRUE");
        }

        if (!sessionStore.hasKey("DmtAllow")) {
            sessionStore.saveValue("DmtAllow", "FALSE");
        }
        if (!sessionStore.hasKey("BIOMATRIC_LOGIN")) {
            sessionStore.saveValue("BIOMATRIC_LOGIN", "FALSE");
        }
        if (!sessionStore.hasKey("alert")) {
            sessionStore.saveValue("alert", "Welcome to Recharge Application..");
        }
        if (!sessionStore.hasKey("alert")) {
            sessionStore.saveValue("alert", "Welcome to Recharge Application..");
        }
        if (!sessionStore.hasKey("FbToken")) {
            sessionStore.saveValue("FbToken", "123");
        }
        // The stored server URL is where the first request of every failover run starts, so it
        // must exist before any request.
        if (!sessionStore.hasKey("serverUrl")) {
            sessionStore.setServerUrl(ApiUrls.baseUrl);
        }
        // Only the exact string "TRUE" turns on the automatic biometric prompt; the flag becomes
        // "TRUE" after a successful biometric login.
        biometricSetting = sessionStore.getValue("BIOMATRIC_LOGIN");
        if (biometricSetting.equals("TRUE")) {
            biometricEnabled = true;
        }
        // Every box gets a watcher that knows all four boxes, so moving between digits is handled
        // by OtpTextWatcher rather than here.
        final EditText[] otpEditTexts = {otpBox1, otpBox2, otpBox3, otpBox4};
        otpBox1.addTextChangedListener(new OtpTextWatcher(otpBox1, otpEditTexts));
        otpBox2.addTextChangedListener(new OtpTextWatcher(otpBox2, otpEditTexts));
        otpBox3.addTextChangedListener(new OtpTextWatcher(otpBox3, otpEditTexts));
        otpBox4.addTextChangedListener(new OtpTextWatcher(otpBox4, otpEditTexts));
        otpBox1.setFocusable(true);
        // Pressing Done on any PIN box checks the PIN at once; returning false lets the keyboard
        // go on with its usual Done handling.
        otpBox1.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    validatePinAndLogin();
                }
                return false;
            }
        });
        otpBox2.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    validatePinAndLogin();
                }
                return false;
            }
        });
        otpBox3.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    validatePinAndLogin();
                }
                return false;
            }
        });
        otpBox4.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_DONE) {
                    // Only the last box resets the counter here; validatePinAndLogin resets it
                    // before logging in anyway, so all four paths start a login run from the
                    // stored URL.
                    requestCount = 0;
                    validatePinAndLogin();
                }
                return false;
            }
        });
        // Only changes in the fourth box rebuild the PIN and check it, so a login starts when the
        // last digit is typed; editing an earlier box alone does not check the PIN again.
        otpBox4.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enteredPin = otpBox1.getText().toString().trim() + otpBox2.getText().toString().trim() + otpBox3.getText().toString().trim() + otpBox4.getText().toString().trim();
                // The network is checked before the PIN, so when offline no PIN message appears,
                // only the connection toast.
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_LONG).show();
                } else {
                    validatePinAndLogin();
                }
            }
        });
        // The agreement text and the terms label both open the privacy policy, but only when a
        // network is up, since the dialog loads a web page.
        termsAgreementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_LONG).show();
                } else {
                    showPrivacyPolicy();
                }
            }
        });
        termsLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_LONG).show();
                } else {
                    showPrivacyPolicy();
                }
            }
        });
        // Shows the OTP field whenever the button label is already in OTP mode when this runs.
        if (loginButton.getText().toString().contains("OTP")) {
            otpInput.setVisibility(View.VISIBLE);
        }
        // Registration needs a network, ticked terms and a valid number, checked in that order; it
        // then switches the screen to OTP entry and sends the number with a fresh failover run.
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!termsCheckBox.isChecked()) {
                    Toast.makeText(getApplicationContext(), "Please accept terms and condition..", Toast.LENGTH_LONG).show();
                } else {
                    if (!validateMobileNumber()) {
                        // validateMobileNumber has already shown its own toast and field error, so
                        // the user sees this message on top of those.
                        Toast.makeText(getApplicationContext(), "Invalid Mobile Number", Toast.LENGTH_LONG).show();
                        return;
                    }
                    termsCheckBox.setVisibility(View.INVISIBLE);
                    termsAgreementText.setVisibility(View.INVISIBLE);
                    otpInput.setVisibility(View.VISIBLE);
                    requestCount = 0;
                    sendOtpRequest();
                    loginButton.setText("Submit OTP");
                }
            }
        });
        mobileEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on the first tap only; hintPending is set back to true by a
                // picker result or a login press.
                if (hintPending) {
                    requestPhoneNumberHint();
                    hintPending = false;
                }
            }
        });
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Allows the hint picker to open again on the next tap of the mobile field.
                hintPending = true;
                if (!isNetworkAvailable()) {
                    Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_LONG).show();
                } else if (!validateMobileNumber()) {
                    return;
                } else if (termsCheckBox.isChecked()) {
                    // In OTP mode the typed code must be longer than 5 characters and equal,
                    // ignoring case and outer spaces, the OTP kept from the SendOTP reply; a match
                    // opens RegisterActivity with the mobile number. A long enough code that
                    // doesn't match shows no message and falls through below.
                    if (loginButton.getText().toString().trim().contains("OTP")) {
                        Log.d("veer eotp2", "OTP submitted");
                        if (otpInput.getText().length() > 5) {
                            Log.d("veer eotplen", otpInput.getText().length() + "");
                            if (serverOtp != null && otpInput.getText().toString().trim().equalsIgnoreCase(serverOtp.trim())) {
                                Log.d("veer eotp3", "OTP matched");
                                Intent regIntent = new Intent(getApplicationContext(), RegisterActivity.class);
                                regIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                regIntent.putExtra("mobile", mobileEditText.getText().toString().trim());
                                startActivity(regIntent);
                                finish();
                            }
                        } else {
                            Toast.makeText(getApplicationContext(), "Invalid OTP", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    requestCount = 0;
                    // The OTP request is sent again only when the label is exactly "Login"; after
                    // registration set it to "Submit OTP", so a wrong OTP does not send a new one.
                    if (loginButton.getText().toString().trim().equalsIgnoreCase("Login")) {
                        sendOtpRequest();
                    }
                } else {
                    Toast.makeText(getApplicationContext(), "Please accept terms and condition..", Toast.LENGTH_LONG).show();
                }
            }
        });
        // A user counts as returning only when the PIN, unique token and mobile are all stored;
        // missing any one hides the PIN row and biometric button and leaves the registration
        // controls visible.
        if (!sessionStore.hasKey("user_pin") || !sessionStore.hasKey("uniqueToken") || !sessionStore.hasKey("mobile")) {
            rootOtpLayout.setVisibility(View.INVISIBLE);
            otpInput.setVisibility(View.INVISIBLE);
            biometricLoginButton.setVisibility(View.INVISIBLE);
        } else {
            mobileEditText.setText(sessionStore.getMobile());
            termsCheckBox.setChecked(true);
            termsCheckBox.setVisibility(View.INVISIBLE);
            registerButton.setVisibility(View.INVISIBLE);
            termsAgreementText.setVisibility(View.INVISIBLE);
            otpInput.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
            // Focuses the first PIN box, and the keyboard is shown only when biometric login is
            // off, because otherwise the biometric prompt appears below instead; an exception here
            // is swallowed.
            otpBox1.requestFocus();
            try {
                if (!biometricEnabled) {
                    showOtpKeyboard();
                }
            } catch (Exception w) {
            }

        }
        // Runs on every creation, so a missing permission is asked for again at each launch.
        checkPhonePermissions();
        try {
            // The worker thread only queues a Volley request; the replies come back through
            // Volley's delivery thread, not this one.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    fetchPublicIp();
                }
            });
            thread.start();
        } catch (Exception e) {
        }
        // Latitude and longitude are read once here and sent with every login; if GPS is off they
        // stay 0.0 and the tracker shows its settings alert instead.
        gpsTracker = new GPSTracker(MainActivity.this);
        if (gpsTracker.gpsEnabled) {
            latitude = gpsTracker.getLatitude();
            longitude = gpsTracker.getLongitude();
            requestCount = 0;
        } else {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            gpsTracker.showSettingsAlert();
        }

        mainExecutor = ContextCompat.getMainExecutor(this);
        // The prompt and the biometric button listener exist only for returning users; for others
        // biometricPrompt stays null and the button is hidden and has no listener.
        if (sessionStore.hasKey("user_pin") && sessionStore.hasKey("uniqueToken") && sessionStore.hasKey("mobile")) {
            biometricPrompt = new androidx.biometric.BiometricPrompt(this,
                    mainExecutor, new androidx.biometric.BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    super.onAuthenticationError(errorCode, errString);
                    // The "Use App Password" button was pressed, fall back to PIN entry
                    if (errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {
                        showOtpKeyboard();
                    }
                }

                @Override
                public void onAuthenticationFailed() {
                    super.onAuthenticationFailed();
                }

                @Override
                public void onAuthenticationSucceeded(androidx.biometric.BiometricPrompt.AuthenticationResult authenticationResult) {
                    super.onAuthenticationSucceeded(authenticationResult);
                    // A successful biometric login turns on the automatic prompt for later
                    // launches, and a default PIN is stored only when none exists, so the
                    // returning-user checks keep passing.
                    sessionStore.saveValue("BIOMATRIC_LOGIN", "TRUE");
                    if (!sessionStore.hasKey("user_pin")) {
                        sessionStore.setUserPin("1234");
                    }
                    requestCount = 0;
                    sendLoginRequest();
                }

            });
            promptInfo = new BiometricPrompt.PromptInfo.Builder()
                    .setTitle("Biometric login MRecharge")
                    .setSubtitle("Touch fingure on sensor to Login")
                    .setNegativeButtonText("Use App Password")
                    .build();
            // Users who have signed in with biometrics before get the prompt automatically instead
            // of typing the PIN.
            if (biometricEnabled) {
                biometricPrompt.authenticate(promptInfo);
            }
            biometricLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Because & binds more tightly than &&, the condition reads as
                    // biometricEnabled, or else SDK at least M together with all five device
                    // checks; & evaluates every helper even after one returns false.
                    if (biometricEnabled || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && DeviceSecurityUtils.isSdkAtLeastPie() & DeviceSecurityUtils.isFingerprintHardwareDetected(getApplicationContext()) & DeviceSecurityUtils.isFingerprintEnrolled(getApplicationContext()) & DeviceSecurityUtils.hasFingerprintPermission(getApplicationContext()) & DeviceSecurityUtils.isSdkAtLeastMarshmallow()) {
                        biometricPrompt.authenticate(promptInfo);
                    } else {
                        Toast.makeText(getApplicationContext(), "Enable Biometric setting first", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Removes the posted login retry and every other message on the handler so that no retry runs
     * against a destroyed activity; super.onDestroy sits inside the try, so an earlier exception
     * would skip it.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onDestroy() {
        try {
            handler.removeCallbacks(pendingRunnable);
            handler.removeCallbacksAndMessages(null);
            super.onDestroy();
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        // Applies the returning-user layout again on each resume, because stored keys may have
        // changed while another activity was in front.
        super.onResume();
        if (sessionStore.hasKey("user_pin") && sessionStore.hasKey("uniqueToken") && sessionStore.hasKey("mobile")) {
            mobileEditText.setText(sessionStore.getMobile());
            termsCheckBox.setChecked(true);
            termsCheckBox.setVisibility(View.INVISIBLE);
            registerButton.setVisibility(View.INVISIBLE);
            termsAgreementText.setVisibility(View.INVISIBLE);
            otpInput.setVisibility(View.INVISIBLE);
            loginButton.setVisibility(View.INVISIBLE);
        } else {
            // A stored PIN without a token or mobile leaves the layout untouched here, as it was
            // set in onCreate.
            if (sessionStore.hasKey("user_pin")) {
                return;
            }
            // Copies back a number found earlier by the SIM read or the picker; 5 characters or
            // fewer is treated as nothing found.
            if (phoneNumber.length() > 5) {
                mobileEditText.setText(phoneNumber);
            }
            rootOtpLayout.setVisibility(View.INVISIBLE);
            // Keeps the OTP field visible when the user returns while the login button is still in
            // OTP mode.
            if (loginButton.getText().toString().contains("OTP")) {
                otpInput.setVisibility(View.VISIBLE);
                otpInput.setFocusable(true);
                otpInput.setSelected(true);
            }
            biometricLoginButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Request code passed to startIntentSenderForResult for the hint picker and matched in
     * onActivityResult.
     */
    static final int CREDENTIALS_PICKER_REQUEST = 1011;
    /**
     * Stay 0.0 when GPS was off in onCreate, and these values are sent as they are with the login.
     */
    double latitude = 0.0, longitude = 0.0;
    /**
     * Replaced by the description of the latest Volley error during login and shown when all seven
     * server addresses have failed.
     */
    String serverErrorMessage = "Unable to connect to server please check Wifi/mobile Data \n contact Customer Care..";

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only a failed connection of the credentials client is reported, as a toast with the
        // numeric error code.
        Toast.makeText(this, "err: " + connectionResult.getErrorCode(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Turns the picked credential into a 10-digit number: it removes "+91", spaces and hyphens
        // and keeps the last 10 characters; for example "+91 98765-43210" becomes "9876543210". A
        // valid number with ticked terms sends the OTP request at once in a fresh failover run.
        if (requestCode == CREDENTIALS_PICKER_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                Credential credential = data.getParcelableExtra("com.google.android.gms.credentials.Credential");
                if (credential != null) {

                    phoneNumber = credential.getId();
                    phoneNumber = phoneNumber.replace("+91", "");
                    phoneNumber = phoneNumber.trim().replaceAll(" ", "").replaceAll("-", "");
                    if (phoneNumber.length() >= 10) {
                        phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                    }
                    mobileEditText.setText(phoneNumber);
                    hintPending = true;
                    // Exactly 10 characters ticks the terms box for the user, so a picked number
                    // can go straight to the OTP request below.
                    if (mobileEditText.getText().length() == 10) {
                        termsCheckBox.setChecked(true);
                    }
                    if (validateMobileNumber() && termsCheckBox.isChecked()) {
                        requestCount = 0;
                        sendOtpRequest();
                    }

                } else {
                    Toast.makeText(this, "err", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Reads the SIM's line number only when the phone-state permission is held, strips spaces and
     * hyphens and keeps the last 10 characters; a null number from the system throws inside the
     * try, and the previous phoneNumber value is kept.
     */
    public void readPhoneNumber() {
        if (PermissionChecker.hasPhoneStatePermission(this)) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            try {
                phoneNumber = telephonyManager.getLine1Number().trim().replaceAll(" ", "").replaceAll("-", "");
                if (phoneNumber.length() > 10) {
                    phoneNumber = phoneNumber.substring(phoneNumber.length() - 10);
                }
            } catch (Exception e) {
            }
            // The field is filled only when a usable number was read and no mobile is stored yet,
            // so a saved login number is never replaced.
            if (phoneNumber.length() > 5 && !sessionStore.hasKey("mobile")) {
                mobileEditText.setText(phoneNumber);
            }
            Log.d("veer Mobile", phoneNumber);
        }
    }

    /**
     * Posts one login attempt to the server chosen by requestCount: 1 uses the stored URL, 2 to 6
     * use the ApiUrls addresses in turn, 7 uses baseUrlAlt, and 8 or more shows the last error and
     * stops. The error handler calls this method again, so one run tries up to seven servers.
     */
    public void sendLoginRequest() {
        Log.d("veer", baseUrl + "LogintoserverRequest");
        // The counter moves on before the network check, so an attempt made while offline still
        // uses up one server slot.
        requestCount++;
        if (!isNetworkAvailable()) {
            Toast.makeText(getApplicationContext(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_LONG).show();
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Chooses the endpoint by testing the package name literal; with the literal as written
        // the test is false, so the endpoint is "Login".
        String loginEndpoint = "com.fenralin".toLowerCase().contains("mrecharge") ? "LoginNew" : "Login";
        Log.d("veer loginEndpoint", requestCount + ":" + baseUrl + "-->" + loginEndpoint);
        if (requestCount == 1) {
            baseUrl = sessionStore.getServerUrl();
        }
        if (requestCount == 2) {
            baseUrl = ApiUrls.baseUrl;
        }
        if (requestCount == 3) {
            baseUrl = ApiUrls.baseUrlSecure;
        }
        if (requestCount == 4) {
            baseUrl = ApiUrls.wwwBaseUrl;
        }
        if (requestCount == 5) {
            baseUrl = ApiUrls.mirrorBaseUrl;
        }
        if (requestCount == 6) {
            baseUrl = ApiUrls.ddnsBaseUrl;
        }
        if (requestCount == 7) {
            baseUrl = ApiUrls.baseUrlAlt;
        } else if (requestCount > 7) {
            Toast.makeText(getApplicationContext(), serverErrorMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        progressDialog.setTitle("Authenticating..");//setting the title of the dialog box
        // Shows the attempt number, so the user can see which server in the sequence is being
        // tried.
        progressDialog.setMessage("Please Wait.." + requestCount);
        progressDialog.setIcon(R.drawable.notification);//used to set the icon in the alert dialog
        progressDialog.setCancelable(true);//false if hard action is required to close
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, baseUrl + loginEndpoint,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("veer", baseUrl + "-->" + response);
                        try {
                            // Each element of the reply array is handled by its OutputData text,
                            // so one reply can hold several results.
                            JSONArray jsonArray = new JSONArray(response.trim());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSession = jsonArray.getJSONObject(i);
                                // On success the working server is saved both in
                                // ApiUrls.baseUrlAlt and in the stored server URL, so later
                                // requests and the next launch start with the server that
                                // answered.
                                if (jsonObjectSession.getString("OutputData").equalsIgnoreCase("success")) {
                                    Log.d("veer", "serverreqURL" + baseUrl);
                                    ApiUrls.baseUrlAlt = baseUrl;
                                    String alert, balance, mobile, memberType, memberName, companyName, distName, distNumber, dmtBalance, memberCode, notice;
                                    notice = jsonObjectSession.getString("Notice");
                                    sessionStore.setServerUrl(baseUrl);
                                    balance = "" + jsonObjectSession.getString("balance");
                                    dmtBalance = "" + jsonObjectSession.getString("Dmt_Balance");
                                    alert = "" + jsonObjectSession.getString("Alert");
                                    mobile = jsonObjectSession.getString("Mobile");
                                    memberType = jsonObjectSession.getString("member_type");
                                    companyName = jsonObjectSession.getString("company_name");
                                    memberName = jsonObjectSession.getString("contact_person");
                                    distName = jsonObjectSession.getString("DistName");
                                    distNumber = jsonObjectSession.getString("DistNumber");
                                    memberCode = jsonObjectSession.getString("member_code");
                                    // The boolean from the server is kept as the same
                                    // "TRUE"/"FALSE" strings used by the other flags seeded in
                                    // onCreate.
                                    if (jsonObjectSession.getBoolean("DmtAllow")) {
                                        sessionStore.saveValue("DmtAllow", "TRUE");
                                    } else {
                                        sessionStore.saveValue("DmtAllow", "FALSE");
                                    }
                                    sessionStore.setMemberId(jsonObjectSession.getString("member_id"));
                                    sessionStore.setLockAmount(jsonObjectSession.getString("LockAmount"));
                                    sessionStore.setNotice(notice);
                                    sessionStore.setAlert(alert);
                                    sessionStore.setBalance(balance);
                                    sessionStore.setMobile(mobile);
                                    sessionStore.setMemberName(memberName);
                                    sessionStore.setDistName(distName);
                                    sessionStore.setCompanyName(companyName);
                                    sessionStore.setDistNumber(distNumber);
                                    sessionStore.setMemberCode(memberCode);
                                    sessionStore.setDmtBalance(dmtBalance);
                                    sessionStore.setServerUrl(baseUrl);
                                    // EmailID is optional: a missing key throws JSONException,
                                    // which is caught here so the rest of the login still
                                    // completes.
                                    try {
                                        sessionStore.setEmailId(jsonObjectSession.getString("EmailID"));
                                    } catch (Exception w) {

                                    }
                                    try {
                                        // Any member type other than "Retailer" is stored with the
                                        // distributor choice and subscribed to the distributor
                                        // topic.
                                        if (memberType.equalsIgnoreCase("Retailer")) {
                                            sessionStore.setMemberType(memberType);
                                            sessionStore.setUserChoose("retailer");
                                            subscribeToTopic("RETAILER");
                                        } else {
                                            sessionStore.setMemberType(memberType);
                                            sessionStore.setUserChoose("distri");
                                            subscribeToTopic("DISTRIBUTOR");
                                        }
                                    } catch (Exception w) {

                                    }
                                    Toast.makeText(MainActivity.this.getApplicationContext(), "Success", Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent(getApplicationContext(), InfoPageActivity.class);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    // The balance is read again as a double, so a reply value of
                                    // "100" is passed on as "100.0".
                                    intent.putExtra("balance", "" + jsonObjectSession.getDouble("balance"));
                                    startActivity(intent);
                                    finish();
                                } else if (jsonObjectSession.getString("OutputData").contains("Session")) {
                                    Toast.makeText(MainActivity.this.getApplicationContext(), "" + jsonObjectSession.getString("OutputData"), Toast.LENGTH_LONG).show();
                                    Intent loginintent = new Intent(getApplicationContext(), LoginActivity.class);
                                    loginintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    startActivity(loginintent);
                                    finish();
                                } else if (jsonObjectSession.getString("OutputData").contains("PlayStore")) {
                                    Toast.makeText(MainActivity.this.getApplicationContext(), "" + jsonObjectSession.getString("OutputData"), Toast.LENGTH_LONG).show();
                                    showPlayStoreUpdateDialog("" + jsonObjectSession.getString("OutputData"));
                                } else {
                                    Toast.makeText(MainActivity.this.getApplicationContext(), "" + jsonObjectSession.getString("OutputData"), Toast.LENGTH_LONG).show();
                                    Intent pinIntent = new Intent(getApplicationContext(), PinActivity.class);
                                    pinIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    startActivity(pinIntent);
                                    finish();
                                }
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    // Each retry goes through sendLoginRequest, which moves requestCount on, so
                    // every failure moves to the next server until the counter passes 7.
                    private void retryLogin() {
                        sendLoginRequest();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Keeps the readable error so the final toast can show the reason when the
                        // last server also fails.
                        serverErrorMessage = InputValidator.getErrorMessage(error);
                        Log.d("veer err", "" + serverErrorMessage);
                        progressDialog.dismiss();
                        // Posting to the handler runs the retry after this callback returns, and
                        // onDestroy can remove the stored runnable if the activity closes first.
                        pendingRunnable = () -> retryLogin();
                        handler.post(pendingRunnable);
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                String phoneCompanyName = Build.BRAND;
                String phoneModelName = Build.MODEL;
                Log.d("veer latitude", "" + latitude);
                Log.d("veer longitude", "" + longitude);
                Log.d("veer imei", sessionStore.getImei());
                Log.d("veer phoneCompany", "" + phoneCompanyName);
                Log.d("veer phoneModel", "" + phoneModelName);
                Log.d("veer MemberID", sessionStore.getMemberId());
                Log.d("veer TokenNumber", sessionStore.getUniqueToken());
                Log.d("veer FbToken", "" + sessionStore.getFbToken());
                Log.d("veer Version", "115");
                params.put("latitude", "" + latitude); // Add the data you'd like to send to the server.
                params.put("longitude", "" + longitude);
                params.put("imei", sessionStore.getImei());
                params.put("phoneCompany", "" + phoneCompanyName);
                params.put("phoneModel", "" + phoneModelName);
                params.put("MemberID", "" + sessionStore.getMemberId());
                params.put("TokenNumber", "" + sessionStore.getUniqueToken());
                params.put("FbToken", "" + sessionStore.getFbToken());
                params.put("Version", "115");
                if ("com.fenralin".toLowerCase().contains("mrecharge")) {
                    params.put("ipaddress", "" + ipAddress);
                }
                Log.d("veer", "Refreshed ipaddress: " + ipAddress);
                Log.d("veer", "Refreshed token: " + sessionStore.getFbToken());
                return params;
            }
        };
        // A 3-second timeout with zero Volley retries means each server gets one try, and the
        // moving on to the next server is done by requestCount instead.
        request.setRetryPolicy(new DefaultRetryPolicy(3000, 0, 1.0f));
        NetworkUtils.requestQueue(getApplication()).add(request);
    }

    /**
     * Posts the typed mobile number to SendOTP on the server chosen by requestCount, using the
     * same seven-step sequence as sendLoginRequest; past 7 it shows a toast and stops. Both parse
     * errors and network errors call it again to try the next server.
     */
    public void sendOtpRequest() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        requestCount++;
        Log.d("veer", "serverreqcounter" + requestCount);
        if (requestCount == 1) {
            baseUrl = sessionStore.getServerUrl();
        }
        if (requestCount == 2) {
            baseUrl = ApiUrls.baseUrl;
        }
        if (requestCount == 3) {
            baseUrl = ApiUrls.baseUrlSecure;
        }
        if (requestCount == 4) {
            baseUrl = ApiUrls.wwwBaseUrl;
        }
        if (requestCount == 5) {
            baseUrl = ApiUrls.mirrorBaseUrl;
        }
        if (requestCount == 6) {
            baseUrl = ApiUrls.ddnsBaseUrl;
        }
        if (requestCount == 7) {
            baseUrl = ApiUrls.baseUrlAlt;
        } else if (requestCount > 7) {
            Toast.makeText(getApplicationContext(), "Server Problem Please call Customer Care..", Toast.LENGTH_LONG).show();
            return;
        }
        Log.d("veer", "Called Url" + baseUrl);
        progressDialog.setTitle("Authenticating..");//setting the title of the dialog box
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);//used to set the icon in the alert dialog
        progressDialog.setCancelable(true);//false if hard action is required to close
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST, baseUrl + "SendOTP",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("veer", "URL" + ApiUrls.baseUrlAlt + "SendOTP");
                        Log.d("veer", "SendOTP response received");
                        progressDialog.dismiss();
                        try {
                            // Any reply that arrives, even an error status, marks this server as
                            // the working one for later requests.
                            ApiUrls.baseUrlAlt = baseUrl;
                            sessionStore.setServerUrl(baseUrl);
                            JSONArray jsonArray = new JSONArray(response);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObjectSession = jsonArray.getJSONObject(i);
                                // Status True opens OtpActivity with the typed number and closes
                                // this screen.
                                if (jsonObjectSession.getString("Status").equalsIgnoreCase("True")) {
                                    Intent otpintent = new Intent(getApplicationContext(), OtpActivity.class);
                                    otpintent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    otpintent.putExtra("mobile", mobileEditText.getText().toString().trim());
                                    startActivity(otpintent);
                                    finish();
                                } else if (jsonObjectSession.getString("OutputData").contains("PlayStore")) {
                                    Toast.makeText(MainActivity.this.getApplicationContext(), "" + jsonObjectSession.getString("OutputData"), Toast.LENGTH_LONG).show();
                                    showPlayStoreUpdateDialog("" + jsonObjectSession.getString("OutputData"));
                                } else if (jsonObjectSession.getString("Status").equalsIgnoreCase("False") & jsonObjectSession.getString("OutputData").toLowerCase().contains("member not found")) {
                                    // For an unknown member the OTP from the reply is kept for the
                                    // login button to compare, and the screen switches to OTP
                                    // entry; return stops handling any later array elements.
                                    serverOtp = "" + jsonObjectSession.getString("OTP");
                                    Log.d("veer eotp1", "OTP received");
                                    termsCheckBox.setVisibility(View.INVISIBLE);
                                    termsAgreementText.setVisibility(View.INVISIBLE);
                                    otpInput.setVisibility(View.VISIBLE);
                                    loginButton.setText("Submit OTP");
                                    otpInput.setFocusable(true);
                                    otpInput.setSelected(true);
                                    return;
                                } else {
                                    Toast.makeText(MainActivity.this.getApplicationContext(), "" + jsonObjectSession.getString("OutputData"), Toast.LENGTH_LONG).show();
                                }
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Log.d("veer err", "" + e.getMessage());
                            sendOtpRequest();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.dismiss();
                        // The retry starts before the error toast is shown; the counter limit in
                        // sendOtpRequest is what ends the run.
                        sendOtpRequest();
                        String serverErrorMessage = InputValidator.getErrorMessage(error);
                        Toast.makeText(MainActivity.this.getApplicationContext(), serverErrorMessage, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Only the mobile number and version are sent, so this request does not need a
                // session.
                Map<String, String> params = new HashMap<>();
                params.put("MobileNo", mobileEditText.getText().toString().trim()); // Add the data you'd like to send to the server.
                params.put("Version", "115");
                return params;
            }
        };
        // A 30-second timeout with zero Volley retries gives each server one long try before
        // moving on to the next.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        NetworkUtils.requestQueue(getApplication()).add(request);
    }

    /**
     * Registered in a field initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires; a grant reads the SIM number, and a denial is only
     * logged.
     */
    private ActivityResultLauncher<String> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ActivityResultCallback<Boolean>() {
        @Override
        public void onActivityResult(Boolean isGranted) {
            if (isGranted) {
                Log.e("veer True", "onActivityResult: PERMISSION GRANTED");
                readPhoneNumber();
            } else {
                Log.e("veer false", "onActivityResult: PERMISSION DENIED");
            }
        }
    });
}
