/*
 * Shows the member's own purchase report. onCreateView sets both dates to today and wires the date
 * pickers, the Go button and row taps, then loads once. loadPurchases posts
 * PurchaseReportDownline, reading the dates from the fields when the request is sent. It parses
 * Table rows into records, treating a row that has OutputData as a portal message. It takes the
 * balance and online/offline transfer totals from Table1. Every finished request, even a failed
 * one, replaces both the list and its adapter. A tapped row is shown by
 * RetailerPurchaseFragment.showPurchase.
 */
package app.purchase;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.fenralin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in member's own purchase report: the balance it received between the two dates. It
 * is RetailerPurchaseFragment's PurchaseReportDownline report asked for the member itself
 * (MemberID and RetailerID both its own id), on the same layouts with the retailer picker hidden.
 */
public class PurchaseFragment extends Fragment {

    LinearLayout rootView;
    PrefStore session;
    /**
     * The list behind the shown adapter. Each load swaps in a new list rather than filling this
     * one, so row positions always index the list on screen.
     */
    ArrayList<RetailerPurchaseFragment.PurchaseRecord> purchases = new ArrayList<>();
    ListView purchaseListView;
    TextView fromDateText, toDateText, transferOnlineText, transferOfflineText;
    Button goButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The retailer report's layout, reused here.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragement_purchase_retailer, container, false);
        session = new PrefStore(getContext());
        // The retailer picker belongs to the downline report; here the member is always itself.
        rootView.findViewById(R.id.hideLayout).setVisibility(View.GONE);
        purchaseListView = rootView.findViewById(R.id.gridMember);
        fromDateText = rootView.findViewById(R.id.tvFrom);
        toDateText = rootView.findViewById(R.id.tvTo);
        transferOnlineText = rootView.findViewById(R.id.tvTransferOnline);
        transferOfflineText = rootView.findViewById(R.id.tvTransferOffline);
        goButton = rootView.findViewById(R.id.btnGo);
        // Both dates start at today, in the pickers' d/M/yyyy form.
        String today = new SimpleDateFormat("d/M/yyyy", Locale.getDefault()).format(Calendar.getInstance().getTime());
        fromDateText.setText(today);
        toDateText.setText(today);

        fromDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(fromDateText);
            }
        });
        toDateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickDate(toDateText);
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPurchases();
            }
        });

        purchaseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes purchases, which is the same list the current adapter was
                // built from.
                RetailerPurchaseFragment.showPurchase(PurchaseFragment.this, purchases.get(position));
            }
        });

        // The first report, for today to today, is requested as soon as the view is built.
        loadPurchases();
        return rootView;
    }

    private void pickDate(final TextView dateText) {
        // The picker always opens on today, not on the date shown in the field.
        Calendar c = Calendar.getInstance();
        new DatePickerDialog(getContext(), R.style.CustomAlertDialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear counts from 0, so it is raised by one. Nothing is zero-padded, so
                // monthOfYear 2 on day 7 is written "7/3/…", the same d/M/yyyy form as the
                // starting dates.
                dateText.setText(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Each call sends a fresh request with its own progress dialog and its own result list; a
     * second tap on Go while one is loading sends a second request.
     */
    private void loadPurchases() {
        // purchases takes this load's list only where its adapter is set, so a row tapped while
        // loading is read from the list shown.
        final ArrayList<RetailerPurchaseFragment.PurchaseRecord> loadedPurchases = new ArrayList<>();
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Purchase Data");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // The user can dismiss the dialog; the request still runs and its reply still fills the
        // list.
        progressDialog.setCancelable(true);
        progressDialog.show();
        Request<String> request = new StringRequest(Request.Method.POST,
                session.getServerUrl() + "PurchaseReportDownline",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the fragment is no longer attached, the reply is ignored before the
                        // dialog or the list is touched.
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("alex purchase", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.has("Table")) {
                                JSONArray table = jsonObject.getJSONArray("Table");
                                for (int i = 0; i < table.length(); i++) {
                                    JSONObject row = table.getJSONObject(i);
                                    // A row with OutputData is a portal message, not a purchase.
                                    // Each such row raises its own alert, so two such rows show
                                    // two alerts.
                                    if (row.has("OutputData")) {
                                        UiHelper.showAlert(getContext(), "Error", row.getString("OutputData"));
                                    } else {
                                        RetailerPurchaseFragment.PurchaseRecord purchase = new RetailerPurchaseFragment.PurchaseRecord();
                                        // getInt, getString and getDouble throw if a key is
                                        // missing. That ends parsing at this row, but records
                                        // added before it are still shown below.
                                        purchase.setTid(row.getInt("TID"));
                                        purchase.setDate(row.getString("Date"));
                                        purchase.setMobile(row.getString("Mobile"));
                                        purchase.setOpeningBalance(row.getDouble("OpBalance"));
                                        purchase.setAmount(row.getDouble("Amount"));
                                        purchase.setClosingBalance(row.getDouble("Balance"));
                                        purchase.setMessage(row.getString("Message"));
                                        purchase.setWalletId(row.getString("WalletID"));
                                        purchase.setMode(row.getString("Mode"));
                                        purchase.setCompanyName(row.getString("CompanyName"));
                                        loadedPurchases.add(purchase);
                                    }
                                }
                            }
                            // optString gives "" for a missing total, so the label then reads just
                            // "Offline:" or "Online:". If there are several rows, the last one's
                            // values stay.
                            if (jsonObject.has("Table1")) {
                                JSONArray table = jsonObject.getJSONArray("Table1");
                                for (int i = 0; i < table.length(); i++) {
                                    JSONObject row = table.getJSONObject(i);
                                    // The balance is written to the session store, and getString
                                    // throws here if the key is missing.
                                    session.setBalance("" + row.getString("balance"));
                                    transferOfflineText.setText("Offline:" + row.optString("TransferOffline"));
                                    transferOnlineText.setText("Online:" + row.optString("TransferOnline"));
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("alex err", e.getMessage() + "");
                        }
                        // This runs after a parse error too, so the list shows whatever was parsed
                        // before the error.
                        purchases = loadedPurchases;
                        purchaseListView.setAdapter(new RetailerPurchaseFragment.PurchaseRecordAdapter(getContext(), purchases));
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        String errorMessage = InputValidator.getErrorMessage(error);
                        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                        // On failure the list becomes this load's empty list, so the previous
                        // report is cleared.
                        purchases = loadedPurchases;
                        purchaseListView.setAdapter(new RetailerPurchaseFragment.PurchaseRecordAdapter(getContext(), purchases));
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when it sends the request, so dates picked while the dialog is
                // up are the ones sent.
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("frmDate", "" + fromDateText.getText().toString().trim());
                params.put("toDate", "" + toDateText.getText().toString().trim());
                // The member's own id as the retailer: only the balance it received is listed.
                params.put("RetailerID", session.getMemberId());
                return params;
            }
        };

        // A 30-second timeout with no retries: a slow POST is never sent twice, and a timeout goes
        // straight to the error listener.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkUtils.requestQueue(getContext()).add(request);
    }
}
