/*
 * Lists the retailer's payment-gateway transactions and lets the user pick a way to add money or
 * raise a payment dispute. onCreate binds the payment-option buttons and images and the list's tap
 * handler. On each resume, a POST to PgReport fills the list through TransactionAdapter and stores
 * the balance, while a POST to AboutUs loads the support contact into whatsAppNumber. Tapping a
 * row shows its details in a dialog. From there, or from a row's WhatsApp icon, a payment that is
 * not completed is reported by opening the contact as a link or by sending text to WhatsApp,
 * falling back to WhatsApp Business. Both report paths read whatsAppNumber, so until the AboutUs
 * reply lands they use the field's initial value.
 */
package com.fenralin.Retailer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenralin.R;

import app.dashboard.ApiUrls;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;

import app.dmt.PaymentRequestFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen whose views are bound once in onCreate and whose data is reloaded from the server in
 * every onResume; network replies update the list and the shared fields on the main thread through
 * Volley listeners.
 */
public class AddMoneyActivity extends AppCompatActivity {
    /**
     * Each payment option has a button and an image, and both open the same screen or fragment.
     */
    Button btnUpi, btnGateway, btnDispute, btnQr;
    ImageView imgUpi, imgQr, imgGateway, imgDispute;

    /**
     * transactions is swapped for a new list on each reload, so code that needs the rows on screen
     * must read them from the adapter.
     */
    ListView listTransactions;
    ArrayList<PaymentTransaction> transactions;
    /**
     * Created in onCreate before any listener or fetch uses it; it supplies the server URL,
     * credentials and member details.
     */
    PrefStore prefStore;
    /**
     * Read by both report paths: a value starting with "https" is opened as a link, any other
     * value is used as a WhatsApp number. fetchWhatsAppNumber overwrites it only when the AboutUs
     * reply parses.
     */
    String whatsAppNumber = "9000000000";
    /**
     * Static, so these hold the last tapped row's values across instances; the tap handler sets
     * them and the dialog's Raise Dispute handler reads them.
     */
    public static String selectedMobile = "";
    public static String selectedStatus = "";
    public static String paymentDetails = "";

    /**
     * Posts an empty form to the AboutUs endpoint and keeps the "WhatsApp" value of the first
     * object in the returned JSON array. On a network error or a parse failure, including an empty
     * array, whatsAppNumber keeps its previous value.
     */
    private void fetchWhatsAppNumber() {
        StringRequest strReq = new StringRequest(Request.Method.POST, ApiUrls.baseUrlAlt + "AboutUs", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("sam", "response" + response);

                try {
                    // The reply must be a JSON array; a JSON object here throws JSONException and
                    // is only logged.
                    JSONArray array = new JSONArray(response);
                    JSONObject rsp = array.getJSONObject(0);
                    whatsAppNumber = rsp.getString("WhatsApp");

                } catch (JSONException e) {

                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so a failed lookup leaves the report paths with the earlier
            // contact.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // No form fields are sent; the endpoint is called with an empty body.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();


                return params;
            }
        };

        // Adding request to request queue
        NetworkUtils.requestQueue(getApplicationContext()).add(strReq);
    }

