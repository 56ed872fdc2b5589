/*
 * Lets the user pick one of their retailers and send a PIN reset for that retailer's mobile
 * number. onCreateView binds the views and starts loadRetailers, whose reply fills the spinner;
 * choosing an entry copies its mobile, balance and name into the form. The Reset button validates
 * the number and confirmReset asks for confirmation; only Confirm calls submitReset, which posts
 * the request and shows the server's text. Both requests take the server URL, token and member ID
 * from the session that onCreateView creates, so neither can run before the view is built.
 */
package app.purchase;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinResetFragment extends Fragment {
    /**
     * Created in onCreateView. Both network methods read the server URL, token and member ID from
     * it, so calling either before onCreateView would dereference null.
     */
    PrefStore session;
    LinearLayout rootView;
    EditText mobileInput;
    Button resetButton, clearButton, goButton;
    /**
     * members and retailerNames run in parallel: spinner position i shows retailerNames.get(i) and
     * onItemSelected reads members.get(i). Both stay null until the first reply parses without
     * error.
     */
    ArrayList<Retailer> members;
    ArrayList<String> retailerNames;
    Spinner retailerSpinner;
    TextView balanceView, shopView;

    private void submitReset() {
        // A new dialog is made on every call. It is cancelable, and cancelling only hides it; the
        // request keeps running and its listener still dismisses it later.
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        // POSTs to the server URL plus "Recharge". Volley calls getParams below when it builds the
        // body, so the mobile field is read at send time, not when the dialog was confirmed.
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerUrl() + "Recharge", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Once the fragment is detached getContext() returns null, so the listener returns
                // before any UI work, the dismiss included.
                if (!isAdded()) return;
                progressDialog.dismiss();
                Log.d("appdev recharge", "" + response);
                try {
                    // The reply is a JSON array and each element is handled on its own, so an
                    // array of two objects gives two alerts in turn.
                    JSONArray array = new JSONArray(response.trim());
                    for (int x = 0; x < array.length(); x++) {
                        JSONObject object = array.getJSONObject(x);
                        // Status "True" in any letter case counts as success and clears the mobile
                        // field; any other value gives a Fail toast plus an alert with OutputData.
                        if (object.getString("Status").equalsIgnoreCase("True")) {
                            mobileInput.setText("");

                            UiHelper.showAlert(getContext(), "Success", "" + object.getString("OutputData"));
                        } else {
                            Toast.makeText(getContext(), "Fail", Toast.LENGTH_LONG).show();
                            UiHelper.showAlert(getContext(), "Fail", "" + object.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    // A reply that is not a JSON array, or an element without Status or
                    // OutputData, ends up here, and only the log records it.
                    Log.d("appdev err", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                // InputValidator turns the Volley error into display text, which is shown as a
                // short toast.
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // The reset reuses the Recharge endpoint with Keyword RESET and an empty Amount.
                // CustomerMobile is sent untrimmed, while the confirmation text showed the trimmed
                // number.
                params.put("Keyword", "RESET");
                params.put("CustomerMobile", "" + mobileInput.getText().toString());
                params.put("Amount", "");
                return params;
            }
        };

        // The request runs asynchronously on the queue from NetworkUtils; the listeners above run
        // later, after this method has returned.
        NetworkUtils.requestQueue(getContext()).add(request);
    }

    /**
     * Passes the EditText itself to InputValidator; a false result stops the Reset click before
     * any dialog is shown.
     */
    private boolean isMobileValid() {
        return InputValidator.validateMobileNumber(mobileInput);
    }

    public PinResetFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_smsretailer, container, false);
        // toolbar is a static field of DashboardActivity, so it must already be set when this view
        // is built or this line throws.
        DashboardActivity.toolbar.setTitle("Edit Member");
        session = new PrefStore(getContext());
        mobileInput = rootView.findViewById(R.id.etMobile);
        resetButton = rootView.findViewById(R.id.btnReset);
        clearButton = rootView.findViewById(R.id.btnClear);
        retailerSpinner = rootView.findViewById(R.id.spRetailor);
        goButton = rootView.findViewById(R.id.btnGo);
        balanceView = rootView.findViewById(R.id.tvBalance);
        shopView = rootView.findViewById(R.id.tvShop);

        // Loads the list right away; Go repeats the load, using the mobile field's current trimmed
        // text as SearchString.
        loadRetailers();

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMobileValid()) {
                    // The number is trimmed for display only; for example " 123 " appears as
                    // "Confirm PIN Reset : 123" with "Sure ?" on the next line.
                    String info = "Confirm PIN Reset : " + mobileInput.getText().toString().trim() +
                            "\nSure ? ";
                    confirmReset(info);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the mobile field is cleared; the balance text, the shop text and the
                // spinner selection stay as they are.
                mobileInput.setText("");
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRetailers();
            }
        });
        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes members directly. This holds because the adapter is built
                // from retailerNames, which is filled in step with members in the same loop.
                Retailer retailer = members.get(position);
                String mobile = retailer.getMobileNo();
                // Picking a retailer overwrites any typed number, so Reset then targets that
                // retailer's mobile.
                mobileInput.setText("" + mobile);
                balanceView.setText("Bal : " + retailer.getBalance());
                shopView.setText("" + retailer.getName());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    /**
     * The confirmation dialog uses the custom style. Only Confirm calls submitReset; No has an
     * empty listener, so pressing it just closes the dialog.
     */
    public void confirmReset(String info) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        alert.setTitle("Make Decision");
        alert.setMessage(info);
        alert.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submitReset();
            }
        });
        alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        alert.create().show();
    }

    /**
     * Holds one ViewRetailer record. loadRetailers fills every field through the setters, but only
     * balance, mobile and name are read back, by the spinner listener.
     */
    class Retailer {
        int serialNumber, memberId;
        String name, companyName, mobileNo, type, status;
        double balance;

        public double getBalance() {
            return balance;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getName() {
            return name;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setMemberId(int memberId) {
            this.memberId = memberId;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSerialNumber(int serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Each reply fills its own lists, and the fields take them only where the new adapter is set.
     * Until the reply arrives, members still holds the entries the spinner's old adapter shows.
     */
    public void loadRetailers() {
        final ArrayList<String> loadedNames = new ArrayList<>();
        final ArrayList<Retailer> loadedMembers = new ArrayList<>();
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Members ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);

        progressDialog.show();
        // Reply elements are either messages carrying OutputData or retailer records, and one
        // array can hold both kinds.
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerUrl() + "ViewRetailer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                Log.d("appdev", response);
                try {
                    JSONArray array = new JSONArray(response.trim());
                    for (int x = 0; x < array.length(); x++) {
                        JSONObject object = array.getJSONObject(x);
                        // An OutputData element is shown as an alert and added to neither list,
                        // which keeps the two lists the same length.
                        if (object.has("OutputData"))
                            UiHelper.showAlert(getContext(), "Result", "" + object.getString("OutputData"));
                        else {
                            Retailer retailer = new Retailer();
                            retailer.setName(object.getString("Name"));
                            retailer.setCompanyName(object.getString("CompanyName"));
                            retailer.setSerialNumber(object.getInt("SN"));
                            retailer.setMemberId(object.getInt("member_id"));
                            retailer.setMobileNo(object.getString("MobileNo"));
                            retailer.setType(object.getString("Type"));
                            retailer.setStatus(object.getString("Status"));
                            // getString, getInt and getDouble throw JSONException when a key is
                            // missing or cannot be converted, which aborts the whole reply, not
                            // just this element.
                            retailer.setBalance(object.getDouble("balance"));
                            loadedMembers.add(retailer);
                            // The spinner label is the trimmed CompanyName, while the shop line
                            // later shows Name.
                            loadedNames.add(object.getString("CompanyName").trim());
                        }
                    }
                    retailerNames = loadedNames;
                    members = loadedMembers;
                    // Each reply replaces the whole adapter, so the spinner never mixes entries
                    // from two replies.
                    retailerSpinner.setAdapter(new ArrayAdapter(getContext(), R.layout.tv, retailerNames));
                } catch (JSONException e) {
                    // After a parse failure the earlier members, names and adapter remain, because
                    // the fields are assigned only after the loop finishes.
                    Log.d("appdev err", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                progressDialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                // ParentID is the logged-in member's ID. SearchString is trimmed here, unlike
                // CustomerMobile in submitReset.
                params.put("ParentID", session.getMemberId());
                params.put("SearchString", "" + mobileInput.getText().toString().trim());
                return params;
            }
        };

        NetworkUtils.requestQueue(getContext()).add(request);
    }
}
