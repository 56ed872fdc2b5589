/*
 * Fetches the money-transfer charge slabs from the server with a Volley POST and lists each slab's
 * amount range and charge. Tapping a row stores that slab in static fields and shows a dialog that
 * can share the text. The same response can also carry a Table1 array, whose balance is written
 * back to PrefStore. The list field is filled by the response callback, and the row click listener
 * and the adapter both read that same list.
 */
package app.dashboard;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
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

public class DmtSlabFragment extends Fragment {

    /**
     * Static, so the values outlive this fragment. Each row tap overwrites them, and the Share
     * button reads slabDetails when it is pressed.
     */
    public static String slabDetails = "";
    public static String selectedCharge = "";
    LinearLayout rootLayout;
    PrefStore session;

    ListView slabList;

    /**
     * Replaced at the start of fetchSlabRates and filled by the response. The adapter is given
     * this same instance, so a row position indexes both alike.
     */
    ArrayList<SlabRate> slabs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragement_dmt_slab_rate, container, false);
        // Sets the title through a static toolbar on DashboardActivity.
        DashboardActivity.toolbar.setTitle("DMT Slab Chart");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE is set on the host activity's window, which blocks screenshots and hides
            // the window in the recents view. Nothing in this fragment clears it, so it stays set
            // for later screens in the same activity.
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        session = new PrefStore(getActivity());

        slabList = (ListView) rootLayout.findViewById(R.id.gridMember);
        slabList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position matches slabs because the adapter shows that same list in order.
                SlabRate slab = slabs.get(position);
                selectedCharge = slab.getCharge();
                // A row with MinAmount "100", MaxAmount "1000" and Charge "10" gives three lines:
                // "Amount From : 100", "Amount To : 1000" and "Charges : 10", each ending in a
                // newline.
                slabDetails = "Amount From : " + slab.getMinAmount() + "\n" +
                        "Amount To : " + slab.getMaxAmount() + "\n" +
                        "Charges : " + slab.getCharge() + "\n";
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                dialogBuilder.setTitle("DMT Slab Rates");
                dialogBuilder.setMessage(slabDetails + "");
                dialogBuilder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Reads the static slabDetails when Share is clicked, which is the text of
                        // the most recently tapped row.
                        UiHelper.shareText(getContext(), "Share to...", slabDetails);
                    }
                });

                dialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    // An empty handler: the dialog's own button handling closes it.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                AlertDialog dialog = dialogBuilder.create();
                dialog.show();
            }
        });
        // Called on every view creation, so returning to this screen fetches the slabs again.
        fetchSlabRates();
        return rootLayout;
    }

    private void fetchSlabRates() {
        // A fresh list for each fetch. The adapter is only attached once a response has been
        // parsed.
        slabs = new ArrayList<>();

        final ProgressDialog progressDialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        progressDialog.setTitle("Getting Purchase Data");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        // The user can dismiss the progress dialog, but the request keeps running.
        progressDialog.setCancelable(true);
        progressDialog.show();

        // Plain concatenation, so the stored server URL must end where the endpoint name can
        // follow directly.
        String url = session.getServerUrl() + "DmtSlabRate";
        // The response listener runs only on success, and the second listener runs on a network or
        // server error.
        Request<String> request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the fragment has been detached, the response is dropped before any
                        // view or the activity is touched.
                        if (!isAdded()) return;
                        progressDialog.dismiss();
                        Log.d("zelo purchase", response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // A row with OutputData is shown as an error alert and not listed. A
                            // row without an integer SN or the three string fields throws, which
                            // skips the setAdapter call below.
                            if (object.has("Table")) {
                                JSONArray table = object.getJSONArray("Table");
                                for (int i = 0; i < table.length(); i++) {
                                    JSONObject obj = table.getJSONObject(i);
                                    if (obj.has("OutputData")) {
                                        UiHelper.showAlert(getActivity(), "Error", obj.getString("OutputData"));
                                    } else {
                                        SlabRate slab = new SlabRate();
                                        slab.setSn(obj.getInt("SN"));
                                        slab.setMinAmount(obj.getString("MinAmount"));
                                        slab.setMaxAmount(obj.getString("MaxAmount"));
                                        slab.setCharge(obj.getString("Charge"));
                                        slabs.add(slab);
                                    }

                                }

                                // Set even when every row was an error, which leaves an empty
                                // list.
                                SlabRateAdapter adapter = new SlabRateAdapter(getActivity(), slabs);
                                slabList.setAdapter(adapter);
                            }
                            // Each Table1 row overwrites the stored balance, so with several rows
                            // the last one wins.
                            if(object.has("Table1")){
                                JSONArray table=object.getJSONArray("Table1");
                                for (int i=0;i<table.length();i++){
                                    JSONObject obj=table.getJSONObject(i);
                                    session.setBalance(""+obj.getString("balance"));
                                }
                            }
                        } catch (JSONException e) {
                            // A parse failure leaves the list as it was before this response.
                            Log.d("zelo err", "" + e.getMessage());
                            progressDialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On a network or server error the list stays empty, and only the log
                        // records the error.
                        Log.d("zelo err", "" + error.getMessage());
                        progressDialog.dismiss();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("uniqueToken", session.getUniqueToken());
                params.put("MemberID", session.getMemberId());
                params.put("WalletID", "0");
                return params;
            }
        };
        // A 30000 ms timeout with zero retries means a single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the queue that NetworkUtils returns for this activity. The listeners run back
        // on the main thread.
        NetworkUtils.requestQueue(getActivity()).add(request);
    }

    /**
     * List adapter that uses a view holder, in the same pattern as the dashboard grid.
     */
    public class SlabRateAdapter extends BaseAdapter {
        Context context;
        ArrayList<SlabRate> slabs = new ArrayList<>();
        private LayoutInflater inflater = null;

        public SlabRateAdapter(Context context, ArrayList<SlabRate> slabs) {
            this.context = context;
            this.slabs = slabs;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return slabs.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the SlabRate.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            SlabRateHolder holder = null;
            SlabRate slab = slabs.get(position);

            // Inflates a row and caches its three text views only when no recycled view is given.
            // Otherwise the holder comes from the view's tag.
            if (convertView == null) {
                holder = new SlabRateHolder();
                view = inflater.inflate(R.layout.dmt_slab_grid, null);
                holder.minView = (TextView) view.findViewById(R.id.tvMinAmount);
                holder.maxView = (TextView) view.findViewById(R.id.tvMaxAmount);
                holder.chargeView = (TextView) view.findViewById(R.id.tvCharges);
                view.setTag(holder);
            } else {
                holder = (SlabRateHolder) convertView.getTag();
            }
            holder.minView.setText(slab.getMinAmount());
            holder.maxView.setText("" + slab.getMaxAmount());
            holder.chargeView.setText(slab.getCharge());
            return view;
        }

    }

    class SlabRateHolder {
        TextView minView;
        TextView maxView;
        TextView chargeView;
    }

    /**
     * The amounts and charge stay as the strings received in the JSON and are shown unchanged.
     */
    class SlabRate {
        int sn;
        String minAmount;
        String maxAmount;
        String charge;

        public void setSn(int sn) {
            this.sn = sn;
        }

        public String getMinAmount() {
            return minAmount;
        }

        public void setMinAmount(String minAmount) {
            this.minAmount = minAmount;
        }

        public String getMaxAmount() {
            return maxAmount;
        }

        public void setMaxAmount(String maxAmount) {
            this.maxAmount = maxAmount;
        }

        public String getCharge() {
            return charge;
        }

        public void setCharge(String charge) {
            this.charge = charge;
        }
    }
}
