/*
 * Lists the money-transfer senders the server returns for the current member and lets the user
 * open one or start a new one. fetchSenders posts the session token, member ID and typed number,
 * parses the "Table" array into SenderItem objects held in the senders field, and binds them to
 * the list through SenderListAdapter, which reuses rows via SenderViewHolder. Tapping a row or the
 * add button hands control to BeneficiaryFragment by writing its static senderNumber, senderName
 * and otp fields before creating it, so those writes must come before the transaction is
 * committed.
 */
package app.dmt;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenralin.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.dashboard.InputValidator;
import app.dashboard.NetworkUtils;
import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

public class SenderSearchFragment extends Fragment {
    PrefStore apiSession;
    Button searchButton;
    Button addSenderButton;
    FrameLayout rootLayout;
    EditText senderNumberInput;
    ListView senderListView;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;
    /**
     * Replaced by a fresh list on each successful reply; the adapter is given this same list
     * object, so a row position indexes directly into it when an item is clicked.
     */
    ArrayList<SenderItem> senders = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_dmt_home, container, false);
        this.apiSession = new PrefStore(getActivity());
        this.searchButton = (Button) this.rootLayout.findViewById(R.id.btnSearchSender);
        this.addSenderButton = (Button) this.rootLayout.findViewById(R.id.fabAddSender);
        this.senderNumberInput = (EditText) this.rootLayout.findViewById(R.id.etSenderNumber);
        this.senderListView = (ListView) this.rootLayout.findViewById(R.id.listViewSender);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                SenderSearchFragment.this.fetchSenders();
            }
        });
        this.addSenderButton.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                // Blanks all three static fields so BeneficiaryFragment starts with no sender
                // preselected instead of keeping values left by an earlier sender.
                BeneficiaryFragment.senderNumber = "";
                BeneficiaryFragment.senderName = "";
                BeneficiaryFragment.otp = "";
                // add() keeps this fragment in the container beneath the new one, and the
                // back-stack entry lets Back remove BeneficiaryFragment and reveal this list again
                // without refetching.
                SenderSearchFragment.this.getParentFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).add(R.id.content_frame, new BeneficiaryFragment(), "dmtSenderFragment").addToBackStack("dmtSenderFragment").commit();
            }
        });
        this.senderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Position maps straight into senders because the adapter was built from that
                // list; only the mobile number is passed on, while name and otp are reset to
                // empty.
                BeneficiaryFragment.senderNumber = SenderSearchFragment.this.senders.get(position).getMobileNumber();
                BeneficiaryFragment.senderName = "";
                BeneficiaryFragment.otp = "";
                BeneficiaryFragment beneficiaryFragment = new BeneficiaryFragment();
                SenderSearchFragment.this.fragmentManager = SenderSearchFragment.this.getParentFragmentManager();
                SenderSearchFragment.this.fragmentTransaction = SenderSearchFragment.this.fragmentManager.beginTransaction();
                // Unlike the add button this replaces the fragment, so on Back this fragment's
                // view is rebuilt and onCreateView runs fetchSenders again.
                SenderSearchFragment.this.fragmentTransaction.replace(R.id.content_frame, beneficiaryFragment, "dmtsender");
                SenderSearchFragment.this.fragmentTransaction.addToBackStack(null);
                SenderSearchFragment.this.fragmentTransaction.commit();
            }
        });
        this.senderNumberInput.addTextChangedListener(new TextWatcher() {
            @Override // android.text.TextWatcher
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                // Searches automatically the moment the text reaches exactly ten characters;
                // typing an eleventh character, or deleting back below ten, sends nothing.
                if (!sequence.equals("") && sequence.length() == 10) {
                    SenderSearchFragment.this.fetchSenders();
                }
            }

            @Override // android.text.TextWatcher
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
            }

            @Override // android.text.TextWatcher
            public void afterTextChanged(Editable s) {
            }
        });
        // Runs a search as soon as the view is built; SenderNo is whatever the input holds when
        // Volley builds the request body, which may be empty.
        fetchSenders();
        return this.rootLayout;
    }

    /**
     * Shows a cancelable progress dialog, then queues a POST to the GetSenderList endpoint; the
     * reply is handled by the response or error listener, each of which dismisses the dialog on
     * its normal path.
     */
    public void fetchSenders() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Fetching Data..");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        Request<String> postStringRequest = new StringRequest(Request.Method.POST, this.apiSession.getServerUrl() + "GetSenderList", new Response.Listener<String>() {
            @Override // com.android.volley.Response.Listener
            public void onResponse(String response) {
                // Skips all UI work once the fragment is no longer attached, since getActivity()
                // would then return null.
                if (!isAdded()) return;
                Log.d("zelin GetSenderList", response);
                // A plain substring check runs before any JSON parsing, so a "no data" reply never
                // reaches the parser and the previously shown rows stay on screen.
                if (response.contains("False or No Data")) {
                    progressDialog.dismiss();
                    Toast.makeText(SenderSearchFragment.this.getActivity(), "No Dmt sender found under your hierarchy", Toast.LENGTH_LONG).show();
                    return;
                }
                progressDialog.dismiss();
                // The list is rebuilt from scratch on each reply rather than appended to, so
                // repeated searches do not duplicate rows.
                SenderSearchFragment.this.senders = new ArrayList();
                try {
                    JSONObject data = new JSONObject(response);
                    // Without a "Table" key the adapter is not replaced and the previous rows
                    // remain visible.
                    if (data.has("Table")) {
                        JSONArray array = data.getJSONArray("Table");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            SenderItem senderItem = new SenderItem();
                            // A row carrying OutputData is a server message rather than a sender:
                            // it is shown in an alert and not added, so the list can end up
                            // shorter than the array.
                            if (object.has("OutputData")) {
                                UiHelper.showAlert(SenderSearchFragment.this.getActivity(), "Error", object.getString("OutputData"));
                            } else {
                                senderItem.setMemberId(object.getInt("MemberID"));
                                senderItem.setMobileNumber(object.getString("MobileNumber"));
                                senderItem.setSenderName(object.getString("SenderName"));
                                senderItem.setTime(object.getString("Time").trim());
                                senderItem.setStatus(object.getBoolean("Status"));
                                senderItem.setSenderId(object.getInt("SenderID"));
                                senderItem.setMemberId(object.getInt("MemberID"));
                                SenderSearchFragment.this.senders.add(senderItem);
                            }
                        }
                        SenderSearchFragment.this.senderListView.setAdapter(new SenderListAdapter(SenderSearchFragment.this.getActivity(), SenderSearchFragment.this.senders));
                    }
                } catch (JSONException e) {
                    Log.d("zelin err", "" + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override // com.android.volley.Response.ErrorListener
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                String msg = InputValidator.getErrorMessage(error);
                Toast.makeText(SenderSearchFragment.this.getActivity(), msg, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        }) {
            @Override // com.android.volley.Request
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the request body, so the number is read
                // from the input at send time, not when fetchSenders was called.
                Log.d("zelin etSenderNumber", SenderSearchFragment.this.senderNumberInput.getText().toString() + "");
                Map<String, String> params = new HashMap<>();
                params.put("uniqueToken", SenderSearchFragment.this.apiSession.getUniqueToken());
                params.put("MemberID", SenderSearchFragment.this.apiSession.getMemberId());
                params.put("SenderNo", SenderSearchFragment.this.senderNumberInput.getText().toString().trim());
                return params;
            }
        };
        // 30-second timeout with zero retries: a slow request fails once and reports through the
        // error listener instead of being resent.
        postStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        NetworkUtils.requestQueue(getActivity()).add(postStringRequest);
    }

    /**
     * One parsed sender row; only the mobile number and name are read back, by the adapter and the
     * item click handler.
     */
    class SenderItem {
        String mobileNumber;
        int memberId;
        String senderName;
        int senderId;
        String time;
        boolean status;

        SenderItem() {
        }

        public String getMobileNumber() {
            return this.mobileNumber;
        }

        public String getSenderName() {
            return this.senderName;
        }

        public void setMemberId(int memberId) {
            this.memberId = memberId;
        }

        public void setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
        }

        public void setSenderId(int senderId) {
            this.senderId = senderId;
        }

        public void setSenderName(String senderName) {
            this.senderName = senderName;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }

    /**
     * Binds SenderItem entries to the sender_list row layout; an item's identity is simply its row
     * position, which getItem and getItemId both return.
     */
    public class SenderListAdapter extends BaseAdapter {
        Context con;
        private LayoutInflater layoutInflater;
        ArrayList<SenderItem> senders;

        public SenderListAdapter(Context context, ArrayList<SenderItem> senders) {
            this.con = context;
            this.senders = senders;
            try {
                // The inflater is looked up once per adapter and reused for every row inflated in
                // getView.
                this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            } catch (Exception e) {
            }
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return this.senders.size();
        }

        @Override // android.widget.Adapter
        public Object getItem(int position) {
            // Returns the boxed position, not the SenderItem; code that needs the sender reads the
            // senders list directly, as the item click handler does.
            return Integer.valueOf(position);
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return position;
        }

        @Override // android.widget.Adapter
        public View getView(int position, View view, ViewGroup viewGroup) {
            SenderItem item = this.senders.get(position);
            View rowView = view;
            SenderViewHolder holder;
            // A null view means there is no row to recycle, so one is inflated and its three
            // TextViews are cached in a holder stored as the view tag; otherwise the cached holder
            // is reused, so findViewById runs once per row view.
            if (view == null) {
                holder = new SenderViewHolder();
                rowView = this.layoutInflater.inflate(R.layout.sender_list, null);
                holder.initialView = (TextView) rowView.findViewById(R.id.imageName);
                holder.numberView = (TextView) rowView.findViewById(R.id.tvSenderNo);
                holder.nameView = (TextView) rowView.findViewById(R.id.tvSenderName);
                rowView.setTag(holder);
            } else {
                holder = (SenderViewHolder) view.getTag();
            }
            // Names longer than two characters show their uppercased first letter, e.g. "ravi"
            // gives "R"; names of two or fewer characters, such as "Al" or "", fall back to "M".
            String initial = "M";
            if (item.getSenderName().length() > 2) {
                initial = item.getSenderName().toUpperCase().substring(0, 1);
            }
            holder.numberView.setText(item.getMobileNumber());
            holder.nameView.setText(item.getSenderName());
            holder.initialView.setText(initial);

            Log.d("zelin senderClass", item.getSenderName() + "");

            // A new random opaque colour is picked on every bind, so a row's badge colour changes
            // when it scrolls off and back or when the list is rebound.
            Random rnd = new Random();
            int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
            Drawable background = holder.initialView.getBackground();
            // Only these three drawable types can be tinted here; any other background keeps its
            // own colour.
            if (background instanceof ShapeDrawable) {
                ((ShapeDrawable) background).getPaint().setColor(color);
            } else if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(color);
            } else if (background instanceof ColorDrawable) {
                ((ColorDrawable) background).setColor(color);
            }

            return rowView;
        }
    }

    /**
     * Caches a row's three TextViews so a recycled row skips repeated view lookups.
     */
    class SenderViewHolder {
        TextView initialView;
        TextView nameView;
        TextView numberView;

        SenderViewHolder() {
        }
    }
}
