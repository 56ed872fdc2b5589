package com.fenralin;

import android.content.Intent;
import android.os.Bundle;

/**
 * First step of setting a new PIN, on ReEnterPinActivity's keypad. The four digits typed here are
 * kept in pinInput, and ReEnterPinActivity asks for them again and compares.
 */
public class PinActivity extends ReEnterPinActivity {

    /**
     * Read by ReEnterPinActivity.verifyPin; null until a PIN has been typed here.
     */
    public static String pinInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleText.setText("Enter New PIN");
    }

    /**
     * Runs at the fourth digit: keeps the digits for ReEnterPinActivity, which replaces this screen.
     */
    @Override
    public void verifyPin() {
        // The field is static, so it outlives this activity for ReEnterPinActivity's comparison.
        pinInput = typed;
        Intent intent = new Intent(getApplicationContext(), ReEnterPinActivity.class);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivity(intent);
        // This screen is finished, so Back from re-entry does not return to it.
        finish();
    }
}
