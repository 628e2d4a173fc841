/*
 * Shows the logo and version with a fade, records the root layout's measured size into Consts, and
 * after a short delay sends the user on. Each resume schedules goApp after splashDuration
 * milliseconds and each pause cancels it, so leaving the screen before the delay also cancels the
 * navigation. goApp sends logged-in users to HomeActivity or TutorActivity by their stored type
 * and everyone else to LoginActivity. When offline it shows a dialog whose dismissal retries. On
 * restart, the stored language tag is compared with the locale seen at start, and a change
 * recreates the activity.
 */
package com.ralvano.mraccentschool.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.SharedPrefManager;

import java.util.Locale;

public class SplashActivity extends AppCompatActivity {
    RelativeLayout mainLayout;
    ImageView logo;
    TextView version;
    /**
     * The delay in milliseconds between a resume and the navigation attempt.
     */
    private static Integer splashDuration = 1000;
    private Locale mCurrentLocale;
    // The navigation attempt that a resume schedules; a pause takes it back.
    private final Handler handler = new Handler();
    /**
     * A single Runnable instance is kept so removeCallbacks in onPause cancels exactly what
     * onResume posted.
     */
    private final Runnable goApp = this::goApp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mainLayout = findViewById(R.id.mainLayout);
        logo = findViewById(R.id.iconid);
        version = findViewById(R.id.version);

        // set splash screen animation
        setFadeAnimation(logo);
        setFadeAnimation(version);


        // store the screen size once the layout is measured
        mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on its first call, so the size is stored
                        // once, from the first completed layout.
                        mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        // These static fields are only set after layout, so code that reads them
                        // earlier sees whatever they held before.
                        Consts.PARENT_WIDTH = mainLayout.getWidth();
                        Consts.PARENT_HEIGHT = mainLayout.getHeight();
                    }
                });
    }

    private void setFadeAnimation(View view) {
        AlphaAnimation fade = new AlphaAnimation(0.0f, 1.0f);
        // The 1800 ms fade outlasts the 1000 ms delay, so navigation can begin before the fade
        // ends.
        fade.setDuration(1800);
        view.startAnimation(fade);
    }

    private void goApp() {
        if (isOnline()) {
            // check user is logged in
            if (SharedPrefManager.getInstance(SplashActivity.this).isLoggedIn()) {
                // first check user type
                if (SharedPrefManager.getInstance(SplashActivity.this).getUser().getUserType().equals("1")) {
                    // user type is student
                    Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
                    // If the target is already in the task, CLEAR_TOP with SINGLE_TOP brings that
                    // instance forward and clears the activities above it instead of stacking a
                    // new one.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                    finish();
                } else if (SharedPrefManager.getInstance(SplashActivity.this).getUser().getUserType().equals("2")) {
                    // user type is tutor
                    Intent intent = new Intent(SplashActivity.this, TutorActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP
                            | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    startActivity(intent);
                    finish();
                }

            } else {
                // user is not logged
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                // finish removes the splash, so pressing back on the next screen does not return
                // here.
                finish();
            }
        } else {
            // When offline, the logo and version are hidden and the dialog is shown. Once it is
            // dismissed, the start is tried again.
            logo.setVisibility(View.GONE);
            version.setVisibility(View.INVISIBLE);
            showInternetDialogue();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh attempt is posted on every resume, including after a recreate or a return from
        // the background.
        handler.postDelayed(goApp, splashDuration);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any pending attempt so the app never navigates while this screen is not in
        // front.
        handler.removeCallbacks(goApp);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Records the locale in effect, so onRestart can detect a language change made while this
        // screen was stopped.
        mCurrentLocale = getResources().getConfiguration().locale;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SharedPreferences sharedPreferences = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        // The language tag defaults to "en" when none is stored.
        String languageCode = sharedPreferences.getString("LanguageTag", "en");
        Locale locale = new Locale(languageCode);
        if (!locale.equals(mCurrentLocale)) {
            mCurrentLocale = locale;
            // recreate reloads the resources in the new language, and the following onResume
            // schedules navigation again.
            recreate();
        }
    }

    @Override
    public void onBackPressed() {
        // back press is ignored on the splash screen
    }

    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // The check needs an active network that reports itself both connected and available.
        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
    }

    public void showInternetDialogue() {
        // building alert dialogue
        AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
        builder.setTitle("No internet connection");
        builder.setMessage("Your device is not connected with the internet. please reconnect and try again");
        // The Ok handler is empty; pressing it just dismisses the dialog, which triggers the retry
        // below.
        builder.setPositiveButton("Ok", (dialog, id) -> {
        });
        // Any dismissal, whether by Ok, back or a tap outside, calls goApp at once without the
        // delay; if the device is still offline, another dialog appears.
        builder.setOnDismissListener(dialog -> goApp());

        //creating alert dialogue
        builder.create();

        //show alert dialogue
        builder.show();
    }
}
