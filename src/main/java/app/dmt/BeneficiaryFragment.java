/*
 * Drives a money-transfer sender screen. A mobile number, typed or carried over in static fields,
 * is posted to the GetBenificiaryList endpoint, and the reply decides what the screen does next:
 * ask for a name to register, ask for an OTP, open AddBeneficiaryFragment, or show the sender's
 * beneficiary list. The sender number, name and OTP live in static fields that getParams reads
 * when the request is sent, so every handler sets them before calling loadBeneficiaries, and a
 * successful reply overwrites them. The list adapter gives each row buttons that open
 * TransferFragment, delete the beneficiary through the same list request, or start a paid account
 * check through verifyAccount, whose success dialog reloads the list.
 */
package app.dmt;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import com.fenralin.R;

/**
 * Child screens are added to the parent FragmentManager over content_frame with a back-stack
 * entry, so this fragment's view stays in place underneath and Back returns to it.
 */
public class BeneficiaryFragment extends Fragment {
    public BeneficiaryFragment() {
    }

    /**
     * Sections shown and hidden by the reply handler. senderMobileLayout and nextLayout hold the
     * entry form, nameLayout and otpLayout are revealed for the registration and OTP steps, and
     * addBeneficiaryLayout and beneficiaryListLayout appear once a list reply arrives.
     */
    LinearLayout rootView,nextLayout,nameLayout,otpLayout,addBeneficiaryLayout,senderMobileLayout,beneficiaryListLayout;
     EditText senderInput,customerNameInput,otpInput,beneficiarySearchInput;
     TextView senderNameView,senderNumberView;
     Button nextButton;
     ImageView addBeneficiaryButton,searchButton;
     ListView beneficiaryList;
     FragmentManager fragmentManager;
     /**
      * Holds the child screen most recently added on top of this one; it is reset to null each
      * time the view is created.
      */
     Fragment currentFragment;
     PrefStore session;
    /**
     * Text of the last beneficiary details dialog. It is static so the Share listener reads the
     * text built on the item click, and the delete path overwrites it with its own layout.
     */
    public static String detailsText = "";
    /**
     * Account number of the beneficiary last tapped or chosen for deletion; being static, it
     * outlives this fragment instance.
     */
    public static String selectedAccountNo = "";
    /**
     * Starts as "TRUE" and is replaced from PrefStore in onCreateView; only the exact string
     * "FALSE" hides the password field in the verify dialog.
     */
    String dmtPasswordRequired = "TRUE";
    /**
     * Replaced by a new list each time a reply carries Table1; the item click handler indexes into
     * it by position.
     */
    ArrayList<Beneficiary> beneficiaries = new ArrayList<>();
    /**
     * Request inputs read by getParams at send time. Because they are static they survive this
     * fragment being recreated, and onCreateView reloads the list at once when a ten-character
     * number is still held here.
     */
    public static String senderNumber = "";
    public static String senderName = "";
    /**
     * Holds the OTP the user typed, or, for a delete, the account id.
     */
    public static String otp = "";


    /**
     * Inflates the sender layout, binds the views and wires every listener. The stored password
     * flag is copied once here, so a later change to it applies only the next time the view is
     * created. When a previous visit left a ten-character sender number in the static field, the
     * list request fires straight away, so returning to this screen shows the list without
     * retyping the number.
     */
    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView  = (LinearLayout)inflater.inflate(R.layout.fragment_dmt_sender,container,false);
        session = new PrefStore(getActivity());
        dmtPasswordRequired = session.getValue("DMT_PASSWORD_REQUIRE");
        senderInput = rootView.findViewById(R.id.etSender);
        beneficiarySearchInput = rootView.findViewById(R.id.etBenfiSearch);
        customerNameInput = rootView.findViewById(R.id.etCustName);
        otpInput = rootView.findViewById(R.id.etOTP);
        nextButton = rootView.findViewById(R.id.btnNext);
        nextLayout = rootView.findViewById(R.id.LayoutNext);
        nameLayout = rootView.findViewById(R.id.LayoutName);
        otpLayout  = rootView.findViewById(R.id.LayoutOTP);
        senderNameView = rootView.findViewById(R.id.txtSenderName);
        senderNumberView = rootView.findViewById(R.id.tvSenderNumber);
        addBeneficiaryLayout = rootView.findViewById(R.id.layoutAddBenificiary);
        senderMobileLayout = rootView.findViewById(R.id.LayoutSenderMobile);
        addBeneficiaryButton = rootView.findViewById(R.id.imgAddBeneficiary);
        searchButton = rootView.findViewById(R.id.imgSearchBeneficiary);
        beneficiaryList = rootView.findViewById(R.id.listViewBeneficiary);
        beneficiaryListLayout = rootView.findViewById(R.id.scrollBenificiaryList);
        // The entry form starts shown; a successful list reply hides it again.
        senderMobileLayout.setVisibility(View.VISIBLE);
        fragmentManager = getParentFragmentManager();
        currentFragment = null;
        if(senderNumber.length() == 10){
            loadBeneficiaries();
        }


