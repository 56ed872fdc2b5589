/*
 * Splash screen that plays an entrance animation, then after splashDelayMs opens MainActivity and
 * finishes. Two XML animations move the notification and wide images. ViewPropertyAnimator calls
 * raise and fade in the sun, fade the day scene in and fade the night scene out. A day/night
 * switch listener replays or reverses those fades, and the delayed launch is posted on a handler
 * that onDestroy clears.
 */
package com.fenralin;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.mahfa.dnswitch.DayNightSwitch;
import com.mahfa.dnswitch.DayNightSwitchListener;

public class SplashActivity extends AppCompatActivity {
    /**
     * Sets both the launch delay and the animation lengths: 3000 ms delay and sun rise, 1500 ms
     * sun fade, and 1800 ms (3000*3/5) for the scene fades.
     */
    private static int splashDelayMs = 3000;
    private final Handler splashHandler = new Handler();
    Animation topAnimation, bottomAnimation;
    ImageView notifImage, wideImage;
    ImageView sunImage;
    ImageView dayLandscapeImage;
    ImageView nightLandscapeImage;
    View dayBackground, nightBackground;
    DayNightSwitch dayNightSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        try{
            // Fullscreen is requested after the layout is set; any exception is swallowed so the
            // splash still runs.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        catch (Exception er){}

        notifImage = (ImageView) findViewById(R.id.imageNotif);
        wideImage = (ImageView) findViewById(R.id.imageWide);

        topAnimation = AnimationUtils.loadAnimation(this, R.anim.top_animation);
        bottomAnimation = AnimationUtils.loadAnimation(this, R.anim.bottom_animation);

        notifImage.setAnimation(topAnimation);
        wideImage.setAnimation(bottomAnimation);

        topAnimation = AnimationUtils.loadAnimation(this, R.anim.top_animation);

        sunImage = (ImageView) this.findViewById(R.id.sun);
        dayLandscapeImage = (ImageView) this.findViewById(R.id.day_landscape);

        nightLandscapeImage = (ImageView) this.findViewById(R.id.night_landscape);

        dayBackground = this.findViewById(R.id.day_bg);
        nightBackground = this.findViewById(R.id.night_bg);

        dayNightSwitch = (DayNightSwitch) this.findViewById(R.id.day_night_switch);

        // The switch starts invisible; the alpha animation below does not change that visibility.
        dayNightSwitch.setVisibility(View.INVISIBLE);

        // Entrance: the sun moves 110 pixels up and fades in, the day layers fade to 1 and the
        // night layers fade to 0.
        sunImage.animate().translationY(-110).setDuration(splashDelayMs);
        sunImage.animate().alpha(1).setDuration(splashDelayMs/2);
        dayLandscapeImage.animate().alpha(1).setDuration(splashDelayMs*3/5);
        dayBackground.animate().alpha(1).setDuration(splashDelayMs*3/5);
        nightBackground.animate().alpha(0).setDuration(splashDelayMs*3/5);
        nightLandscapeImage.animate().alpha(0).setDuration(splashDelayMs*3/5);
        dayNightSwitch.animate().alpha(1).setDuration(splashDelayMs*3/5);

        dayNightSwitch.setListener(new DayNightSwitchListener() {
            @Override
            public void onSwitch(boolean onSwitch) {
                if (dayNightSwitch.isNight()) {
                    // Night reverses the entrance: the sun drops to +110 over 1000 ms (3000/3) and
                    // the day layers fade out over 1300 ms.
                    sunImage.animate().translationY(110).setDuration(splashDelayMs/3);
                    sunImage.animate().alpha(0).setDuration(splashDelayMs/2);
                    dayLandscapeImage.animate().alpha(0).setDuration(1300);
                    dayBackground.animate().alpha(0).setDuration(1300);
                    nightBackground.animate().alpha(1).setDuration(splashDelayMs*3/5);
                    nightLandscapeImage.animate().alpha(1).setDuration(splashDelayMs*3/5);
                } else if (!dayNightSwitch.isNight()) {
                    // Day replays the same animations as the entrance.
                    sunImage.animate().translationY(-110).setDuration(splashDelayMs);
                    sunImage.animate().alpha(1).setDuration(splashDelayMs/2);
                    dayLandscapeImage.animate().alpha(1).setDuration(splashDelayMs*3/5);
                    dayBackground.animate().alpha(1).setDuration(splashDelayMs*3/5);
                    nightBackground.animate().alpha(0).setDuration(splashDelayMs*3/5);
                    nightLandscapeImage.animate().alpha(0).setDuration(splashDelayMs*3/5);
                }
            }
        });

        // After 3000 ms this opens MainActivity and finishes, so Back does not return to the
        // splash.
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent splashIntent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(splashIntent);
                finish();
            }
        }, splashDelayMs);
    }

    @Override
    protected void onDestroy() {
        // Back or a rotation during the delay must not open the main screen from this one.
        splashHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
