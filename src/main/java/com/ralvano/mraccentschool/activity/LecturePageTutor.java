/*
 * Shows one lecture to a tutor: its title, description, a YouTube video, and two wrapped lists of
 * assignments and quizzes fetched from the server for that lecture. onCreate reads the
 * LectureDetail passed under "lecture_obj", binds the views, wires both adapters, starts the
 * speech engine and fires both API calls. Each fetch drives its own progress bar, reload button
 * and empty-state text, and refills the list its adapter shows. The speak button reads the
 * description aloud, pausing the video first, and the engine's range callbacks highlight the words
 * as they are spoken.
 */
package com.ralvano.mraccentschool.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.adapters.AdapterLectureAssignmentsTutor;
import com.ralvano.mraccentschool.adapters.AdapterLectureQuizTutor;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.AssignmentResultAPI;
import com.ralvano.mraccentschool.moduleClasses.LectureAssignment;
import com.ralvano.mraccentschool.moduleClasses.LectureDetail;
import com.ralvano.mraccentschool.moduleClasses.QuizDetail;
import com.ralvano.mraccentschool.moduleClasses.QuizResultAPI;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the back, speak and two reload buttons, and as the YouTube
 * player listener, where only onReady does any work.
 */
public class LecturePageTutor extends AppCompatActivity implements View.OnClickListener, YouTubePlayerListener {

    // define Activity
    private Activity activity;

    // define Context
    private Context context;

    // define layout variables
    private TextView descriptionTxt, appbartxt, noassignmentTxt, noquizTxt;
    private ImageView backPress, descSpeakBtn;
    /**
     * Each reload button appears only after a failed or error fetch and re-runs the matching call
     * when tapped.
     */
    private Button reloadAssignmentBtn, reloadQuizBtn;
    /**
     * Each progress bar is shown while its call is in flight and hidden on every outcome of that
     * call.
     */
    private ProgressBar pbAssignment, pbQuiz;
    private RecyclerView recyclerViewAssignment, recyclerViewQuiz;

    // define variables
    private LectureDetail lectureDetail;

    // define list for lecture assignments
    private List<LectureAssignment> lectureAssignmentList = new ArrayList<>();

    // Defining Assignments Adapter as adapter
    private AdapterLectureAssignmentsTutor adapterLectureAssignmentsTutor;

    // define list for Quiz
    private List<QuizDetail> quizDetailList = new ArrayList<>();

    // Defining Quiz Adapter as adapter
    private AdapterLectureQuizTutor adapterLectureQuizTutor;

    // Defining Youtube Player as player
    private YouTubePlayer youTubePlayer = null;

    // Defining Youtube Player View as youTubePlayerView
    private YouTubePlayerView youTubePlayerView;

