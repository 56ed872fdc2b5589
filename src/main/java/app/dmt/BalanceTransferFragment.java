/*
 * Runs a screen where a member sends money from the DMT balance to a mobile number and views a
 * transactions report. onCreateView binds the views and listeners, then calls loadTransactions
 * and, for any member type other than "Retailer", loadRetailers. Both post to the server through
 * the shared Volley queue and fill the list, spinner and autocomplete from the JSON reply. A
 * transfer goes from the Transfer button through isFormValid, the balance and minimum checks and
 * showPasswordDialog to transferBalance, which reloads the transaction list once the reply
 * arrives. The retailer and transaction lists are fields shared by the listeners, and list
 * positions are used as indexes into them.
 */
package app.dmt;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.dashboard.AmountToWords;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BalanceTransferFragment extends Fragment {
    /**
     * Session store that this class reads for the member type, member id, token, server URL, DMT
     * balance and the DMT_PASSWORD value, and writes the balance to after each report.
     */
    PrefStore session;
    EditText etMobile,etAmt;
    Button btnGo,btnTrans;
    ListView listViewTransfer;
    TextView tvWord,tvBal,tvShop;
    Spinner spinnerRetailor;
    /**
     * Static, so the text of the last opened transaction outlives this fragment and is shared by
     * every instance; it is rebuilt on each list row click and read back by the Share button.
     */
    public static String transactionDetails="";
    LinearLayout mainLay,newLay;
    double balance=0;
    /**
     * Static selections: selectedSubscriber is set from a clicked transaction row,
     * selectedCompanyName from the trimmed company name of the picked retailer.
     */
    public static String selectedSubscriber="",selectedCompanyName="";
    ImageView ivContact;
  /**
   * Inflates the layout, looks up each view, wires the listeners and only then starts the network
   * loads, so the list, spinner and autocomplete those loads fill already exist. Returns the
   * inflated root layout.
   */
  @Override

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        mainLay = (LinearLayout) inflater.inflate(R.layout.fragement_dmt_bal_trans, container, false);
        // Sets the title on the activity's static toolbar, so that toolbar must already exist when
        // this view is built.
        DashboardActivity.toolbar.setTitle("DMT Transfer");
        session = new PrefStore(getActivity());
        btnGo = (Button) mainLay.findViewById(R.id.btnGo);
        btnTrans = (Button) mainLay.findViewById(R.id.btnTrans);
        spinnerRetailor = (Spinner) mainLay.findViewById(R.id.spRetailor);
        tvWord = (TextView) mainLay.findViewById(R.id.tvWord);
        ivContact=(ImageView)mainLay.findViewById(R.id.ivContact);
        newLay = (LinearLayout) mainLay.findViewById(R.id.hideLayout);
        etMobile = (EditText) mainLay.findViewById(R.id.etMobile);
        etAmt = (EditText) mainLay.findViewById(R.id.etAmt);
        listViewTransfer = (ListView) mainLay.findViewById(R.id.listViewTransfer);
        autoCompleteTextView=(AutoCompleteTextView)mainLay.findViewById(R.id.actvBalTrans);
        // A threshold of 1 shows company-name suggestions as soon as one character is typed.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setTextColor(Color.BLACK);
        tvBal = (TextView) mainLay.findViewById(R.id.tvBalance);
        tvShop = (TextView) mainLay.findViewById(R.id.tvShop);

      // Member types other than "Retailer" get the hidden section and the Go button, matching the
      // retailer load that only they run further down.
      if(!session.getMemberType().equals("Retailer")){
          newLay.setVisibility(View.VISIBLE);
          btnGo.setVisibility(View.VISIBLE);
      }





        // Keeps tvWord in step with the amount as it is typed, showing the amount spelled out;
        // that text is later added to the transfer confirmation message.
        etAmt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amt = etAmt.getText().toString();
                if (s.equals("") || s.length() < 1) {
                    tvWord.setText("");
                } else {
                    try {
                        tvWord.setText(AmountToWords.convert(amt) );
                        tvWord.setTextColor(Color.parseColor("#0D29FB"));
                    } catch (Exception e) {
                        tvWord.setText("");
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Picking a suggestion maps the chosen company name back to its index in retailerNames,
        // which runs parallel to retailers, then moves the spinner to that same index.
        autoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                 // indexOf returns the first match, so when two retailers share a trimmed company
                 // name the first of them is the one used.
                 int pos=retailerNames.indexOf(autoCompleteTextView.getText().toString().trim());
                // Changing the spinner selection can also fire the spinner listener below, which
                // repeats this fill-in with the secondary balance.
                spinnerRetailor.setSelection(pos);
                RetailerRecord r = retailers.get(pos);
                balance = r.getBalance();

                selectedCompanyName = r.getCompanyName().trim();
                // This path shows the primary balance, while the spinner path shows the secondary
                // one.
                tvBal.setText("Bal : " + r.getBalance());
                tvShop.setText("" + r.getName());
                etMobile.setText(""+r.getMobileNo());

                String retailerMobile=retailers.get(pos).getMobileNo().trim();
                String mobile=etMobile.getText().toString().trim();
                Log.d("appdev",mobile+" "+retailerMobile);
                 // The section is shown only when the field text equals the record's trimmed
                 // number and InputValidator accepts it; otherwise the field gets an error and a
                 // toast.
                 if(retailerMobile.equals(mobile)) {
                     if (isMobileValid()) {
                         newLay.setVisibility(View.VISIBLE);
                     }
                    }else{
                     Toast.makeText(getActivity(),"Incorrect mobile",Toast.LENGTH_LONG).show();
                     etMobile.setError("Incorrect mobile");
                    }


            }
        });

        // Fires for user picks and also for selections made in code, such as the first item after
        // loadRetailers sets a new adapter or the autocomplete moving the selection.
        spinnerRetailor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RetailerRecord r = retailers.get(position);
                RetailerRecord r1;
                balance = r.getBalance();

                selectedCompanyName = r.getCompanyName().trim();
                // Shows the retailer's secondary balance, the "balance2" value, while the balance
                // field keeps the primary one.
                tvBal.setText("Bal : " + r.getSecondaryBalance());
                tvShop.setText("" + r.getName());
                etMobile.setText(""+r.getMobileNo());
                tvShop.setTextColor(Color.parseColor("#0D29FB"));
                tvBal.setTextColor(Color.parseColor("#0D29FB"));
                // Reads the record again through the spinner's current position, which is the same
                // index as position for this selection.
                int rpos=spinnerRetailor.getSelectedItemPosition();
                r1=retailers.get(rpos);
                // A status containing "In-Active" turns both labels red and replaces the balance
                // text with In-Active; the colours are reset to blue above on every selection, so
                // a red from an earlier pick does not linger.
                if(r1.status.contains("In-Active")){
                    tvShop.setTextColor(Color.parseColor("#F90D00"));
                    tvBal.setTextColor(Color.parseColor("#F90D00"));
                    tvBal.setText("In-Active");

                }
                String retailerMobile=r1.getMobileNo().trim();
                String mobile=etMobile.getText().toString().trim();
                if(retailerMobile.equals(mobile)) {
                    if (isMobileValid()) {
                        newLay.setVisibility(View.VISIBLE);
                    }
                }else{
                    Toast.makeText(getActivity(),"Incorrect mobile",Toast.LENGTH_LONG).show();
                    etMobile.setError("Incorrect mobile");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // The keyboard's Done action on the amount field runs the same path as tapping Transfer;
        // returning false leaves the event unconsumed, so the default Done handling still runs.
        etAmt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnTrans.callOnClick();
                }
                return false;
            }
        });


        // The contact icon starts the permission check and the contact picker, whose result fills
        // etMobile.
        ivContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                pickContact();
            }
        });
        // Transfer runs its checks in order: form validation, then the stored DMT balance, then
        // the 500 minimum. The password dialog opens only when all three pass, and only that
        // dialog's OK button sends the request.
        btnTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFormValid()) {
                    String mobile = etMobile.getText().toString().trim();
                    String amount = etAmt.getText().toString().trim();
                    // The amount is parsed as a whole number, while the balance is a double parsed
                    // from the stored string.
                    int amt=Integer.parseInt(amount.trim());
                    String cnf = "Please Confirm" + "\n" + "Number : " + mobile + "\n" + "Amount : " + amount + "\n" + tvWord.getText().toString();
                    double dmtBal=Double.parseDouble(session.getDmtBalance());
                    // The balance is checked before the minimum. With a stored balance of "1000",
                    // an amount of 1200 gives "Balance is not enough, Current balance is 1000.0"
                    // and 300 gives the minimum toast; with "100", the amount 300 gets the balance
                    // toast first.
                    if(dmtBal>=amt) {
                        if(amt>=500) {
                            showPasswordDialog(cnf, mobile, amount);
                        }else{
                            Toast.makeText(getActivity(),"Minimum Amount Should be 500",Toast.LENGTH_LONG).show();
                        }
                    }else{
                        Toast.makeText(getActivity(),"Balance is not enough, Current balance is "+dmtBal,Toast.LENGTH_LONG).show();
                    }

                }
            }
        });
        // Row clicks index into transactions, the list the adapter was built over, so a position
        // maps to the row shown there.
        listViewTransfer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TransactionRecord t = transactions.get(position);
                selectedSubscriber = t.getSubscriber();
                // The details text is kept in the static field so the Share listener can read it
                // after the dialog is built.
                transactionDetails = "Status :" + t.getStatus() + "\r\n" +
                        "TID : " + t.getTid() + "\r\n" +
                        "Date : " + t.getDate() + "\r\n" +
                        "Operator :" + t.getOperator() + "\r\n" +
                        "Cust No : " + t.getSubscriber() + "\r\n" +
                        "Amount :" + t.getRechargeAmount() + "\r\n" +
                        "Channel :" + t.getChannel() + "\r\n"+
                        "\r\nReply :" + t.getResponse() + "\r\n";
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                builder.setTitle("Transaction Details");
                builder.setMessage(transactionDetails + "");
                // The negative slot holds Share and the positive slot holds Close; Close does
                // nothing beyond the dialog's own dismissal.
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UiHelper.shareText(getContext(),"Share to...",transactionDetails);
                    }
                });
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        });
        // Go clears the shown shop and balance and reloads retailers, sending the current mobile
        // field text as the search string.
        btnGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvBal.setText("");
                tvShop.setText("");
                if(!session.getMemberType().equals("Retailer"))
                    loadRetailers();
            }
        });
        // Transactions load for every member type; retailers load only for non-Retailer members,
        // matching the visibility set above. Each load shows its own progress dialog.
        loadTransactions();

        if(!session.getMemberType().equals("Retailer"))
        loadRetailers();

        return mainLay;
    }
    /**
     * Both launchers are field initializers, so they are registered while the fragment is
     * constructed, since registerForActivityResult must be called before the fragment is created.
     * A granted READ_CONTACTS permission goes straight on to the phone-number picker; a refusal
     * only shows a toast.
     */
    private ActivityResultLauncher<String> contactPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            new ActivityResultCallback<Boolean>() {
                @Override
                public void onActivityResult(Boolean isPermissionGranted) {
                    if (isPermissionGranted) {
                        Intent contactPickerIntent = new Intent(
                                Intent.ACTION_PICK,
                                ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                        contactPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        contactPickerLauncher.launch(contactPickerIntent);
                    }else{
                        Toast.makeText(getActivity(), "Permission Require to read PhoneBook", Toast.LENGTH_SHORT).show();
                    }
                }
            });

    /**
     * On RESULT_OK the chosen phone row is looked up and its number, cut to its last 10
     * characters, is written into etMobile; any other result code leaves the field as it was.
     */
    ActivityResultLauncher<Intent> contactPickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Uri uri = result.getData().getData();
                        // Queries the phone table for rows whose _id equals the last path segment
                        // of the returned URI, which is the id of the picked row; only the first
                        // matching row is read.
                        Cursor cursor = getActivity().getContentResolver()
                                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null,
                                        ContactsContract.Contacts._ID +"=?",
                                        new String[]{uri.getLastPathSegment()},
                                        null);
                        // An empty cursor skips the read, but the cursor is still closed below.
                        if (cursor.getCount()  >= 1 && cursor.moveToFirst()) {
                            try {
                                int phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                String phoneNo = cursor.getString(phoneIndex);
                                int nameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                                String name = cursor.getString(nameIndex);
                                // keep only the last 10 digits of the number
                                String ms = phoneNo.trim().replaceAll(" ", "");
                                // Only spaces are removed, so other characters stay. For example,
                                // "+00 12345 67890" becomes "+001234567890", which is 13
                                // characters, and its last 10 are "1234567890"; a number of 10 or
                                // fewer characters is kept whole.
                                if (ms.length() > 10) {
                                    ms = ms.substring(ms.length() - 10);
                                }
                                Log.d("appdev", name + " " + ms);
                                etMobile.setText("" + ms);
                            } catch (Exception ex) {
                                // an unreadable contact row is ignored
                            }
                        }
                        // Reached after a read, after an empty result and after an exception in
                        // the read, since that exception is caught above.
                        cursor.close();
                    }
                }
            });
    /**
     * Below Android M, READ_CONTACTS is granted at install, so the picker opens at once. From M
     * on, a missing permission first shows an explanation dialog whose OK requests the permission
     * through contactPermissionLauncher; an existing grant opens the picker directly.
     */
    public void pickContact(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(getActivity(),Manifest.permission.READ_CONTACTS)!= PackageManager.PERMISSION_GRANTED) {
            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(),R.style.CustomAlertDialog);
            dialogBuilder.setTitle("Permission Require..");
            dialogBuilder.setMessage("PhoneBook Permission Require to Access this feature");
            dialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),Manifest.permission.READ_CONTACTS);
                    // The permission result arrives in contactPermissionLauncher's callback, which
                    // opens the picker only when the permission was granted.
                    contactPermissionLauncher.launch(Manifest.permission.READ_CONTACTS);

                }
            });
            // Cancel has a null listener, so it just closes the dialog and no permission is
            // requested.
            dialogBuilder.setNegativeButton("Cancil",null);
            dialogBuilder.create().show();
        }else {
                Intent contactPickerIntent = new Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                contactPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                contactPickerLauncher.launch(contactPickerIntent);
            }
        }else{
                Intent contactPickerIntent = new Intent(
                        Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                contactPickerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                contactPickerLauncher.launch(contactPickerIntent);
        }

    }



    /**
     * Sends the transfer to the BalanceTransfer endpoint after a connectivity check; the caller
     * has already run the form, balance, minimum and password checks. A progress dialog covers the
     * request and is dismissed in the reply or error handler.
     */
    private void transferBalance(final String mobile, final String amount) {
        // With no connected Wi-Fi or mobile network, the method returns before any dialog or
        // request is created.
        if (!isNetworkAvailable()) {
            Toast.makeText(getActivity(), "Internet Connection Not Available Please check Wifi/Mobile Data ", Toast.LENGTH_LONG).show();
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),com.fenralin.R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerUrl() + "BalanceTransfer",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the fragment is detached is dropped, because
                        // getActivity() would return null for the toasts and alerts.
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("appdev transfer", "" + response);
                        try {
                            // The reply is a JSON array. Each object's Status is compared with
                            // "True", ignoring case, and its OutputData is shown in a Success or
                            // Fail alert. A success also clears both input fields.
                            JSONArray x = new JSONArray(response.trim());
                            for (int i = 0; i < x.length(); i++) {
                                JSONObject jsonObject = x.getJSONObject(i);
                                if (jsonObject.getString("Status").equalsIgnoreCase("True")) {
                                    Toast.makeText(getActivity(), "Success", Toast.LENGTH_LONG).show();
                                    UiHelper.showAlert(getActivity(), "Success", "" + jsonObject.getString("OutputData"));
                                    etMobile.setText("");
                                    etAmt.setText("");
                                } else {
                                    UiHelper.showAlert(getActivity(),"Fail","" + jsonObject.getString("OutputData"));
                                }
                            }
                        } catch (JSONException e) {
                            Log.d("appdev err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }
                        // Runs after the try block, so the transaction list is refreshed after a
                        // parsed reply and after a JSON error alike.
                        loadTransactions();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                String message = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            // Volley asks for these fields when it writes the POST body. mobile and amount are the
            // values captured when the transfer was confirmed, and "TRA2" is the fixed keyword
            // sent with every transfer.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", "TRA2");
                params.put("mobile", mobile);
                params.put("Amount", amount);
                return params;
            }
        };
        // A 30000 ms timeout with zero retries means Volley makes one attempt and does not resend
        // the POST.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes on the shared queue from NetworkUtils. Volley delivers the listeners on
        // the main thread, which is why they can update views directly.
        NetworkUtils.requestQueue(getActivity()).add(request);
    }

    /**
     * Rows of the last MiniReport reply, in reply order; the list adapter and the row-click
     * listener both index into this list.
     */
    ArrayList<TransactionRecord> transactions;

    /**
     * Fetches the MiniReport with WalletID "1", rebuilds transactions from the "Table" array, then
     * stores the "Table1" balance in the session. It is called on create and after each transfer
     * reply.
     */
    private void loadTransactions() {
        // A fresh list is made on each call, so rows from an earlier reply are not duplicated when
        // the new reply is parsed.
        transactions = new ArrayList<>();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),com.fenralin.R.style.CustomAlertDialog);
        progressDialog.setTitle("Fetching Transactions.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerUrl() + "MiniReport",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("appdev trans", response);
                        // A reply containing "False or No Data" is treated as an empty report, and
                        // the list keeps whatever adapter it already had.
                        if (response.contains("False or No Data")) {
                            Toast.makeText(getActivity(), "No Transaction Today", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                // Each key is optional: without "Table" no adapter is set, and
                                // without "Table1" the stored balance stays unchanged.
                                if(jsonObject.has("Table")) {
                                    JSONArray x = jsonObject.getJSONArray("Table");
                                    for (int i = 0; i < x.length(); i++) {
                                        JSONObject j1 = x.getJSONObject(i);
                                        TransactionRecord t = new TransactionRecord();
                                        t.setDate(j1.getString("Date"));
                                        t.setOperator(j1.getString("Operator"));
                                        t.setSubscriber(j1.getString("Subscriber"));
                                        t.setOpTid(j1.getString("op_tid"));
                                        t.setStatus(j1.getString("Status"));
                                        t.setResponse(j1.getString("resp_msg"));
                                        t.setChannel(j1.getString("Channel"));
                                        // A missing key, or a non-integer SN or TID, throws
                                        // JSONException, which skips setting the adapter and shows
                                        // a Fail toast.
                                        t.setSn(j1.getInt("SN"));
                                        t.setTid(j1.getInt("TID"));
                                        t.setRechargeAmount(j1.getString("recharge_amount"));
                                        transactions.add(t);
                                    }
                                    TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                                    listViewTransfer.setAdapter(adapter);
                                }
                                if(jsonObject.has("Table1")) {
                                    JSONArray x2 = jsonObject.getJSONArray("Table1");
                                    for (int i = 0; i < x2.length(); i++) {
                                        JSONObject jsonObject1 = x2.getJSONObject(i);
                                        // Each row of "Table1" overwrites the stored balance, so
                                        // when there are several rows the last one wins.
                                        String balance = "" + jsonObject1.getString("balance");
                                        session.setBalance(balance);
                                    }
                                }
                            } catch (JSONException e) {
                                Log.d("appdev err", "" + e.getMessage());
                                Toast.makeText(getActivity(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                                progressDialog.dismiss();
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                String message = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("WalletID", "1");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkUtils.requestQueue(getActivity()).add(request);
    }


    /**
     * retailers and retailerNames are filled together, index for index, so position i in the
     * spinner, the name list and retailers all refer to the same retailer.
     */
    ArrayList<RetailerRecord> retailers;
    ArrayList<String> retailerNames;
    AutoCompleteTextView autoCompleteTextView;

    /**
     * Delegates to InputValidator on the mobile field; it is used when a retailer is picked.
     */
    private boolean isMobileValid() {
        return InputValidator.validateMobileNumber(etMobile);
    }

    /**
     * validateRequired runs first on its own line, so both validators run on every call. The
     * result is true only when the mobile validates and the amount check passes.
     */
    private boolean isFormValid() {
        boolean amountValid=InputValidator.validateRequired(etAmt);
        return InputValidator.validateMobileNumber(etMobile)==false ? false : amountValid;
    }


    /**
     * Shows the confirmation text in a custom dialog with a password field. OK checks the field
     * with InputValidator.validatePassword and only then calls transferBalance and closes the
     * dialog. When the session value DMT_PASSWORD is "FALSE", the field is hidden and prefilled
     * with that stored value, so the user types nothing.
     */
    public void showPasswordDialog(final String message, final String mobile, final String amt) {
        AlertDialog.Builder alertadd = new AlertDialog.Builder(getContext());
        LayoutInflater factory = getLayoutInflater();
        final View view = factory.inflate(R.layout.enter_password_layout, null);
        final TextView tvNotice = (TextView) view.findViewById(R.id.tvNotice);
        final EditText etPassword = (EditText) view.findViewById(R.id.etPassword);
        final Button btnCancel = (Button) view.findViewById(R.id.btnCancil);
        final Button btnOk = (Button) view.findViewById(R.id.btnPTransfer);
        if (session.getValue("DMT_PASSWORD").equals("FALSE")) {
            etPassword.setVisibility(View.INVISIBLE);
            etPassword.setText(session.getValue("DMT_PASSWORD"));
        }
        btnOk.setText("Transfer");
        tvNotice.setText(message);
        alertadd.setView(view);
        final AlertDialog dialog = alertadd.create();
        // Done on the password keyboard triggers the same path as OK.
        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    btnOk.callOnClick();
                }
                return false;
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (InputValidator.validatePassword(etPassword)) {
                    transferBalance(mobile, amt);
                    dialog.dismiss();
                }
            }

        });
        // Only touches outside the dialog are disabled here; Cancel and a passing OK are the
        // buttons that close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }


    /**
     * Holds a row's views so a recycled row skips the findViewById lookups; it is stored as the
     * row view's tag.
     */
    class TransactionViewHolder {
        TextView nameTextView;
        TextView operatorTextView;
        TextView costTextView;
        TextView dateTextView;
        TextView statusTextView;
        TextView tidTextView;
        TextView responseTextView;
    }

    /**
     * Adapter over the transaction list given at construction. It keeps that list reference, and
     * each loadTransactions builds a new adapter rather than updating this one.
     */
    public class TransactionAdapter extends BaseAdapter {
        Context context;
        ArrayList<TransactionRecord> items;
        private LayoutInflater inflater;

        public TransactionAdapter(Context context, ArrayList<TransactionRecord> valueList) {
            this.context = context;
            this.items = valueList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns the position itself, not the record; the row-click listener looks records up in
         * transactions by position instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            TransactionViewHolder u;
            TransactionRecord i = items.get(position);
            // A null convertView means a new row, so it is inflated, its views are found once and
            // it is tagged with the holder; a recycled row reuses its tag.
            if (v == null) {
                u = new TransactionViewHolder();
                v = inflater.inflate(R.layout.minitransaction, null);
                u.nameTextView = (TextView) v.findViewById(R.id.tvName);
                u.operatorTextView = (TextView) v.findViewById(R.id.tvOperator);
                u.costTextView = (TextView) v.findViewById(R.id.tvCost);
                u.dateTextView = (TextView) v.findViewById(R.id.tvDate);
                u.statusTextView = (TextView) v.findViewById(R.id.tvStatus);
                u.tidTextView = (TextView) v.findViewById(R.id.tvTid);
                u.responseTextView = (TextView) v.findViewById(R.id.tvResp);
                v.setTag(u);
            } else {
                u = (TransactionViewHolder) v.getTag();
            }
            u.nameTextView.setText(i.getSubscriber());
            u.operatorTextView.setText(i.getOperator());
            u.costTextView.setText(i.getRechargeAmount());
            u.dateTextView.setText(i.getDate());
            u.statusTextView.setText(i.getStatus());
            u.tidTextView.setText("" + i.getTid());
            u.responseTextView.setText("" + i.getResponse());
            // Both branches set the colour, so a recycled row does not keep the colour of the row
            // it showed before; "Success" matches in any letter case.
            if (i.getStatus().equalsIgnoreCase("Success")) {
                u.statusTextView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            } else {
                u.statusTextView.setTextColor(Color.RED);
            }
            return v;
        }


    }

    /**
     * One MiniReport row, filled field by field from the reply's keys in loadTransactions and read
     * by the adapter and the details dialog.
     */
    class TransactionRecord {
        int sn, tid;
        String date, rechargeAmount, operator, subscriber, opTid, status, response, channel;

        public String getRechargeAmount() {
            return rechargeAmount;
        }

        public String getChannel() {
            return channel;
        }

        public String getDate() {
            return date;
        }

        public String getOperator() {
            return operator;
        }

        public String getResponse() {
            return response;
        }

        public String getStatus() {
            return status;
        }

        public String getSubscriber() {
            return subscriber;
        }

        public int getTid() {
            return tid;
        }


        public void setRechargeAmount(String rechargeAmount) {
            this.rechargeAmount = rechargeAmount;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setOpTid(String opTid) {
            this.opTid = opTid;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setResponse(String response) {
            this.response = response;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSubscriber(String subscriber) {
            this.subscriber = subscriber;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }


    }

    /**
     * One retailer row from ViewRetailerDMT: balance comes from the "balance" key and
     * secondaryBalance from "balance2". The status field is read directly by the load filter and
     * the spinner listener.
     */
    class RetailerRecord {

        public double getBalance() {
            return balance;
        }

        public double getSecondaryBalance() {
            return secondaryBalance;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getName() {
            return name;
        }

        int sn, memberId;
        double balance, secondaryBalance;
        String name, companyName, mobileNo, type, status;

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setSecondaryBalance(double secondaryBalance) {
            this.secondaryBalance = secondaryBalance;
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

        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * Scans every network the ConnectivityManager reports and returns true if any network whose
     * type name is WIFI or MOBILE, in any case, is connected; a connected network with any other
     * type name does not count. A connected mobile network with Wi-Fi off gives true.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info[] = connectivityManager.getAllNetworkInfo();
        boolean wifiConnected = false, mobileConnected = false;
        for (NetworkInfo networkInfo : info) {
            if (networkInfo.getTypeName().equalsIgnoreCase("WIFI")) {
                if (networkInfo.isConnected()) wifiConnected = true;
            }
            if (networkInfo.getTypeName().equalsIgnoreCase("MOBILE")) {
                if (networkInfo.isConnected()) mobileConnected = true;
            }
        }
        return wifiConnected || mobileConnected;
    }

    /**
     * Fetches the retailers whose ParentID is this member's id and that match the current mobile
     * text, keeps the ones that are not In-Active, and gives the same name list to the spinner and
     * the autocomplete.
     */
    public void loadRetailers() {
        // Both lists are replaced before the request is sent, so they stay empty until the reply
        // is parsed.
        retailers = new ArrayList<>();
        retailerNames = new ArrayList<>();
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),com.fenralin.R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Retailers.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        StringRequest request = new StringRequest(Request.Method.POST, session.getServerUrl() + "ViewRetailerDMT",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("appdev", response);
                        // A reply containing "False or No Data" means no retailer matched, and the
                        // spinner and autocomplete keep their old adapters.
                        if (response.contains("False or No Data")) {
                            Toast.makeText(getActivity(), "No Dmt Retailer Found under your hierarchy", Toast.LENGTH_LONG).show();
                        } else {
                            try {
                                JSONArray x = new JSONArray(response.trim());
                                for (int i = 0; i < x.length(); i++) {
                                    JSONObject jsonObject = x.getJSONObject(i);
                                    // An object that carries OutputData is a message, not a
                                    // retailer, so it is shown in an alert and not added.
                                    if (jsonObject.has("OutputData")) {
                                        UiHelper.showAlert(getActivity(),"Result","" + jsonObject.getString("OutputData"));
                                    } else {
                                        RetailerRecord m = new RetailerRecord();
                                        m.setName(jsonObject.getString("Name"));
                                        m.setCompanyName(jsonObject.getString("CompanyName"));
                                        m.setSn(jsonObject.getInt("SN"));
                                        m.setMemberId(jsonObject.getInt("member_id"));
                                        m.setMobileNo(jsonObject.getString("MobileNo"));
                                        m.setType(jsonObject.getString("Type"));
                                        m.setStatus(jsonObject.getString("Status"));
                                        m.setBalance(jsonObject.getDouble("balance"));
                                        m.setSecondaryBalance(jsonObject.getDouble("balance2"));
                                        // Rows whose status contains "In-Active" are left out of
                                        // both lists together, which keeps the two lists
                                        // index-aligned.
                                        if(!m.status.contains("In-Active")) {
                                            retailers.add(m);
                                            retailerNames.add(jsonObject.getString("CompanyName").trim());
                                        }
                                    }
                                }
                                // A new non-empty spinner adapter selects position 0, which can
                                // fire the item-selected listener and fill the shop, balance and
                                // mobile views from the first retailer.
                                ArrayAdapter ad = new ArrayAdapter(getActivity(), R.layout.tv, retailerNames);
                                spinnerRetailor.setAdapter(ad);
                                // The autocomplete gets its own adapter over the same name list; a
                                // chosen suggestion is mapped back through retailerNames.indexOf.
                                ArrayAdapter<String> adapter1=new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_dropdown_item,retailerNames);
                                autoCompleteTextView.setAdapter(adapter1);

                            } catch (JSONException e) {
                                progressDialog.dismiss();
                            }
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                String message = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("ParentID", session.getMemberId());
                // SearchString is read from etMobile when Volley builds the body, so it uses the
                // field's text at send time; an empty field sends an empty search string.
                params.put("SearchString", "" + etMobile.getText().toString().trim());
                params.put("WalletID", "1");
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        NetworkUtils.requestQueue(getActivity()).add(request);
    }


}
