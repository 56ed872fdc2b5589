/*
 * Shows the member's stored profile (balance, company and person names, member type, second
 * balance) beside a logo that spins twice, then fills a scrolling banner with either the stored
 * alert or the notice. Unless the stored VOICE value is "FALSE", a TextToSpeech engine is built
 * and, once it reports success with Hindi available, greets the member by name. The OK button
 * leaves for PinActivity when no "user_pin" key is stored and for DashboardActivity otherwise, and
 * it closes this screen.
 */
package com.fenralin;

import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Locale;

import app.dashboard.PrefStore;
import app.dashboard.UiHelper;

public class InfoPageActivity extends AppCompatActivity {
    //Declard Global Veriabel
    TextView companyNameView;
    TextView personNameView;
    TextView companyInfoView;
    TextView balanceView;
    TextView typeTitleView;
    TextView dmtBalanceView;
    ImageView logoView;
    TextToSpeech tts;
    Button okButton;
    PrefStore prefs;
    String alert;
    /**
     * Set by speakWelcome to the sentence last sent to the engine.
     */
    String speechText;

    /**
     * Runs only from the engine's init callback after the language is set; QUEUE_FLUSH drops
     * anything still queued, and any failure is swallowed.
     */
    private void speakWelcome() {
        try {
            speechText = personNameView.getText().toString() + " M Recharje me aap ka swagat hai";
            if (speechText != null & !"".equals(speechText))
                tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
            else {
                speechText = "M Recharje me aaap ka swagat hai";
                tts.speak("M Recharje me aaap ka swagat hai", TextToSpeech.QUEUE_FLUSH, null);
            }
        } catch (Exception ignored) {

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_page);
        getSupportActionBar().hide();
        // FLAG_SECURE keeps this balance screen out of screenshots and non-secure displays.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        prefs = new PrefStore(this);
        //Init View
        companyNameView = (TextView) findViewById(R.id.tvCmp);
        personNameView = (TextView) findViewById(R.id.tvPerson);
        companyInfoView = (TextView) findViewById(R.id.tvCompanyInfo);
        balanceView = (TextView) findViewById(R.id.tvBalance);
        typeTitleView = (TextView) findViewById(R.id.tvTypeTitle);
        okButton = (Button) findViewById(R.id.btnOk);
        logoView = (ImageView) findViewById(R.id.imgLogo);
        dmtBalanceView = (TextView) findViewById(R.id.tvDMTBalance);
        // 720 degrees about the view's centre over 3000 ms with a linear interpolator is two full
        // turns at constant speed, played once.
        RotateAnimation rotate = new RotateAnimation(0, 720 * 1, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(3000);
        rotate.setInterpolator(new LinearInterpolator());
        logoView.startAnimation(rotate);
        // One try covers all the reads, so a throw stops the rest: if getMemberType failed, alert
        // stays null and the notice is shown instead.
        try {
            balanceView.setText("" + prefs.getBalance());
            companyNameView.setText("" + prefs.getCompanyName());
            personNameView.setText("" + prefs.getMemberName());
            typeTitleView.setText("" + prefs.getMemberType());
            alert = prefs.getAlert();
            dmtBalanceView.setText(prefs.getDmtBalance());

        } catch (Exception ignored) {

        }
        // A null or empty alert shows the notice, and 1 to 5 characters also fall back to the
        // notice; six or more appear in the banner and in a dialog. The default alert
        // LoginActivity saves is long enough for the dialog.
        if (alert == null | (alert != null && alert.isEmpty())) {
            try {
                companyInfoView.setText("" + prefs.getNotice());
                // Selected state is what lets a TextView with marquee ellipsizing scroll.
                companyInfoView.setSelected(true);
            } catch (Exception ignored) {

            }
        } else {
            if (alert.length() > 5) {
                alertBlock:
                {
                    try {
                        companyInfoView.setText("" + alert);
                        companyInfoView.setSelected(true);
                    } catch (Exception ignored) {
                        try {
                            companyInfoView.setText("" + alert);
                            companyInfoView.setSelected(true);
                        } catch (Exception ee) {
                            // Both attempts failed: the alert dialog is skipped
                            break alertBlock;
                        }
                    }
                    try {
                        UiHelper.showAlert(InfoPageActivity.this, "Alert !!!", alert);
                    } catch (Exception ignored) {

                    }
                }
            } else {
                try {
                    companyInfoView.setText("" + prefs.getNotice());
                    companyInfoView.setSelected(true);
                } catch (Exception ignored) {

                }
            }
        }
        //Text To Speech Init
        if (!prefs.getValue("VOICE").equals("FALSE")) {
            try {
                tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
                    @Override
                    public void onInit(int status) {
                        // On SUCCESS the callback reads tts, which was assigned when the
                        // constructor returned; missing or unsupported Hindi data only logs, so
                        // the screen stays silent.
                        if (status == TextToSpeech.SUCCESS) {
                            int result = tts.setLanguage(new Locale("hin", "IN"));
                            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                                Log.e("error", "This Language is not supported");
                            } else {
                                speakWelcome();
                            }
                        } else {
                            Log.e("error", "Initilization Failed!");
                        }
                    }
                });
            } catch (Exception ignored) {

            }
        }
        //OK Button Click Event
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Routing depends only on whether the key exists, not on its value.
                if (!prefs.hasKey("user_pin")) {
                    intent = new Intent(InfoPageActivity.this.getApplicationContext(), PinActivity.class);
                } else {
                    intent = new Intent(InfoPageActivity.this.getApplicationContext(), DashboardActivity.class);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION + Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivity(intent);
                // Finishing removes this screen from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        });
    }
}
