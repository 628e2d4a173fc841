/*
 * Hangman settings dialog with three switches for music, sound effects and vibration, each stored
 * as a boolean in a private SharedPreferences file. The switches start from the stored values,
 * which default to on, and each toggle writes its key at once with apply. Only the music switch
 * notifies the host, through CustomCallback.settingChanges, so the host sets that callback before
 * the player can toggle music. Sound and vibration changes are only stored. Close dismisses the
 * dialog, and the back key is held back as in the other hangman dialogs.
 */
package com.ralvano.mraccentschool.hangman.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.ralvano.mraccentschool.R;

public class Settings extends DialogFragment implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private ImageView close;
    private CustomCallback customCallback;
    private SwitchCompat switchmusic, switchsounds, switchvibration;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hangman_setting, container, false);

        context = getContext();
        activity = (Activity) context;

        close = view.findViewById(R.id.close);
        switchmusic = view.findViewById(R.id.switchmusic);
        switchsounds = view.findViewById(R.id.switchsounds);
        switchvibration = view.findViewById(R.id.switchvibration);

        // The file name and the "TagHG" keys must match whatever reads these preferences. Renaming
        // either makes the switches fall back to their default of true.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        // The values are loaded before the listeners are attached, so setting the starting state
        // neither rewrites the preferences nor calls the callback.
        switchmusic.setChecked(sharedPreferences.getBoolean("MusicTagHG", true));
        switchsounds.setChecked(sharedPreferences.getBoolean("SoundTagHG", true));
        switchvibration.setChecked(sharedPreferences.getBoolean("VibrationTagHG", true));


        // apply updates the in-memory preferences at once and saves to disk in the background, so
        // a read from the same SharedPreferences inside settingChanges already sees the new value.
        switchmusic.setOnCheckedChangeListener((compoundButton, b) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("MusicTagHG", b);
            editor.apply();
            customCallback.settingChanges();
        });

        // No callback here: changing sound or vibration only updates the stored flag.
        switchsounds.setOnCheckedChangeListener((compoundButton, b) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("SoundTagHG", b);
            editor.apply();
        });

        switchvibration.setOnCheckedChangeListener((compoundButton, b) -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("VibrationTagHG", b);
            editor.apply();
        });

        close.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        // context was set in onCreateView, which runs before onStart.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getDialog().getWindow();

        // anchor the dialog to the bottom without dimming the activity behind it
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(windowParams);

        // Consuming the back key's release stops back from closing the dialog.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
                    !event.isCanceled();
        });
    }

    @Override
    public void onClick(View view) {
        // Closing only dismisses; each switch change was already saved when it moved.
        if (view.getId() == R.id.close) {
            dismiss();
        }
    }

    public void setCustomCallback(Settings.CustomCallback customCallback) {
        this.customCallback = customCallback;
    }

    public interface CustomCallback {
        void settingChanges();
    }
}
