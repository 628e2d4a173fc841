/*
 * Shows a tutor statistics screen whose only behaviour is back navigation and applying the saved
 * language. After the view is created, setLocale reads LanguageTag from the app's shared
 * preferences, defaulting to "en", and updates the resource configuration only when it differs.
 * The back arrow and onBackPressed both pop the fragment back stack.
 */
package com.ralvano.mraccentschool.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;

import java.util.Locale;

public class TutorStats extends BaseFragment implements View.OnClickListener {

    private ImageView backPress;
    private TextView appbarText;
    private View rootView;

    public TutorStats() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
    }

    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_tutor_stats, container, false);

        SharedPreferences prefs = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        String restoredText = prefs.getString("LanguageTag", "en");

        backPress = rootView.findViewById(R.id.backPress);
        backPress.setOnClickListener(this);
        appbarText = rootView.findViewById(R.id.appbadtext);


        return rootView;

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after inflation, so text already inflated into this layout keeps its language, and
        // only later resource lookups see the new locale.
        setLocale();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backPress:
                // getFragmentManager returns null when the fragment is not attached, and the pop
                // is then skipped.
                if (getFragmentManager() != null) {
                    getFragmentManager().popBackStack();
                }

                break;
        }
    }

    private void setLocale() {
        Resources res = getContext().getResources();
        // Change locale settings in the app.
        Configuration conf = res.getConfiguration();
        SharedPreferences prefs = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
        String LanguageTag = prefs.getString("LanguageTag", "en");
        // The stored tag is used as a language code, so the default "en" gives Locale("en").
        Locale locale = new Locale( LanguageTag );
        // Updates only on a mismatch, so a saved "en" on an already-English configuration leaves
        // the resources untouched.
        if (!conf.locale.equals(locale)) {
            conf.setLocale(locale);
            res.updateConfiguration(conf, getResources().getDisplayMetrics());
        }
    }

    @Override
    public void onBackPressed() {
        if (getFragmentManager() != null) {
            // Same pop as the back arrow, guarded against a detached fragment.
            getFragmentManager().popBackStack();
        }
    }
}
