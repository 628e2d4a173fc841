/*
 * Shows a tutor profile page. The name, qualification and email come from the fragment arguments,
 * and a fixed description paragraph is justified word by word on API 26 and later. An embedded
 * YouTube player loads a fixed video once it is ready, and it is registered as a lifecycle
 * observer so it follows the fragment's lifecycle. The back arrow goes through the same back
 * handling as BaseFragment, and the retry view only hides itself.
 */
package com.ralvano.mraccentschool.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

public class TutorProfile extends BaseFragment implements View.OnClickListener {
    private ImageView backPress;
    private View rootView;

    private String temail = "" ;

    private LinearLayout retry;
    YouTubePlayerView youTubePlayerView;

    TextView nameText,qualificationText,descText,txEmail;
    Button button;

    public TutorProfile() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        if (getArguments() == null) {
            FragmentManager fragmentManager = getFragmentManager();
        }
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_tutor_profile, container, false);


        // Requires an arguments bundle, because getArguments() is dereferenced directly; a missing
        // key gives null, which setText shows as empty text.
        String temail = getArguments().getString( "EXTRA_SESSION_Email");
        String tname = getArguments().getString("EXTRA_SESSION_Name");
        String tquali = getArguments().getString("EXTRA_SESSION_quali");

        backPress = rootView.findViewById(R.id.backPressTv);
        youTubePlayerView = rootView.findViewById(R.id.youtube_player);
        nameText= rootView.findViewById(R.id.nameText);
        qualificationText=  rootView.findViewById(R.id.qualificationText);
        descText=rootView.findViewById(R.id.descText);
        txEmail = rootView.findViewById( R.id.emailText );


        backPress.setOnClickListener(this);

        nameText.setText(tname );
        qualificationText.setText(tquali);

        descText.setText("One of only a handful of foreign-born and English speaking staff members, taught " +
                "English foreign language to 700 students at Pai Chai Middle school. Used innovative methods and materials" +
                " to produce effective learning experiences that build student pride and increase self esteem. Worked " +
                "collaboratively with staff throughout the school from a wide variety of nationalities to produce summer and winter camps.");
        // setJustificationMode exists only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            descText.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        txEmail.setText( temail );


        // Registering the player view as a lifecycle observer ties its pause and release to this
        // fragment's lifecycle instead of manual calls.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(new AbstractYouTubePlayerListener() {
            @Override
            public void onReady(@NonNull YouTubePlayer youTubePlayer) {
                // Runs only after the player reports ready, and starts playback at second 0.
                String videoId = "S0Q4gqBUs7c";
                youTubePlayer.loadVideo(videoId, 0);
            }
        });

        retry = rootView.findViewById(R.id.retry);
        // Hidden at start; a click on it only hides it again and starts no reload.
        retry.setVisibility(View.GONE);
        retry.setOnClickListener(this);

        return rootView;

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry:
                retry.setVisibility(View.GONE);
                break;

            case R.id.backPressTv:
                // Sends the back arrow through the same path as the system back key.
                onBackPressed();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Adds nothing to BaseFragment's behaviour.
        super.onBackPressed();
    }
}
