package app.dmt;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import app.dashboard.InputValidator;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

/**
 * Changes the DMT password, the "DMT_PASSWORD" value (seeded "1234" at sign-in) that the DMT
 * screens fill in or ask for. The current value must match the stored one and the new value must
 * be typed twice; only then is it stored in its place.
 */
public class ChangePasswordFragment extends Fragment {

    LinearLayout layout;
    EditText currentPasswordField, newPasswordField, confirmPasswordField;
    Button changeButton;

    PrefStore session;

    // Every field is checked, so each one can show its own error
    private boolean validateInputs() {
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
                return false;
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    changePassword(currentPasswordField.getText().toString().trim(),
                            newPasswordField.getText().toString().trim(),
                            confirmPasswordField.getText().toString().trim());
                }
            }
        });
        return layout;
    }

    /**
     * A wrong current password or a confirmation that differs from the new one is refused with a
     * message and nothing is stored.
     */
    public void changePassword(String currentPassword, String newPassword, String confirmPassword) {
        if (!currentPassword.equals(session.getValue("DMT_PASSWORD"))) {
            currentPasswordField.setError("Wrong Password");
            UiHelper.showAlert(getActivity(), "Fail", "Current password is not correct.");
        } else if (!newPassword.equals(confirmPassword)) {
            confirmPasswordField.setError("Password Mismatch");
            UiHelper.showAlert(getActivity(), "Fail", "New password and confirm password do not match.");
        } else {
            session.saveValue("DMT_PASSWORD", newPassword);
            currentPasswordField.setText("");
            newPasswordField.setText("");
            confirmPasswordField.setText("");
            UiHelper.showAlert(getActivity(), "Success", "Password changed successfully.");
        }
    }
}
