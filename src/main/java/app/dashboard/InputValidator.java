/*
 * Validates text typed into EditText fields and maps Volley request failures to user-facing
 * messages. Each validate method trims the field's text and tests it against a length rule or
 * regular expression. On failure it calls setError and returns false, and most also clear the
 * error with setError(null) on success. The methods are static and independent, so a form calls
 * the ones it needs and combines the booleans.
 */
package app.dashboard;

import android.util.Log;
import android.widget.EditText;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.regex.Pattern;

public class InputValidator
{
    /**
     * Tests the error's class in order and returns the first match, so a null error or any
     * unlisted type gets the generic message. NoConnectionError is tested before NetworkError
     * because Volley's NoConnectionError extends NetworkError and would otherwise land in that
     * branch.
     */
    public static String getErrorMessage(VolleyError error){

        String message="Unable to Process your Request Please try Again...";


        if (error instanceof NoConnectionError){
            message ="Cannot connect to Internet...Please check your connection!";
        }
        else if (error instanceof ServerError){
            message ="The server could not be found. Please try again after some time!!";
        }
        else if (error instanceof AuthFailureError)
        {
            message ="Authorisation Failed...Please check your Password!";
        }
        else if (error instanceof NetworkError)
        {
            message ="Cannot connect to Internet...Please check your connection!";
        }
        else if (error instanceof TimeoutError)
        {
            message ="Connection TimeOut! Please check your internet connection.";
        }
        else
        {
            message ="Unable to Process your Request Please try Again...";
        }

        return  message;

    }

    public static boolean validateName(EditText et_name) {

        String nameStr = et_name.getText().toString().trim();
        // Accepts letters and spaces with at most one dot among them, and the trimmed text must be
        // longer than three characters: "Dr. A" passes, "Ann" fails on length, "A.B.C" fails on
        // the second dot.
        if (!nameStr.matches("^[A-Za-z\\s]{1,}[\\.]{0,1}[A-Za-z\\s]{0,}$") || nameStr.length()<=3) {
            et_name.setError("Invalid Name");
            return false;
        }

        et_name.setError(null);
        return true;
    }

    public static boolean validatePinLength(EditText et_pin) {

        String str = et_pin.getText().toString().trim();

        // Empty and out-of-range input get the same message. The accepted length is 4 to 6
        // characters after trimming, and the characters themselves are not checked, so "12ab"
        // passes.
        if (str.length()==0) {
            et_pin.setError("Must contain Six Length");
            return false;
        }
        else if (str.length()<4 || str.length()>6) {
            et_pin.setError("Must contain Six Length");
            return false;
        }


        et_pin.setError(null);
        return true;
    }
    public static boolean validateAadhar(EditText et_aadhar) {

        String str = et_aadhar.getText().toString().trim();

        // Exactly 12 or 16 digits and nothing else, so a 13-digit entry or "1234 5678 9012" with
        // spaces is rejected.
        if (str.length() == 0  || !str.matches("^(\\d{12}|\\d{16})$")) {
            et_aadhar.setError("Invalid Aadhar");
            return false;
        }

        et_aadhar.setError(null);
        return true;
    }


    public static boolean validateAccountNumber(EditText et_accountNumber) {
        String str = et_accountNumber.getText().toString().trim();

        // Leading zeros are dropped before counting, so "0001234567890" counts as 10. On success
        // the previous error is left on the field.
        if (str == null || !str.matches("[0-9]+")
                || (str.replaceFirst("^0+","").length() < 9
                || str.replaceFirst("^0+","").length() > 19)) {
            et_accountNumber.setError("Account should be 9 to 19 digits");
            return false;
        }

        return true;
    }

    public static boolean validateEmail(EditText et_email) {
        Log.d("tag","validate method call");

        final String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        String emailId = et_email.getText().toString().trim();
        if (!Pattern.compile(EMAIL_PATTERN).matcher(emailId).matches()) {
            et_email.setError("Enter valid Email");
            return false;
        }
        et_email.setError(null);
        return true;
    }

    public static boolean validateRequired(EditText field) {
        String str = field.getText().toString().trim();

        if (str.length() == 0) {
            field.setError("Field required");
            return false;
        }
        field.setError(null);
        return true;
    }

    public static boolean validateOptionalIfsc(EditText et_ifsc) {
        String str = et_ifsc.getText().toString().trim();
        if (str.length() > 0 &&
                !str.matches("^[A-Z a-z]{4}[0][A-Za-z0-9]{6}$")) {
            et_ifsc.setError("Invalid IFSC Code");
            return false;
        }
        et_ifsc.setError(null);
        return true;
    }

    public static boolean validateIfsc(EditText et_ifsc) {
        String ifsc = et_ifsc.getText().toString().trim();
        // Four characters from letters or space, a literal '0', then six letters or digits, 11 in
        // all. An empty value fails here, while validateOptionalIfsc lets it through.
        if (!ifsc.matches("^[A-Z a-z]{4}[0][A-Za-z0-9]{6}$")) {
            et_ifsc.setError("Invalid IFSC Code");
            return false;
        }
        et_ifsc.setError(null);
        return true;
    }

    public static boolean validateMobileNumber(EditText et_mobile) {
        String str = et_mobile.getText().toString().trim();

        // Only the length after removing leading zeros is checked: "09876543210" has 11 characters
        // but counts as 10 and passes.
        if (str == null
                || (str.replaceFirst("^0+","").length() != 10)) {
            et_mobile.setError("Number should be 10 digits");
            return false;
        }
        return true;
    }

    public static boolean validatePan(EditText et_pan) {
        String str = et_pan.getText().toString().trim();

        // Five uppercase letters, four digits, one uppercase letter, case-sensitive: "ABCDE1234F"
        // passes and "abcde1234f" fails.
        if (str.length() == 0  || !str.matches("^[A-Z]{5}[0-9]{4}[A-Z]{1}$")) {
            et_pan.setError("Invalid PAN");
            return false;
        }

        et_pan.setError(null);
        return true;
    }

    public static boolean validatePassword(EditText et_password) {

        String password = et_password.getText().toString().trim();
        if (password== null ||  password.length()<=3) {
            et_password.setError("Enter valid Password");
            return false;
        }

        et_password.setError(null);
        return true;
    }
    public static boolean validateUpiId(EditText et_upi) {

        String str = et_upi.getText().toString().trim();

        // Empty input is allowed. Otherwise it takes 2 to 256 letters, digits, dots or hyphens,
        // then '@', then a letter followed by 2 to 64 letters, so "ab.c@upi" passes and "a@upi"
        // fails on the one-character prefix.
        if (str.length() > 0  && !str.matches("[a-zA-Z0-9\\.\\-]{2,256}\\@[a-zA-Z][a-zA-Z]{2,64}")) {
            et_upi.setError("Invalid UPI ID");
            return false;
        }

        et_upi.setError(null);
        return true;
    }

    public static boolean validateNameParts(EditText name) {
        // Splits on single spaces, so two spaces in a row create an empty part that fails the
        // length check. "Ab Cd" passes and "A Cd" fails, because every part needs at least two
        // characters.
        String[] parts = name.getText().toString().trim().split(" ");
        if (parts.length < 2){
            name.setError("Blank Space Require1");
            return false;
        }else {
            if (parts.length >= 2) {
                for (int i = 0; i < parts.length; i++)
                    if (parts[i].length() < 2) {
                        name.setError("Blank Space Require2");
                        return false;
                    }
            }
        }
        name.setError(null);
        return true;
    }

}
