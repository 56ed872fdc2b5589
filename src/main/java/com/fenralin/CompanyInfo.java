/*
 * Shows a notice subject and body on a screen that cannot be captured, and closes it when OK is
 * pressed. The text comes first from the launching intent's "title" and "body" extras. If either
 * is shorter than five characters, the last notification title and body held in
 * MyFirebaseMessagingService are used instead. The two static fields keep the last shown values
 * between launches, so a launch without extras can still show the previous notice.
 */
package com.fenralin;

import android.os.Build;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.dashboard.PrefStore;

public class CompanyInfo extends AppCompatActivity {

    /**
     * Static, so the values outlive one instance of the screen; they start as empty strings rather
     * than null so the length check below can run on the first launch.
     */
    public static String companySubject="",companyNotice="";
    TextView subjectView,noticeView;
    Button okButton;
    PrefStore sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_company_info);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // FLAG_SECURE blocks screenshots and blanks the window in the recent-apps preview.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        sessionManager = new PrefStore(this);

        subjectView = (TextView) this.findViewById(R.id.tvSubject);
        noticeView = (TextView) this.findViewById(R.id.tvNotice);
        okButton  = (Button) this.findViewById(R.id.btnOk);

         Log.d("trace CI CompanySubject", companySubject);
          Log.d("trace CI CompanyNotice", companyNotice);

        // A launch without extras makes getExtras() return null and the lookup throws; the
        // exception is swallowed and the static values keep what they held before.
        try {
            if (getIntent() != null) {
                Bundle bundle = getIntent().getExtras();
                String title = bundle.getString("title");
                Log.d("trace CI getExtras Back", title);
                companySubject = getIntent().getExtras().getString("title");

                companyNotice = getIntent().getExtras().getString("body");
                Log.d("trace CI Notice", companyNotice);
                Log.d("trace CI Sub", companySubject);
            }
        }
        catch (Exception ex)
        {

        }


        try{
        // Example: a title of "Hi" (two characters) replaces both fields with the notification
        // values, even when the body is long.
        if(companySubject.length()  <5 ||companyNotice.length() < 5)
        {
            companySubject = MyFirebaseMessagingService.notificationTitle;
            companyNotice = MyFirebaseMessagingService.notificationBody;
        }
        }
        catch (Exception ex)
        {
            Log.d("trace CI Exception", "" + ex.getMessage());
        }


        // Appending "" shows the text "null" instead of passing a null reference to setText.
        subjectView.setText(companySubject+"");
        noticeView.setText(companyNotice+"");
        try {
            noticeView.setVerticalScrollBarEnabled(true);
            noticeView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
            noticeView.setScrollBarStyle(View.SCROLLBARS_INSIDE_INSET);
            noticeView.setMovementMethod(ScrollingMovementMethod.getInstance());
            noticeView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);// Let the notice scroll without the parent intercepting.
                    if((event.getAction() & MotionEvent.ACTION_UP) != 0 && (event.getActionMasked() & MotionEvent.ACTION_UP) != 0){
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    // Returning false leaves the event to the TextView, so the scrolling movement
                    // method still handles the drag.
                    return false;
                }
            });

        }
        catch(Exception ex)
        {

        }
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // OK behaves like Back and closes this screen.
                onBackPressed();
            }
        });
    }
}
