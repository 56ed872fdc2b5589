/*
 * Shows the company's contact details fetched from the server and turns each detail into an
 * action. onCreateView binds the views, spins the logo once, wires the click listeners and then
 * calls fetchAboutUs. The POST response fills the fields email, website, helpline, whatsapp and
 * address, together with their text views. The listeners read those fields at click time, so until
 * a response arrives most of them do nothing. onRequestPermissionsResult places a direct call to
 * the helpline when request code 1 is granted.
 */
package app.dashboard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsFragment extends Fragment {
    LinearLayout rootView;
    PrefStore session;
    TextView sloganView, emailView, helplineView, addressView, versionView, websiteView,whatsappView;
    ImageView logoView;
    Button okButton, updateButton;
    /**
     * These fields stay null until fetchAboutUs parses a response; the email, helpline, website
     * and WhatsApp listeners check for null and return.
     */
    String email, website, helpline, address, whatsapp;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (LinearLayout) inflater.inflate(R.layout.fragment_about, container, false);
        DashboardActivity.toolbar.setTitle("About Us");
        session = new PrefStore(getActivity());
        sloganView = (TextView) rootView.findViewById(R.id.tvSlogan);
        emailView = (TextView) rootView.findViewById(R.id.evEmail);
        websiteView = (TextView) rootView.findViewById(R.id.tvWebsite);
        whatsappView = (TextView) rootView.findViewById(R.id.tvWhatsApp);
        helplineView = (TextView) rootView.findViewById(R.id.tvContact);
        addressView = (TextView) rootView.findViewById(R.id.tvAddr);
        logoView = (ImageView) rootView.findViewById(R.id.ivLogo);
        versionView = (TextView) rootView.findViewById(R.id.Ver);
        okButton = (Button) rootView.findViewById(R.id.btnOk);
        updateButton = (Button) rootView.findViewById(R.id.btnupdate);
        // The pivot is at 0.5 of the view's own size, so the logo turns about its centre. It goes
        // from 0 to 360 degrees over 2000 ms with a linear interpolator, which gives a steady
        // single turn because no repeat count is set.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setDuration(2000);
        rotate.setInterpolator(new LinearInterpolator());

        logoView.startAnimation(rotate);

        emailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (email == null) {
                    return;
                }
                // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto;
                // the subject and body are filled in with fixed text.
                Intent intent = new Intent(Intent.ACTION_SENDTO,
                        Uri.fromParts("mailto",email, null));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
                intent.putExtra(Intent.EXTRA_TEXT, "Body");
                startActivity(Intent.createChooser(intent, "Send email.."));
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OK behaves like the back key, so it leaves this screen the same way back does.
                getActivity().onBackPressed();
            }
        });
        helplineView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (helpline == null) {
                    return;
                }
                // Spaces are removed first and then dashes, for example "+00 12345-67890" becomes
                // "+001234567890". The stripped value is written back into the field, so later
                // clicks start from it.
                helpline = helpline.trim().replaceAll(" ", "");
                helpline = helpline.trim().replaceAll("-","");
                // Only the last 10 characters are kept, so "+001234567890" gives "1234567890". The
                // value needs at least 10 characters here, otherwise substring gets a negative
                // start and throws StringIndexOutOfBoundsException.
                String dialNumber = helpline.substring(helpline.length() - 10);
                // ACTION_DIAL opens the dialer with the number filled in but does not place the
                // call, so no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+dialNumber));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });

        websiteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (website == null) {
                    return;
                }
                Intent intent;
                if (website.startsWith("http")) {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://" + website));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                startActivity(intent);
            }
        });

        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // address holds the three address lines joined by CRLF, as set in fetchAboutUs,
                // and is appended to a maps search URL as the query.
                String geoUri = "http://maps.google.co.in/maps?q=" + address;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(geoUri));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
            }
        });

        whatsappView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (whatsapp == null) {
                    return;
                }

                // A value starting with "https" is treated as a link and opened in a viewer; any
                // other value is treated as a phone number for a chat message.
                if (whatsapp.startsWith("https")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(whatsapp));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent);
                }
                else {
                    try {
                        // The message text is built from the stored company name, mobile,
                        // distributor name and distributor number, one per CRLF-separated line.
                        String msg = session.getCompanyName() + " \r\n"
                                + "RMN: " + session.getMobile() + "\r\n"
                                + "Dist: " + session.getDistName() + "\r\n"
                                + "DistNo: " + session.getDistNumber();
                        //creating new intent
                        Intent sendIntent = new Intent(Intent.ACTION_SEND);
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        sendIntent.setType("text/plain");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                        // The "jid" extra is "91" followed by the stored number and the fixed
                        // suffix; it selects the chat for that number.
                        sendIntent.putExtra("jid", "91" + whatsapp + "@s.whatsapp.net"); // phone number without "+" prefix
                        sendIntent.setPackage("com.whatsapp");

                        // If no activity in the com.whatsapp package can take the intent,
                        // startActivity throws ActivityNotFoundException, and the catch below
                        // retries.
                        startActivity(sendIntent);
                    } catch (Exception e) {
                        // Sends the same message again, this time to the com.whatsapp.w4b package.
                        // If that also throws, the exception's message is shown as a toast.
                        try {
                            String msg = session.getCompanyName() + " \r\n"
                                    + "RMN: " + session.getMobile() + "\r\n"
                                    + "Dist: " + session.getDistName() + "\r\n"
                                    + "DistNo: " + session.getDistNumber();

                            //creating new intent
                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            sendIntent.putExtra("jid", "91" + whatsapp + "@s.whatsapp.net"); // phone number without "+" prefix
                            sendIntent.setPackage("com.whatsapp.w4b");

                            startActivity(sendIntent);
                        } catch (Exception ex) {
                            Toast.makeText(getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // The fetch starts only after every listener is wired, and it runs on each onCreateView,
        // so the data is fetched again whenever the view is recreated.
        fetchAboutUs();

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // If no app can open the store link, startActivity throws; the catch shows a
                    // toast instead of crashing.
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID"));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(getContext(), "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    /**
     * Shows a cancellable progress dialog and queues a Volley POST to the stored server URL plus
     * "AboutUs". Volley delivers both the success and the error callback on the main thread, so
     * they can update the views directly.
     */
    private void fetchAboutUs() {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity(),R.style.CustomAlertDialog);
        progressDialog.setTitle("Fetching Data.. ");
        progressDialog.setMessage("Please Wait..");
        progressDialog.setIcon(R.drawable.notification);
        progressDialog.setCancelable(true);
        progressDialog.show();
        String url = session.getServerUrl() + "AboutUs";

        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressDialog.dismiss();
                        Log.d("devlog", "response" + response);
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // The response must be a JSON array whose first element holds all the
                            // keys. An empty array or a missing key makes getJSONObject or
                            // getString throw JSONException, which is caught below, and any fields
                            // assigned before the failing key keep their new values.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            email = jsonObject.getString("email");
                            website = jsonObject.getString("Website");
                            helpline = jsonObject.getString("HelpLine");
                            sloganView.setText(jsonObject.getString("Slogan"));
                            emailView.setText("Email : " + jsonObject.getString("email"));
                            websiteView.setText("Web : " + jsonObject.getString("Website"));
                            helplineView.setText("Helpline : " + jsonObject.getString("HelpLine"));

                            // Each field is assigned before its text view is set, so the matching
                            // listener can use the value as soon as it shows on screen.
                            whatsapp = jsonObject.getString("WhatsApp");
                            whatsappView.setText("WhatsApp : " + jsonObject.getString("WhatsApp"));

                            address = jsonObject.getString("Add1") + "\r\n"
                                    + jsonObject.getString("Add2") + "\r\n"
                                    + jsonObject.getString("Add3");
                            addressView.setText("Addr : " + address);
                            versionView.setText("App Ver.: 11.5" + " Ver Code: 115");

                        } catch (JSONException e) {
                            e.printStackTrace();
                            progressDialog.dismiss();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // If the fragment is no longer attached, the error callback returns at once and
                // touches neither the dialog nor any toast.
                if (!isAdded()) return;
                progressDialog.dismiss();
                String errorMessage = InputValidator.getErrorMessage(error);
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                //prepare Map here.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // add only queues the request; the callbacks above run later, after onCreateView has
        // already returned rootView.
        NetworkUtils.requestQueue(getActivity()).add(stringRequest);
    }

    /**
     * The request code that onRequestPermissionsResult matches before placing a call.
     */
    final int REQUEST_CODE_ASK_PERMISSIONS = 1;

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Only spaces are stripped here, not dashes, and the last 10 characters are
                    // kept. ACTION_CALL places the call directly, which needs the CALL_PHONE
                    // permission to be granted.
                    helpline = helpline.trim().replaceAll(" ", "");
                    String callNumber = helpline.substring(helpline.length() - 10);
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + callNumber));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent);
                } else {
                    // On denial a toast is shown and no call is made.
                    Toast.makeText(getActivity(), "You have to allow permission.", Toast.LENGTH_LONG).show();
                }

                break;
        }

    }

}
