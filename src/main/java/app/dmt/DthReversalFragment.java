/*
 * Collects a DTH reversal complaint (wrong ID, transaction ID, right ID and amount) and posts it
 * to the server. onCreateView inflates the form and wires the submit button, gated by
 * validateInputs. A passing form builds a summary for confirmComplaint's dialog, whose Confirm
 * button calls submitComplaint. That method shows a progress dialog, queues a Volley POST built
 * from the session and the live field text, and reports each JSON result with a toast or alert.
 * The session is created in onCreateView, so no submission can happen before it runs.
 */
package app.dmt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

public class DthReversalFragment extends Fragment {

    LinearLayout layout;
    EditText wrongIdField,txIdField,rightIdField,amountField;
    Button submitButton;

    /**
     * Created in onCreateView; supplies the server URL, token, member ID and company name used by
     * the request and the summary.
     */
    PrefStore session;
    /**
     * Trimmed values from the last validated submit, used only to build the confirmation text.
     */
    String wrongId, txId, rightId,amount;

    private void submitComplaint(final String number, final String details) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // Cancelling only hides the dialog; the queued request still runs and its listeners still
        // fire.
        progressDialog.setCancelable(true);

        progressDialog.show();
        // getParams below is sent as a form-encoded POST body to the "Complain" endpoint under
        // the stored server URL.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, session.getServerUrl() + "Complain", new Response.Listener<String>() {

            @Override
            public void onResponse(String response)

            {
                // A reply that arrives after the fragment is detached is ignored, because
                // getActivity would give no context for toasts or alerts.
                if (!isAdded()) return;

                progressDialog.dismiss();
                Log.d("sample recharge", "" + response);

                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    // Each array element is handled on its own, so a reply holding two objects
                    // shows two alerts.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jo = jsonArray.getJSONObject(i);

                        String status = jo.getString("Status");

                        // The match ignores case, so "true" or "TRUE" count as success and any
                        // other value takes the fail branch.
                        if (status.equalsIgnoreCase("True")) {
                            Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                            // Clearing the form on success means a repeat complaint needs fresh
                            // input.
                            wrongIdField.setText("");
                            txIdField.setText("");
                            rightIdField.setText("");
                            amountField.setText("");
                            UiHelper.showAlert(getActivity(), "Success", "" + jo.getString("OutputData"));

                        } else {

                            UiHelper.showAlert(getActivity(), "Fail", "" + jo.getString("OutputData"));
                        }
                    }

                } catch (JSONException e) {
                    // A reply that is not a JSON array, or that lacks Status or OutputData, ends
                    // here and is shown to the user with the parse message.
                    Log.d("sample err", "" + e.getMessage());
                    Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;

                progressDialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // The body reads the field text when Volley builds it, not the values saved in
                // onClick.
                Map<String, String> params = new HashMap<>();

                params.put("uniqueToken",session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("WrongID", "" + wrongIdField.getText().toString().trim());
                params.put("TxID", "" + txIdField.getText().toString().trim());
                params.put("RightID", "" + rightIdField.getText().toString().trim());
                params.put("Amount", "" + amountField.getText().toString().trim());
                return params;
            }
        };

        // Queuing sends the request asynchronously; Volley delivers the listeners above later on
        // the main thread.
        NetworkUtils.requestQueue(getActivity()).add(stringRequest);

    }

    // Every field is checked, so each one can show its own error
    private boolean validateInputs() {
        boolean isValid = true;
        if (!InputValidator.validateRequired(wrongIdField)) {
            isValid = false;
        }
        if (!InputValidator.validateRequired(txIdField)) {
            isValid = false;
        }
        if (!InputValidator.validateRequired(rightIdField)) {
            isValid = false;
        }
        if (!InputValidator.validateRequired(amountField)) {
            isValid = false;
        }
        // True only when all four fields pass validateRequired.
        return isValid;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = (LinearLayout) inflater.inflate(R.layout.fragment_complaint, container, false);
        // Uses the static toolbar on DashboardActivity, so the fragment expects to be hosted
        // there.
        DashboardActivity.toolbar.setTitle("DTH Reversal");
        session = new PrefStore(getActivity());

        wrongIdField = (EditText) layout.findViewById(R.id.WrongNo);
        txIdField = (EditText) layout.findViewById(R.id.TraID);
        rightIdField = (EditText) layout.findViewById(R.id.RightNo);
        amountField = (EditText) layout.findViewById(R.id.Amount);
        submitButton = (Button) layout.findViewById(R.id.btnSubmit);

        // Pressing Done on the keyboard in the amount field runs the same path as tapping submit,
        // including validation.
        amountField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitButton.callOnClick();
                }
                // Returning false leaves the event unconsumed, so the default Done handling still
                // happens.
                return false;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    wrongId = wrongIdField.getText().toString().trim();
                    txId = txIdField.getText().toString().trim();
                    rightId = rightIdField.getText().toString().trim();
                    amount = amountField.getText().toString().trim();

                    // For example, company "X", wrong ID "111", TX "T9", right ID "222" and amount
                    // "150" give "X DTH Reversal Wrong ID: 111 TXID: T9 Right ID:222 Amount: 150",
                    // with no space after "Right ID:".
                    String complainDetails = session.getCompanyName()+" DTH Reversal" + " Wrong ID: " + wrongId + " TXID: " + txId + " Right ID:" + rightId+" Amount: "+amount;
                    confirmComplaint(wrongId, complainDetails);
                }
            }
        });
        return layout;
    }

    public void confirmComplaint(final String wrongId, final String details) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle("Confirm Genuine Complain fake entry suspend you");
        // The wrong ID appears first and the full summary follows on a new line.
        builder.setMessage("Raise Reversal on: " + wrongId + "\nDetails:" + details);

        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Nothing is sent until the user confirms here.
                submitComplaint(wrongId, details);
            }
        });
        // "No" just closes the dialog; no request is made and the form keeps its text.
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
