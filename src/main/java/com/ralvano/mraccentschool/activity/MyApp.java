/*
 * Installs MultiDex before anything else, initializes the Facebook SDK and app-event logging, and
 * holds three MediaPlayer objects for short UI sounds. The button player is created up front in
 * onCreate, while the win and defeat players are created the first time their start method runs.
 * Each start method plays its clip, or rewinds it to the start if it is already playing, and logs
 * errors instead of throwing them.
 */
package com.ralvano.mraccentschool.activity;

import android.app.Application;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.multidex.MultiDex;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.ralvano.mraccentschool.R;

public class MyApp extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before any class from a secondary dex file is loaded.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        mpButton = MediaPlayer.create(getApplicationContext(),
                R.raw.button_click);
    }

    public MediaPlayer mpButton, mpWin, mpDefeat;



    public void startButtonSound() {
        try {
            // There are three cases: create and play on first use, play if the player is idle, or
            // seek back to 0 while it is playing, so a rapid tap restarts the click.
            if (mpButton == null) {
                mpButton = MediaPlayer.create(getApplicationContext(),
                        R.raw.button_click);
                mpButton.start();
                mpButton.setLooping(false);
            } else if (!mpButton.isPlaying()) {

                mpButton.start();
                mpButton.setLooping(false);
            } else if (mpButton.isPlaying()) {
                mpButton.seekTo(0);
                mpButton.setLooping(false);
            }

        } catch (Exception e) {
            // If MediaPlayer.create returned null, the start call throws and only this log records
            // it.
            Log.e("soundError", e.getMessage());
        }
    }
    public void startDefeatSound() {
        try {
            if (mpDefeat == null) {
                mpDefeat = MediaPlayer.create(getApplicationContext(),
                        R.raw.defeate);
                mpDefeat.start();
                mpDefeat.setLooping(false);
            } else if (!mpDefeat.isPlaying()) {
                mpDefeat.start();
                mpDefeat.setLooping(false);
            } else if (mpDefeat.isPlaying()) {
                mpDefeat.seekTo(0);
                mpDefeat.setLooping(false);
            }

        } catch (Exception e) {
            Log.e("soundError", e.getMessage());
        }
    }

    public void startWinSound() {
        try {
            if (mpWin == null) {
                mpWin = MediaPlayer.create(getApplicationContext(),
                        R.raw.win);
                mpWin.start();
                mpWin.setLooping(false);
            } else if (!mpWin.isPlaying()) {
                mpWin.start();
                mpWin.setLooping(false);
            } else if (mpWin.isPlaying()) {
                mpWin.seekTo(0);
                mpWin.setLooping(false);
            }

        } catch (Exception e) {
            Log.e("soundError", e.getMessage());
        }
    }


    static {
        // Runs once when the class loads, before any activity exists, so vector drawables can be
        // used through resource references on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
}
