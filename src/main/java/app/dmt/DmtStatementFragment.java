/*
 * Shows a searchable money-transfer statement for a date range and turns any row into a receipt
 * image that can be shared. When the view is created, both date fields default to today and a
 * first load is posted to the handler. Each load, also run by the Go button, POSTs the dates,
 * search text, member data and the static wallet id with Volley, parses the JSON array into
 * Transaction objects and sets a new TransactionAdapter. Tapping a row needs storage read and
 * write permission, then fills a receipt dialog from that row. The dialog's share button renders
 * its scroll content to a PNG on external storage and sends it through a chooser. The transactions
 * field is shared by the response handler and the row click handler, so its indexes must match the
 * adapter on screen.
 */
package app.dmt;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.dashboard.AmountToWords;
import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;

import com.fenralin.BuildConfig;
import com.fenralin.DashboardActivity;
import com.fenralin.R;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All views, the PrefStore and the progress dialog are assigned in onCreateView, so every other
 * method assumes it has already run.
 */
public class DmtStatementFragment extends Fragment {

    LinearLayout rootView;
    /**
     * Main-thread handler used only to post the first load; onDestroyView clears it so a pending
     * load cannot run after the views are gone.
     */
    private Handler handler;
    private Runnable refreshTask;

    ListView listView;
    TextView fromDateView, toDateView;
    EditText searchInput;
    Button goButton;
    /**
     * Created once in onCreateView and reused by every load; loadTransactions dismisses it if it
     * is showing, then configures it and shows it again.
     */
    ProgressDialog progressDialog;
    PrefStore sessionManager;

    /**
     * Rows from the last parsed reply; each reply replaces it with a new list rather than clearing
     * the old one.
     */
    ArrayList<Transaction> transactions;

    /**
     * Public and static, so one value is shared by every instance of this fragment; it is read
     * each time a request builds its parameters.
     */
    public static String walletId = "1";

    /**
     * Request code sent with every storage permission request and matched in
     * onRequestPermissionsResult.
     */
    private int permissionRequestCode = 1;

    //storage permissions

