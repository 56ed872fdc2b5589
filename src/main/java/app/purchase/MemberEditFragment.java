/*
 * Lets a member change a retailer's mobile number and edit the retailer's name and company. Every
 * request is a Volley POST that carries the session's uniqueToken and member id, and each reply is
 * a JSON array of objects. loadRetailers calls ViewRetailer with the old-mobile text as its search
 * string and fills the spinner; picking an entry copies its number, name and company into the
 * inputs. Change validates both numbers, asks for confirmation, posts a CHANGE keyword to Recharge
 * and reloads on success; Update validates, requires a company name with a space, confirms, posts
 * to UpdateRetailer and reloads. Each reply callback returns early once the fragment is no longer
 * added.
 */
package app.purchase;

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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberEditFragment extends Fragment {
    /**
     * Created in onCreateView; it supplies the server base URL, the uniqueToken and the member id
     * sent with every request.
     */
    PrefStore session;
    LinearLayout rootView;
    EditText ownerNameInput, oldMobileInput, newMobileInput, shopInput;
    Button changeButton, updateButton, goButton;
    /**
     * message holds the text for the change confirmation, and selectedMobile holds the mobile
     * number of the last retailer picked in the spinner.
     */
    String message, selectedMobile;
    /**
     * companyNames and retailers are parallel lists: the spinner label at index i belongs to
     * retailers.get(i). Both stay null until the first load succeeds and are swapped together
     * after each later one.
     */
    ArrayList<String> companyNames;
    ArrayList<Retailer> retailers;
    Spinner retailerSpinner;

    /**
     * Posts the new name and company for the given mobile to UpdateRetailer behind a progress
     * dialog. A True status clears the four inputs and shows the server's OutputData; any other
     * status shows that OutputData as a failure.
     */
    private void submitUpdateRetailer(String mobile, String name, String companyName) {
        final ProgressDialog dialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        dialog.setTitle("Processing.. ");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        dialog.setCancelable(true);
        dialog.show();

        Request<String> request = new StringRequest(Request.Method.POST, session.getServerUrl() + "UpdateRetailer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley still delivers replies on the main thread after the fragment is gone;
                // without this check getContext() would be null and the views would be stale.
                if (!isAdded()) return;
                dialog.dismiss();
                Log.d("sam create", "" + response);
                try {
                    // The reply is a JSON array and each of its objects is handled in turn, so a
                    // reply holding two objects gives two toasts and two alerts.
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // Status is compared ignoring case, so both "true" and "TRUE" count as
                        // success.
                        if (object.getString("Status").equalsIgnoreCase("True")) {
                            Toast.makeText(getContext(), object.getString("OutputData"), Toast.LENGTH_LONG).show();
                            ownerNameInput.setText("");
                            shopInput.setText("");
                            newMobileInput.setText("");
                            oldMobileInput.setText("");
                            UiHelper.showAlert(getContext(), "Success", object.getString("OutputData"));
                        } else {
                            Toast.makeText(getContext(), "Fail", Toast.LENGTH_LONG).show();
                            UiHelper.showAlert(getContext(), "Fail", object.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("sam err", "" + e.getMessage());
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                dialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<java.lang.String, java.lang.String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Mobile", mobile);
                params.put("PersonName", name);
                params.put("CounterName", companyName);
                return params;
            }
        };
        // A 30-second timeout, zero retries and a backoff multiplier of 1, so a slow reply never
        // causes the same POST to be sent again.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        NetworkUtils.requestQueue(getContext()).add(request);
    }

    /**
     * Posts the number change to the Recharge endpoint behind a progress dialog; on success the
     * inputs are shifted and the retailer list is reloaded.
     */
    private void submitMobileChange() {
        final ProgressDialog dialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        dialog.setTitle("Processing.. ");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        dialog.setCancelable(true);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, session.getServerUrl() + "Recharge", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                dialog.dismiss();
                Log.d("sam recharge", "" + response);
                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        if (object.getString("Status").equalsIgnoreCase("True")) {
                            // The new number moves into the old-number field before the
                            // new-number field is cleared.
                            oldMobileInput.setText("" + newMobileInput.getText().toString().trim());
                            newMobileInput.setText("");
                            UiHelper.showAlert(getContext(), "Success", "" + object.getString("OutputData"));
                            // The retailer list is reloaded with the new number as the search
                            // text, so the spinner shows the changed retailer.
                            loadRetailers();
                        } else {
                            Toast.makeText(getContext(), "Fail", Toast.LENGTH_LONG).show();
                            UiHelper.showAlert(getContext(), "Fail", "" + object.getString("OutputData"));
                        }
                    }
                } catch (JSONException e) {
                    Log.d("sam err", "" + e.getMessage());
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                dialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }) {
            // getParams runs when Volley builds the request body, so the numbers sent are whatever
            // the two fields hold at that moment, not a copy taken when Confirm was pressed.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                // The CHANGE keyword carries the new mobile number in the Amount field
                params.put("Keyword", "CHANGE");
                // CustomerMobile names the retailer by its current number.
                params.put("CustomerMobile", oldMobileInput.getText().toString().trim());
                params.put("Amount", newMobileInput.getText().toString().trim());
                return params;
            }
        };

        // No retry policy is set here, so the queue's default policy applies to this request,
        // unlike the other two requests in this class.
        NetworkUtils.requestQueue(getContext()).add(request);
    }

    /**
     * Both validators run even after the first one fails, so each field is checked on every click;
     * a change needs both numbers to pass.
     */
    private boolean isChangeInputValid() {
        boolean isValid = true;
        if (!InputValidator.validateMobileNumber(oldMobileInput)) isValid = false;
        if (!InputValidator.validateMobileNumber(newMobileInput)) isValid = false;
        return isValid;
    }

    /**
     * An update needs a valid current mobile plus a non-empty owner name and shop; every check
     * runs whatever the earlier results were.
     */
    private boolean isUpdateInputValid() {
        boolean isValid = true;
        if (!InputValidator.validateMobileNumber(oldMobileInput)) isValid = false;
        if (!InputValidator.validateRequired(ownerNameInput)) isValid = false;
        if (!InputValidator.validateRequired(shopInput)) isValid = false;
        return isValid;
    }


    @Override

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the layout, binds the views and listeners, and starts the first retailer load;
        // the toolbar used is the static one on DashboardActivity.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_chgmobile, container, false);
        DashboardActivity.toolbar.setTitle("Edit Member");
        session = new PrefStore(getContext());
        oldMobileInput = rootView.findViewById(R.id.etOldMobile);
        newMobileInput = rootView.findViewById(R.id.etNewMobile);
        changeButton = rootView.findViewById(R.id.btnChange);
        updateButton = rootView.findViewById(R.id.btnUpdate);
        retailerSpinner = rootView.findViewById(R.id.spRetailor);
        goButton = rootView.findViewById(R.id.btnGo);
        ownerNameInput = rootView.findViewById(R.id.tvOwnerName);
        shopInput = rootView.findViewById(R.id.tvShop);
        // Pressing Done on the new-number keyboard acts like tapping Change, with the same
        // validation and confirmation; returning false leaves the event unconsumed.
        newMobileInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    changeButton.callOnClick();
                }
                return false;
            }
        });
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isChangeInputValid()) {
                    message = "Old Number : " + oldMobileInput.getText().toString().trim()
                            + "\nNew Number : " + newMobileInput.getText().toString().trim();
                    confirmChange(message);
                }
            }
        });
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isUpdateInputValid()) {
                    String name = ownerNameInput.getText().toString().trim();
                    String mobile = oldMobileInput.getText().toString().trim();
                    String companyName = shopInput.getText().toString().trim();
                    // The trimmed company name must split into more than one piece on spaces.
                    // "City Mart" gives 2 pieces and goes on to confirmation, while "Mart" or
                    // "Mart " (trimmed to "Mart") gives 1 and only shows the toast.
                    if (companyName.split(" ").length > 1) {
                        confirmUpdate(mobile, name, companyName);
                    } else {
                        Toast.makeText(getContext(), "Company name should have space", Toast.LENGTH_LONG).show();
                    }


                }
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadRetailers();
            }
        });
        // The load is asynchronous and its reply reaches the main thread only after onCreateView
        // returns, so the selection listener below is already attached when the adapter is set.
        loadRetailers();

        retailerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Setting an adapter makes the spinner report a selection. After each load the
                // fields therefore fill from the first retailer or the preselected one, not only
                // after a user pick.
                Log.d("sam", retailerSpinner.getSelectedItem().toString());
                // position indexes retailers directly; this works because the adapter was built
                // from companyNames, which is kept parallel to retailers.
                Retailer retailer = retailers.get(position);
                selectedMobile = retailer.getMobileNo();
                message = "Old Number : " + selectedMobile
                        + "\nNew Number : " + newMobileInput.getText().toString().trim();
                Log.d("sam", selectedMobile);
                // The old and new fields both start at the selected number, so the user edits the
                // new number from its current value.
                oldMobileInput.setText("" + selectedMobile);
                newMobileInput.setText("" + selectedMobile);
                ownerNameInput.setText("" + retailer.getName());
                shopInput.setText("" + retailer.getCompanyName());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return rootView;
    }

    /**
     * Shows the values to be sent. Confirm posts the update and at once starts a retailer reload;
     * No only closes the dialog.
     */
    public void confirmUpdate(final String mobile, final String name, final String companyName) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        dialog.setTitle("Make Decision");
        dialog.setMessage("Confirm update Name " + name + "\n Company Name " + companyName + "\n Mobile " + mobile);
        dialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submitUpdateRetailer(mobile, name, companyName);
                loadRetailers();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.create().show();
    }

    /**
     * Shows msg, which the Change click builds from both numbers. Confirm sends the change, whose
     * request reads the fields again when its body is built.
     */
    public void confirmChange(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog);
        dialog.setTitle("Make Decision");
        dialog.setMessage(msg);
        dialog.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                submitMobileChange();
            }
        });
        dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        dialog.create().show();
    }

    /**
     * Fetches retailers from ViewRetailer for the current member, sending the old-mobile text as
     * SearchString. It fills the spinner with their trimmed company names and may preselect the
     * retailer named in AppState.
     */
    public void loadRetailers() {
        // The reply fills its own lists, and the fields take them only where the new adapter is
        // set, so a selection event arriving while loading sees the lists the spinner shows.
        final ArrayList<String> loadedNames = new ArrayList<String>();
        final ArrayList<Retailer> loadedRetailers = new ArrayList<>();
        // An indeterminate progress dialog the user may cancel; no cancel listener is set, so
        // cancelling only hides the dialog while the request goes on.
        final ProgressDialog dialog = ProgressDialog.show(getContext(), "Fetching Data", "Please Wait..", true);
        dialog.setCancelable(true);
        Request<String> request = new StringRequest(Request.Method.POST, session.getServerUrl() + "ViewRetailer", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (!isAdded()) return;
                dialog.dismiss();
                Log.d("sam", response);
                try {
                    JSONArray jsonArray = new JSONArray(response.trim());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject object = jsonArray.getJSONObject(i);
                        // An object with OutputData is a server message and is shown as an alert
                        // instead of becoming a retailer; a single reply may mix both kinds.
                        if (object.has("OutputData")) {
                            UiHelper.showAlert(getContext(), "Result", "" + object.getString("OutputData"));
                        } else {
                            // Every other object must have all eight keys with parseable types.
                            // One missing key throws JSONException, the catch skips the
                            // assignments below, and the spinner keeps its previous lists.
                            Retailer retailer = new Retailer();
                            retailer.setName(object.getString("Name"));
                            retailer.setCompanyName(object.getString("CompanyName"));
                            retailer.setSerialNumber(object.getInt("SN"));
                            retailer.setMemberId(object.getInt("member_id"));
                            retailer.setMobileNo(object.getString("MobileNo"));
                            retailer.setType(object.getString("Type"));
                            retailer.setStatus(object.getString("Status"));
                            retailer.setBalance(object.getDouble("balance"));
                            loadedRetailers.add(retailer);
                            loadedNames.add(object.getString("CompanyName").trim());
                        }
                    }
                    companyNames = loadedNames;
                    retailers = loadedRetailers;
                    ArrayAdapter adapter = new ArrayAdapter(getContext(), R.layout.tv, companyNames);
                    retailerSpinner.setAdapter(adapter);
                    // When AppState.mobileNo is non-empty, the spinner moves to the entry whose
                    // company name equals the trimmed AppState.retailerName; indexOf gives -1 when
                    // none matches.
                    if(AppState.mobileNo.length()>0){
                        int selected=companyNames.indexOf(AppState.retailerName.trim());
                        retailerSpinner.setSelection(selected);
                    }

                } catch (JSONException e) {
                    Log.d("sam err", "" + e.getMessage());
                    dialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                dialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<java.lang.String, java.lang.String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("ParentID", session.getMemberId());
                params.put("SearchString", "" + oldMobileInput.getText().toString().trim());
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        NetworkUtils.requestQueue(getContext()).add(request);
    }

    /**
     * Holds one retailer row from the ViewRetailer reply. The fragment reads back only the name,
     * company name and mobile number; the other fields are set but not read here.
     */
    class Retailer {
        String name, companyName, status, type;
        double balance;

        public String getCompanyName() {
            return companyName;
        }

        String mobileNo;
        int memberId, serialNumber;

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

}