    /**
     * Posts the stored token, member ID and mobile to the server's PgReport endpoint and handles a
     * JSON object reply. "Table" rows become PaymentTransaction objects shown through a new
     * TransactionAdapter, and "Table1" rows update the stored balance. Any missing key or bad type
     * in either table aborts the rest of the parse and shows a "Fail" toast.
     */
    private void fetchTransactions() {
        transactions = new ArrayList<>();
        Request<String> request = new StringRequest(Request.Method.POST, prefStore.getServerUrl() + "PgReport", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("sam trans", response);


                // Checked before parsing because this reply is not a JSON object; the list keeps
                // whatever it showed before.
                if (response.contains("False or No Data")) {
                    Toast.makeText(getApplicationContext(), "No payment Activity today", Toast.LENGTH_LONG).show();
                    return;
                }
                try {

                    // "Table" lists the payments, "Table1" carries the current balance
                    JSONObject responseObject = new JSONObject(response);
                    // Without a "Table" key the list is left unchanged, but "Table1" is still
                    // read.
                    if (responseObject.has("Table")) {
                        JSONArray responseArray = responseObject.getJSONArray("Table");
                        // Each reply fills a list of its own, so overlapping reloads do not add
                        // their rows twice.
                        transactions = new ArrayList<>();


                        // getInt and getString throw on a missing key, so one incomplete row stops
                        // the loop before the adapter is set, and the list keeps its old rows.
                        for (int i = 0; i < responseArray.length(); i++) {

                            JSONObject thisObject = responseArray.getJSONObject(i);

                            PaymentTransaction thisTransaction = new PaymentTransaction();
                            // SN must be numeric or parseable as an int, or getInt throws.
                            thisTransaction.setSn(thisObject.getInt("SN"));
                            thisTransaction.setOrderId(thisObject.getString("OrderID"));
                            thisTransaction.setTid(thisObject.getString("TID"));
                            thisTransaction.setDate(thisObject.getString("Date"));
                            thisTransaction.setTime(thisObject.getString("Time"));
                            thisTransaction.setMobile(thisObject.getString("MobileNo"));
                            thisTransaction.setCompany(thisObject.getString("CompanyName"));
                            thisTransaction.setPersonName(thisObject.getString("PersonName"));
                            thisTransaction.setAmount(thisObject.getString("Amount"));
                            thisTransaction.setWallet(thisObject.getString("Wallet"));
                            thisTransaction.setBankName(thisObject.getString("BankName"));
                            thisTransaction.setRefDetails(thisObject.getString("RefDetails"));
                            thisTransaction.setStatus(thisObject.getString("Status"));


                            transactions.add(thisTransaction);
                        }
                        // The adapter holds this exact list, so later reassignments of the
                        // activity's field do not change what is displayed.
                        TransactionAdapter adapter = new TransactionAdapter(getApplicationContext(), transactions);

                        listTransactions.setAdapter(adapter);

                    }
                    if (responseObject.has("Table1")) {
                        JSONArray balanceArray = responseObject.getJSONArray("Table1");
                        // Every row writes the balance, so the last row wins: rows with balances
                        // "100" and "250" leave "250" stored.
                        for (int i = 0; i < balanceArray.length(); i++) {
                            JSONObject thisObject = balanceArray.getJSONObject(i);
                            String newBalance = thisObject.getString("balance") + "";
                            prefStore.setBalance(newBalance);
                        }
                    }

                } catch (JSONException e) {
                    Log.d("sam err", e.getMessage() + "");
                    Toast.makeText(getApplicationContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and timeouts show the same message as an empty report.
                Toast.makeText(getApplicationContext(), "No payment Activity today", Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<>();
                // Read when Volley builds the request body, so the values are those held in
                // PrefStore at send time.
                params.put("uniqueToken", prefStore.getUniqueToken());
                params.put("MemberID", prefStore.getMemberId());
                params.put("RetailerNo",prefStore.getMobile());

                return params;
            }

        };
        // A 30000 ms timeout with zero retries and a backoff multiplier of 1.0 means exactly one
        // attempt, failing after 30 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));

        // The request is queued here and the response arrives later, so code after this call
        // cannot rely on the list being filled.
        NetworkUtils.requestQueue(this).add(request);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.activity_add_money);

        getSupportActionBar().setTitle("Payment Method");

        btnUpi = (Button) findViewById(R.id.btnUPI);
        btnGateway = (Button) findViewById(R.id.btnGateway);
        btnQr = (Button) findViewById(R.id.btnQR);
        btnDispute = (Button) findViewById(R.id.btnDispute);
        imgUpi = (ImageView) findViewById(R.id.imgUPI);
        imgQr = (ImageView) findViewById(R.id.imgQR);
        imgGateway = (ImageView) findViewById(R.id.imgGateway);
        imgDispute = (ImageView) findViewById(R.id.imgDispute);
        listTransactions = (ListView) findViewById(R.id.listViewTransaction);

        // Built before onResume, which runs after onCreate and calls both fetch methods that use
        // it.
        prefStore = new PrefStore(getApplicationContext());


        // UPI button and image both open PayUPIActivity with the same flags.
        btnUpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayUPIActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });
        imgUpi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayUPIActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });
        // Gateway button and image both open PayUsingPgActivity.
        btnGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayUsingPgActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });
        imgGateway.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayUsingPgActivity.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });
        // A member type containing "distr" in any case, such as "Distributor", gets the
        // app.purchase request fragment; all others get the app.dmt one. The fragment is added
        // over the whole content view without a back-stack entry.
        btnDispute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!prefStore.getMemberType().toLowerCase().contains("distr"))
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PaymentRequestFragment()).commit();
                else
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, new app.purchase.PaymentRequestFragment()).commit();
            }
        });
        // Same choice as the dispute button, repeated for the image.
        imgDispute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!prefStore.getMemberType().toLowerCase().contains("distr"))
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PaymentRequestFragment()).commit();
                else
                    getSupportFragmentManager().beginTransaction().add(android.R.id.content, new app.purchase.PaymentRequestFragment()).commit();
            }
        });
        // QR button and image both open PayUsingRazorPay.
        btnQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayUsingRazorPay.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);

            }
        });
        imgQr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), PayUsingRazorPay.class);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });
        listTransactions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                // The row comes from the adapter that shows it, not from the activity's list,
                // which a reload has already replaced.
                final PaymentTransaction pay = (PaymentTransaction) adapterView.getItemAtPosition(i);
                // The tapped row's values go into the static fields so that the dialog's button
                // handler, which runs later, can read them.
                selectedMobile = pay.getMobile();
                selectedStatus = pay.getStatus();
                // Lines are separated by CRLF; this text is reused as the body of the dispute
                // message.
                paymentDetails = "Status :" + pay.getStatus() + "\r\n" +
                        "OrderID : " + pay.getOrderId() + "\r\n" +
                        "Amount :" + pay.getAmount() + "\r\n" +
                        "Wallet :" + pay.getWallet() + "\r\n" +
                        "TID : " + pay.getTid() + "\r\n" +
                        "Date : " + pay.getDate() + "\r\n" +
                        "Time :" + pay.getTime() + "\r\n" +
                        "Mobile : " + pay.getMobile() + "\r\n" +
                        "Company : " + pay.getCompany() + "\r\n" +
                        "Ref :" + pay.getRefDetails() + "\r\n";
                // The activity context, not the application context, is used because the dialog
                // needs a window tied to this screen.
                AlertDialog.Builder builder = new AlertDialog.Builder(AddMoneyActivity.this, R.style.CustomAlertDialog);
                builder.setTitle("Payment Details");


                builder.setMessage("" + paymentDetails);
                builder.setPositiveButton("Raise Dispute", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A payment with status "Completed" in any case is refused with a toast,
                        // and no message is sent.
                        if(selectedStatus.equalsIgnoreCase("Completed")){
                            Toast.makeText(getApplicationContext(),"Fund allready credited to your account...",Toast.LENGTH_LONG).show();
                            return;
                        }
                        // Wraps the details in a bold header and a closing request line, using
                        // WhatsApp's asterisk markup.
                        paymentDetails = "*Payment Details:*\r\n" + paymentDetails + "\r\n" + "*This Payment Order is not credited in my account*";
                        // A link opens in the browser, otherwise the value is a WhatsApp number
                        if (whatsAppNumber.startsWith("https")) {
                            Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppNumber));
                            // With more than one handler the user picks from a chooser, with
                            // exactly one it starts directly, and with none resolveActivity is
                            // null and the tap does nothing.
                            if (getPackageManager().queryIntentActivities(linkIntent, PackageManager.MATCH_ALL).size() > 1) {
                                linkIntent = Intent.createChooser(linkIntent, "Browse With..");
                            } else if (linkIntent.resolveActivity(getPackageManager()) == null) {
                                return;
                            }
                            startActivity(linkIntent);
                        } else {

                            try {
                                // Sends plain text to WhatsApp, with a "jid" extra built from the
                                // prefix "91", the stored number and the "@s.whatsapp.net" suffix.
                                // setPackage limits delivery to that app, so startActivity throws
                                // when it is missing.
                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setType("text/plain");

                                intent.putExtra(Intent.EXTRA_TEXT, paymentDetails);
                                intent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                                intent.setPackage("com.whatsapp");
                                startActivity(intent);
                            } catch (Exception ex) {
                                // Fall back to WhatsApp Business
                                try {
                                    // This fallback sends the member's company, registered mobile
                                    // and distributor name and number from PrefStore, not the
                                    // payment details text.
                                    String messageToPartner = prefStore.getCompanyName() + " " + "" + "\r\n" + "RMN: " + prefStore.getMobile() + "\r\n" + "Dist: " + prefStore.getDistName() + "\r\n" + "DistNo: " + prefStore.getDistNumber();

                                    Intent intent = new Intent(Intent.ACTION_SEND);
                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    intent.setType("text/plain");

                                    intent.putExtra(Intent.EXTRA_TEXT, messageToPartner);

                                    intent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                                    // Targets WhatsApp Business with the same jid. If that also
                                    // fails, the exception message is shown as a toast.
                                    intent.setPackage("com.whatsapp.w4b");
                                    startActivity(intent);
                                } catch (Exception e2) {
                                    Toast.makeText(getApplicationContext(), e2.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        }

                    }
                });
                // No extra work is needed; the button closes the dialog.
                builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                });
                builder.create().show();
            }
        });


    }

    /**
     * Runs on first display and on every return from the payment screens, so the list, balance and
     * contact are refreshed each time the screen comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        transactions = new ArrayList<>();
        fetchTransactions();
        fetchWhatsAppNumber();
    }

    /**
     * Caches a row's views in its tag so a recycled row skips the findViewById lookups.
     */
    class TransactionViewHolder {
        TextView nameView, operatorView, costView, dateView, tidView, responseView, statusView;
        ImageView whatsAppIcon;
    }

    /**
     * Shows a fixed list of transactions, the one passed to the constructor, and adds a WhatsApp
     * report action to each row.
     */
    public class TransactionAdapter extends BaseAdapter {

        ArrayList<PaymentTransaction> transactions;

        Context context;
        private LayoutInflater inflater;

        public TransactionAdapter(Context applicationContext, ArrayList<PaymentTransaction> transactions) {
            this.context = applicationContext;
            this.transactions = transactions;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // Follows the list given at construction; an empty list shows no rows.
            return transactions.size();
        }

        @Override
        public Object getItem(int i) {
            return transactions.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row ID because the transactions carry no stable numeric
            // key here.
            return i;
        }

        /**
         * Reuses convertView and its holder when Android supplies one; otherwise it inflates
         * pgtransaction and stores a new holder as its tag. Every field and the icon listener are
         * then set again from this position's transaction, so recycled rows show no stale data.
         */
        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            TransactionViewHolder holder;
            View view = convertView;
            final PaymentTransaction thisTransaction = transactions.get(i);
            if (view == null) {
                holder = new TransactionViewHolder();

                // Inflated without a parent, so the list sizes the row when it attaches it.
                view = inflater.inflate(R.layout.pgtransaction, null);

                holder.nameView = (TextView) view
                        .findViewById(R.id.tvName);
                holder.operatorView = (TextView) view
                        .findViewById(R.id.tvOperator);
                holder.costView = (TextView) view
                        .findViewById(R.id.tvCost);
                holder.dateView = (TextView) view
                        .findViewById(R.id.tvDate);

                holder.statusView = (TextView) view
                        .findViewById(R.id.tvStatus);
                holder.tidView = (TextView) view
                        .findViewById(R.id.tvTid);
                holder.responseView = (TextView) view
                        .findViewById(R.id.tvResp);
                holder.whatsAppIcon = (ImageView) view.findViewById(R.id.imgWhatsApp);
                view.setTag(holder);
            } else {
                holder = (TransactionViewHolder) convertView
                        .getTag();
            }
            // The order ID is shown with an "M-" prefix, for example order 5821 appears as
            // "M-5821".
            holder.nameView.setText("M-" + thisTransaction.getOrderId());
            holder.operatorView.setText(thisTransaction.getWallet());

            holder.costView.setText(thisTransaction.getAmount());
            // The date view shows the transaction's time value.
            holder.dateView.setText(thisTransaction.getTime());
            holder.statusView.setText(thisTransaction.getStatus());
            holder.tidView.setText("" + thisTransaction.getTid());
            holder.responseView.setText("" + thisTransaction.getRefDetails());

            // "Completed" in any case uses the theme's dark primary color; every other status,
            // including a pending one, is shown in red.
            if (thisTransaction.getStatus().equalsIgnoreCase("Completed"))
                holder.statusView.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            else
                holder.statusView.setTextColor(Color.RED);
            // Captured as final locals so each bind gives the icon listener this row's values,
            // replacing the listener set for any earlier row.
            final String status = thisTransaction.getStatus();
            final String details = "*Payment Details:*\r\n" + "Status :" + thisTransaction.getStatus() + "\r\n" +
                    "OrderID : " + thisTransaction.getOrderId() + "\r\n" +
                    "Amount :" + thisTransaction.getAmount() + "\r\n" +
                    "Wallet :" + thisTransaction.getWallet() + "\r\n" +
                    "TID : " + thisTransaction.getTid() + "\r\n" +
                    "Date : " + thisTransaction.getDate() + "\r\n" +
                    "Time :" + thisTransaction.getTime() + "\r\n" +
                    "Mobile : " + thisTransaction.getMobile() + "\r\n" +
                    "Company : " + thisTransaction.getCompany() + "\r\n" +
                    "Ref :" + thisTransaction.getRefDetails() + "\r\n" +
                    "\r\n*This Payment Order is not credited in my account*";

            // Same report flow as the dialog's Raise Dispute button, but it uses this row's
            // captured details instead of the static fields.
            holder.whatsAppIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(status.equalsIgnoreCase("Completed")){
                        Toast.makeText(getApplicationContext(),"Fund allready credited to your account...",Toast.LENGTH_LONG).show();
                        return;
                    }

                    // Starts the link directly, with no chooser and no handler check before
                    // starting.
                    if (whatsAppNumber.startsWith("https")) {
                        Intent linkIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsAppNumber));
                        linkIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(linkIntent);
                    } else {

                        try {

                            // Sends the prepared details to the WhatsApp number; any failure moves
                            // on to WhatsApp Business.
                            Intent intent = new Intent(Intent.ACTION_SEND);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setType("text/plain");

                            intent.putExtra(Intent.EXTRA_TEXT, details);
                            intent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                            intent.setPackage("com.whatsapp");
                            startActivity(intent);
                        } catch (Exception ex) {
                            // Fall back to WhatsApp Business
                            try {
                                // As in the dialog, this fallback sends member and distributor
                                // details from PrefStore instead of the payment details.
                                String messageToPartner = prefStore.getCompanyName() + " " + "" + "\r\n" + "RMN: " + prefStore.getMobile() + "\r\n" + "Dist: " + prefStore.getDistName() + "\r\n" + "DistNo: " + prefStore.getDistNumber();

                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setType("text/plain");

                                intent.putExtra(Intent.EXTRA_TEXT, messageToPartner);

                                intent.putExtra("jid", "91" + whatsAppNumber + "@s.whatsapp.net");
                                intent.setPackage("com.whatsapp.w4b");
                                startActivity(intent);
                            } catch (Exception e2) {
                                Toast.makeText(getApplicationContext(), e2.getMessage(), Toast.LENGTH_LONG).show();
                            }

                        }
                    }
                }
            });
            return view;
        }


    }

    /**
     * One "Table" row from the PgReport reply, with values kept as the strings the server sent,
     * apart from the numeric SN.
     */
    class PaymentTransaction {
        int sn;
        String tid, orderId, company, personName, amount, wallet, mobile, bankName, date, time, refDetails, status;

        public String getAmount() {
            return amount;
        }

        public String getCompany() {
            return company;
        }

        public String getDate() {
            return date;
        }

        public String getMobile() {
            return mobile;
        }

        public String getOrderId() {
            return orderId;
        }

        public String getRefDetails() {
            return refDetails;
        }

        public String getStatus() {
            return status;
        }

        public String getTid() {
            return tid;
        }

        public String getTime() {
            return time;
        }

        public String getWallet() {
            return wallet;
        }

        public void setAmount(String amount) {
            this.amount = amount;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setCompany(String company) {
            this.company = company;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setMobile(String mobile) {
            this.mobile = mobile;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public void setPersonName(String personName) {
            this.personName = personName;
        }

        public void setRefDetails(String refDetails) {
            this.refDetails = refDetails;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setWallet(String wallet) {
            this.wallet = wallet;
        }
    }
}
