/*
 * Lets a member file a payment request against one of the bank accounts the server lists. On view
 * creation it fetches BankDetails into two parallel lists that back the bank spinner. Picking a
 * bank shows that account's details, and picking a pay mode changes the reference field's hint. On
 * submit the fields must be non-empty, the amount at least 1000 and the reference at least two
 * characters. A confirmation dialog then leads to submitPaymentRequest, which posts to
 * PaymentRequest and shows the server's status. The wallet choice is kept in selectedWallet from
 * the click until the request body is built.
 */
package app.dmt;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenralin.R;

import com.android.volley.toolbox.StringRequest;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentRequestFragment extends Fragment {
    PrefStore session;
    LinearLayout rootLayout;
    EditText amountInput,refNumberInput;
    Button submitButton;
    Spinner payModeSpinner,bankSpinner;
    TextView bankDetailsView;
    RadioButton regularRadio,moneyRadio;
    RadioGroup walletTypeGroup;


    /**
     * Reset from the radio buttons on each valid submit click and read later in getParams. It
     * holds either "Regular" or "Money Transfer".
     */
    String selectedWallet="Regular";
    /**
     * Index 0 holds the "Select Bank" placeholder, so spinner position p corresponds to bankList
     * entry p-1. loadBankDetails refills both together, which keeps them aligned.
     */
    ArrayList<String> bankNames=new ArrayList<>();
    /**
     * Holds the account for each spinner position above 0, one position behind bankNames.
     */
    ArrayList<BankDetail> bankList=new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout=(LinearLayout)inflater.inflate(R.layout.fragment_paymentrequest, container,false);
        session=new PrefStore(getActivity());
        amountInput=(EditText)rootLayout.findViewById(R.id.etAmt);
        refNumberInput=(EditText)rootLayout.findViewById(R.id.etRefNumber);
        submitButton=(Button)rootLayout.findViewById(R.id.btnSubmit);
        payModeSpinner=(Spinner)rootLayout.findViewById(R.id.spPayMode);
        bankDetailsView=(TextView)rootLayout.findViewById(R.id.tvBankDetails);
        bankSpinner=(Spinner)rootLayout.findViewById(R.id.spBank);
        regularRadio=(RadioButton)rootLayout.findViewById(R.id.radioRegular);
        moneyRadio=(RadioButton)rootLayout.findViewById(R.id.radioMoney);
        walletTypeGroup=(RadioGroup)rootLayout.findViewById(R.id.radioGroupWalletType);
        // Only the exact string "FALSE" disables the money-transfer radio; any other value leaves
        // it enabled. While it is disabled the user cannot check it, so selectedWallet always ends
        // up "Regular".
        if(session.getValue("DmtAllow").equals("FALSE"))
        {
            moneyRadio.setEnabled(false);
        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validateInputs only checks that both fields are filled. The amount and reference
                // rules are applied further down.
                if(validateInputs())
                {
                    // Position 0 is the placeholder, and position -1 means the spinner has no
                    // adapter. In both cases the test below fails and the click does nothing.
                    int  selectedBankId=bankSpinner.getSelectedItemPosition();
                    if (moneyRadio.isChecked())
                    {
                        selectedWallet="Money Transfer";
                    }
                    else
                    {
                        selectedWallet="Regular";
                    }
                    Log.d("quill selectedId", ""+selectedWallet);
                    if(selectedBankId>0)
                    {
                        String amount=amountInput.getText().toString().trim();
                        String refNo=refNumberInput.getText().toString().trim();
                        String payMode=payModeSpinner.getSelectedItem().toString();
                        // Text that parseInt rejects, such as "1,000" or "12.5", leaves amountIn
                        // at 0. The minimum check then refuses it with the amount message.
                        int amountIn=0;
                        try
                        {
                            amountIn=Integer.parseInt(amount);
                        }catch (NumberFormatException e)
                        {

                        }
                        // Example: amount "1500" with ref "AB" passes. "999" fails, and "5000"
                        // with ref "A" fails with "Invalid Ref No". When both fail, the amount
                        // message is shown, because it is tested first.
                        if(amountIn>=1000 && refNo.length()>=2)
                        {
                            // Subtracting 1 skips the placeholder: spinner position 1 is bankList
                            // entry 0.
                            BankDetail bankDetail=bankList.get(selectedBankId-1);
                            String accountNo=bankDetail.getAccountNo();
                            String ifscCode=bankDetail.getIfscCode();
                            String details="Amount: "+amount+"\nWallet: "+selectedWallet+"\nRef No: "+refNo+"\nMode:  "+payMode+"\nA/C No : "+accountNo+"\nIFSC Code : "+ifscCode+"\nBank Name : "+bankDetail.getBankName();
                            // Passes the trimmed text the user typed, not amountIn, so the request
                            // sends the digits exactly as entered.
                            confirmPaymentRequest(getActivity(),"Confirm Fake Request can suspend account",details,refNo,amount,payMode);
                        }
                        else
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                            builder.setTitle("Error");
                            builder.setMessage(amountIn< 1000 ?"Minimum Amount 1000 Require for Dealer...":"Invalid Ref No");
                            builder.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            // Create the Alert dialog
                            AlertDialog alertDialog = builder.create();
                            // Show the Alert Dialog box
                            alertDialog.show();
                        }
                    }
                }
            }
        });
        bankSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads the same value as position. Selecting the placeholder leaves the details
                // view with its previous text and visibility.
                int  selectedId=bankSpinner.getSelectedItemPosition();
                if(selectedId>0)
                {
                   BankDetail bankDetail=bankList.get(selectedId-1);
                   String accountNo=bankDetail.getAccountNo();
                   String accountName = bankDetail.getAccountName();
                   String ifscCode=bankDetail.getIfscCode();
                   String accountAddr = bankDetail.getBranchAddress();
                   String details="A/C No    : "+accountNo+"\nName      : "+accountName+"\nIFSC Code : "+ifscCode+"\nBank Name : "+bankDetail.getBankName()+"\nBank Addr : "+accountAddr;
                   bankDetailsView.setText(details);
                   bankDetailsView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        payModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Hints are chosen by case-sensitive substring, checked in order. "Cash Deposit"
                // gets the branch-code hint, and a label matching none of the tests gets
                // "Transaction ID".
                String payModeSelected=payModeSpinner.getSelectedItem().toString();
                if(payModeSelected.contains("Cash"))
                {
                    refNumberInput.setHint("Enter Branch Code");
                }
                else if(payModeSelected.contains("Neft"))
                    refNumberInput.setHint("UTRL Number");
                else if(payModeSelected.contains("IMPS"))
                    refNumberInput.setHint("Account Link Mobile No");
                else if(payModeSelected.contains("UPI"))
                    refNumberInput.setHint("Account Link Mobile No/Ref No");
                else if(payModeSelected.contains("Cheque"))
                    refNumberInput.setHint("Cheque Number");
                else if(payModeSelected.contains("PayTm"))
                    refNumberInput.setHint("Registered PayTM Number");
                else
                    refNumberInput.setHint("Transaction ID");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // loadBankDetails clears both lists first, so recreating the view does not duplicate
        // banks.
        loadBankDetails();
        return rootLayout;
    }
    /**
     * Shows a cancelable progress dialog and posts the request; the response listener then shows
     * one alert per status entry. No retry policy is set here, so Volley's default policy applies.
     */
    private void submitPaymentRequest(final String refNo,final String amount,final String paymentMode)
    {
        final ProgressDialog dialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        // Set Dialog Title
        dialog.setTitle("Processing.. ");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        dialog.setCancelable(true);
        dialog.show();
        final StringRequest postStringRequest=new StringRequest(Request.Method.POST,
                session.getServerUrl()+"PaymentRequest",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        Log.d("quill recharge", ""+response);
                        try
                        {
                            // The response is a JSON array of status objects, and each object
                            // produces its own alert. An array with two entries shows two alerts.
                            JSONArray jsonArray=new JSONArray(response.trim());
                            for (int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                String status=jsonObject.getString("Status");
                                // The status is compared ignoring case, so "true" and "TRUE" both
                                // count as success. Success clears both fields, so a second tap on
                                // Submit fails validation until new values are entered.
                                if (status.equalsIgnoreCase("True"))
                                {
                                    amountInput.setText("");
                                    refNumberInput.setText("");
                                    UiHelper.showAlert(getActivity(), "Success", "" + jsonObject.getString("OutputData"));
                                }
                                else {
                                    UiHelper.showAlert(getActivity(), "Fail", "" + jsonObject.getString("OutputData"));
                                }
                            }
                        }catch (JSONException e)
                        {
                            Log.d("quill err", ""+e.getMessage());
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        String errorText = InputValidator.getErrorMessage(error);
                        Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Bank and Wallet are read when Volley builds the body, so they reflect the
                // spinner selection and field at that moment, not when Confirm was pressed.
                Map newMap = new HashMap();
                newMap.put("uniqueToken", session.getUniqueToken());
                newMap.put("MemberID", session.getMemberId());
                newMap.put("Amount", amount);
                // The reference is prefixed with the mode: mode "IMPS" and ref "9876543210" give
                // "IMPS-9876543210". The mode is also sent on its own as Mode.
                newMap.put("RefNo", paymentMode+"-"+refNo);
                newMap.put("Mode", paymentMode);
                // Sends the bank name shown in the spinner, not the account number.
                newMap.put("Bank", ""+bankSpinner.getSelectedItem().toString().trim());
                newMap.put("Wallet", ""+selectedWallet);
                return newMap;
            }
        };
        NetworkUtils.requestQueue(getActivity()).add(postStringRequest);
    }

    /**
     * Clears both lists and adds the placeholder before the request, so index 0 of bankNames holds
     * "Select Bank" for every adapter built below.
     */
    private void loadBankDetails() {
        bankNames.clear();
        bankList.clear();
        bankNames.add("Select Bank");
        final ProgressDialog dialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        dialog.setTitle("Loading Bank Data ");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        dialog.setCancelable(true);
        dialog.show();
        final StringRequest postStringRequest=new StringRequest(Request.Method.POST,
                session.getServerUrl()+"BankDetails",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (!isAdded()) return;
                        dialog.dismiss();
                        Log.d("quill recharge", ""+response);
                        try
                        {
                            JSONArray jsonArray=new JSONArray(response.trim());
                            for (int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject jsonObject=jsonArray.getJSONObject(i);
                                String status=jsonObject.getString("Status");
                                // An entry with any other status adds nothing and shows its own
                                // "Fail" toast. The remaining entries still load.
                                if (status.equalsIgnoreCase("True"))
                                {
                                    String acNo=jsonObject.getString("AccountNo");
                                    String accountName = jsonObject.getString("AccountName");
                                    String ifscCode=jsonObject.getString("IFSC_Code");
                                   String bankName = jsonObject.getString("BankName");
                                    String accountAddr = jsonObject.getString("BranchAddr");
                                    BankDetail bankDetail=new BankDetail();
                                    bankDetail.setAccountNo(acNo);
                                    bankDetail.setAccountName(accountName);
                                    bankDetail.setBranchAddress(accountAddr);
                                    bankDetail.setBankName(bankName);
                                    bankDetail.setIfscCode(ifscCode);
                                    // The name and its account are appended together, which keeps
                                    // the two lists one position apart.
                                    bankNames.add(bankName);
                                    bankList.add(bankDetail);
                                }
                                else {
                                    Toast.makeText(getActivity(), "Fail", Toast.LENGTH_LONG).show();
                                }
                            }
                            // Set after the loop even if only the placeholder was added; the
                            // spinner then selects position 0. If parsing throws, no adapter is
                            // set on the first load, and the spinner's selected position stays -1.
                            ArrayAdapter<String> bankAdapter=new ArrayAdapter<String>(getActivity(),R.layout.tv,bankNames);
                            bankSpinner.setAdapter(bankAdapter);
                        }catch (JSONException e)
                        {
                            Log.d("quill err", ""+e.getMessage());
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        String errorText = InputValidator.getErrorMessage(error);
                        Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map newMap = new HashMap();
                newMap.put("uniqueToken", session.getUniqueToken());
                newMap.put("MemberID", session.getMemberId());
                return newMap;
            }
        };
        NetworkUtils.requestQueue(getActivity()).add(postStringRequest);
    }
    /**
     * Both checks run even when the first fails, so validateRequired is called on each field every
     * time.
     */
    private boolean validateInputs()
    {
        boolean status=true;
        if(!InputValidator.validateRequired(amountInput))
            status=false;
        if(!InputValidator.validateRequired(refNumberInput))
            status=false;

        return status;
    }

    /**
     * context is not used; the dialog is built on getActivity().
     */
    public void confirmPaymentRequest(Context context,String title, String message,final String refNo, final String amount, final String paymentMode) {
        // Confirm triggers the request, and No only closes the dialog. The title and message come
        // from the caller.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The values are captured from the submit click; Bank and Wallet are not, and are
                // read later in getParams.
                submitPaymentRequest(refNo,amount,paymentMode);

            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();
        // Show the Alert Dialog box
        alertDialog.show();
    }
    /**
     * Holds one bank account row from BankDetails. Its fields are filled only through the setters
     * in loadBankDetails.
     */
    class BankDetail
    {
        String bankName,ifscCode;

        public String getAccountName() {
            return accountName;
        }

        public String getAccountNo() {
            return accountNo;
        }

        public String getBranchAddress() {
            return branchAddress;
        }

        public String getBankName() {
            return bankName;
        }

        public String getIfscCode() {
            return ifscCode;
        }

        public void setAccountName(String accountName) {
            this.accountName = accountName;
        }

        public void setAccountNo(String accountNo) {
            this.accountNo = accountNo;
        }

        public void setBranchAddress(String branchAddress) {
            this.branchAddress = branchAddress;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setIfscCode(String ifscCode) {
            this.ifscCode = ifscCode;
        }

        /**
         * These fields are declared after the methods that use them. Java allows this because
         * field order inside a class does not matter to methods.
         */
        String accountName,accountNo,branchAddress;

    }
}