    // define boolean type
    private boolean callGetTutorAssignmentsIsRunning = false, callGetTutorQuizsIsRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_lecture_page_tutor);

        // define context and activity
        context = this;
        // Both fields point at this activity, so inner listeners can reach the context and
        // runOnUiThread without qualifying the outer class.
        activity = this;

        // get data from intent
        lectureDetail = (LectureDetail) getIntent().getSerializableExtra("lecture_obj");

        // find views for layout
        descriptionTxt = (TextView) findViewById(R.id.descriptionTxt);
        appbartxt = (TextView) findViewById(R.id.appbartxt);
        backPress = (ImageView) findViewById(R.id.backPress);
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtube_player);
        descSpeakBtn = (ImageView) findViewById(R.id.descSpeakBtn);
        recyclerViewAssignment = (RecyclerView) findViewById(R.id.recyclerViewAssignment);
        recyclerViewQuiz = (RecyclerView) findViewById(R.id.recyclerViewQuiz);
        noassignmentTxt = (TextView) findViewById(R.id.noassignmentTxt);
        noquizTxt = (TextView) findViewById(R.id.noquizTxt);
        reloadAssignmentBtn = (Button) findViewById(R.id.reloadAssignmentBtn);
        reloadQuizBtn = (Button) findViewById(R.id.reloadQuizBtn);
        pbAssignment = (ProgressBar) findViewById(R.id.pbAssignment);
        pbQuiz = (ProgressBar) findViewById(R.id.pbQuiz);

        // set visibility for layout
        pbQuiz.setVisibility(View.GONE);
        pbAssignment.setVisibility(View.GONE);
        reloadQuizBtn.setVisibility(View.GONE);
        reloadAssignmentBtn.setVisibility(View.GONE);
        noquizTxt.setVisibility(View.GONE);
        noassignmentTxt.setVisibility(View.GONE);

        // setup Recycler View
        setupRecyclerView();

        // set lecture data
        appbartxt.setText(lectureDetail.getTitle());
        descriptionTxt.setText(lectureDetail.getDescription());
        // Inter-word justification exists only from API 26, so older devices keep the default
        // alignment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            descriptionTxt.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // set listener for view
        getLifecycle().addObserver(youTubePlayerView);
        // Player events come back to this activity, and onReady is where the video gets loaded;
        // the view was first registered as a lifecycle observer so it follows this activity's
        // lifecycle.
        youTubePlayerView.addYouTubePlayerListener(this);
        backPress.setOnClickListener(this);
        descSpeakBtn.setOnClickListener(this);
        reloadQuizBtn.setOnClickListener(this);
        reloadAssignmentBtn.setOnClickListener(this);

        // initialize text to speech
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                // Initialization is asynchronous, so until this runs with SUCCESS the engine
                // object exists but has no language or progress listener set.
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(Locale.ENGLISH);
                    // Progress callbacks arrive off the UI thread, which is why each view change
                    // below is posted through runOnUiThread.
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            Log.w("eeee", "progress on Start " + utteranceId);
                        }

                        public void onDone(String utteranceId) {
                            // Speech Complete, remove the highlight.
                            Log.w("eeee", "progress on Done " + utteranceId);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Putting back the plain description drops the highlight span
                                    // once the utterance finishes.
                                    descriptionTxt.setText(lectureDetail.getDescription());
                                }
                            });
                        }

                        @Override
                        public void onError(String utteranceId) {
                            Log.w("eeee", "progress on Error " + utteranceId);
                        }

                        @Override
                        public void onRangeStart(String utteranceId, int start, int end, int frame) {
                            // This callback exists from API 26, so on older systems speech plays
                            // without any highlighting.
                            Log.w("eee", "onRangeStart() ... utteranceId: " + utteranceId + ", start: " + start + ", end: " + end + ", frame: " + frame);
                            // highlight the part of the description being spoken
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A fresh SpannableString is built for every range, so only
                                    // the current word is tinted. For example start 0 and end 5
                                    // tint the first five characters. The offsets index the spoken
                                    // text, which is this same description string.
                                    Spannable spannable = new SpannableString(lectureDetail.getDescription());
                                    spannable.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.blue_overlay)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    descriptionTxt.setText(spannable);
                                }
                            });
                        }
                    });
                } else if (status == TextToSpeech.ERROR) {
                    // On failure the engine is left unconfigured and the user is only told by this
                    // toast.
                    Toast.makeText(context, "Sorry ! Text to speech can't be initialized", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // call api
        if (!callGetTutorAssignmentsIsRunning)
            getAssignments();

        // Both flags still hold their initial false here, so both fetches start at once and run in
        // parallel.
        if (!callGetTutorQuizsIsRunning)
            getQuiz();

    }

    /**
     * Must run before the fetches start, because their callbacks notify these adapters. Each list
     * uses a row-direction flexbox, so items wrap onto new lines and pack toward the start edge.
     */
    private void setupRecyclerView() {

        adapterLectureAssignmentsTutor = new AdapterLectureAssignmentsTutor(context, lectureAssignmentList);
        FlexboxLayoutManager layoutManager1 = new FlexboxLayoutManager(context, FlexDirection.ROW);
        layoutManager1.setJustifyContent(JustifyContent.FLEX_START);
        recyclerViewAssignment.setLayoutManager(layoutManager1);
        recyclerViewAssignment.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAssignment.setAdapter(adapterLectureAssignmentsTutor);

        adapterLectureQuizTutor = new AdapterLectureQuizTutor(context, quizDetailList);
        FlexboxLayoutManager layoutManager2 = new FlexboxLayoutManager(context, FlexDirection.ROW);
        layoutManager2.setJustifyContent(JustifyContent.FLEX_START);
        recyclerViewQuiz.setLayoutManager(layoutManager2);
        recyclerViewQuiz.setItemAnimator(new DefaultItemAnimator());
        recyclerViewQuiz.setAdapter(adapterLectureQuizTutor);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the id of the clicked view, one of the four views given this listener in
        // onCreate.
        switch (v.getId()) {
            case R.id.backPress:
                finish();
                break;
            case R.id.descSpeakBtn:
                // The video is paused before speaking so the two audio sources do not overlap;
                // youTubePlayer stays null until onReady has run.
                if (youTubePlayer != null) {
                    youTubePlayer.pause();
                }
                // The button toggles: a tap while speaking stops the speech, otherwise the whole
                // description is spoken from the start.
                if (textToSpeech != null && textToSpeech.isSpeaking()) {
                    textToSpeech.stop();
                } else {
                    String speakText = lectureDetail.getDescription();
                    HashMap<String, String> params = new HashMap<>();
                    // The utterance id is what lets the progress listener receive onStart, onDone
                    // and range callbacks for this speak call.
                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
                    textToSpeech.setPitch(1);
                    // 0.90 speaks at 90% of normal speed; a pitch of 1 is the normal pitch.
                    textToSpeech.setSpeechRate((float) 0.90);
                    // QUEUE_FLUSH drops anything still queued before this text starts.
                    textToSpeech.speak(speakText, TextToSpeech.QUEUE_FLUSH, params);
                }
                break;
            // Reload buttons are only visible after a failed fetch, so these cases re-run the
            // fetch that failed.
            case R.id.reloadQuizBtn:
                getQuiz();
                break;
            case R.id.reloadAssignmentBtn:
                getAssignments();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Speech is stopped here so it does not go on playing while the activity closes.
        if (textToSpeech != null && textToSpeech.isSpeaking()) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // However the page is left, the speech engine is let go.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();
        // Releases the player view's resources together with the page.
        youTubePlayerView.release();
    }

    @Override
    public void onReady(@NotNull YouTubePlayer youTubePlayer) {
        // Loads the video from second 0 and pauses it right away, so it is cued but waits for the
        // user. The player is kept in the field so the speak button can pause it.
        youTubePlayer.loadVideo(GeneralUtil.getYTVideoID(lectureDetail.getVideo_url()), 0);
        LecturePageTutor.this.youTubePlayer = youTubePlayer;
        this.youTubePlayer.pause();
    }

    /**
     * This and the following player callbacks have no body; they exist only to implement
     * YouTubePlayerListener.
     */
    @Override
    public void onStateChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerState playerState) {

    }

    @Override
    public void onPlaybackQualityChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlaybackQuality playbackQuality) {

    }

    @Override
    public void onPlaybackRateChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlaybackRate playbackRate) {

    }

    @Override
    public void onError(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerError playerError) {

    }

    @Override
    public void onCurrentSecond(@NotNull YouTubePlayer youTubePlayer, float v) {

    }

    @Override
    public void onVideoDuration(@NotNull YouTubePlayer youTubePlayer, float v) {

    }

    @Override
    public void onVideoLoadedFraction(@NotNull YouTubePlayer youTubePlayer, float v) {

    }

    @Override
    public void onVideoId(@NotNull YouTubePlayer youTubePlayer, @NotNull String s) {

    }

    @Override
    public void onApiChange(@NotNull YouTubePlayer youTubePlayer) {

    }

    /**
     * Assigned in onCreate; the init listener there reads it through this field once
     * initialization completes.
     */
    TextToSpeech textToSpeech;

    /**
     * get user Assignment function
     */
    private void getAssignments() {
        // to show progressbar
        pbAssignment.setVisibility(View.VISIBLE);
        // to hide reload btn
        reloadAssignmentBtn.setVisibility(View.GONE);
        // mark the call as running
        callGetTutorAssignmentsIsRunning = true;

        // The server identifies the request by the logged-in user's email and this lecture's id.
        Map<String, String> param = new HashMap<>();
        param.put("email", SharedPrefManager.getInstance(context).getUser().getEmail());
        param.put("lectureid", lectureDetail.getId());

        // A service proxy is created from APIClient's Retrofit instance on every call.
        APIInterface apiService =
                APIClient.getClient().create(APIInterface.class);

        Call<AssignmentResultAPI> call = apiService.getAssigmentsTutot(param);
        // enqueue runs the request in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, so the views are touched directly.
        call.enqueue(new Callback<AssignmentResultAPI>() {
            @Override
            public void onResponse(@NotNull Call<AssignmentResultAPI> call, @NotNull Response<AssignmentResultAPI> response) {
                // The progress bar is hidden and the flag cleared on every outcome, before the
                // body is inspected.
                pbAssignment.setVisibility(View.GONE);
                callGetTutorAssignmentsIsRunning = false;
                // Retrofit gives a null body for non-success HTTP codes. Both that case and a true
                // error flag show the reload button with a toast.
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    // response is not null
                    if (!response.body().getError()) {
                        // error is false
                        lectureAssignmentList.clear();
                        // The list is refilled in place rather than reassigned, so the field stays
                        // the same object handed to the adapter; notifyDataSetChanged then redraws
                        // every row.
                        lectureAssignmentList.addAll(response.body().getAssignment_data());
                        adapterLectureAssignmentsTutor.notifyDataSetChanged();
                        // A successful but empty result shows the no-assignment text instead of
                        // the reload button.
                        if (lectureAssignmentList.isEmpty()) {
                            // Assignment list is empty
                            noassignmentTxt.setVisibility(View.VISIBLE);
                        } else {
                            // Assignment list is not empty
                            noassignmentTxt.setVisibility(View.GONE);
                        }
                    } else {
                        // error is true
                        reloadAssignmentBtn.setVisibility(View.VISIBLE);
                        showToast("Network Error!");
                    }
                } else {
                    // response is null
                    reloadAssignmentBtn.setVisibility(View.VISIBLE);
                    showToast("Network Error!");
                }
            }

            @Override
            public void onFailure(Call<AssignmentResultAPI> call, Throwable t) {
                // onFailure covers transport failures such as no connection or a response that
                // could not be converted.
                callGetTutorAssignmentsIsRunning = false;
                pbAssignment.setVisibility(View.GONE);
                // Network error
                reloadAssignmentBtn.setVisibility(View.VISIBLE);
                showToast("Network Error");
            }
        });
    }

    /**
     * get user QUiz function
     */
    private void getQuiz() {
        // to show progressbar
        pbQuiz.setVisibility(View.VISIBLE);
        // to hide reload btn
        reloadQuizBtn.setVisibility(View.GONE);
        // mark the call as running
        callGetTutorQuizsIsRunning = true;

        // Follows the same rules as getAssignments, but with the quiz endpoint, list, adapter and
        // views.
        Map<String, String> param = new HashMap<>();
        param.put("email", SharedPrefManager.getInstance(context).getUser().getEmail());
        param.put("lectureid", lectureDetail.getId());

        APIInterface apiService =
                APIClient.getClient().create(APIInterface.class);

        Call<QuizResultAPI> call = apiService.getQuizTutot(param);
        call.enqueue(new Callback<QuizResultAPI>() {
            @Override
            public void onResponse(@NotNull Call<QuizResultAPI> call, @NotNull Response<QuizResultAPI> response) {
                pbQuiz.setVisibility(View.GONE);
                callGetTutorQuizsIsRunning = false;
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    // response is not null
                    if (!response.body().getError()) {
                        // error is false
                        quizDetailList.clear();
                        // As with assignments, the list is refilled in place so the adapter keeps
                        // showing the same list object.
                        quizDetailList.addAll(response.body().getQuiz_data());
                        adapterLectureQuizTutor.notifyDataSetChanged();
                        if (quizDetailList.isEmpty()) {
                            // Quiz list is empty
                            noquizTxt.setVisibility(View.VISIBLE);
                        } else {
                            // Quiz list is not empty
                            noquizTxt.setVisibility(View.GONE);
                        }
                    } else {
                        // error is true
                        reloadQuizBtn.setVisibility(View.VISIBLE);
                        showToast("Network Error!");
                    }
                } else {
                    // response is null
                    reloadQuizBtn.setVisibility(View.VISIBLE);
                    showToast("Network Error!");
                }
            }

            @Override
            public void onFailure(Call<QuizResultAPI> call, Throwable t) {
                // A failed quiz call hides its progress bar and leaves the reload button as the
                // only way to retry.
                pbQuiz.setVisibility(View.GONE);
                callGetTutorQuizsIsRunning = false;
                // Network error
                reloadQuizBtn.setVisibility(View.VISIBLE);
                showToast("Network Error");
            }
        });
    }

    /**
     * To Show Message
     *
     * @param text text to be shown
     */
    private void showToast(String text) {
        // Uses LENGTH_LONG, unlike the short toast shown when speech setup fails.
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }


}
