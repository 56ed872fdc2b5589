/*
 * Robolectric tests of the sign-in screens, run against TestPortal. They cover OTP sign-in with a
 * resend and a new PIN, registration of an unknown number, PIN and fingerprint sign-in, the number
 * picker and the privacy page. Each test drives MainActivity's views, then follows the launched
 * activities in order. next polls until an intent for a started activity appears, and open checks
 * the target class and builds that activity. These helpers and online are static and
 * package-visible, so LoginActivityTest reuses them.
 */
package com.fenralin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.biometrics.BiometricManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.auth.api.credentials.Credential;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import app.dashboard.PrefStore;
import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        TestPortal.fresh();
        // MainActivity.phoneNumber is static, so it is cleared here; a new MainActivity alone is
        // not relied on to reset it.
        MainActivity.phoneNumber = "";
        online();
    }

    /** The device's part: its Wi-Fi and mobile networks, connected, reported by type name as a phone does. */
    static void online() {
        // Registers a connected NetworkInfo for each type. ShadowNetworkInfo.newInstance takes no
        // type name, so mTypeName is set through reflection to the name a device reports.
        ConnectivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (Object[] type : new Object[][] {{ConnectivityManager.TYPE_WIFI, "WIFI"}, {ConnectivityManager.TYPE_MOBILE, "MOBILE"}}) {
            NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, (Integer) type[0], 0, true, true);
            ReflectionHelpers.setField(network, "mTypeName", type[1]);
            shadowOf(manager).setNetworkInfo((Integer) type[0], network);
        }
    }

    /** Waits for the screen the app opens next (a Volley reply is handled on the main looper). */
    static Intent next() {
        // A one-element array lets the lambda passed to TestPortal.await store the intent it
        // found, because a lambda cannot assign a local variable.
        Intent[] next = new Intent[1];
        // A permission request goes to the host's permission controller, not to a screen of the app.
        TestPortal.await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction()));
        return next[0];
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Keeps taking started intents until one names a component. The assertion then fails the
        // test if that component is not the expected screen.
        while (intent.getComponent() == null) {
            intent = next(); // a screen of the host (e.g. Play services' number picker) came first
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup takes the activity through create, start and resume, so its views are ready before
        // the test touches them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void newUserSignsInByOtpAndSetsAPin() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mobileEditText.setText("9000000002");
        main.termsCheckBox.setChecked(true);
        main.loginButton.performClick();
        OtpActivity otp = open(OtpActivity.class, next());
        // The location is read once: no listener is left behind.
        assertTrue(shadowOf(otp.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
        // A refused OTP leaves the countdown running, and a new OTP can be asked for when it ends.
        String first = TestPortal.lastOtp("9000000002");
        // OtpActivity's views are static fields, so they are reached through the class. Six zeros
        // serve as a code the portal refuses.
        OtpActivity.otpInput.setText("000000");
        OtpActivity.submitButton.performClick();
        // String.valueOf turns a missing error into "null", so the wait simply goes on until the
        // error text is set.
        TestPortal.await(() -> "Wrong OTP".equals(String.valueOf(OtpActivity.otpInput.getError())));
        // Three minutes of looper time is taken as enough for the countdown to finish, so the
        // refresh button will ask for a new OTP.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        OtpActivity.refreshButton.performClick();
        open(OtpActivity.class, next()); // the screen opens anew for the new OTP
        assertNotEquals(first, TestPortal.lastOtp("9000000002"));
        OtpActivity.otpInput.setText(TestPortal.lastOtp("9000000002"));
        OtpActivity.submitButton.performClick();
        InfoPageActivity info = open(InfoPageActivity.class, next());
        assertEquals("Verma Mobile Shop", info.companyNameView.getText().toString());
        info.okButton.performClick();
        PinActivity pin = open(PinActivity.class, next());
        // The keys are pressed 4, 3, 2, 1, so the PIN entered is 4321; the last assertion reads it
        // back as user_pin.
        for (View key : new View[] {pin.digit4, pin.digit3, pin.digit2, pin.digit1}) {
            key.performClick();
        }
        // Entering the same four digits on the confirmation screen is what leads on to the
        // dashboard.
        ReEnterPinActivity again = open(ReEnterPinActivity.class, next());
        for (View key : new View[] {again.digit4, again.digit3, again.digit2, again.digit1}) {
            key.performClick();
        }
        assertEquals(DashboardActivity.class.getName(), next().getComponent().getClassName());
        assertEquals("4321", new PrefStore(again).getValue("user_pin"));
    }

    @Test
    public void unknownNumberChecksTheOtpAndRegisters() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mobileEditText.setText("9876543210");
        main.termsCheckBox.setChecked(true);
        main.loginButton.performClick();
        // For a number the portal doesn't know, MainActivity stays on its own screen and relabels
        // the login button Submit OTP, instead of opening OtpActivity.
        TestPortal.await(() -> main.loginButton.getText().toString().equals("Submit OTP"));
        main.otpInput.setText(TestPortal.lastOtp("9876543210"));
        main.loginButton.performClick();
        RegisterActivity register = open(RegisterActivity.class, next());
        assertEquals("9876543210", register.mobileInput.getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        // With PAN, name and the other fields empty, validation must fail: the PAN and name fields
        // show errors and no dialog appears.
        register.registerButton.performClick();
        assertEquals("Invalid PAN", register.panInput.getError().toString());
        assertEquals("Blank Space Require1", register.nameInput.getError().toString());
        assertSame(before, ShadowDialog.getLatestDialog()); // no confirmation, nothing sent
        register.panInput.setText("ABCDE1234F");
        register.aadharInput.setText("123412341234");
        register.emailInput.setText("kiran@example.com");
        register.nameInput.setText("Kiran Rao");
        register.shopInput.setText("Rao Telecom");
        register.addressInput.setText("Station Road Jaipur");
        register.registerButton.performClick();
        // Once the fields are valid, the click shows a confirmation dialog, and only its positive
        // button sends the registration.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestPortal.await(() -> register.infoText.getText().toString().startsWith("Registered successfully"));
        // After registering, the number is known to the portal, so SendOTP answers with Status
        // True.
        assertTrue(TestPortal.post("SendOTP", "MobileNo", "9876543210", "Version", "115").contains("\"Status\":\"True\""));
    }

    @Test
    public void returningUserSignsInWithThePin() throws Exception {
        // Stores a signed-in session and the PIN 2580, which the four boxes below are then filled
        // to match.
        TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002").setUserPin("2580");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.otpBox1.setText("2");
        main.otpBox2.setText("5");
        main.otpBox3.setText("8");
        // Filling the fourth box with 1 makes 2581, which is checked at once against the stored
        // 2580 and refused on the device.
        main.otpBox4.setText("1");
        assertEquals("Please check your pin.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.progressDialog.isShowing()); // no Login sent
        // Changing the last digit to 0 gives 2580, the stored PIN, which signs in and opens the
        // info page.
        main.otpBox4.setText("0");
        InfoPageActivity info = open(InfoPageActivity.class, next());
        info.okButton.performClick();
        assertEquals(DashboardActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void fingerprintSignsInWithTheSameLogin() throws Exception {
        PrefStore prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000003");
        prefs.setUserPin("2580");
        // Marks this stored account for fingerprint sign-in under the key the app reads.
        prefs.saveValue("BIOMATRIC_LOGIN", "TRUE");
        // The device's part: a fingerprint is enrolled.
        ((ShadowBiometricManager) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class))).setCanAuthenticate(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Idling lets MainActivity open its biometric prompt before the test answers it.
        shadowOf(Looper.getMainLooper()).idle();
        // The fingerprint reader's part: the prompt MainActivity opened is answered with a match.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        InfoPageActivity info = open(InfoPageActivity.class, next());
        // This company name differs from the one the 9000000002 account gets, which shows the
        // stored 9000000003 session was the one used.
        assertEquals("Devi Telecom", info.companyNameView.getText().toString());
    }

    @Test
    public void pickedNumberFillsTheMobileField() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.mobileEditText.performClick();
        // Clicking the mobile field launches the picker through an IntentSender. Robolectric
        // records it instead of starting it, and send then starts it so its intent can be checked.
        ShadowActivity.IntentSenderRequest picker = shadowOf(main).getLastIntentSenderRequest();
        assertEquals(MainActivity.CREDENTIALS_PICKER_REQUEST, picker.requestCode);
        picker.send();
        assertEquals("com.google.android.gms.auth.api.credentials.PICKER", next().getAction());
        // Play services' part: the picker hands back the number the user picked.
        Credential picked = new Credential.Builder("+91 90000-00001").build();
        // The result is handed straight to onActivityResult. From "+91 90000-00001", the country
        // code, space and dash are dropped, leaving the ten digits 9000000001, and the screen goes
        // on to OtpActivity.
        main.onActivityResult(MainActivity.CREDENTIALS_PICKER_REQUEST, Activity.RESULT_OK, new Intent().putExtra(Credential.EXTRA_KEY, picked));
        assertEquals("9000000001", main.mobileEditText.getText().toString());
        assertEquals(OtpActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void privacyPageLoadsFromTheServer() throws Exception {
        // The same page URL from the portal host is expected in all three places: MainActivity's
        // dialog, sbCollectActivity opened from LoginActivity, and termsContiditionActivity.
        String page = TestPortal.host() + "/download/privacy.html";
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.termsAgreementText.performClick();
        // The dialog's WebView is found by searching the dialog's decor view.
        assertEquals(page, shadowOf(webView(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.termsView.performClick();
        sbCollectActivity collect = open(sbCollectActivity.class, next());
        assertEquals(page, shadowOf(collect.webView).getLastLoadedUrl());
        termsContiditionActivity terms = Robolectric.buildActivity(termsContiditionActivity.class).setup().get();
        assertEquals(page, shadowOf(terms.webView).getLastLoadedUrl());
        // Also fetches the page directly, to check that the portal serves the policy text.
        try (InputStream in = new URL(page).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Privacy Policy"));
        }
    }

    /**
     * Searches a view tree depth-first and returns the first WebView found, or null if there is
     * none. The loop tests instanceof on every pass, so a plain View ends the loop before any
     * cast.
     */
    static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
