/*
 * Splash screen that logs the device's build details and then opens the main menu. When the launch
 * intent carries a notification or closure id, the main menu starts at once with the same extras
 * and the splash finishes. Otherwise a runnable posted on splashHandler opens the main menu after
 * SPLASH_DISPLAY_LENGTH, unless playServiceNeedsUpdate is set by then. onDestroy clears that
 * handler, so a pending runnable cannot start the main menu after the splash is gone.
 */
package com.dordetro.universityofkansas;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.peldano.MainMenuActivity;
import com.peldano.SplashActivity;

/**
 * Shows the splash image, then forwards to the main menu.
 */
public class UniversityofkansasSplashActivity extends SplashActivity {

    private static final String TAG = "UniversityofkansasSplashActivity";
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the activity. It holds at most the one delayed runnable posted in onCreate.
     */
    private final Handler splashHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG,"MODEL: "+ Build.MODEL+"\n"+
                "DEVICE: "+Build.DEVICE+"\n"+
                "BRAND: "+Build.BRAND+"\n"+
                "DISPLAY: "+Build.DISPLAY+"\n"+
                "BOARD: "+Build.BOARD+"\n"+
                "HOST: "+Build.HOST+"\n"+
                "MANUFACTURER: "+ Build.MANUFACTURER+"\n"+
                "PRODUCT: "+Build.PRODUCT+"\n"+
                "VERSION: "+Build.VERSION.RELEASE);



        // check if received a notification id, if so, forward to another activity with the parameters
        if (getIntent().getExtras() != null && (getIntent().getExtras().containsKey("EXTRA_NOTIFICATION_ID") || getIntent().getExtras().containsKey("EXTRA_CLOSURE_ID"))) {

            if (getIntent().getExtras().containsKey("EXTRA_NOTIFICATION_ID")) {
                Intent notificationsActivity = new Intent(getApplicationContext(), MainMenuActivity.class);
                // All extras are copied, not just the id, so whatever the notification put in the
                // intent reaches the main menu.
                notificationsActivity.putExtras(getIntent().getExtras());
                startActivity(notificationsActivity);
                // finish removes the splash from the back stack, so Back from the main menu does
                // not return here.
                finish();

            } else if (getIntent().getExtras().containsKey("EXTRA_CLOSURE_ID")) {
                Intent notificationsActivity = new Intent(getApplicationContext(), MainMenuActivity.class);
                notificationsActivity.putExtras(getIntent().getExtras());
                startActivity(notificationsActivity);
                finish();

            } else {
                Intent newActivity = new Intent(getApplicationContext(), MainMenuActivity.class);
                startActivity(newActivity);
                finish();
            }
        } else {

            // Normal start, no forwards
            splashHandler.postDelayed(new Runnable() {

                /* Showing splash screen with a timer.
                 */

                @Override
                public void run() {
                    // Continue only if Google Play Services don't need an update
                    if (!playServiceNeedsUpdate) {
                        // playServiceNeedsUpdate is read when the delay ends, not in onCreate, so
                        // a flag set during the wait keeps the splash on screen.
                        Intent mainActivity = new Intent(UniversityofkansasSplashActivity.this, MainMenuActivity.class);
                        startActivity(mainActivity);
                        finish();
                    }
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Left (Back) before the splash delay ends: the main menu is not opened.
        splashHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public int getContentResourseId() {
        return R.layout.splash_activity_layout;
    }

}
