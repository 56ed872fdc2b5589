/*
 * Receives SMS Retriever broadcasts and, on a successful message, takes the first six-digit run
 * out of the body. It writes that code into OtpActivity's static input field when the body carries
 * the expected signature and resending is allowed, and it may then press the submit button. Each
 * outcome also goes to an optional SmsListener set through setListener, and timeouts and errors
 * reach only that listener.
 */
package com.fenralin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.dashboard.InputValidator;

public class IncomingSms extends BroadcastReceiver {
    private SmsListener mListener;
    /**
     * Hold the body and code of the last successful message; each success overwrites both.
     */
    public static String otp, smsBody;

    private String extractOtp(String message) {
        // The empty alternative lets the match start anywhere, so the first run of six digits
        // wins: "Code 482913 valid" gives "482913", and a run of seven digits yields its first
        // six. With no such run the method returns an empty string.
        Pattern pattern = Pattern.compile("(|^)\\d{6}");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            return matcher.group(0);
        } else {
            return "";
        }
    }

    /**
     * Auto-submit happens only when InputValidator accepts what the field holds after the code was
     * written into it.
     */
    private boolean shouldAutoSubmit() {
        return InputValidator.validatePinLength(OtpActivity.otpInput);
    }

    public void setListener(SmsListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            try {
                Bundle extras = intent.getExtras();
                // A missing extras bundle or status makes this throw; the catch below logs it and
                // nothing else happens.
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        smsBody = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        Log.d("tomas sms body", "SMS received");
                        otp = extractOtp(smsBody);
                        Log.d("tomas otp", "OTP read");
                        // The field is filled only for messages carrying OtpActivity's signature
                        // while resending is allowed; the listener below hears about every
                        // successful message either way.
                        if (smsBody.contains(OtpActivity.smsSignature) && OtpActivity.canResend) {
                            OtpActivity.otpInput.setText("" + otp);
                            if (shouldAutoSubmit()) {
                                OtpActivity.submitButton.callOnClick();
                            }

                        }
                        // Notify the listener of the received message
                        if (mListener != null) {
                            mListener.onSmsReceived(smsBody);
                        }

                        break;
                    case CommonStatusCodes.TIMEOUT:
                        // Waiting for SMS timed out
                        if (mListener != null) {
                            mListener.onTimeout();
                        }
                        break;
                    case CommonStatusCodes.NETWORK_ERROR:
                        if (mListener == null) return;
                        mListener.onError("NETWORK ERROR");

                        break;
                    case CommonStatusCodes.API_NOT_CONNECTED:
                        if (mListener == null) return;
                        mListener.onError("API NOT CONNECTED");
                        break;
                    case CommonStatusCodes.ERROR:
                        if (mListener == null) return;
                        mListener.onError("SOME THING WENT WRONG");
                        break;
                }
            } catch (Exception e) {
                Log.d("tomas sms Exception", "" + e.getMessage());
            }
        }
    }

    public interface SmsListener {
        void onSmsReceived(String message);

        void onTimeout();

        void onError(String msg);
    }
}
