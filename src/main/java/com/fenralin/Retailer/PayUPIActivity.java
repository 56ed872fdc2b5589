package com.fenralin.Retailer;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenralin.R;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the form views, the session store and the list of UPI apps shown in the grid;
 * the list order is the grid order.
 */
public class PayUPIActivity extends AppCompatActivity {

    /**
     * Made visible only when, after both account lookups, refNumberInput still holds fewer than 4
     * characters.
     */
    LinearLayout emailLayout;

    /**
     * Starts with the payment notes, is cleared and hidden on each submit, and then shows the
     * server's transaction summary after an update.
     */
    TextView bankDetailsView;
    /**
     * Prefilled with a device account name; its text becomes the first part of the Remark
     * parameter sent with the checksum request.
     */
    EditText refNumberInput;
    EditText amountInput;
    Button submitButton;
    GridView upiAppGrid;
    LinearLayout amountLayout;
    Button backButton;
    Button amount2000Button;
    Button amount3000Button;
    Button amount4000Button;
    Button amount5000Button;
    Button amount6000Button;
    Button amount15000Button;
    Button amount20000Button;
    Button amount25000Button;
    Button amount30000Button;
    Button amount50000Button;
    Spinner payModeSpinner;
    /**
     * Session preferences that supply the server URL, token, member id, member type, mobile number
     * and the DmtAllow flag used throughout.
     */
    PrefStore userSession;
    String paymentNote = "";
    /**
     * Recomputed from moneyRadio on every submit and sent as the Wallet parameter, so the value
     * set here is only a default.
     */
    String walletType = "Regular";
    /**
     * Rebuilt by loadUpiApps; the grid position passed to onUpiAppSelected indexes this list
     * directly, and its last entry is the chooser entry.
     */
    ArrayList<UpiAppInfo> upiApps = new ArrayList<>();
    List<Map<String,Object>> Appslistview = new ArrayList<Map<String,Object>>();
    RadioButton regularRadio;
    RadioButton moneyRadio;
    RadioGroup walletTypeGroup;
    private Activity attachedActivity;


    /**
     * Minimum amount for members whose type contains "distr", checked in both isAmountValid and
     * submitPayment.
     */
    private int distributorMinAmount = 10000;
    /**
     * Minimum amount for all other members, checked in isAmountValid.
     */
    private int upiMinAmount = 1000;

    /**
     * Shared state between app selection, the checksum reply, link building and the result
     * callback. Being static, these fields outlive this activity instance within the process and
     * keep the last order's values until the next checksum reply overwrites them.
     */
    private static String selectedAppPackage = "";
    private static String selectedAppLabel = "";
    private static String orderId = "";
    private static String txnAmount = "";
    private static String callbackUrl = "";