    private boolean hasStoragePermissions() {
        // Both read and write storage permission are required. If either is missing, a request is
        // started and false is returned, so the caller must stop and the user has to act again
        // once permission is given.
        int readPermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermission == PackageManager.PERMISSION_GRANTED && writePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            requestStoragePermissions();
            return false;
        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of the given size. The parameters are height then
     * width, while createBitmap takes width then height. A zero size makes createBitmap throw
     * IllegalArgumentException.
     */
    private Bitmap captureView(View view, int height, int width) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Draw the background
        Drawable bgDrawable = view.getBackground();
        // Without a background drawable the bitmap would stay transparent, so it is filled white;
        // a drawable, when present, draws within the bounds it already has.
        if (bgDrawable != null) {
            bgDrawable.draw(canvas);
        } else {
            canvas.drawColor(Color.WHITE); // Default to white if no background is set
        }

        // Draw the content
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Sends one POST to the DMTReciept endpoint and rebuilds the list from the reply. Calls can
     * overlap: each sends its own request, and the reply that arrives last decides what the list
     * shows.
     */
    private void loadTransactions() {
        // Dismissing before showing keeps a single dialog on screen when a new load starts while
        // another is pending.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog.setTitle("Getting Accounts Data");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // Cancelable, so the user can close the dialog with back; the request keeps running and
        // its reply still fills the list.
        progressDialog.setCancelable(true);
        progressDialog.show();


        // The server URL from PrefStore is joined directly to the endpoint name; no separator is
        // added here.
        StringRequest postStringRequest = new StringRequest(Request.Method.POST, sessionManager.getServerUrl() + "DMTReciept", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Replies that arrive after the fragment has left its activity are dropped before
                // they touch views or getActivity().
                if (!isAdded()) return;
                progressDialog.dismiss();

                Log.d("alex purchase", response);


                try {
                    // Expects a top-level JSON array; a reply that is an object or plain text
                    // throws JSONException and ends in the catch below.
                    JSONArray jsonArray = new JSONArray(response);
                    // Each reply fills a list of its own, set together with its adapter, so a
                    // row tapped while a request is pending still indexes the rows on screen.
                    transactions = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // An entry with OutputData is a no-data marker: it shows a toast and adds
                        // no row, so a reply holding only such an entry leaves an empty list on
                        // screen.
                        if (jsonObject.has("OutputData")) {
                            Toast.makeText(getActivity(), "No Data Found " + jsonObject.getString("OutputData"), Toast.LENGTH_LONG).show();
                        } else {
                            Transaction transaction = new Transaction();
                            // getString, getInt and getDouble throw when a key is absent. getInt
                            // also truncates fractions, so a ServiceCharge of 10.5 becomes 10, and
                            // it parses numeric strings such as "10".
                            transaction.setSerialNumber(jsonObject.getInt("SN"));
                            transaction.setTid(jsonObject.getInt("TID"));
                            transaction.setDate(jsonObject.getString("Date"));
                            transaction.setRetailer(jsonObject.getString("Retailer"));
                            transaction.setAccountNumber(jsonObject.getString("AccountNumber"));
                            transaction.setIfscCode(jsonObject.getString("IfscCode"));
                            transaction.setBeneficiaryName(jsonObject.getString("AcName"));
                            // The transfer amount is kept as text while the charge and total are
                            // ints; the receipt appends ".00" to this text.
                            transaction.setTransferAmount(jsonObject.getString("TransferAmount"));
                            transaction.setServiceCharge(jsonObject.getInt("ServiceCharge"));
                            transaction.setTotalAmount(jsonObject.getInt("TotalAmount"));
                            transaction.setBankRef(jsonObject.getString("BankRef"));
                            transaction.setRemainingBalance(jsonObject.getDouble("rBalance"));
                            transaction.setStatus(jsonObject.getString("Status"));
                            transaction.setMessage(jsonObject.getString("Message"));
                            transaction.setChannel(jsonObject.getString("Channel"));
                            transaction.setWalletId(jsonObject.getString("WalletID"));
                            transaction.setSenderMobile(jsonObject.getString("SenderMobile"));
                            transaction.setSenderName(jsonObject.getString("SenderName"));
                            transactions.add(transaction);
                        }
                    }
                    TransactionAdapter adapter = new TransactionAdapter(getActivity(), transactions);
                    listView.setAdapter(adapter);

                } catch (JSONException e) {
                    // A parse failure only logs and dismisses the dialog; the previous adapter
                    // stays and no message is shown.
                    Log.d("alex err", e.getMessage() + "");
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Same detach check as the success path; after it, InputValidator turns the Volley
                // error into the text shown to the user.
                if (!isAdded()) return;

                Log.d("alex err", volleyError.getMessage() + "");
                progressDialog.dismiss();
                String message = InputValidator.getErrorMessage(volleyError);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley calls this when the request is sent, so it reads the date, search and
                // wallet values at that moment, not when the request was built.
                Log.d("alex frmDate", fromDateView.getText().toString().trim() + "");
                Log.d("alex toDate", toDateView.getText().toString().trim() + "");
                Log.d("alex WalletID", walletId + "");
                Log.d("alex MemberID", sessionManager.getMemberId() + "");
                // Dates are sent as they appear in the fields: dd/MM/yyyy with leading zeros by
                // default, but without them after a picker choice.
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", sessionManager.getUniqueToken());
                params.put("MemberID", sessionManager.getMemberId());
                params.put("frmDate", fromDateView.getText().toString().trim() + "");
                params.put("toDate", toDateView.getText().toString().trim() + "");
                params.put("SearchString", searchInput.getText().toString().trim() + "");
                params.put("WalletID", walletId+"");

                return params;
            }
        };

        // 30 second timeout with zero retries, so the backoff multiplier of 1.0 never applies and
        // a timeout goes straight to onErrorResponse.
        postStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        // Added to the shared queue from NetworkUtils. Volley runs both callbacks on the main
        // thread, which lets them touch views directly.
        NetworkUtils.requestQueue(getActivity()).add(postStringRequest);
    }

    /**
     * Only delegates to loadTransactions; the posted refresh task calls this.
     */
    private void refreshTransactions() {
        loadTransactions();


    }

