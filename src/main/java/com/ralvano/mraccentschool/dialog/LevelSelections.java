/*
 * Shows a full-screen, two-page dialog for choosing a learner level. The first page's continue1
 * button switches to the second page, which holds the level radio group and the submit button. The
 * level is kept in shared preferences under "RadioLevelTag" as 1, 2 or 3. The back key is
 * consumed, so submit is the dialog's own way to close.
 */
package com.ralvano.mraccentschool.dialog;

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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralvano.mraccentschool.R;

public class LevelSelections extends DialogFragment implements View.OnClickListener {
    private RadioGroup levelradiogroup;
    private Button btn_submitLecture;
    private Context context;
    private Activity activity;
    private Button continue1;
    private LinearLayout layout1,layout2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dialog style without a title bar, using the app's dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog);


    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_level_selection, container, false);
        context = getContext();
        activity = (Activity) context;


        levelradiogroup = rootView.findViewById(R.id.levelradiogroup);
        btn_submitLecture = rootView.findViewById(R.id.submit);

        continue1 = rootView.findViewById(R.id.continue1);
        layout1 = rootView.findViewById(R.id.layout1);
        layout2 = rootView.findViewById(R.id.layout2);

        // Here we edit SimplifiedCodingSharedPref
        // to get and save the LevelRadioTag
        SharedPreferences pref = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        // A missing key reads as 1 here, so a first opening shows the first level checked.
        int RadioLevelTag = pref.getInt("RadioLevelTag", 1);
        // Maps the stored tag to a child index, so tag 2 selects child 1. This relies on the
        // group's first children being radio buttons in the same order as the tags written below.
        RadioButton getRadioButton = (RadioButton) levelradiogroup.getChildAt(RadioLevelTag - 1);
        // Runs before the change listener is attached, so restoring the saved choice writes
        // nothing back.
        if(!getRadioButton.isChecked()){
            getRadioButton.setChecked(true);
        }

        // Here we listen to (RadioGroup) levelradiogroup
        levelradiogroup.setOnCheckedChangeListener((group, checkedId) -> {
            // Defaults to 1, so an unrecognised id is saved as the first level.
            int RadioCheckedTag = 1;
            if (checkedId == R.id.Beginner) {
                RadioCheckedTag = 1;
            } else if (checkedId == R.id.Intermediate) {
                RadioCheckedTag = 2;
            } else if (checkedId == R.id.Advance) {
                RadioCheckedTag = 3;
            }
            // save the changed RadioLevelTag
            SharedPreferences.Editor editor = pref.edit();
            editor.putInt("RadioLevelTag", RadioCheckedTag);
            // apply writes in the background. The submit handler reads the key through the same
            // preferences file.
            editor.apply();
        });

        btn_submitLecture.setOnClickListener(this);
        continue1.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null)
            return;

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(windowParams);


        // consume the back key so the dialog is not dismissed by it
        getDialog().setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
                    // Only the release of a non-cancelled back press is consumed. Other keys
                    // return false and keep their normal handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled()) {
                            return true;
                        }
                    }
                    return false;
                }
        );
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.submit) {
            SharedPreferences pref = context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
            // The default is 0 here, unlike the 1 used when restoring, so a key that was never
            // written can be detected. The listener writes only on a change, so a user who kept
            // the preset level has not saved anything yet.
            int RadioLevelTag = pref.getInt("RadioLevelTag", 0);
            if (RadioLevelTag == 0) {
                // save the Beginner Level as default
                SharedPreferences.Editor editor = pref.edit();
                editor.putInt("RadioLevelTag", 1);
                editor.apply();
            }
            // The dialog closes only after the level has been saved at least once.
            dismiss();
        } else if (id == R.id.continue1) {

            // Switches from the first page to the second. There is no way back to the first page
            // within the dialog.
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);

        }

    }

}
