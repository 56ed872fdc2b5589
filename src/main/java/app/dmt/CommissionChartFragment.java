/*
 * Shows the member's commission table. On view creation it posts to the MyCommission endpoint and
 * turns each row of the response's "Table" array into a CommissionItem. It then binds those items
 * to a ListView through CommissionAdapter, which recycles rows with CommissionViewHolder. Rows in
 * a "Table1" array of the same response update the balance stored in PrefStore. Tapping a row
 * writes a text summary into the static selectedDetails and shows it in a dialog whose Share
 * button passes that text to UiHelper.shareText. The click listener reads the same items list the
 * adapter was built from, so list positions and item indexes line up.
 */
package app.dmt;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.fenralin.DashboardActivity;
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

/**
 * A fragment that fetches its data again on every onCreateView. Its two inner classes are
 * non-static, so each CommissionItem and adapter keeps a reference to the fragment that made it.
 */
public class CommissionChartFragment extends Fragment {
    LinearLayout rootLayout;
    PrefStore session;
    ListView gridMember;
    /**
     * Written only by loadCommissionData and read by the row click listener. It is the same list
     * object handed to CommissionAdapter.
     */
    ArrayList<CommissionItem> items;
    /**
     * Static, so these values outlive the fragment and are shared by every instance. Each row tap
     * overwrites selectedDetails, and the Share button reads it when pressed, so it sends whatever
     * the latest tap stored.
     */
    public static String selectedOperator="",selectedDetails="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment manager attaches the returned
        // view itself.
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragement_commision_chart, container, false);
        // toolbar is a static field of DashboardActivity, so this line relies on the fragment
        // being hosted there after that field has been set.
        DashboardActivity.toolbar.setTitle("My Commision");
        // The check only matters below API 11. On any newer device the flag is set every time the
        // view is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE: keep this screen out of screenshots
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        // PrefStore supplies the server URL, token and member id for the request, and it receives
        // the balance parsed from "Table1".
        session=new PrefStore(getActivity());
        gridMember=(ListView)rootLayout.findViewById(R.id.gridMember);
        // Rows are clickable only after a response has set the adapter. Until then the ListView
        // has no rows, so the listener cannot fire on an empty items list.
        gridMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position maps straight onto items, because the adapter draws rows from this same
                // list in the same order.
                CommissionItem item = items.get(position);
                selectedOperator = item.getDescription();
                // Numbers are concatenated with their default string forms: a margin of 2.5 prints
                // "Commission : 2.5", and a margin of 2 prints "2.0", because margin is a Double.
                selectedDetails="Operator : "+item.getDescription()+"\nKeyword : "+item.getKeyword()
                        +"\nMinimum Amount : "+item.getMinAmount()
                        +"\nMaximum Amount : "+item.getMaxAmount()
                        +"\nCommission : "+item.getMargin()
                        +"\nWallet : "+item.getWallet()+"\n";
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.CustomAlertDialog);
                builder.setTitle("My Commision");
                builder.setMessage(""+selectedDetails);
                builder.setNegativeButton("Share", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // getContext() is read when Share is pressed, not when the dialog was
                        // built.
                        UiHelper.shareText(getContext(), "Share to...", selectedDetails);
                    }
                });
                // The handler is empty because AlertDialog dismisses itself after any button
                // press.
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                // Create the Alert dialog
                AlertDialog alertDialog = builder.create();
                // Show the Alert Dialog box
                alertDialog.show();
            }
        });
        // Runs on every view creation, so coming back to this fragment refetches the data and
        // rebuilds items.
        loadCommissionData();
        return rootLayout;
    }

    /**
     * Replaces items with a new empty list and shows a cancelable progress dialog. It then queues
     * a form-encoded POST, and the response is parsed in Volley's main-thread listener. Cancelling
     * the dialog only hides it; the request keeps running.
     */
    private void loadCommissionData() {
        items = new ArrayList<>();

        final ProgressDialog dialog = new ProgressDialog(getActivity(), R.style.CustomAlertDialog);
        // Set Dialog Title
        dialog.setTitle("Getting Purchase Data");
        dialog.setMessage("Please Wait..");
        dialog.setIcon(R.drawable.notification);
        dialog.setCancelable(true);
        dialog.show();

        StringRequest postStringRequest = new StringRequest(Request.Method.POST,
                session.getServerUrl()+"MyCommission",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Once the fragment is detached, getActivity() returns null. A late
                        // response is therefore dropped before it touches any view or dialog.
                        if (!isAdded()) return;
                        dialog.dismiss();
                        Log.d("quill purchase", response);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // The response is a JSON object of named arrays. "Table" and "Table1"
                            // are each optional and handled independently, so a response with only
                            // "Table1" updates the balance and leaves the list untouched.
                            if(jsonObject.has("Table"))
                            {
                                JSONArray jsonArray = jsonObject.getJSONArray("Table");
                                for (int i=0;i<jsonArray.length();i++)
                                {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    // A row carrying OutputData is a server message, not a
                                    // commission entry. It is shown as an alert and left out of
                                    // items, and the loop moves on to the next row.
                                    if(obj.has("OutputData"))
                                    {
                                        UiHelper.showAlert(getActivity(),"Error",obj.getString("OutputData"));
                                    }
                                    else
                                    {
                                        CommissionItem item = new CommissionItem();
                                        item.setKeyword(obj.getString("Keyword"));
                                        item.setDescription(obj.getString("Description"));
                                        // getInt and getDouble throw JSONException when a field is
                                        // missing or not numeric. The catch below then abandons
                                        // the whole parse, so no adapter is set and rows already
                                        // collected are not shown.
                                        item.setMinAmount(obj.getInt("MinAmount"));
                                        item.setMaxAmount(obj.getInt("MaxAmount"));
                                        item.setWallet(obj.getString("Wallet"));
                                        item.setMargin(obj.getDouble("margin"));
                                        items.add(item);
                                    }
                                }
                                // Set even when items is empty, which leaves the list showing no
                                // rows.
                                CommissionAdapter adapter = new CommissionAdapter(getActivity(), items);
                                gridMember.setAdapter(adapter);
                            }
                            if(jsonObject.has("Table1"))
                            {
                                JSONArray jsonArray = jsonObject.getJSONArray("Table1");
                                // Each row overwrites the stored balance, so when there are
                                // several rows only the last one remains.
                                for (int i=0;i<jsonArray.length();i++)
                                {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    String balance=obj.getString("balance");
                                    session.setBalance(""+balance);
                                }
                            }
                        }catch (JSONException e)
                        {
                            // The dialog was already dismissed before parsing began; calling
                            // dismiss again on a dismissed dialog has no effect.
                            Log.d("quill err", ""+e.getMessage());
                            dialog.dismiss();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (!isAdded()) return;
                        // InputValidator turns the VolleyError into the text shown in the toast.
                        String errorText = InputValidator.getErrorMessage(error);
                        Toast.makeText(getActivity(), errorText, Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley form-encodes this map as the POST body. The keys are the parameter names
                // the endpoint reads.
                Map newMap = new HashMap();
                newMap.put("uniqueToken", session.getUniqueToken());
                newMap.put("MemberID", session.getMemberId());
                return newMap;
            }
        };
        // 30000 ms timeout and zero retries: the POST is sent once and never repeated after a
        // timeout. The backoff multiplier has no effect when there are no retries.
        postStringRequest.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Uses the shared request queue from NetworkUtils for this activity.
        NetworkUtils.requestQueue(getActivity()).add(postStringRequest);
    }
    /**
     * Holds one parsed commission row. margin is a boxed Double set from getDouble, so it is
     * non-null for every item built in loadCommissionData.
     */
    class CommissionItem{
        String description,keyword;
        int minAmount,maxAmount;
        Double margin;
        String wallet;

        public String getDescription() {
            return description;
        }

        public String getKeyword() {
            return keyword;
        }

        public Double getMargin() {
            return margin;
        }

        public int getMaxAmount() {
            return maxAmount;
        }

        public int getMinAmount() {
            return minAmount;
        }

        public String getWallet() {
            return wallet;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setMargin(Double margin) {
            this.margin = margin;
        }

        public void setMaxAmount(int maxAmount) {
            this.maxAmount = maxAmount;
        }

        public void setMinAmount(int minAmount) {
            this.minAmount = minAmount;
        }

        public void setWallet(String wallet) {
            this.wallet = wallet;
        }
    }
   /**
    * Holds a reference to the list it is given and reads every row from it.
    */
   public class CommissionAdapter extends BaseAdapter {
        ArrayList<CommissionItem> items;
        Context context;
        private LayoutInflater inflater = null;
        public CommissionAdapter(Context context,ArrayList<CommissionItem> items){
            this.context=context;
            this.items=items;
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so ids change whenever the list order changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommissionItem item = items.get(position);
            View rowView=convertView;
            CommissionViewHolder holder;
            // The view holder pattern: a row is inflated and its child views looked up only when
            // the ListView offers no recycled view. A recycled row gets its cached holder back
            // from the tag.
            if(convertView==null){
                holder=new CommissionViewHolder();
                // Inflating with a null parent ignores the layout_ attributes on the row layout's
                // root.
                rowView = inflater.inflate(R.layout.my_commision_grid, null);
                holder.descriptionView = (TextView)rowView.findViewById(R.id.txtDescription);
                holder.keywordView = (TextView)rowView.findViewById(R.id.txtKeyword);
                holder.minAmountView =(TextView)rowView.findViewById(R.id.txtMinAmount);
                holder.maxAmountView = (TextView)rowView.findViewById(R.id.txtMaxAmount);
                holder.marginView = (TextView)rowView.findViewById(R.id.txtMargin);
                holder.regularWalletIcon=(ImageView)rowView.findViewById(R.id.imageWallet1);
                holder.moneyWalletIcon=(ImageView)rowView.findViewById(R.id.imageWallet2);
                rowView.setTag(holder);
            }
            else{
                holder=(CommissionViewHolder) convertView.getTag();
            }
            // Both icons are hidden on every bind because a recycled row may still show the icon
            // of its previous item. Without this reset, a reused row could show both icons.
            holder.regularWalletIcon.setVisibility(View.INVISIBLE);
            holder.moneyWalletIcon.setVisibility(View.INVISIBLE);
            holder.descriptionView.setText(item.getDescription());
            holder.keywordView.setText(""+item.getKeyword());
            holder.minAmountView.setText(""+item.getMinAmount());
            holder.maxAmountView.setText(""+item.getMaxAmount());
            holder.marginView.setText(""+item.getMargin());
            // A case-insensitive substring test: "Regular" or "REGULAR WALLET" shows the regular
            // icon, and anything else, such as "Money Transfer", shows the money icon. getWallet
            // must not be null here.
            if(item.getWallet().toLowerCase().contains("regular"))
            {
                holder.regularWalletIcon.setVisibility(View.VISIBLE);
            }else
            {
                holder.moneyWalletIcon.setVisibility(View.VISIBLE);
            }
            return rowView;
        }
    }
    /**
     * Caches the row's child views, so a recycled row skips its findViewById calls.
     */
    class CommissionViewHolder{
        TextView descriptionView,keywordView,minAmountView,maxAmountView,marginView;
        ImageView regularWalletIcon,moneyWalletIcon;
    }
}