    private void requestStoragePermissions() {
        // shouldShowRequestPermissionRationale is true after an earlier denial where the user did
        // not choose never to be asked again. The explanation dialog appears only when this holds
        // for both permissions; otherwise the system prompt is requested directly.
        boolean readPermissionPrev = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        boolean writePermissionPrev = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (readPermissionPrev & writePermissionPrev) {
            AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.CustomAlertDialog)
                    .setTitle("Permission Required")
                    .setMessage("This permission Required to save and share Reciept ")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //request for the permission
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, permissionRequestCode);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();

        } else {
            // Requested through the activity, so the result is delivered to the activity's
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            }, permissionRequestCode);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root must be a LinearLayout, or this cast fails.
        rootView = (LinearLayout) inflater.inflate(R.layout.fragement_dmt_credit_report, container, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE on the host activity's window blocks screenshots and screen recording
            // for everything in that window; nothing in this class clears it.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        // A new PrefStore per view creation supplies the server URL, token and member id, plus the
        // company and member names printed on receipts.
        sessionManager = new PrefStore(getActivity());
        // Sets the title through the static toolbar field of DashboardActivity.
        DashboardActivity.toolbar.setTitle("DMT Statement");
        handler = new Handler();
        listView = (ListView) rootView.findViewById(R.id.gridMember);
        fromDateView = (TextView) rootView.findViewById(R.id.tvFrom);
        toDateView = (TextView) rootView.findViewById(R.id.tvTo);
        goButton = (Button) rootView.findViewById(R.id.btnGo);
        searchInput = (EditText) rootView.findViewById(R.id.etSearch);


        // Both dates start as today in dd/MM/yyyy, so the first load asks for a single day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String currentDate = sdf.format(Calendar.getInstance().getTime());
        fromDateView.setText(currentDate);
        toDateView.setText(currentDate);

        progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);

        fromDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker always opens on today, not on the date already in the field.
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), R.style.CustomAlertDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // The picker's month is zero-based, so index 2 becomes 3; the day and
                        // month are written without leading zeros.
                        fromDateView.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });


        toDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar mcurrentDate = Calendar.getInstance();
                int mYear = mcurrentDate.get(Calendar.YEAR);
                int mMonth = mcurrentDate.get(Calendar.MONTH);
                int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog mDatePicker = new DatePickerDialog(getActivity(), R.style.CustomAlertDialog, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                        // Same unpadded day/month/year format as the from date.
                        toDateView.setText(selectedday + "/" + (selectedmonth + 1) + "/" + selectedyear);
                    }
                }, mYear, mMonth, mDay);
                mDatePicker.show();
            }
        });

        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap sends a new request with the current field values; a request already
                // pending is not cancelled.
                loadTransactions();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without both storage permissions the tap only starts the permission flow and
                // shows a toast. No receipt opens, so the user must tap the row again.
                if (!hasStoragePermissions()) {
                    Toast.makeText(getContext(), "Media/Storage Required to Genrate Reciept", Toast.LENGTH_SHORT).show();
                    return;
                }
                final Transaction transaction = transactions.get(position);

                AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
                // A new receipt view is inflated for each tap, so a logo hidden by an earlier
                // share is visible again.
                View v = getLayoutInflater().inflate(R.layout.activity_money_tx_report, null);
                TextView tvCoName = (TextView) v.findViewById(R.id.tvCompanyName);
                TextView tvPropName = (TextView) v.findViewById(R.id.tvPropName);
                TextView tvTID = (TextView) v.findViewById(R.id.tvTID);
                TextView tvDate = (TextView) v.findViewById(R.id.tvDate);
                TextView tvTxnDate = (TextView) v.findViewById(R.id.tvTxnDate);
                TextView tvRetailerNumber = (TextView) v.findViewById(R.id.tvRetailerNumber);
                TextView tvAccountNumber = (TextView) v.findViewById(R.id.tvAccountNumber);
                TextView tvBeneficiaryName = (TextView) v.findViewById(R.id.tvBeneficiaryName);
                TextView tvBankName = (TextView) v.findViewById(R.id.tvBankName);
                TextView tvTransactionAmount = (TextView) v.findViewById(R.id.tvTransactionAmount);
                TextView tvServiceCharge = (TextView) v.findViewById(R.id.tvServiceCharge);
                TextView tvTotalAmount = (TextView) v.findViewById(R.id.tvTotalAmount);
                TextView tvAmountInWord = (TextView) v.findViewById(R.id.tvAmountinWord);
                TextView tvTransactionID = (TextView) v.findViewById(R.id.tvTransactionID);
                TextView tvStatus = (TextView) v.findViewById(R.id.tvStatus);
                TextView tvMessage = (TextView) v.findViewById(R.id.tvMessage);
                TextView tvSenderName=(TextView) v.findViewById(R.id.tvSenderName);
                TextView tvSenderNumber=(TextView) v.findViewById(R.id.tvSenderNumber);
                Button btnShare = (Button) v.findViewById(R.id.btnShare);
                Button btnClose = (Button) v.findViewById(R.id.btnClose);
                final LinearLayout logoLayout = (LinearLayout) v.findViewById(R.id.layoutLogo);
                logoLayout.setVisibility(View.VISIBLE);

                tvCoName.setText(sessionManager.getCompanyName());
                tvPropName.setText(sessionManager.getMemberName());
                tvTID.setText("Receipt:" + String.valueOf(transaction.getTid()));
                // "Date:" shows the day the receipt is viewed, taken from the device clock; the
                // transaction's own date from the server goes into tvTxnDate.
                SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                String currentDateAndTime = sdf.format(new Date());
                tvDate.setText("Date:" + currentDateAndTime);
                tvTxnDate.setText(transaction.getDate());
                tvRetailerNumber.setText(transaction.getRetailer());
                tvAccountNumber.setText(transaction.getAccountNumber());
                tvBeneficiaryName.setText(transaction.getBeneficiaryName());
                tvSenderName.setText(transaction.getSenderName());
                tvSenderNumber.setText(transaction.getSenderMobile());
                // The IFSC code, upper-cased and trimmed, fills the bank name field.
                tvBankName.setText(transaction.getIfscCode().toUpperCase().trim());
                // Appending ".00" turns "500" into "500.00"; that same text is what
                // AmountToWords.convert receives for the words line.
                tvTransactionAmount.setText(transaction.getTransferAmount() + ".00");
                tvServiceCharge.setText(String.valueOf(transaction.getServiceCharge()));
                tvTotalAmount.setText(String.valueOf(transaction.getTotalAmount()));
                String amountWord = tvTransactionAmount.getText().toString();
                tvAmountInWord.setText("Rs. " + AmountToWords.convert(amountWord) + " Only/-");
                tvTransactionID.setText(transaction.getBankRef());
                tvStatus.setText(transaction.getStatus());

                // Any status containing "success" in any case counts here. So "Transaction
                // Success" shows blue in the receipt, while a list row uses the success colour
                // only for an exact "Success".
                if (transaction.getStatus().toLowerCase().contains("success")){
                    tvStatus.setTextColor(Color.BLUE);
                }
                else {
                    tvStatus.setTextColor(Color.RED);
                }
                tvMessage.setText(transaction.getMessage());


                ab.setView(v);
                final AlertDialog alert = ab.create();
                // Tapping outside the dialog closes it, just as the close button does.
                alert.setCanceledOnTouchOutside(true);
                alert.show();
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        alert.dismiss();


                    }
                });
                btnShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View shareView) {
                        // The logo layout is hidden before capture so it stays out of the shared
                        // image; the dialog is dismissed after the file is written.
                        logoLayout.setVisibility(View.INVISIBLE);
                        final ScrollView scrollLayout = (ScrollView) v.findViewById(R.id.ScrolPdfLayout);
                        // A VM policy built with defaults has no detections, and it replaces any
                        // VM policy set earlier for the whole process.
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());

                        // The file name is a timestamp to the second with the pattern
                        // yyyyMMddHHmmss, so two shares within one second write to the same file.
                        String fileName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".png";


                        // The bitmap takes the size of the scroll view's first child, passed
                        // height first to match captureView; that child must already be laid out
                        // with a non-zero size.
                        Bitmap bitmap = captureView(scrollLayout, scrollLayout.getChildAt(0).getHeight(), scrollLayout.getChildAt(0).getWidth());
                        // saveBitmap returns the file even when writing failed, so sharing
                        // continues with that path either way.
                        File mainFile = saveBitmap(bitmap, fileName);
                        Log.d("Alex file shareloc", mainFile.toString());
                        alert.dismiss();

                        Uri imageUri = Uri.fromFile(mainFile);
                        Log.d("Alex APPLICATION_ID", BuildConfig.APPLICATION_ID);
                        Log.d("Alex provider", "com.google.firebase" + ".provider");

                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setAction(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                        // Parsing the path into a Uri and turning it back into a string gives the
                        // same path, so path points to mainFile.
                        Uri fileUri = Uri.parse(String.valueOf(mainFile));
                        File path=new File(String.valueOf(fileUri));
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            imageUri = FileProvider.getUriForFile(getActivity(), BuildConfig.APPLICATION_ID+".provider", path);
                        }
                        intent.setType("image/*");
                        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
                        intent.putExtra(Intent.EXTRA_TITLE, "title");
                        intent.putExtra(Intent.EXTRA_TEXT, "body");
                        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, "Share File");

                        // Every package that resolves the chooser intent is granted read and write
                        // access to imageUri, in addition to the flags carried on the intent.
                        List<ResolveInfo> resInfoList = getActivity().getPackageManager().queryIntentActivities(chooserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo resolveInfo : resInfoList) {
                            String packageName = resolveInfo.activityInfo.packageName;
                            getActivity().grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        startActivity(chooserIntent);

                    }
                });
            }
        });

        // initial load of the transactions
        // The first load is posted to the handler instead of called directly, so it runs after
        // onCreateView returns and the views are attached.
        refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshTransactions();
            }
        };
        handler.post(refreshTask);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        try {

            // Removing the posted first load stops it from running once the views are gone; the
            // second call also drops any other pending messages on this handler.
            handler.removeCallbacks(refreshTask);
            handler.removeCallbacksAndMessages(null);
            // Any exception in this block, including one from super.onDestroyView, is caught and
            // ignored.
            super.onDestroyView();

        } catch (Exception e) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Only the first grant result is checked, which is the read permission, given the
            // order in which both permissions are requested.
            Toast.makeText(getContext(), (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) ? "Permission GRANTED" : "Permission DENIED", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Writes the bitmap as a PNG into a MRecharge folder at the root of external storage, creating
     * the folder if needed; the quality value 100 has no effect on PNG. On any failure it logs,
     * shows a toast and still returns the File, which may be missing or incomplete.
     */
    public File saveBitmap(Bitmap bitmap, String fileName) {

        String folderName = "MRecharge";
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + folderName;

        File dir = new File(path);
        // The result of mkdirs is not checked; if it fails, an exception appears when the stream
        // is opened and goes to the catch below.
        if (!dir.exists())
            dir.mkdirs();


        File file = new File(path, fileName);

        try {
            FileOutputStream fOut = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.flush();
            fOut.close();


            Log.d("Alex file saved", file.toString());

        } catch (Exception e) {

            e.printStackTrace();
            Log.d("Alex Error", "" + e.getMessage());
            Toast.makeText(getActivity(), "Write Permission not Allowed Please allow ", Toast.LENGTH_LONG).show();
        }

        return file;

    }

    /**
     * Holds one statement row as parsed in onResponse, where for example AcName maps to
     * beneficiaryName and rBalance to remainingBalance. The receipt dialog and the list adapter
     * read the getters.
     */
    class Transaction {
        int serialNumber;
        int tid;
        String date;
        String retailer;
        String accountNumber;
        String ifscCode;
        String beneficiaryName;
        String transferAmount;
        int serviceCharge;
        int totalAmount;
        String bankRef;
        double remainingBalance;
        String status;
        String message;
        String channel;
        String walletId;
        String senderName;
        String senderMobile;

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public void setServiceCharge(int serviceCharge) {
            this.serviceCharge = serviceCharge;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTid(int tid) {
            this.tid = tid;
        }

        public void setTotalAmount(int totalAmount) {
            this.totalAmount = totalAmount;
        }

        public void setTransferAmount(String transferAmount) {
            this.transferAmount = transferAmount;
        }

        public void setWalletId(String walletId) {
            this.walletId = walletId;
        }

        public String getBeneficiaryName() {
            return beneficiaryName;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getBankRef() {
            return bankRef;
        }

        public String getDate() {
            return date;
        }

        public String getIfscCode() {
            return ifscCode;
        }

        public String getMessage() {
            return message;
        }

        public double getRemainingBalance() {
            return remainingBalance;
        }

        public String getRetailer() {
            return retailer;
        }

        public String getSenderMobile() {
            return senderMobile;
        }

        public String getSenderName() {
            return senderName;
        }

        public int getServiceCharge() {
            return serviceCharge;
        }

        public String getStatus() {
            return status;
        }

        public int getTid() {
            return tid;
        }

        public int getTotalAmount() {
            return totalAmount;
        }

        public String getTransferAmount() {
            return transferAmount;
        }

        public void setBeneficiaryName(String beneficiaryName) {
            this.beneficiaryName = beneficiaryName;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        public void setBankRef(String bankRef) {
            this.bankRef = bankRef;
        }

        public void setChannel(String channel) {
            this.channel = channel;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setIfscCode(String ifscCode) {
            this.ifscCode = ifscCode;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setRemainingBalance(double remainingBalance) {
            this.remainingBalance = remainingBalance;
        }

        public void setRetailer(String retailer) {
            this.retailer = retailer;
        }

        public void setSerialNumber(int serialNumber) {
            this.serialNumber = serialNumber;
        }

        public void setSenderMobile(String senderMobile) {
            this.senderMobile = senderMobile;
        }
    }

    /**
     * Binds a Transaction list to rows of the transasction layout. It keeps the list reference it
     * was given and never changes it.
     */
    public class TransactionAdapter extends BaseAdapter {
        ArrayList<Transaction> transactions;
        Context context;
        private LayoutInflater inflater = null;

        public TransactionAdapter(Context context, ArrayList<Transaction> objects) {
            this.context = context;
            this.transactions = objects;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Gets number of records in data (from array) that contains records to be
        // displayed in listview
        @Override
        public int getCount() {
            return transactions.size();
        }

        // Returns the position itself as the item
        @Override
        public Object getItem(int position) {
            return position;
        }

        // Uses the position as the item id
        @Override
        public long getItemId(int position) {
            return position;
        }

        // Defines View for each item from the transasction layout resource file
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            // Row data is looked up by position on every call; the holder caches only the view
            // lookups.
            final Transaction transaction = transactions.get(position);


            final View vi;
            TransactionViewHolder holder;
            // A null convertView means a new row: inflate it and store its six TextViews in the
            // tag. Otherwise reuse the holder stored in the reused row's tag.
            if (view == null) {

                holder = new TransactionViewHolder();
                vi = inflater.inflate(R.layout.transasction, null);
                holder.nameView = (TextView) vi.findViewById(R.id.tvName);
                holder.costView = (TextView) vi.findViewById(R.id.tvCost);
                holder.dateView = (TextView) vi.findViewById(R.id.tvDate);
                holder.statusView = (TextView) vi.findViewById(R.id.tvStatus);
                holder.tidView = (TextView) vi.findViewById(R.id.tvTid);
                holder.operatorView = (TextView) vi.findViewById(R.id.tvOperator);
                vi.setTag(holder);
            } else {
                vi = view;
                holder = (TransactionViewHolder) view.getTag();
            }
            // The name slot shows the account number. operatorView shows the remaining balance as
            // a double, so 1500 appears as "1500.0".
            holder.nameView.setText(transaction.getAccountNumber());
            holder.costView.setText(transaction.getTransferAmount() + "");
            holder.dateView.setText(transaction.getDate());
            holder.statusView.setText(transaction.getStatus());
            holder.tidView.setText(transaction.getTid() + "");
            holder.operatorView.setText(transaction.getRemainingBalance() + "");
            // An exact case-insensitive "Success" gets colorPrimaryDark and anything else gets
            // red. The two checks are exact opposites, so every bound row gets one of the two
            // colours.
            if (transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            }
            if (!transaction.getStatus().equalsIgnoreCase("Success")) {
                holder.statusView.setTextColor(Color.RED);
            }
            // A case-sensitive match on "Process" sets a yellow background; this is the only place
            // getView touches the row background.
            if (transaction.getStatus().contains("Process")) {
                vi.setBackgroundColor(getResources().getColor(R.color.yellow));
            }


            return vi;
        }
    }

    /**
     * Caches the six row TextViews in the row's tag so getView skips findViewById on reused rows.
     */
    class TransactionViewHolder {
        TextView nameView, costView, dateView, statusView, tidView, operatorView;
    }

}
