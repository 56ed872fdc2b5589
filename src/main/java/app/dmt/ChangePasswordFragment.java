/*
 * Lets a signed-in member change the DMT password from a three-field form. The Change button, or
 * Done on the confirm field, runs validateInputs and then changePassword. changePassword checks
 * that the new password and the confirmation match, then POSTs ChangeDmtPassword with the session
 * token, member id, old and new values. The portal's reply is an array whose first object has
 * Status and OutputData. Only Status "True" stores the new value and clears the form. The portal's
 * OutputData text is shown in either case.
 */
package app.dmt;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

/**
 * Changes the DMT password that the portal checks on every DMT call. The new value must be typed
 * twice; the portal changes it only when the current one matches. On success it is also stored as
 * "DMT_PASSWORD" (seeded "1234" at sign-in), which the DMT screens fill in or ask for.
 */
public class ChangePasswordFragment extends Fragment {

    LinearLayout layout;
    EditText currentPasswordField, newPasswordField, confirmPasswordField;
    Button changeButton;

    /**
     * Supplies the server URL, token and member id for the request, and is where the new password
     * is saved.
     */
    PrefStore session;

    // Every field is checked, so each one can show its own error
    private boolean validateInputs() {
        // Only the new password gets the password-format check; the confirmation only has to be
        // non-empty, and whether it matches is checked later in changePassword.
        boolean isValid = true;
        if (!InputValidator.validateRequired(currentPasswordField)) {
            isValid = false;
        }
        if (!InputValidator.validatePassword(newPasswordField)) {
            isValid = false;
        }
        if (!InputValidator.validateRequired(confirmPasswordField)) {
            isValid = false;
        }
        return isValid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (LinearLayout) inflater.inflate(R.layout.fragment_change_password, container, false);
        // The title goes on DashboardActivity's static toolbar, not on a view of this fragment.
        DashboardActivity.toolbar.setTitle("Change Password");
        session = new PrefStore(getActivity());

        currentPasswordField = (EditText) layout.findViewById(R.id.etOldPassword);
        newPasswordField = (EditText) layout.findViewById(R.id.etNewPassword);
        confirmPasswordField = (EditText) layout.findViewById(R.id.etConfirmPassword);
        changeButton = (Button) layout.findViewById(R.id.btnChange);

        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done on the last field goes through the same checks as the button.
                    changeButton.callOnClick();
                }
                // Returning false leaves the Done action unconsumed, so the keyboard's own Done
                // handling still runs after the click.
                return false;
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    // All three values are trimmed, so spaces around a password take no part in
                    // the match check or in the request.
                    changePassword(currentPasswordField.getText().toString().trim(),
                            newPasswordField.getText().toString().trim(),
                            confirmPasswordField.getText().toString().trim());
                }
            }
        });
        return layout;
    }

    /**
     * A confirmation that differs from the new password is refused here; a wrong current password
     * is refused by the portal. Nothing is stored unless the portal accepts the change.
     */
    public void changePassword(final String currentPassword, final String newPassword, String confirmPassword) {
        // The confirmation is used only for this check and is never sent to the portal.
        if (!newPassword.equals(confirmPassword)) {
            confirmPasswordField.setError("Password Mismatch");
            UiHelper.showAlert(getActivity(), "Fail", "New password and confirm password do not match.");
            return;
        }
        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "ChangeDmtPassword", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The reply can arrive after the user has left this screen; once detached there is
                // no activity for alerts, so the reply is dropped.
                if (!isAdded()) return;
                try {
                    // For example, [{"Status":"True","OutputData":"Password changed
                    // successfully."}] takes the success branch.
                    JSONObject jo = new JSONArray(response.trim()).getJSONObject(0);
                    if (jo.getString("Status").equalsIgnoreCase("True")) {
                        // The value is saved only after the portal accepts it, so the stored copy
                        // keeps matching the portal's password.
                        session.saveValue("DMT_PASSWORD", newPassword);
                        currentPasswordField.setText("");
                        newPasswordField.setText("");
                        confirmPasswordField.setText("");
                        UiHelper.showAlert(getActivity(), "Success", "" + jo.getString("OutputData"));
                    } else {
                        UiHelper.showAlert(getActivity(), "Fail", "" + jo.getString("OutputData"));
                    }
                } catch (JSONException e) {
                    // A reply that is not such an array, or that lacks a key, is only logged: the
                    // user gets no alert and the fields keep their text.
                    Log.d("sample err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // Network and HTTP failures show InputValidator's message as a short toast, and
                // the fields are left as they were.
                Toast.makeText(getActivity(), InputValidator.getErrorMessage(error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("OldPassword", currentPassword);
                params.put("NewPassword", newPassword);
                return params;
            }
        };
        // Goes on the application's shared queue from NetworkUtils.
        NetworkUtils.requestQueue(getActivity()).add(stringRequest);
    }
}
