package com.ralvano.mraccentschool.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;

/**
 * Settings page of both the student and the tutor drawer. It stores the speaking difficulty
 * (read by STTAlgorithm) and the win sound and vibration switches (read by PassDialogue).
 */
public class Settings extends BaseFragment {

    public Settings() {
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        SharedPreferences pref = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);

        rootView.findViewById(R.id.backPress).setOnClickListener(view -> onBackPressed());

        // The difficulty is an int: 0 easy, 1 medium, 2 hard, in the order of the group's
        // children. Nothing stored means easy, as in STTAlgorithm.
        RadioGroup difficultyGroup = rootView.findViewById(R.id.difficultyradiogroup);
        ((RadioButton) difficultyGroup.getChildAt(pref.getInt("RadioDifficultyTag", 0))).setChecked(true);
        difficultyGroup.setOnCheckedChangeListener((group, checkedId) -> {
            int difficulty = 0;
            if (checkedId == R.id.difficultyMedium) {
                difficulty = 1;
            } else if (checkedId == R.id.difficultyHard) {
                difficulty = 2;
            }
            pref.edit().putInt("RadioDifficultyTag", difficulty).apply();
        });

        // Both default to on, as PassDialogue reads them.
        SwitchCompat soundSwitch = rootView.findViewById(R.id.soundSwitch);
        soundSwitch.setChecked(pref.getBoolean("SoundSetting", true));
        soundSwitch.setOnCheckedChangeListener((button, checked) -> pref.edit().putBoolean("SoundSetting", checked).apply());

        SwitchCompat vibrationSwitch = rootView.findViewById(R.id.vibrationSwitch);
        vibrationSwitch.setChecked(pref.getBoolean("VibrationSetting", true));
        vibrationSwitch.setOnCheckedChangeListener((button, checked) -> pref.edit().putBoolean("VibrationSetting", checked).apply());

        return rootView;
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStack();
        }
    }
}
