/*
 * Shows the member's stored profile and balances from PrefStore and a version line derived from
 * the server URL. It also spins the logo once, and its two buttons go back or open the app's store
 * page. Everything shown is read once in onCreateView, so it shows the values stored at that
 * moment.
 */
package app.dashboard;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.fenralin.DashboardActivity;
import com.fenralin.R;

public class InfoFragment extends Fragment {

    LinearLayout rootLayout;

    PrefStore session;
    /**
     * Each view shows one PrefStore value and is filled once in onCreateView.
     */
    TextView companyView,versionView, balanceView, dmtBalanceView,personView,typeTitleView,registeredMobileView,userIdView,emailView,distributorNameView,distributorNumberView;
    Button okButton,updateButton;
    ImageView logoView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootLayout = (LinearLayout) inflater.inflate(R.layout.fragment_info, container, false);
        DashboardActivity.toolbar.setTitle("My Info");

        // Sets FLAG_SECURE on the host activity's window, blocking screenshots of this screen and
        // of others shown in that window afterwards.
        if(Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB){
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        session = new PrefStore(getActivity());

        companyView = (TextView) rootLayout.findViewById(R.id.tvCmp);
        personView = (TextView) rootLayout.findViewById(R.id.tvPerson);
        balanceView = (TextView) rootLayout.findViewById(R.id.tvBalance);
        dmtBalanceView = (TextView) rootLayout.findViewById(R.id.tvDMTBalance);
        typeTitleView = (TextView) rootLayout.findViewById(R.id.tvTypeTitle);
        okButton = (Button) rootLayout.findViewById(R.id.btnOk);
        updateButton=(Button) rootLayout.findViewById(R.id.btnupdate);
        logoView = (ImageView) rootLayout.findViewById(R.id.imgLogo);
        versionView=(TextView)rootLayout.findViewById(R.id.Ver);
        registeredMobileView=(TextView)rootLayout.findViewById(R.id.tvRegMob);
        userIdView=(TextView)rootLayout.findViewById(R.id.tvUserID);
        emailView=(TextView)rootLayout.findViewById(R.id.tvEmailID);
        distributorNameView=(TextView)rootLayout.findViewById(R.id.tvDistName);
        distributorNumberView=(TextView)rootLayout.findViewById(R.id.tvDistNumber);

        // Shows the two balances as stored in PrefStore. The DMT slab response is one writer of
        // the main balance.
        balanceView.setText(session.getBalance());
        dmtBalanceView.setText(session.getDmtBalance());
        companyView.setText(""+session.getCompanyName());
        personView.setText(""+session.getMemberName());
        typeTitleView.setText(""+session.getMemberType());
        // Drops the last 17 characters of the server URL, so the URL must be at least 17
        // characters long or substring throws. A 30-character URL keeps its first 13 characters.
        String serverAddress=session.getServerUrl().substring(0,session.getServerUrl().length()-17);

        versionView.setText("Code: " + 115 + "." +
                serverAddress.replace("http://", "")+"."+"11"+"."+ 5);
        registeredMobileView.setText(""+session.getMobile());
        userIdView.setText(""+session.getMemberCode());
        distributorNameView.setText(""+session.getDistName());
        distributorNumberView.setText(""+session.getDistNumber());
        emailView.setText(""+session.getEmailId());

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts like the system Back key, so this screen closes however it was opened.
                getActivity().onBackPressed();
            }
        });

        // 720 degrees about the view's centre is two full turns. With a linear interpolator over
        // 4000 ms, the speed stays even and the animation runs once.
        RotateAnimation rotate = new RotateAnimation(
                0, 720,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        rotate.setDuration(4000);
        rotate.setInterpolator(new LinearInterpolator());
        logoView.startAnimation(rotate);

        updateButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // startActivity throws if no app can handle the view intent. The catch then shows
                // a toast instead of crashing.
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.fenralin"));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivity(intent);
                }catch (Exception e){
                    Toast.makeText(getContext(), "Unable to Connect Try Again..." ,Toast.LENGTH_LONG).show();
                    e.printStackTrace();
                }

            }
        });

        return rootLayout;
    }
}
