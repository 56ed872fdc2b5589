/*
 * Tests signing in again once the stored session is no longer live. A PIN typed on MainActivity
 * leads to LoginActivity, where the number is submitted. OtpActivity then fills its OTP field from
 * simulated SMS Retriever broadcasts, and InfoPageActivity opens. TestPortal stands in for the
 * server and the saved preferences. The next and open helpers from MainActivityTest wait for each
 * screen the app launches, one after another.
 */
package com.fenralin;

import static com.fenralin.MainActivityTest.next;
import static com.fenralin.MainActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import app.dashboard.PrefStore;

import portal.TestPortal;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        // Resets the portal so sessions and OTPs from earlier tests do not carry over, then
        // reports Wi-Fi and mobile as connected.
        TestPortal.fresh();
        MainActivityTest.online();
        // A fresh app process: OtpActivity's static flag starts as its declaration sets it.
        OtpActivity.canResend = true;
    }

    @Test
    public void expiredSessionSignsInAgainWithTheOtpFromTheSms() throws Exception {
        PrefStore prefs = TestPortal.signIn(RuntimeEnvironment.getApplication(), "9000000002");
        prefs.setUserPin("2580");
        prefs.saveValue("DMT_PASSWORD", "4321"); // as Change Password leaves it
        TestPortal.fresh(); // the portal restarted: the stored session is no longer a live one
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.otpBox1.setText("2");
        main.otpBox2.setText("5");
        main.otpBox3.setText("8");
        main.otpBox4.setText("0");
        LoginActivity login = open(LoginActivity.class, next());
        // The password saved before the session expired must still be stored after the app has
        // moved to LoginActivity.
        assertEquals("4321", prefs.getValue("DMT_PASSWORD"));
        login.mobileInput.setText("9000000002");
        login.termsCheckBox.setChecked(true);
        login.loginButton.performClick();
        OtpActivity otp = open(OtpActivity.class, next());
        // Play services' part: the consent broadcast for the first SMS; the user declines it, so
        // the screen listens through the SMS Retriever, whose broadcast carries the message.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_CONSENT_INTENT, new Intent("com.google.android.gms.auth.api.phone.USER_CONSENT")),
                SmsRetriever.SEND_PERMISSION);
        // Runs the queued broadcast on the main looper, so OtpActivity handles the consent
        // broadcast before its consent screen is answered.
        shadowOf(Looper.getMainLooper()).idle();
        // Answers the consent screen that OtpActivity started with RESULT_CANCELED, which is how
        // the user's refusal arrives.
        shadowOf(otp).receiveResult(next(), Activity.RESULT_CANCELED, null);
        // Reads the OTP the portal issued for this number; the second broadcast carries it inside
        // the SMS text.
        String code = TestPortal.lastOtp("9000000002");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> " + code + " is your OTP for Fenralin. FA+9qCX9VSu"),
                SmsRetriever.SEND_PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, OtpActivity.otpInput.getText().toString());
        // The OTP must not appear in any log message that Robolectric captured during the sign-in.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(code)));
        InfoPageActivity info = open(InfoPageActivity.class, next());
        assertEquals("Verma Mobile Shop", info.companyNameView.getText().toString());
    }
}