        // Search reuses the list request. A term of three or more characters goes in the
        // SenderName parameter, and anything shorter clears it. The number comes from the label
        // set by the last successful reply, not from the input, because the input can be empty
        // once the list is showing. Example: "ab" sends an empty name, while "abc" sends "abc".
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(beneficiarySearchInput.getText().toString().trim().length()>2) {
                    senderNumber = senderNumberView.getText().toString().trim();
                    senderName = ""+beneficiarySearchInput.getText().toString().trim();
                }else{
                    senderNumber = senderNumberView.getText().toString().trim();
                    senderName = "";
                }
                // Clears any OTP or pending delete id so neither is sent along with the search.
                otp = "";
                loadBeneficiaries();

            }
        });

        // One button serves every form step, since the reply handler only relabels it (Register,
        // then the OTP caption). Each press sends whatever is in the number, name and OTP inputs,
        // and the server's reply picks the next step. Nothing is sent when InputValidator rejects
        // the number.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {//submmit button click
                if(InputValidator.validateMobileNumber(senderInput)){
                    senderNumber = ""+senderInput.getText().toString().trim();
                    senderName = ""+customerNameInput.getText().toString().trim();
                    otp = ""+otpInput.getText().toString().trim();
                    loadBeneficiaries();
                }
            }
        });

        // Passes the sender details to AddBeneficiaryFragment through its static fields before
        // creating it. The values come from the labels filled by the last successful list reply.
        addBeneficiaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AddBeneficiaryFragment.senderName = senderNameView.getText().toString().trim();
                AddBeneficiaryFragment.senderNumber = senderNumberView.getText().toString().trim();
                currentFragment = new AddBeneficiaryFragment();
                fragmentManager.beginTransaction()
                        .add(R.id.content_frame, currentFragment)
                        .addToBackStack("addDmtBenificiaryFragment").commit();
            }
        });

        // Starts a lookup as soon as the tenth character is typed, without pressing Next. A
        // ten-character value that the validator rejects clears the sender labels and hides the
        // add button; shorter or longer text does nothing.
        senderInput.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(!s.equals("") && s.length() == 10) {
                    if(InputValidator.validateMobileNumber(senderInput)){
                        applySenderInput();
                    }else{
                        addBeneficiaryLayout.setVisibility(View.INVISIBLE);
                        senderNameView.setText("");
                        senderNumberView.setText("");
                    }

                }
            }
        });
        // Shows the tapped row's details with Share and Close buttons. The position indexes the
        // fragment's beneficiaries field, and that field is replaced together with the adapter on
        // each Table1 reply, so both refer to the same list.
        beneficiaryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
               Beneficiary beneficiary = beneficiaries.get(position);
               selectedAccountNo = beneficiary.getAccountNo();
                // Each field goes on its own line, separated by \r\n, so the text keeps its line
                // breaks when passed to the share sheet.
                detailsText  = "A/c.No.: "+beneficiary.getAccountNo()+"\r\n"
                        +"Name   : "+beneficiary.getAccountHolder()+"\r\n"
                        +"IFSC   : "+beneficiary.getIfsc()+"\r\n"
                        +"Bank   : "+beneficiary.getBankName()+"\r\n";
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                alert.setTitle("Transaction Details");
                alert.setMessage(""+detailsText);
                alert.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        UiHelper.shareText(getContext(),"Share to...",detailsText);
                    }
                });
                alert.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = alert.create();
                dialog.show();
            }
        });

        return rootView;
    }


    /**
     * Called from the text watcher once a ten-character number passes validation. It copies the
     * number (upper-cased and trimmed) and the name and OTP inputs into the static request fields,
     * then reloads.
     */
    private void applySenderInput() {
        senderNumber = senderInput.getText().toString().toUpperCase().trim();
        if(customerNameInput.getText().toString().trim() != ""){
            senderName = customerNameInput.getText().toString().trim();
        }
        if(otpInput.getText().toString().trim() != ""){
            otp = otpInput.getText().toString().trim();
        }
        loadBeneficiaries();
    }

    /**
     * Posts the static sender number, name and OTP to GetBenificiaryList and reshapes the screen
     * from the reply. The reply is a JSON object. Rows under Table carry Status and OutputData and
     * pick the form step by matching phrases in the lowercased OutputData. Rows under Table1, when
     * present, rebuild the beneficiary list. Because getParams reads the statics at send time, a
     * caller must set them before calling this method.
     */
    public void loadBeneficiaries() {

        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progressDialog.setTitle("Fetching Data..");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // A cancelable dialog can be dismissed before the reply arrives. The reply is still
        // handled afterwards, unless the screen has been left by then.
        progressDialog.setCancelable(true);
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(
                Request.Method.POST,
                session.getServerUrl() + "GetBenificiaryList",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // A delete's keyword and account id are for that one request only.
                        if (senderName.equals("DeleteAccount")) {
                            senderName = "";
                            otp = "";
                        }
                        // Stops before touching any view once the fragment is detached. The delete
                        // keyword is cleared above this guard, so it is reset even in that case.
                        if (!isAdded()) return;
                        Log.d("dev GetBenificiary",response);
                        progressDialog.dismiss();
                        try {
                            JSONObject jo = new JSONObject(response);

                            // Table rows are handled in order, and a later row can change the same
                            // views again.
                            if (jo.has("Table")) {

                                JSONArray ja = jo.getJSONArray("Table");

                                for (int j = 0; j < ja.length(); j++) {
                                    JSONObject result = ja.getJSONObject(j);

                                    // OutputData is lowercased so the phrase checks below ignore
                                    // case; Status is likewise compared ignoring case.
                                    String message = (result.getString("OutputData").toLowerCase());
                                    // Status True together with the list phrase means the sender
                                    // is known. The server's name and number replace the statics,
                                    // the entry form and Next are hidden, and the labels, add
                                    // button and list area are shown. Later handlers read the
                                    // number back from these labels.
                                    if(result.getString("Status").equalsIgnoreCase("True") && message.contains("benificiary list attached")) {
                                        senderName = result.getString("SenderName").toString();
                                        senderNumber = result.getString("SenderNumber").toString();
                                        // INVISIBLE rather than GONE, so the hidden form still
                                        // keeps its space in the layout.
                                        senderMobileLayout.setVisibility(View.INVISIBLE);
                                        addBeneficiaryLayout.setVisibility(View.VISIBLE);
                                        beneficiaryListLayout.setVisibility(View.VISIBLE);
                                        senderNameView.setText(senderName);
                                        senderNumberView.setText(senderNumber);
                                        nextLayout.setVisibility(View.INVISIBLE);
                                        nextButton.setVisibility(View.INVISIBLE);

                                    }
                                    // The Status False branches are tried in order and only the
                                    // first matching phrase acts. "Not registered" reveals the
                                    // name field and relabels the button Register. "OTP sent"
                                    // reveals the OTP field. "Registered" or "no beneficiary"
                                    // opens AddBeneficiaryFragment. Any other False reply just
                                    // shows OutputData. Each branch shows OutputData as a toast.
                                    if(result.getString("Status").equalsIgnoreCase("False") && message.contains("sender is not registered")) {
                                        Toast.makeText(getActivity(), "" + result.getString("OutputData"), Toast.LENGTH_LONG).show();
                                        nameLayout.setVisibility(View.VISIBLE);
                                        // Locks the number input; the next Next press sends the
                                        // same number together with the typed name.
                                        senderInput.setEnabled(false);
                                        nextLayout.setVisibility(View.VISIBLE);
                                        // Only the label changes; the click handler is the same
                                        // one that sends all three inputs.
                                        nextButton.setText("Register");
                                    }else{
                                        if(result.getString("Status").equalsIgnoreCase("False") && message.contains("otp sent to sender mobile number")){
                                            Toast.makeText(getActivity(), "" + result.getString("OutputData"), Toast.LENGTH_LONG).show();
                                            otpLayout.setVisibility(View.VISIBLE);
                                            // Name and number are both locked, so the OTP is
                                            // submitted with the same values that triggered it.
                                            customerNameInput.setEnabled(false);
                                            senderInput.setEnabled(false);
                                            nextLayout.setVisibility(View.VISIBLE);
                                            nextButton.setText("Submmit OTP");
                                        }else{
                                            // The phrases must match the server text exactly,
                                            // including the two spaces in the registration phrase.
                                            if(result.getString("Status").equalsIgnoreCase("False") && (message.contains("sender  registered successfully") || message.contains("no benificiary found"))){
                                                Toast.makeText(getActivity(), "" + result.getString("OutputData"), Toast.LENGTH_LONG).show();
                                                // The sender details come from this reply row, not
                                                // from the labels, which may still be empty at this
                                                // step.
                                                AddBeneficiaryFragment.senderName = result.getString("SenderName");
                                                AddBeneficiaryFragment.senderNumber = result.getString("SenderNumber");
                                                currentFragment = new AddBeneficiaryFragment();
                                                // This back-stack entry has no name, unlike the one
                                                // added by the add button.
                                                fragmentManager.beginTransaction()
                                                        .add(R.id.content_frame, currentFragment)
                                                        .addToBackStack(null).commit();
                                                // Hides the OTP field once the sender exists; the
                                                // number and name inputs stay locked.
                                                otpLayout.setVisibility(View.INVISIBLE);
                                                customerNameInput.setEnabled(false);
                                                senderInput.setEnabled(false);
                                            }else{
                                                if(result.getString("Status").equalsIgnoreCase("False")) {
                                                    Toast.makeText(getActivity(), "" + result.getString("OutputData"), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // Each row becomes one Beneficiary, and a fresh list and adapter are
                            // set, so an empty Table1 clears the list shown. getInt, getString and
                            // getBoolean throw on a missing key, which ends the handler through
                            // the catch below.
                            if (jo.has("Table1")) {

                                JSONArray ja = jo.getJSONArray("Table1");
                                beneficiaries = new ArrayList<>();
                                for (int j = 0; j < ja.length(); j++) {
                                    JSONObject result = ja.getJSONObject(j);
                                    Beneficiary beneficiary = new Beneficiary();
                                   // AccountID is read only when the row's Status is true;
                                   // otherwise the id keeps its default of 0.
                                   if(result.getBoolean("Status")==true) {
                                       beneficiary.setAccountId(result.getInt("AccountID"));
                                   }
                                    beneficiary.setMemberId(result.getInt("MemberID"));
                                    beneficiary.setSenderId(result.getInt("SenderID"));
                                    beneficiary.setSenderMobile(result.getString("SenderMobile"));
                                    beneficiary.setSenderName(result.getString("SenderName"));
                                    beneficiary.setAccountNo(result.getString("AccountNo"));
                                    beneficiary.setIfsc(result.getString("IfscCode"));
                                    // Only the bank name is trimmed when the row is parsed.
                                    beneficiary.setBankName(result.getString("BankName").trim());
                                    beneficiary.setAccountHolder(result.getString("AccountHolder"));
                                    beneficiary.setTransferAmount(result.getDouble("TransferAmount"));
                                    beneficiary.setTransferCount(result.getInt("TransferCount"));
                                    beneficiary.setVerified(result.getBoolean("Verified"));
                                    beneficiaries.add(beneficiary);
                                }
                                BeneficiaryAdapter adapter = new BeneficiaryAdapter(getActivity(),beneficiaries);
                                beneficiaryList.setAdapter(adapter);
                            }

                        } catch (JSONException e) {
                            // A malformed reply or a missing key is only logged; the progress
                            // dialog was already dismissed before parsing started.
                            Log.d("dev err",""+e.getMessage());

                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same detach guard as the success path; InputValidator turns the Volley
                        // error into the toast text.
                        if (!isAdded()) return;
                        String message = InputValidator.getErrorMessage(error);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }
        ) {

            // Read when Volley builds the request body, so it sends the static values as they
            // stand at that moment.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("SenderNo", senderNumber);
                params.put("SenderName", senderName);
                params.put("OTP", otp);
                Log.d("dev SenderNo",senderNumber);
                Log.d("dev SenderName",senderName);
                return params;
            }
        };
        // A 30-second timeout with zero retries, so a POST that may carry a delete is sent only
        // once.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        RequestQueue requestQueue = NetworkUtils.requestQueue(getActivity());
        requestQueue.add(stringRequest);
    }

    /**
     * Binds a list of beneficiaries to rows of listview_beneficiary and gives each row its delete,
     * transfer and verify handlers. It keeps a reference to the list it was built with, and a new
     * adapter is created for each reply instead of this one being updated.
     */
    public class BeneficiaryAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        ArrayList<Beneficiary> beneficiaries;
        Context context;

        public BeneficiaryAdapter(Context context,ArrayList<Beneficiary> beneficiaries) {
            super();
            this.context = context;
            this.beneficiaries=beneficiaries;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {

            return beneficiaries.size();
        }
        @Override
        public Object getItem(int position) {

            // Returns the position itself; the item click handler reads the Beneficiary from the
            // fragment's list instead.
            return position;
        }

        @Override
        public long getItemId(int position) {

            return position;
        }

        /**
         * Reuses convertView, with a ViewHolder stored in its tag, and then rebinds the text, the
         * icons and every click listener for this position. A recycled row would otherwise keep
         * the previous beneficiary's handlers.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Beneficiary beneficiary = beneficiaries.get(position);
            final ViewHolder holder;
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_beneficiary, null);
                holder.nameView  = (TextView)convertView.findViewById(R.id.txtBenifName);
                holder.accountNoView = (TextView)convertView.findViewById(R.id.txtAccNo);
                holder.ifscView = (TextView)convertView.findViewById(R.id.txtIFSC);
                holder.bankNameView = (TextView)convertView.findViewById(R.id.txtBankName);
                holder.deleteButton = (Button)convertView.findViewById(R.id.btnDelete);
                holder.transferButton= (Button)convertView.findViewById(R.id.btnTransfer);
                holder.unverifiedIcon = (ImageView) convertView.findViewById(R.id.imageVerify);
                holder.verifiedIcon = (ImageView) convertView.findViewById(R.id.imageVerified);
                // Both icons start hidden; the verified flag below then shows exactly one of them.
                holder.unverifiedIcon.setVisibility(View.INVISIBLE);
                holder.verifiedIcon.setVisibility(View.INVISIBLE);
                convertView.setTag(holder);
            } else {
                // view already defined, retrieve view holder
                holder = (ViewHolder) convertView.getTag();
            }

            holder.nameView.setText(beneficiary.getAccountHolder());
            holder.accountNoView.setText(beneficiary.getAccountNo());
            holder.ifscView.setText(beneficiary.getIfsc());
            holder.bankNameView.setText(beneficiary.getBankName());

            // A verified row shows the verified icon. Any other row shows the unverified icon,
            // which opens the verify flow.
            if(beneficiary.isVerified() == true){
                holder.verifiedIcon.setVisibility(View.VISIBLE);
                holder.unverifiedIcon.setVisibility(View.INVISIBLE);
            }else{
              if(beneficiary.isVerified() == false){
                  holder.verifiedIcon.setVisibility(View.INVISIBLE);
                  holder.unverifiedIcon.setVisibility(View.VISIBLE);
              }
            }

            // Only the member that owns the beneficiary may delete it: the row's MemberID is
            // compared with the session's member id parsed as an int. A session id that does not
            // parse throws NumberFormatException, which the catch below turns into the generic
            // toast. Otherwise a confirmation dialog shows the account details.
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if(beneficiary.getMemberId() != Integer.parseInt(session.getMemberId())){
                            Toast.makeText(getContext(),"You are not authorised to Delete this Account ID "+beneficiary.getAccountId(),Toast.LENGTH_LONG).show();
                        }else{
                            // Set before the user confirms, so it stays set even when Cancel is
                            // chosen.
                            selectedAccountNo = beneficiary.getAccountNo();
                            detailsText  = "\nA/c. No : "+beneficiary.getAccountNo()
                                    +"\nA/c. Name : "+beneficiary.getAccountHolder()
                                    +"\nIFSC : "+beneficiary.getIfsc()
                                    +"\nBank : "+beneficiary.getBankName()+"\n";

                            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);

                            alert.setTitle("Account Details");
                            alert.setMessage("Are you sure to Delete "+detailsText);

                            alert.setNegativeButton("Delete", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // A delete goes through the list endpoint. The name is set to
                                    // the DeleteAccount keyword and the account id goes in the OTP
                                    // slot. The reply clears them again, so a later refresh does
                                    // not repeat the delete.
                                    senderName = "DeleteAccount";
                                    otp = String.valueOf(beneficiary.getAccountId());
                                    loadBeneficiaries();
                                }
                            });
                            alert.setPositiveButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                            AlertDialog dialog = alert.create();
                            dialog.show();
                        }
                    }catch (Exception ex){
                        // Any exception in this handler, including a parse failure, ends in this
                        // toast.
                        Toast.makeText(getContext(),"Unable to Connect Try Again...",Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
            });
            // Hands the sender and beneficiary details to TransferFragment through its static
            // fields, then adds it over content_frame. The sender values come from the labels set
            // by the last successful list reply.
            holder.transferButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TransferFragment.senderName = senderNameView.getText().toString().trim();
                    TransferFragment.senderMobile = senderNumberView.getText().toString().trim();
                    TransferFragment.beneficiaryName = beneficiary.getAccountHolder().trim();
                    TransferFragment.accountNumber = beneficiary.getAccountNo().trim();
                    TransferFragment.ifscCode = beneficiary.getIfsc().trim();
                    TransferFragment.bankName = beneficiary.getBankName().trim();
                    currentFragment = new TransferFragment();
                    fragmentManager.beginTransaction()
                            .add(R.id.content_frame,currentFragment)
                            .addToBackStack("doDmtFinalFragment").commit();
                }
            });
            // Information only: shows the account number and holder, and sends no request.
            holder.verifiedIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        UiHelper.showAlert(getContext(), "A/c."+ beneficiary.getAccountNo(), "Account allready verified \n" +
                                "Name:"+beneficiary.getAccountHolder());
                    }catch (Exception ex){
                        Toast.makeText(getContext(),"Unable to Connect Try Again...",Toast.LENGTH_LONG).show();
                        ex.printStackTrace();
                    }
                }
            });

            // Each bind creates a listener tied to this row's beneficiary, so a recycled row never
            // verifies the old account.
            holder.unverifiedIcon.setOnClickListener(new VerifyClickListener(beneficiary));

            return convertView;
        }

        /**
         * Child views of one row, kept in the row's tag so findViewById runs only when a row is
         * first inflated.
         */
        class ViewHolder {

            TextView nameView;
            TextView accountNoView;
            TextView ifscView;
            TextView bankNameView;
            Button deleteButton;
            Button transferButton;
            ImageView unverifiedIcon;
            ImageView verifiedIcon;

        }
        /**
         * Starts a paid account verification for one beneficiary. It checks the session's DMT
         * balance first, then shows a password dialog whose submit button calls verifyAccount. The
         * nested listeners share that dialog and its password field.
         */
        class VerifyClickListener implements View.OnClickListener {
            final Beneficiary beneficiary;

            VerifyClickListener(final Beneficiary beneficiary) {
                this.beneficiary = beneficiary;
            }

            @Override
            public void onClick(View v) {
                try {
                    // The stored balance is parsed as a double, and a value that does not parse
                    // ends in the generic toast below. Example: a balance of 9.50 is refused with
                    // the minimum message, while 10 goes on to the dialog.
                    double dmtBalance = Double.parseDouble(session.getDmtBalance());
                    if (dmtBalance < 10) {
                        Toast.makeText(getActivity(), "DMT Balance is not enough, Current balance is " + dmtBalance + " Minimum Bal 10 is require", Toast.LENGTH_LONG).show();
                    } else {
                        final String accNo = beneficiary.getAccountNo();
                        String ifsc = beneficiary.getIfsc();
                        // This local detailsText hides the static one, so the verify notice does
                        // not change what Share sends.
                        String detailsText = "Account " + accNo + "\r\n" + ifsc + " Verification charges may be apply";
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        LayoutInflater inflater = getLayoutInflater();
                        // Inflated without a parent; the dialog supplies the container through
                        // setView.
                        View view = inflater.inflate(R.layout.enter_password_layout, null);

                        TextView noticeText = (TextView) view.findViewById(R.id.tvNotice);
                        final EditText passwordInput = (EditText) view.findViewById(R.id.etPassword);
                        Button cancelButton = (Button) view.findViewById(R.id.btnCancil);
                        Button transferButton = (Button) view.findViewById(R.id.btnPTransfer);
                        // When the stored flag is exactly "FALSE", the field is hidden and
                        // pre-filled with the stored password, so submit can send it without the
                        // user typing.
                        if("FALSE".equals(dmtPasswordRequired)){
                            passwordInput.setVisibility(View.INVISIBLE);
                            passwordInput.setText(session.getValue("DMT_PASSWORD"));
                        }
                        // The layout's transfer button is relabelled for this verify step.
                        transferButton.setText("Verify");
                        noticeText.setText(detailsText);
                        builder.setView(view);
                        final AlertDialog dialog = builder.create();
                        // Pressing Done on the keyboard acts like tapping the submit button.
                        passwordInput.setOnEditorActionListener(new EditorDoneListener(transferButton));
                        cancelButton.setOnClickListener(new DialogDismissListener(dialog));
                        transferButton.setOnClickListener(new PasswordSubmitListener(passwordInput, dialog));

                        // Cancel or a valid submit closes the dialog; a touch outside it does not.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                } catch (Exception ex) {
                    Toast.makeText(getContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    ex.printStackTrace();
                }
            }

            /**
             * Returns false so the keyboard action still gets its default handling after the
             * click.
             */
            class EditorDoneListener implements TextView.OnEditorActionListener {
                final Button transferButton;

                EditorDoneListener(final Button button) {
                    transferButton = button;
                }

                @Override
                public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        transferButton.callOnClick();
                    }
                    return false;
                }
            }

            class DialogDismissListener implements View.OnClickListener {
                final AlertDialog dialog;

                DialogDismissListener(final AlertDialog dialog) {
                    this.dialog = dialog;
                }

                @Override
                public void onClick(final View v) {
                    dialog.dismiss();
                }
            }

            /**
             * Checks the password with InputValidator. A failed check leaves the dialog open for
             * another try, and a passing one dismisses it before the request so only the progress
             * dialog shows.
             */
            class PasswordSubmitListener implements View.OnClickListener {
                final EditText passwordInput;
                final AlertDialog dialog;

                PasswordSubmitListener(final EditText passwordInput, final AlertDialog dialog) {
                    this.passwordInput = passwordInput;
                    this.dialog = dialog;
                }

                @Override
                public void onClick(final View v) {
                    if (InputValidator.validatePassword(passwordInput)) {
                        dialog.dismiss();

                        // Mode and amount are fixed strings for every verification; the amount is
                        // passed as "4".
                        verifyAccount("IFSC-Account", beneficiary.getIfsc(), beneficiary.getAccountNo(), "4", passwordInput.getText().toString());
                    }
                }
            }
        }

    }

    /**
     * Posts a VERIFY request with the mode, IFSC, account, amount and password, plus the static
     * sender number at send time. The reply is a JSON array. Each row with Status True opens a
     * dialog with OutputData whose OK button reloads the list, so the verified flag is fetched
     * again. Each other row shows OutputData in a Fail alert and a toast.
     */
    final void verifyAccount(final String mode, final String ifsc, final String account, final String amount, final String password) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Processing.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();

        final StringRequest request = new StringRequest(
                Request.Method.POST,
                session.getServerUrl() + "verify",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(final String response) {
                        // Once the fragment is detached the reply is ignored.
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("dev AccountVerify", "" + response);
                        try {
                            // The response is trimmed and parsed as an array; a reply that is an
                            // object throws JSONException and ends in the Fail toast.
                            JSONArray results = new JSONArray(response.trim());
                            for (int j = 0; j < results.length(); j++) {
                                JSONObject result = results.getJSONObject(j);

                                if (result.getString("Status").equalsIgnoreCase("True")) {
                                    // A reply that includes a Name refreshes the statics before the
                                    // reload triggered by OK: the number from the label the server
                                    // last confirmed (the input is empty when the sender was picked
                                    // from the list), name and OTP from the inputs.
                                    if (result.has("Name")) {
                                        senderNumber = ""+senderNumberView.getText().toString().trim();
                                        senderName = ""+customerNameInput.getText().toString().trim();
                                        otp = ""+otpInput.getText().toString().trim();
                                    }
                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                                    alert.setTitle("Account Details");
                                    alert.setMessage(result.getString("OutputData"));
                                    alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            loadBeneficiaries();
                                        }
                                    });
                                    android.app.AlertDialog dialog = alert.create();
                                    dialog.show();
                                } else {
                                    // Shows the server's reason in an alert and also a short
                                    // toast; the list is not reloaded.
                                    UiHelper.showAlert(getActivity(), "Fail", "" + result.getString("OutputData"));
                                    Toast.makeText(getContext(), "Fail", Toast.LENGTH_LONG).show();
                                }
                            }

                        } catch (JSONException e) {
                            Log.d("dev err", "" + e.getMessage());
                            Toast.makeText(getContext(), "Fail " + e.getMessage(), Toast.LENGTH_LONG).show();
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(final VolleyError error) {
                        if (!isAdded()) return;
                        final String message = InputValidator.getErrorMessage(error);
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }

        ) {

            // Sender is the static number at send time, and Remarks carries the logged-in
            // session's mobile.
            @Override
            protected Map<String, String> getParams() {

                final Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("Keyword", "VERIFY");
                params.put("mode", mode);
                params.put("ifsc", ifsc);
                params.put("account", account);
                params.put("amount", amount);
                params.put("password", password);
                params.put("Sender", senderNumber);
                params.put("Remarks", session.getMobile());
                return params;
            }
        };
        // One attempt with a 30-second timeout, so a charged check is not repeated after a
        // timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        ));
        final RequestQueue requestQueue = NetworkUtils.requestQueue(getContext());
        requestQueue.add(request);
    }

	/**
	 * One row of the Table1 reply, filled through its setters in loadBeneficiaries. Getters exist
	 * only for the account id and number, holder, IFSC, bank, member id and the verified flag.
	 */
	class Beneficiary {

        /**
         * Sent as the OTP value in a delete and shown in the refusal toast; it is 0 when the row's
         * Status was not true.
         */
        int accountId;
        /**
         * Compared with the session's member id to decide whether this row may be deleted.
         */
        int memberId;
        int senderId;
        String senderMobile;
        String senderName;
        String accountNo;
        String ifsc;
        String bankName;
        String accountHolder;
        double transferAmount;
        int transferCount;
        /**
         * Chooses which of the two icons a row shows.
         */
        boolean verified;

        public String getAccountHolder() {
            return accountHolder;
        }

        public int getAccountId() {
            return accountId;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public String getBankName() {
            return bankName;
        }

        public String getIfsc() {
            return ifsc;
        }

        public int getMemberId() {
            return memberId;
        }

        public boolean isVerified() {
            return verified;
        }

        public void setAccountHolder(String accountHolder) {
            this.accountHolder = accountHolder;
        }

        public void setAccountId(int accountId) {
            this.accountId = accountId;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setIfsc(String ifsc) {
            this.ifsc = ifsc;
        }

        public void setMemberId(int memberId) {
            this.memberId = memberId;
        }

        public void setSenderId(int senderId) {
            this.senderId = senderId;
        }

        public void setSenderMobile(String senderMobile) {
            this.senderMobile = senderMobile;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public void setTransferAmount(double transferAmount) {
            this.transferAmount = transferAmount;
        }

        public void setTransferCount(int transferCount) {
            this.transferCount = transferCount;
        }

        public void setVerified(boolean verified) {
            this.verified = verified;
        }
    }
}
