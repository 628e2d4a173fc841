/*
 * Hosts the hangman game: it draws a looping sky of drifting clouds and a sun, shows a banner ad,
 * puts the home fragment in the container and plays looping background music. The "MusicTagHG"
 * preference decides whether the single MediaPlayer in mp runs, both at start-up and after every
 * settings change. onPause, onResume and onDestroy pause, resume and release that player. Each
 * onResume also resends hangman results kept in SharedPrefUnsavedResults and drops each one the
 * server accepts. Back presses are passed on to the fragments.
 */
package com.ralvano.mraccentschool.hangman.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.ralvano.mraccentschool.hangman.fragment.HangManHomeFragment;
import com.ralvano.mraccentschool.hangman.functional.SharedPrefUnsavedResults;
import com.ralvano.mraccentschool.hangman.module.Word;
import com.ralvano.mraccentschool.moduleClasses.APIResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity {


    private AdView adView1;
    private ImageView cloud1, cloud11, cloud2, cloud22, cloud3, cloud33, sun;
    /**
     * Single background player: null until startMusic first creates it, and null again after
     * stopMusic releases it. pauseMusic and resumeMusic do nothing while it is null.
     */
    public MediaPlayer mp;
    /**
     * Same preferences file the group adapter reads; it holds the MusicTagHG and SoundTagHG
     * switches, both of which default to true when absent.
     */
    private SharedPreferences sharedPreferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_hangman);
        // The completion callback is empty, so nothing here waits for the SDK to finish
        // initializing before the banner request below is made.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        sharedPreferences = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        adView1 = findViewById(R.id.adView1);

        startAnimations();
        loadMainFragment();
        bannerAd(adView1);

        // Music starts only when the switch is on; with it off, mp stays null, so later onResume
        // calls do not start it either.
        boolean musicOn = sharedPreferences.getBoolean("MusicTagHG", true);
        if (musicOn) {
            startMusic();
        }
    }

    private void startAnimations() {
        cloud1 = findViewById(R.id.cloud1);
        cloud11 = findViewById(R.id.cloud11);
        cloud2 = findViewById(R.id.cloud2);
        cloud22 = findViewById(R.id.cloud22);
        cloud3 = findViewById(R.id.cloud3);
        cloud33 = findViewById(R.id.cloud33);
        sun = findViewById(R.id.sun);

        // The screen width in pixels is the right edge from which every sky view starts.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int width = size.x;

        // View widths are still 0 before the first layout pass, so the animations start from a
        // one-shot global layout listener. It removes itself at once so that later layouts do not
        // start extra animators.
        cloud1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                cloud1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Each view starts past the right edge by its own width, or by twice its width for
                // the second cloud of each pair, which keeps the pairs apart. It then crosses to
                // just off the left edge. Example: on a 1080-wide screen, a 200-wide cloud1 runs x
                // from 1280 to -200 in 10.5 s, while the sun takes 67.5 s.
                viewAnimation(cloud1, width, 10500, width + cloud1.getWidth());
                viewAnimation(cloud11, width, 13500, width + (cloud11.getWidth() * 2));
                viewAnimation(cloud2, width, 13000, width + cloud2.getWidth());
                viewAnimation(cloud22, width, 16000, width + (cloud22.getWidth() * 2));
                viewAnimation(cloud3, width, 17500, width + cloud3.getWidth());
                viewAnimation(cloud33, width, 10500, width + (cloud33.getWidth() * 2));
                viewAnimation(sun, width, 67500, width + sun.getWidth());
            }
        });
    }

    /**
     * Only logs ad lifecycle events under the AdMobBAnner tag; loading starts at once with a
     * default request.
     */
    public void bannerAd(AdView adView) {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Code to be executed when an ad finishes loading.
                Log.w("AdMobBAnner", "Loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Code to be executed when an ad request fails.
                Log.w("AdMobBAnner", "failed " + adError.getMessage());
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
                Log.w("AdMobBAnner", "opened");
            }

            @Override
            public void onAdClicked() {
                // Code to be executed when the user clicks on an ad.
                Log.w("AdMobBAnner", "clicked");
            }

            @Override
            public void onAdLeftApplication() {
                // Code to be executed when the user has left the app.
                Log.w("AdMobBAnner", "onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.

                Log.w("AdMobBAnner", "onAdClosed");
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        Log.w("AdMobBAnner", "isTestDevice " + adRequest.isTestDevice(this));
        adView.loadAd(adRequest);

    }

    /**
     * Runs on every onResume; a null list means nothing is stored. Each word gets its own request,
     * and a word stays stored until its request succeeds, so a failed send is retried on a later
     * resume.
     */
    private void checkUnsavedResults() {
        List<Word> wordList = SharedPrefUnsavedResults.getInstance(this).getDataFromSharedPreferences();
        if (wordList != null) {
            for (Word word : wordList) {
                submitResult(word);
            }

        }
    }

    private void submitResult(final Word word) {

        // The online check runs for each word, before any request is built.
        if (!GeneralUtil.isOnline(this)) {
            GeneralUtil.showInternetDialogue(this);
            return;
        }

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // The stored user's email is sent along with the word id and its result.
        Call<APIResult> call = apiInterface.saveHangmanResult(SharedPrefManager.getInstance(this).getUser().getEmail(), word.getWord_id(), word.getHangman_result());
        call.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(@NotNull Call<APIResult> call, @NotNull Response<APIResult> response) {
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    // Only a body whose error flag is false removes the word from the unsaved
                    // store. An error flag, a null body or a network failure keeps it for the next
                    // attempt.
                    if (!response.body().getError()) {
                        SharedPrefUnsavedResults.getInstance(MainActivity.this).removeUnsavedResult(word.getWord_id());

                    } else {
                        Log.e("API_ERROR", "api error true");
                    }

                } else {
                    Log.e("API_ERROR", "Null body");
                }

            }

            @Override
            public void onFailure(@NotNull Call<APIResult> call, @NotNull Throwable t) {
                Log.e("API_ERROR", t.getMessage());

            }
        });


    }


    private void showToast(String msg) {
        Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
    }


    /**
     * Moves the view's x from target to minus its own width, so it ends fully off the left edge.
     * It moves at constant speed and restarts from target forever.
     */
    private void viewAnimation(View view, int initialX, int duration, int target) {

        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "x", target, -view.getWidth());
        animation.setDuration(duration);
        animation.setRepeatCount(ValueAnimator.INFINITE);
        animation.setRepeatMode(ValueAnimator.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        animation.start();
    }


    private void loadMainFragment() {
        // Clears the whole back stack and removes any fragment under the shared tag, so the new
        // home fragment becomes the only one; it is not itself added to the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("hangmanfreg");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        HangManHomeFragment homeFragment = new HangManHomeFragment();
        homeFragment.setCustomCallback(new HangManHomeFragment.CustomCallback() {
            @Override
            public void settingChanges() {
                boolean musicOn = sharedPreferences.getBoolean("MusicTagHG", true);
                if (musicOn) {
                    startMusic();
                } else {
                    stopMusic();
                }

            }
        });
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        transaction.replace(R.id.hangmancontainer, homeFragment, "hangmanfreg");
        transaction.commit();

    }


    public void startMusic() {
        try {
            // Creates the player only when none exists; otherwise it restarts a paused player and
            // leaves a playing one alone. Any exception is logged and the music stays off.
            if (mp == null) {

                mp = MediaPlayer.create(this, R.raw.hg_bg_sound);
                mp.start();
                mp.setLooping(true);
            } else {
                if (!mp.isPlaying()) {
                    mp.start();
                    mp.setLooping(true);
                }
            }

        } catch (Exception e) {
            Log.e("soundError", e.getMessage());
        }

    }

    public void stopMusic() {

        // Nulling mp after release makes the next startMusic create a new player, because a
        // released player cannot be started again. A paused player is released too.
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }
            mp.release();
            mp = null;
        }
    }

    public void pauseMusic() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.pause();
            }
        }
    }

    public void resumeMusic() {
        if (mp != null) {
            // Resumes only an existing player, so music switched off in settings (mp null) stays
            // off when the activity returns.
            if (!mp.isPlaying()) {
                mp.start();
            }
        }
    }





    @Override
    protected void onResume() {
        super.onResume();
        // Music resumes before pending results are resent, and both steps run every time the
        // activity comes to the foreground.
        resumeMusic();
        checkUnsavedResults();

    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player so it does not outlive the activity.
        stopMusic();

    }

    @Override
    public void onBackPressed() {
        // As in HomeActivity, Back goes to the game's fragments, which decide what it does.
        for (Fragment frag : getSupportFragmentManager().getFragments()) {
            // Every BaseFragment held by the manager is notified, not only the visible one, and
            // the default Back handling is never called here.
            if (frag instanceof BaseFragment) {
                ((BaseFragment) frag).onBackPressed();
            }
        }
    }
}