    /**
     * Registered while the field is initialised, which happens before the activity starts, as the
     * Activity Result API requires. Every launch in launchUpiPayment returns here, and every path
     * through the callback ends in exactly one sendTransactionUpdate call.
     */
    ActivityResultLauncher<Intent> upiResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    // Only RESULT_OK reads the returned extras; any other result code, such as
                    // RESULT_CANCELED, goes to the final branch and is reported as a failure that
                    // carries the code.
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Log.d("trace UPIResult2", "onActivityResult1: " + result);
                        // Prefix for every remark sent from here; for example, label "Pay" and
                        // order "123" give "UPI-Pay-ORN-123-".
                        String txnRemark = "UPI" + "-" + selectedAppLabel + "-" + "ORN" + "-" + orderId + "-";
                        try {
                            // If the app returned no data Intent, getData() throws a
                            // NullPointerException, which the outer catch turns into a failed
                            // update with status 0.
                            Bundle data = result.getData().getExtras();
                            int resultCode = result.getResultCode();
                            Log.d("trace requestCode", "" + result.getResultCode());
                            // An OK result with no extras is reported as cancelled with status 0.
                            if (data == null) {
                                Log.d("trace UPI", "onActivityResult2: Return data is null");
                                sendTransactionUpdate(orderId, txnAmount, txnRemark + " Payment cancelled by user", "0", txnRemark + " Payment cancelled by user");
                                return; //when data is null
                            }

                            // The app's reply string, typically key=value pairs joined by &, which
                            // is appended to the remark below.
                            String response = data.getString("response");
                            Log.d("trace UPIResult", "onActivityResult1: " + response);
                            try {
                                txnRemark=txnRemark+response;
                            } catch (Exception e) {
                            }
                            // Turns every & into |, so "txnId=9&Status=SUCCESS" becomes
                            // "txnId=9|Status=SUCCESS" inside the remark.
                            try{txnRemark=txnRemark.replace("&","|");}catch(Exception e){}


                            // Matching is done on the lower-cased reply, so "Status=SUCCESS"
                            // counts as success and sends status 1. A pending reply sends 2, and
                            // anything else sends 0. The same remark is passed as both the
                            // response and the transaction id.
                            if(response!="null" && response.toLowerCase().contains("status=success")){
                                Log.d("trace UPI", "UPI Payment successfull");
                                sendTransactionUpdate(orderId, txnAmount, txnRemark, "1", txnRemark);
                            }else if(response!="null" && response.toLowerCase().contains("status=pending")){
                                Log.d("trace UPI", "UPI Payment is PENDING");
                                sendTransactionUpdate(orderId, txnAmount, txnRemark + " Payment pending resultCode-" + resultCode, "2", txnRemark + " Payment pending resultCode-" + resultCode);
                            }else{
                                Log.d("trace UPI", "UPI Payment is failed");
                                //Code to handle transaction Failure..
                                sendTransactionUpdate(orderId, txnAmount, txnRemark + " Payment failed resultCode-" + resultCode, "0", txnRemark + " Payment failed resultCode-" + resultCode);
                            }
                        } catch (Exception e) {
                            // Any exception while reading the result, including a missing data
                            // Intent or a null response, ends as a failed update with the result
                            // code appended.
                            txnRemark=txnRemark+"resultCode:"+result.getResultCode();
                            sendTransactionUpdate(orderId, txnAmount, txnRemark + " Payment failed", "0", txnRemark + " Payment failed");
                        }
                    }else{
                        //Code to handle cancelled payment..
                        sendTransactionUpdate(orderId, txnAmount, result.getResultCode() + " Payment failed", "0", result.getResultCode() + " Payment failed");
                    }
                }
            });

    /**
     * One grid entry. A packageName of "OTHER" marks the entry that opens the system chooser
     * instead of a specific app.
     */
    class UpiAppInfo {
        Bitmap icon;
        String label;
        String packageName;

        public Bitmap getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setIcon(Bitmap icon) {
            this.icon = icon;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * Caches the two child views of a grid cell in the cell's tag, so recycled cells skip
     * findViewById.
     */
    class AppViewHolder {
        ImageView iconView;
        TextView textView;
    }

    /**
     * Grid adapter over upiApps. getItem and getItemId return only the position, so callers look
     * up the app in upiApps themselves.
     */
    public class UpiAppAdapter extends BaseAdapter {
        Context context;
        ArrayList<UpiAppInfo> apps;
        private LayoutInflater inflater;

        public UpiAppAdapter(Context context, ArrayList<UpiAppInfo> apps) {
            this.context = context;
            this.apps = apps;
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UpiAppInfo upiInfo = apps.get(position);

            AppViewHolder holder;
            View itemView = convertView;

            // A new cell is inflated and its holder stored as the tag. A recycled cell reuses the
            // holder, and both paths then rebind the text and icon for this position.
            if (convertView == null) {
                holder = new AppViewHolder();
                itemView = inflater.inflate(R.layout.grid_itom, null);

                holder.textView = (TextView) itemView.findViewById(R.id.textViewGridItom);
                holder.iconView = (ImageView) itemView.findViewById(R.id.imageViewGridItom);

                itemView.setTag(holder);
            } else {

                holder = (AppViewHolder) itemView.getTag();


            }

            // Concatenating with "" shows a null label as the text "null" instead of throwing.
            holder.textView.setText("" + upiInfo.getLabel());
            holder.iconView.setImageBitmap(upiInfo.getIcon());

            return itemView;
        }
    }

    private void loadUpiApps() {
        Appslistview = new ArrayList<Map<String,Object>>();
        upiApps = new ArrayList<>();
        try {

            // Probe Intent used only for queryIntentActivities; nothing is launched with it, so
            // its parameter values only affect which apps match.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay?pa=test@upi&pn=Test&tn=GetAllApps&am=10.00&cu=INR&mode=04"));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            if (attachedActivity == null) {
                Log.d("trace_missing", "No attached activity found!");
            }
            PackageManager manager = getPackageManager();
            // Every installed app that can handle a upi://pay link
            List<ResolveInfo> infos = getPackageManager().queryIntentActivities(intent, 0);
            // Each matching activity becomes one entry. A failure on one package shows a toast
            // numbered "1." and skips only that package.
            for (ResolveInfo info : infos) {

                UpiAppInfo upiApp = new UpiAppInfo();
                try {
                    String packageName = info.activityInfo.packageName;
                    ApplicationInfo appInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                    // getApplicationLabel returns a CharSequence; a label that is not a String
                    // makes this cast throw, and the package is skipped by the catch below.
                    String appLabel = (String) manager.getApplicationLabel(appInfo);


                    Bitmap iconBmp;

                    Drawable icon = manager.getApplicationIcon(packageName);
                    // Throws when the icon has no intrinsic size, which also skips the app through
                    // the catch below.
                    iconBmp = drawableToBitmap(icon);

                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    iconBmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    byte[] byteArray = stream.toByteArray();

                    upiApp = new UpiAppInfo();
                    upiApp.setLabel(appLabel);
                    upiApp.setPackageName(packageName);
                    upiApp.setIcon(iconBmp);
                    Log.d("trace PackageName", "" + appLabel);
                    upiApps.add(upiApp);
                }catch(Exception E){
                    E.printStackTrace();
                    Toast.makeText(getApplicationContext(),"1."+E.getMessage(),Toast.LENGTH_LONG).show();
                    continue;
                }
            }

        } catch (Exception E) {
            E.printStackTrace();
            Toast.makeText(getApplicationContext(),"2."+E.getMessage(),Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Last entry opens the system chooser so any UPI app can be used
            UpiAppInfo upiApp = new UpiAppInfo();
            upiApp.setLabel("Other App");
            upiApp.setPackageName("OTHER");
            upiApp.setIcon(BitmapFactory.decodeResource(getApplication().getResources(), R.drawable.upi));
            upiApps.add(upiApp);

            // The adapter keeps a reference to this list, so the grid shows the entries in the
            // order they were added, with the chooser entry last.
            upiAppGrid.setAdapter(new UpiAppAdapter(getApplicationContext(), upiApps));
        } catch (Exception E) {
            E.printStackTrace();
            Toast.makeText(getApplicationContext(),"3."+E.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Renders a drawable at its intrinsic width and height into a new ARGB_8888 bitmap. A drawable
     * that reports -1 for either size makes createBitmap throw.
     */
    private Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = null;
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Fills refNumberInput from the device accounts in two passes, each keeping the name of the
     * last account it iterates. The first pass reads only "com.google" accounts and always sets
     * the field. The second pass reads all accounts and overwrites the field only if it still
     * holds fewer than 4 characters. Errors from either lookup, such as a missing permission, are
     * only logged. The method returns the last name seen, or "" if no account was found.
     */
    private String loadAccountEmail(){

        Account[] accounts;
        String mails = "";

        try{

            accounts = AccountManager.get(getApplicationContext()).getAccountsByType("com.google");
            for (Account account : accounts) {

                mails = account.name;

            }
            refNumberInput.setText(mails);
        }
        catch (Exception E) {


            Log.i("Exception", "Exception:" + E);

        }
        try{
            accounts = AccountManager.get(getApplicationContext()).getAccounts();
            for (Account account : accounts) {

                mails = account.name;

            }
            // For example, if no "com.google" account exists, the first pass sets "" and this pass
            // fills in the last name from any account type.
            if(refNumberInput.getText().length()<4){
                refNumberInput.setText(mails);
            }

        }
        catch (Exception E) {


            Log.i("Exception", "Exception:" +E);

        }
        if(refNumberInput.getText().length()<4){
            emailLayout.setVisibility(View.VISIBLE);
        }

        Log.i("Exception", "mails:" + mails);

        return mails;

    }

    /**
     * Returns false, and sets a field error where a number was parsed, when the amount is below
     * the applicable minimum. For example, a non-distributor entering 500 fails the 1000 check,
     * and a distributor entering 5000 passes that check but fails the 10000 check. Text that is
     * not an integer, including text with spaces, returns false without any error message.
     */
    private boolean isAmountValid(){
        boolean isvalid=true;
        int amount=0;
        if(amountInput.getText()!=null){
            try{
                amount = Integer.parseInt(amountInput.getText().toString());
                if (amount < upiMinAmount) {
                    amountInput.setError("Amount more then " + upiMinAmount);
                    isvalid=false;
                }

            }catch(Exception e){
                isvalid=false;
            }
        }
        // Distributors are checked a second time against their higher minimum, so they must pass
        // both limits.
        if (userSession.getMemberType().toLowerCase().contains("distr")) {
            try{
                amount = Integer.parseInt(amountInput.getText().toString());
                if (amount < distributorMinAmount) {
                    amountInput.setError("Amount more then " + distributorMinAmount);
                    isvalid = false;
                }
            }catch(Exception e){
                isvalid=false;
            }
        }


        return  isvalid;
    }

    /**
     * Posts the form to GetCheckSum and, on a True status, stores the order details and starts the
     * UPI payment. The progress dialog is dismissed on every reply and on every network error.
     */
    private void requestChecksum() {
        Log.d("trace email2", "" + refNumberInput.getText().toString());
        final ProgressDialog progressDialog = new ProgressDialog(this, R.style.CustomAlertDialog);
        progressDialog.setTitle("Loading Bank Data ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // A cancelable dialog can be dismissed by the user, but the request keeps running and its
        // reply is still handled.
        progressDialog.setCancelable(true);
        progressDialog.show();

        final StringRequest request = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "GetCheckSum", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                progressDialog.dismiss();
                Log.d("trace GetCheckSum", "" + response);
                try {
                    Log.d("trace MemberID", userSession.getMemberId());
                    Log.d("trace Amount", ""+amountInput.getText());
                    Log.d("trace Wallet", ""+payModeSpinner.getSelectedItem());
                    Log.d("trace Remark", refNumberInput.getText().toString());
                    response = response.trim();
                    // Unwraps a single-object array reply so it parses as one object, for example
                    // "[{\"Status\":\"True\"}]" becomes "{\"Status\":\"True\"}". Every "[{" and
                    // "}]" in the text is replaced, not only the outer pair.
                    JSONObject jsonObject = new JSONObject(response.replace("[{", "{").replace("}]", "}"));
                    String status = jsonObject.getString("Status");
                    if (status.equalsIgnoreCase("True")) {

                        HashMap<String, String> mdata = new HashMap<>();

                        mdata.put("MID", jsonObject.getString("MID"));
                        mdata.put("CHANNEL_ID", jsonObject.getString("CHANNEL_ID"));
                        mdata.put("INDUSTRY_TYPE_ID", jsonObject.getString("INDUSTRY_TYPE_ID"));
                        mdata.put("WEBSITE", jsonObject.getString("WEBSITE"));
                        mdata.put("EMAIL", jsonObject.getString("EMAIL"));
                        mdata.put("MOBILE_NO", jsonObject.getString("MOBILE_NO"));
                        mdata.put("CUST_ID", jsonObject.getString("CUST_ID"));
                        mdata.put("ORDER_ID", jsonObject.getString("ORDER_ID"));
                        mdata.put("TXN_AMOUNT", jsonObject.getString("TXN_AMOUNT"));
                        mdata.put("CALLBACK_URL", jsonObject.getString("CALLBACK_URL"));
                        mdata.put("CHECKSUMHASH", jsonObject.getString("CHECK_SUM"));
                        // These static fields feed the result callback, which reports the payment
                        // with them, and callbackUrl is read by launchUpiPayment.
                        orderId=jsonObject.getString("ORDER_ID");
                        String custId=jsonObject.getString("MOBILE_NO");
                        txnAmount= jsonObject.getString("TXN_AMOUNT");
                        callbackUrl = jsonObject.getString("CALLBACK_URL");
                        String upiID = jsonObject.getString("UPI_ID");
                        String upiName = jsonObject.getString("UPI_NAME");
                        Log.d("trace UPI_ID","" + upiID);
                        Log.d("trace UPI_NAME","" + upiName);
                        // The order id is passed as both the transaction note and the reference
                        // id, and the link variants place it in tn, tr or tid.
                        launchUpiPayment(txnAmount, upiID, upiName, orderId, orderId);


                    } else {
                        // Any Status other than True shows the server's OutputData text and starts
                        // no payment.
                        UiHelper.showAlert(PayUPIActivity.this,"Alert !!!",""+jsonObject.getString("OutputData"));
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("trace err", "" + e.getMessage());
                    progressDialog.dismiss();
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Volley failures such as a timeout or no connection show a short toast and start
                // no payment.
                String message = InputValidator.getErrorMessage(volleyError);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();

                progressDialog.dismiss();
            }
        }) {
            /*
            getParams() method contains all the params
            That are to be sent to the server
             */
            @Override
            protected Map<String, String> getParams() {
                // Form fields sent with the request. Amount is the raw field text, and Remark
                // combines the reference text with the selected app label, for example "abc" and
                // "Pay" give "abc-Pay.UPI.".
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("Amount",""+amountInput.getText());
                params.put("Wallet", ""+walletType);
                params.put("Remark",refNumberInput.getText() + "-" + selectedAppLabel+".UPI.");
                //returning parameters
                return params;
            }
        };

        NetworkUtils.requestQueue(getApplicationContext()).add(request);

    }

    /**
     * Runs for both the submit button and a grid tap. It resets the result view, derives
     * walletType, validates the amount, blocks money-transfer payments when DmtAllow is exactly
     * "FALSE", and then either requests a checksum or shows a minimum-amount dialog.
     */
    private void submitPayment() {
        bankDetailsView.setText("");
        bankDetailsView.setVisibility(View.INVISIBLE);

        if (moneyRadio.isChecked()) {
            walletType = "Money Transfer";
        } else {
            walletType = "Regular";
        }
        Log.d("trace selectedId", "" + walletType);

        if(isAmountValid()) {
            Log.d("trace DmtAllow",""+userSession.getValue("DmtAllow"));
            Log.d("trace email",""+refNumberInput.getText().toString());
            String amountText = amountInput.getText().toString().trim();
            // The check is an exact, case-sensitive match on "FALSE", so any other stored value
            // allows money transfer.
            if (userSession.getValue("DmtAllow").equals("FALSE") && (walletType.contains("Money") ) ) {
                UiHelper.showAlert(PayUPIActivity.this, "Unavailable", "DMT service is not activated in your Account to get Activated Please Contact " + userSession.getDistName() + "(" + userSession.getDistNumber() + ")");
                return;
            }
            // Stays 0 if the trimmed text does not parse, which leads to the error dialog below.
            int amount = 0;
            try {
                amount = Integer.parseInt(amountText);

            } catch (NumberFormatException e) {
                // handle the case of invalid Integer.

            }
            // Distributors need at least distributorMinAmount here. Other members need only 1 here
            // because isAmountValid has already enforced upiMinAmount for them.
            if (userSession.getMemberType().toLowerCase().contains("distr") && amount >= distributorMinAmount) {
              requestChecksum();
            } else if (userSession.getMemberType().toLowerCase().contains("distr") == false && amount >= 1) {
                requestChecksum();
            } else {
                // The message depends on member type; if neither condition holds, the dialog shows
                // only its title and the Ok button.
                AlertDialog.Builder popDialog = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
                popDialog.setTitle("Error");
                if (userSession.getMemberType().toLowerCase().contains("distr") && amount < distributorMinAmount) {
                    popDialog.setMessage("Minimum Amount Requirement " + distributorMinAmount + " for Distributor");
                }
                if (userSession.getMemberType().toLowerCase().contains("distr") == false && amount < upiMinAmount) {
                    popDialog.setMessage("Minimum Amount Requirement "+upiMinAmount+" for UPI");
                }

                popDialog.setNegativeButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                popDialog.create().show();
            }
        }
    }

    /**
     * Reports a payment outcome to UpiTransactionUpdate and, on a True reply, writes a summary
     * into bankDetailsView. Status is "1" for success, "2" for pending and "0" for failure or
     * cancellation, and Resp gets the suffix "-UPI".
     */
    private void sendTransactionUpdate(String upiOrderID, String upiAmount, String upiResp, String upiStatus, String upiTxID) {
        Log.d("trace OrderID",""+upiOrderID);
        Log.d("trace Amount",""+upiAmount);
        Log.d("trace Resp",""+upiResp);
        Log.d("trace Status",""+upiStatus);
        Log.d("trace TxID",""+upiTxID);

        final Request<String> request = new StringRequest(Request.Method.POST, userSession.getServerUrl() + "UpiTransactionUpdate", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {


                Log.d("trace TransactionUpdate", "" + response);
                try {
                    response = response.trim();
                    JSONObject jsonObject = new JSONObject(response);
                    // The key is read exactly as spelled here, so the server's reply must use the
                    // same spelling or the JSONException branch only logs.
                    String responseStatus = jsonObject.getString("ResponceStatus");

                    if (responseStatus.equalsIgnoreCase("True")) {
                        String txnData = "Transaction " + jsonObject.getString("OutputData") + "\n" +
                                "Thank you for using our services\n" +
                                "Transaction Id : " + jsonObject.getString("TransactionID") + "\n" +
                                "Amount : " + jsonObject.getString("Amount") + "\n" +
                                "Order ID : " + jsonObject.getString("ORDERID") + "\n" +
                                jsonObject.getString("OutputData") + "\n" ;

                        // The credit lines are added only when OutputData is "Successfull",
                        // compared ignoring case; other outcomes show the summary without them.
                        if (jsonObject.getString("OutputData").equalsIgnoreCase("Successfull")) {
                            txnData+="Credit TID: "+jsonObject.getString("CreditTID") +"\n"+
                                  "Credit Amount : " + jsonObject.getString("CreditAmount")+"\n";
                        }

                        bankDetailsView.setVisibility(View.VISIBLE);
                        bankDetailsView.setText(txnData);

                    } else {
                        Toast.makeText(getApplicationContext(), "" + jsonObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Log.d("trace err", "" + e.getMessage());
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String message = InputValidator.getErrorMessage(volleyError);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }) {
            /*
            getParams() method contains all the params
            That are to be sent to the server
             */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", userSession.getUniqueToken());
                params.put("MemberID", userSession.getMemberId());
                params.put("OrderID",""+upiOrderID);
                params.put("Amount",""+upiAmount);
                params.put("Resp", upiResp+"-UPI");
                params.put("Status",""+upiStatus);
                params.put("TxID",""+upiTxID);
                //returning parameters
                return params;
            }
        };
        // 30-second timeout with zero retries, so a request that times out is not resent and only
        // the error toast appears.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1f));
        NetworkUtils.requestQueue(getApplicationContext()).add(request);

    }

    /**
     * Called with a grid position. It stores the chosen app in the static fields read later by
     * requestChecksum and launchUpiPayment, then submits at once, so tapping an app is itself the
     * submit action.
     */
    public void onUpiAppSelected(int pos){
        UpiAppInfo upiInfo;

        upiInfo = upiApps.get(pos);
        selectedAppPackage=upiInfo.getPackageName();
        selectedAppLabel=upiInfo.getLabel();


        submitPayment();
    }

    /**
     * Builds one payment link and launches it through upiResultLauncher. A default link is built
     * first and then replaced by whichever label checks below match, and a later match overrides
     * an earlier one. Values are inserted into the links as given, not percent-encoded.
     */
    void launchUpiPayment(String amount, String upiId, String upiName, String transactionNote, String transactionRefId) {
        String upiPayeeName="";
        try{
            Uri.parse("upi://pay").buildUpon()
                    .appendQueryParameter("pa", URLEncoder.encode(upiId, "UTF-8"))
                    .appendQueryParameter("pn", upiName)
                    .appendQueryParameter("tn", transactionNote)
                    .appendQueryParameter("am", (amount))
                    .appendQueryParameter("cu", "INR")
                    .appendQueryParameter("tr", orderId)
                    .build();
        }catch(UnsupportedEncodingException e)    {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(),e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        upiPayeeName=upiName;
        // Any payee name containing this substring is shortened to exactly that substring before
        // it is used as pn.
        if(upiPayeeName.contains("Paynova")){
            upiPayeeName="Paynova";

        }
        String uriUPIString = "upi://pay?pa="+upiId+"&pn="+upiPayeeName+"&tn="+transactionNote+"&am="+amount+"&cu=INR&tid="+transactionRefId+"&tr="+userSession.getMobile()+"&mc=&refUrl="+callbackUrl;
        String mobileNote = ""+userSession.getMobile();
        // Default link used when no label check matches: payee address, name, amount repeated as
        // am and mam, a note made of company name, a space and mobile number, and the order id as
        // tr.
        String payUriString = "upi://pay?pa="+upiId+"&pn="+upiPayeeName+"&am="+amount+"&mam="+amount+"&tn="+ userSession.getCompanyName() +" "+mobileNote +"&tr="+transactionRefId;
        Log.d("Trace UPI url:", payUriString);
        uriUPIString.replace(" ", "+");
        // Variant that appends ".00" to the amount, so "100" becomes "100.00", puts the mobile
        // number in tn and the order id in tid and tr.
        String uriPayTmString = "upi://pay?pa="+upiId+"&pn="+upiPayeeName+"&tn="+userSession.getMobile()+"&am="+amount+".00&cu=INR&tid="+transactionRefId+"&tr="+transactionNote+"&mc=&refUrl="+callbackUrl;

        // Label checks: the first two ignore case, while the contains checks below are
        // case-sensitive substring matches.
        if(selectedAppLabel.equalsIgnoreCase("PhonePe")){
            payUriString = "upi://pay?pa="+upiId+"&pn="+upiPayeeName+"&am="+amount+"&mam="+amount+"&tn="+ userSession.getCompanyName() +" "+mobileNote +"&tr="+transactionRefId;
        }

        if(selectedAppLabel.equalsIgnoreCase("GPay")){
            payUriString = "upi://pay?pa="+upiId+"&pn="+upiPayeeName+"&"+"tn="+mobileNote+"&am="+amount+".00&cu=INR&tid="+transactionRefId+"&tr="+transactionNote+"&mc=&refUrl="+callbackUrl;
        }

        if(selectedAppLabel.contains("Paytm")){
            payUriString = uriPayTmString;
        }

        if(selectedAppLabel.contains("BHIM SBI Pay")){
            String uriBHIMString = transactionNote+"@"+userSession.getMobile()+"@"+ userSession.getCompanyName().replace(" ",".");
            payUriString = "upi://pay?pa="+upiId+"&pn="+upiPayeeName+"&tid="+transactionRefId+"&tr="+transactionRefId+"&tn="+ uriBHIMString +"&am="+amount+".00&mam="+amount+".00&cu=INR&orgid=000000&mc=0000&mid=YOUR_MERCHANT_ID&refUrl="+callbackUrl;
        }

        // The "OTHER" entry lets the system chooser pick any UPI app; the result still returns to
        // upiResultLauncher.
        if(selectedAppPackage.contains("OTHER")) {
            final Uri payUri = Uri.parse(payUriString);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.setData(payUri);

            Intent chooser = Intent.createChooser(intent, "Pay with...");
            // On SDK levels below JELLY_BEAN nothing is launched from this branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                upiResultLauncher.launch(chooser);
            }
        }
        else {
            Log.d("trace UPIURL",""+payUriString);

            final Uri payUri = Uri.parse(payUriString);

            Intent upiIntent = new Intent(Intent.ACTION_VIEW);

            upiIntent.setData(payUri);
            // Restricting the Intent to the chosen package keeps another app from opening it; when
            // that package no longer resolves the link, a toast is shown instead.
            upiIntent.setPackage(selectedAppPackage);
            upiIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            try {
                if (upiIntent.resolveActivity(getPackageManager()) != null) {
                    upiResultLauncher.launch(upiIntent);
                } else {
                    Toast.makeText(PayUPIActivity.this, "No application available to handle this request!", Toast.LENGTH_SHORT).show();
                }
            } catch (ActivityNotFoundException e) {
                Toast.makeText(PayUPIActivity.this, "No application available to handle this request!", Toast.LENGTH_SHORT).show();
            }
        }
    else
    {
        // Reached only when the SDK level is below JELLY_BEAN; the same payUri is wrapped in a
        // chooser.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);


        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.setData(payUri);

        Intent chooser = Intent.createChooser(intent, "Pay with...");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            upiResultLauncher.launch(chooser);
        }
    }
        }
    }


    /**
     * Binds the views, sets default amounts by member type, wires the preset and submit buttons,
     * fills the reference field from the device accounts, and lists the UPI apps in the grid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // The action bar may be absent in the theme; any exception from setting its title is
            // ignored.
            getSupportActionBar().setTitle("UPI Payment");
        }catch (Exception e){

        }


        setContentView(R.layout.activity_pay_upi);

        emailLayout = (LinearLayout)findViewById(R.id.layoutEmail);



        // Created before any member-type or DmtAllow check below, since those read from it.
        userSession=new PrefStore(this);


        upiAppGrid =(GridView) findViewById(R.id.gridViewUpiApp);

        amountLayout=(LinearLayout)findViewById(R.id.LinerRetAmount);
        amountInput=(EditText)findViewById(R.id.etAmt);

        amount2000Button=(Button)findViewById(R.id.btn2000);
        amount3000Button=(Button)findViewById(R.id.btn3000);
        amount4000Button=(Button)findViewById(R.id.btn4000);
        amount5000Button=(Button)findViewById(R.id.btn5000);
        amount6000Button=(Button)findViewById(R.id.btn6000);
        amount15000Button=(Button)findViewById(R.id.btn15000);
        amount20000Button=(Button)findViewById(R.id.btn20000);
        amount25000Button=(Button)findViewById(R.id.btn25000);
        amount30000Button=(Button)findViewById(R.id.btn30000);
        amount50000Button=(Button)findViewById(R.id.btn50000);

        refNumberInput=(EditText)findViewById(R.id.etRefNumber);
        submitButton=(Button)findViewById(R.id.btnSubmit);

        regularRadio = (RadioButton) findViewById(R.id.radioRegular);
        moneyRadio = (RadioButton) findViewById(R.id.radioMoney);

        walletTypeGroup=(RadioGroup)findViewById(R.id.radioGroupWalletType);
        // Money transfer can't be picked when DmtAllow is exactly "FALSE"; submitPayment applies
        // the same check again.
        if(userSession.getValue("DmtAllow").equals("FALSE")){
            moneyRadio.setEnabled(false);
        }




        refNumberInput=(EditText)findViewById(R.id.etRefNumber);
        submitButton=(Button)findViewById(R.id.btnSubmit);
        payModeSpinner=(Spinner) findViewById(R.id.spPayMode);
        bankDetailsView=(TextView)findViewById(R.id.tvBankDetails);

        backButton=(Button)findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankDetailsView.setText("");
                bankDetailsView.setVisibility(View.INVISIBLE);
                onBackPressed();
            }
        });
        // Default amounts equal each member type's minimum: 10000 for distributors and 1000 for
        // others, who also get the amount row made visible.
        if(userSession.getMemberType().toLowerCase().contains("distr")){
            amountInput.setText("10000");

        }
        if(userSession.getMemberType().toLowerCase().contains("distr")==false){
            amountLayout.setVisibility(View.VISIBLE);
            amountInput.setText("1000");

        }
        paymentNote = "1.Do not add money multiple times in a day\r\n2.UPI is free other method may attract Gateway charges please agree before transaction\r\n3.If Money Debited from your account please raise Dispute or send Screenshot of payment\r\n4.For better result please use NPCI BHIM or PhonePe or Google Pay\r\n4.Do Not Press Back Button while payment is being process";
        payModeSpinner=(Spinner) findViewById(R.id.spPayMode);

        bankDetailsView=(TextView)findViewById(R.id.tvBankDetails);
        bankDetailsView.setText(paymentNote);

        backButton=(Button)findViewById(R.id.btnBack);
        // A View keeps only its last click listener, so this one is what runs: it restores the
        // notes text and goes back.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bankDetailsView.setText(paymentNote);
                onBackPressed();
            }
        });

        // Preset buttons only fill the field; limits apply at submit, so a distributor who taps
        // 2000 to 6000 is rejected by the 10000 minimum.
        amount2000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rechargeAmount = 2000;
                amountInput.setText(String.valueOf(rechargeAmount));
            }
        });

        amount3000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rechargeAmount = 3000;
                amountInput.setText(String.valueOf(rechargeAmount));
            }
        });

        amount4000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rechargeAmount = 4000;
                amountInput.setText(String.valueOf(rechargeAmount));
            }
        });
        amount5000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rechargeAmount = 5000;
                amountInput.setText(String.valueOf(rechargeAmount));
            }
        });
        amount6000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rechargeAmount = 6000;
                amountInput.setText(String.valueOf(rechargeAmount));
            }
        });
        amount15000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rechargeAmount = 15000;
                amountInput.setText(String.valueOf(rechargeAmount));
            }
        });
        amount20000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rechargeAmount = 20000;
                amountInput.setText(String.valueOf(rechargeAmount));
            }
        });
        amount25000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rechargeAmount = 25000;
                amountInput.setText(String.valueOf(rechargeAmount));
            }
        });
        amount30000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rechargeAmount = 30000;
                amountInput.setText(String.valueOf(rechargeAmount));
            }
        });
        amount50000Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int rechargeAmount = 50000;
                amountInput.setText(String.valueOf(rechargeAmount));
            }
        });



        // Prefills refNumberInput before the app list is built; if no usable account name is
        // found, the email row is shown.
        loadAccountEmail();



        // Submitting here uses whatever app the static selection fields hold, which is empty until
        // an app has been tapped in this process.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPayment();
            }
        });

        loadAccountEmail();
        try{
            // Runs after upiAppGrid is bound because it sets the grid's adapter. Its own errors
            // are caught inside with toasts.
            loadUpiApps();
        }catch (Exception e){

        }





        // The clicked position indexes upiApps in the same order the adapter shows it.
        upiAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                onUpiAppSelected(position);
            }
        });
    }

}
