/*
 * Shows one lecture to a student: its title and description, its video in an embedded YouTube
 * player, two server-fetched lists of assignments and quizzes, a native ad and a banner ad.
 * onCreate reads the LectureDetail from the intent, wires the views and adapters, starts both ad
 * loads, builds a TextToSpeech engine and launches both fetches. getAssignments and getQuiz each
 * refill a list the adapter already holds, then set the progress bar, the empty-state text and the
 * reload button. Reading the description aloud shades the range being spoken by rebuilding a span
 * over the description on each range callback, and restores plain text when speech is done or
 * stopped. The player reference exists only after onReady, and onDestroy frees the native ad, the
 * speech engine and the player.
 */
package com.ralvano.mraccentschool.activity;

import android.app.Activity;
import android.content.Context;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.adapters.AdapterLectureAssignmentsSTD;
import com.ralvano.mraccentschool.adapters.AdapterLectureQuizSTD;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.Consts;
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

public class LecturePageStudent extends AppCompatActivity implements View.OnClickListener, YouTubePlayerListener {
    private Context context;
    /**
     * Deserialized from the "lecture_obj" extra in onCreate; the title, description, id and video
     * URL shown or sent by this page all come from it.
     */
    private LectureDetail lectureDetail;
    private TextView descriptionTxt;
    private TextView appbartxt;
    private ImageView backPress;
    private YouTubePlayerView youTubePlayerView;
    private RecyclerView recyclerViewAssignment,recyclerViewQuiz;
    private AdapterLectureAssignmentsSTD adapterLectureAssignments;
    private AdapterLectureQuizSTD adapterLectureQuiz;
    /**
     * Both lists are handed to their adapters once; fetches clear and refill them in place, so
     * each adapter sees the new rows after notifyDataSetChanged without being rebuilt.
     */
    private List<LectureAssignment> lectureAssignmentList = new ArrayList<>();
    private List<QuizDetail> quizDetailList = new ArrayList<>();
    /**
     * Stays null until onReady hands over the player, which is why onClick checks it before
     * pausing.
     */
    private YouTubePlayer youTubePlayer = null;
    private AdView adView1;
    private TextView noassignmentTxt,noquizTxt;
    private Button reloadAssignmentBtn,reloadQuizBtn;
    private ProgressBar pbAssignment,pbQuiz;
    /**
     * Each flag is set true when its fetch starts and false in both the response and failure
     * callbacks; onCreate checks them, while the reload buttons call the fetch methods directly.
     */
    private boolean callGetAssignmentsIsRunning = false;
    private boolean callGetQuizIsRunning = false;
    /**
     * Created in onCreate, but it can speak only after its OnInitListener reports SUCCESS, which
     * is also when the language and progress listener are set.
     */
    TextToSpeech textToSpeech;
    private ImageView descSpeakBtn;
    /**
     * Holds the native ad currently on screen so a newer load or onDestroy can destroy it.
     */
    private UnifiedNativeAd nativeAd;
    /**
     * Same instance as context, kept for runOnUiThread because utterance progress callbacks arrive
     * on a background thread.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_lecture_page_tutor);
        context = this;
        activity = this;

        // The caller must put a LectureDetail under "lecture_obj"; the title and description reads
        // below use it without a check.
        lectureDetail = (LectureDetail) getIntent().getSerializableExtra("lecture_obj");

        // Starts the Mobile Ads SDK; the completion callback is empty, and the ad loads below are
        // issued without waiting for it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });

        descriptionTxt = findViewById(R.id.descriptionTxt);
        appbartxt = findViewById(R.id.appbartxt);
        backPress = findViewById(R.id.backPress);
        youTubePlayerView = findViewById(R.id.youtube_player);
        descSpeakBtn = findViewById(R.id.descSpeakBtn);
        recyclerViewAssignment = findViewById(R.id.recyclerViewAssignment);
        recyclerViewQuiz = findViewById(R.id.recyclerViewQuiz);
        noassignmentTxt = findViewById(R.id.noassignmentTxt);
        noquizTxt = findViewById(R.id.noquizTxt);
        reloadAssignmentBtn = findViewById(R.id.reloadAssignmentBtn);
        reloadQuizBtn = findViewById(R.id.reloadQuizBtn);
        pbAssignment = findViewById(R.id.pbAssignment);
        pbQuiz = findViewById(R.id.pbQuiz);
        adView1 = findViewById(R.id.adView1);


        // All status widgets start hidden; the fetch methods show the progress bar while a call
        // runs, and the reload button or empty text when it ends.
        pbQuiz.setVisibility(View.GONE);
        pbAssignment.setVisibility(View.GONE);

        reloadQuizBtn.setVisibility(View.GONE);
        reloadAssignmentBtn.setVisibility(View.GONE);

        noquizTxt.setVisibility(View.GONE);
        noassignmentTxt.setVisibility(View.GONE);

        //Assignment
        adapterLectureAssignments = new AdapterLectureAssignmentsSTD(context,lectureAssignmentList);
        // Flexbox wraps items into rows from the start edge; turning nested scrolling off stops
        // the list scrolling on its own inside a scrolling parent.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(context);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        recyclerViewAssignment.setLayoutManager(flexboxLayoutManager);
        recyclerViewAssignment.setItemAnimator(new DefaultItemAnimator());
        recyclerViewAssignment.setAdapter(adapterLectureAssignments);
        recyclerViewAssignment.setNestedScrollingEnabled(false);

        // Quiz
        adapterLectureQuiz = new AdapterLectureQuizSTD(context,quizDetailList);
        // A separate layout manager is needed because one layout manager can be attached to only
        // one RecyclerView.
        FlexboxLayoutManager flexboxLayoutManagerQ = new FlexboxLayoutManager(context);
        flexboxLayoutManagerQ.setJustifyContent(JustifyContent.FLEX_START);
        recyclerViewQuiz.setLayoutManager(flexboxLayoutManagerQ);
        recyclerViewQuiz.setItemAnimator(new DefaultItemAnimator());
        recyclerViewQuiz.setAdapter(adapterLectureQuiz);
        recyclerViewQuiz.setNestedScrollingEnabled(false);


        appbartxt.setText(lectureDetail.getTitle());
        descriptionTxt.setText(lectureDetail.getDescription());

        // Inter-word justification exists only from API 26; older devices keep the default
        // alignment.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            descriptionTxt.setJustificationMode(Layout.JUSTIFICATION_MODE_INTER_WORD);
        }

        // As a lifecycle observer the player view follows the activity's lifecycle; the listener
        // registration is how onReady delivers the player.
        getLifecycle().addObserver(youTubePlayerView);
        youTubePlayerView.addYouTubePlayerListener(this);

        backPress.setOnClickListener(this);
        descSpeakBtn.setOnClickListener(this);
        reloadQuizBtn.setOnClickListener(this);
        reloadAssignmentBtn.setOnClickListener(this);

        // Native ad goes into the placeholder frame, banner into adView1; both load asynchronously
        // and only log their outcome.
        refreshAd();
        bannerAd(adView1);

        // Initialization finishes asynchronously; until status is SUCCESS no language or progress
        // listener is set on the engine.
        textToSpeech = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    textToSpeech.setLanguage(Locale.ENGLISH);
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {
                            Log.w("eeee","progress on Start "+utteranceId);
                        }

                        @Override
                        public void onRangeStart(final String utteranceId, final int start, final int end, int frame) {
                            // start and end are character offsets into the spoken text, which is
                            // the description, so they index the same string rebuilt here; for
                            // example start 4 and end 9 shade characters 4 to 8. A fresh
                            // SpannableString each call means only the current range is shaded.
                            Log.w("eee", "onRangeStart() ... utteranceId: "+utteranceId+", start: "+start+", end: "+end+", frame: "+frame);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Spannable spannable = new SpannableString(lectureDetail.getDescription());
                                    spannable.setSpan(new BackgroundColorSpan(context.getResources().getColor(R.color.blue_overlay)),start,end,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                                    descriptionTxt.setText(spannable);
                                }
                            });
                        }
                        @Override
                        public void onDone(String utteranceId) {
                            Log.w("eeee","progress on Done "+utteranceId);

                            // Once the utterance finishes, plain text replaces the spanned text so
                            // the last highlight disappears.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    descriptionTxt.setText(lectureDetail.getDescription());
                                }
                            });
                        }
                        @Override
                        public void onError(String utteranceId) {
                            // An error is only logged; any shading already applied stays until the
                            // text is set again.
                            Log.w("eeee","progress on Error "+utteranceId);
                        }
                    });
                } else if (status == TextToSpeech.ERROR) {
                    Toast.makeText(context, "Sorry ! Text to speech can't be initialized", Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Both flags are still false here, so both fetches start and run in parallel.
        if (!callGetAssignmentsIsRunning)
            getAssignments();

        if (!callGetQuizIsRunning)
            getQuiz();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.backPress:
                finish();
                break;
            case R.id.descSpeakBtn:
                // The video is paused whether speech is starting or stopping, so video and speech
                // never play together from this button.
                if (youTubePlayer!=null)
                {
                    youTubePlayer.pause();
                }

                // The button toggles: a tap while speaking stops the speech, otherwise it starts
                // reading.
                if (textToSpeech!=null && textToSpeech.isSpeaking())
                {
                    textToSpeech.stop();
                    // A stop gives no onDone: the highlight is taken off here.
                    descriptionTxt.setText(lectureDetail.getDescription());
                }else {
                    String text = lectureDetail.getDescription();
                    HashMap<String, String> map = new HashMap<>();
                    // Supplying an utterance id makes the engine report progress for this
                    // utterance, and the listener receives "messageID" as utteranceId.
                    map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "messageID");
                    textToSpeech.setPitch(1.0f);
                    // A rate of 0.9 is slightly slower than the normal 1.0; pitch 1.0 is the
                    // normal pitch.
                    textToSpeech.setSpeechRate(0.9f);
                    // QUEUE_FLUSH drops anything still queued, so each tap starts reading from the
                    // beginning.
                    textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, map);
                }
                break;

            // The reload buttons are only visible after a failed fetch, and each re-runs only its
            // own list.
            case R.id.reloadQuizBtn:
                getQuiz();
                break;
            case R.id.reloadAssignmentBtn:
                getAssignments();
                break;
        }
    }

    /**
     * Loads one native ad for the unit id in Consts; on success it inflates ad_unified, fills it
     * through GeneralUtil and replaces whatever fl_adplaceholder held.
     */
    private void refreshAd()
    {
        AdLoader.Builder builder = new AdLoader.Builder(context, Consts.admob_native_a_id);

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    // OnUnifiedNativeAdLoadedListener implementation.
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The load can finish after the activity is gone; the ad is then destroyed
                        // and nothing is shown.
                        if (isDestroyed()) {
                            unifiedNativeAd.destroy();
                            return;
                        }

                        // The previous ad is destroyed before its reference is overwritten, so at
                        // most one ad is held at a time.
                        if (nativeAd != null)
                            nativeAd.destroy();

                        nativeAd = unifiedNativeAd;

                        FrameLayout frameLayout =
                                (FrameLayout) findViewById(R.id.fl_adplaceholder);

                        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                                .inflate(R.layout.ad_unified, null);

                        GeneralUtil.populateUnifiedNativeAdView(unifiedNativeAd, adView);

                        // Emptying the placeholder first keeps it to a single ad view.
                        frameLayout.removeAllViews();

                        frameLayout.addView(adView);
                    }

                });

        // Video assets inside the native ad start muted.
        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        // The listener only logs; a failed load leaves the placeholder as it was, with no retry.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.w("AdMobnative", String.format(
                        "domain: %s, code: %d, message: %s",
                        loadAdError.getDomain(),
                        loadAdError.getCode(),
                        loadAdError.getMessage()));
            }

            @Override
            public void onAdLoaded() {
                Log.w("AdMobnative","Loaded");
            }

            @Override
            public void onAdClicked() {
                Log.w("AdMobnative","clicked");
            }

            @Override
            public void onAdOpened() {
                Log.w("AdMobnative","opened");
            }

            @Override
            public void onAdLeftApplication() {
                Log.w("AdMobnative","onAdLeftApplication");
            }
        })
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Attaches a listener that only logs to the given banner view and loads it with a default
     * request.
     */
    public void bannerAd(AdView adView)
    {
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.w("AdMobBAnner","Loaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.w("AdMobBAnner","failed "+loadAdError.getMessage());
            }

            @Override
            public void onAdOpened() {
                Log.w("AdMobBAnner","opened");
            }

            @Override
            public void onAdClicked() {
                Log.w("AdMobBAnner","clicked");
            }

            @Override
            public void onAdLeftApplication() {
                Log.w("AdMobBAnner","onAdLeftApplication");
            }

            @Override
            public void onAdClosed() {
                Log.w("AdMobBAnner","onAdClosed");
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();

        // Logs whether this device is registered as an ad test device.
        Log.w("AdMobBAnner","isTestDevice "+adRequest.isTestDevice(this));

        adView.loadAd(adRequest);
    }


    @Override
    public void onBackPressed() {
        // Speech is stopped and the engine shut down only if it is speaking; onDestroy calls
        // shutdown on the engine in every case.
        if (textToSpeech!=null && textToSpeech.isSpeaking())
        {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // The native ad is released before the activity goes so its resources are not kept.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        // However the page is left, the speech engine is let go.
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        super.onDestroy();

        // The player view is released after super.onDestroy, freeing the embedded player.
        youTubePlayerView.release();
    }

    /**
     * The remaining player callbacks are left empty; only onReady is used.
     */
    @Override
    public void onApiChange(@NotNull YouTubePlayer youTubePlayer) {

    }

    @Override
    public void onCurrentSecond(@NotNull YouTubePlayer youTubePlayer, float v) {

    }

    @Override
    public void onError(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerError playerError) {

    }

    @Override
    public void onPlaybackQualityChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlaybackQuality playbackQuality) {

    }

    @Override
    public void onPlaybackRateChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlaybackRate playbackRate) {

    }

    @Override
    public void onReady(@NotNull YouTubePlayer player) {
        youTubePlayer = player;
        // loadVideo starts at second 0 with the id GeneralUtil derives from the lecture's video
        // URL; loadVideo starts playback, so the pause right after keeps the video waiting for the
        // user.
        youTubePlayer.loadVideo(GeneralUtil.getYTVideoID(lectureDetail.getVideo_url()), 0);
        youTubePlayer.pause();
    }

    @Override
    public void onStateChange(@NotNull YouTubePlayer youTubePlayer, @NotNull PlayerConstants.PlayerState playerState) {

    }

    @Override
    public void onVideoDuration(@NotNull YouTubePlayer youTubePlayer, float v) {

    }

    @Override
    public void onVideoId(@NotNull YouTubePlayer youTubePlayer, @NotNull String s) {

    }

    @Override
    public void onVideoLoadedFraction(@NotNull YouTubePlayer youTubePlayer, float v) {

    }

    /**
     * Posts the stored user's email and the lecture id, then updates the assignment list and its
     * status widgets from the asynchronous reply.
     */
    private void getAssignments() {

        pbAssignment.setVisibility(View.VISIBLE);
        reloadAssignmentBtn.setVisibility(View.GONE);
        // Set before enqueueing and cleared in whichever callback runs, so it stays true exactly
        // while the call is outstanding.
        callGetAssignmentsIsRunning = true;

        Map<String, String> mparam = new HashMap<>();
        mparam.put("email", SharedPrefManager.getInstance(context).getUser().getEmail());
        mparam.put("lectureid",lectureDetail.getId());

        Call<AssignmentResultAPI> call = APIClient.getClient().create(APIInterface.class).getAssigmentsStudent(mparam);

        // Retrofit on Android runs these callbacks on the main thread, so views are changed
        // directly.
        call.enqueue(new Callback<AssignmentResultAPI>() {
            @Override
            public void onResponse(@NotNull Call<AssignmentResultAPI> call, @NotNull Response<AssignmentResultAPI> response) {
                pbAssignment.setVisibility(View.GONE);
                callGetAssignmentsIsRunning = false;

                // Retrofit gives a null body for non-2xx responses; that and a server error flag
                // both show the reload button and a toast.
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());

                    if (!response.body().getError()) {

                        // Clearing and refilling in place keeps the list reference the adapter
                        // holds.
                        lectureAssignmentList.clear();
                        lectureAssignmentList.addAll(response.body().getAssignment_data());
                        adapterLectureAssignments.notifyDataSetChanged();

                        // A successful but empty reply shows the empty-state text instead of the
                        // reload button.
                        if (lectureAssignmentList.isEmpty()) {
                            noassignmentTxt.setVisibility(View.VISIBLE);
                        } else {
                            noassignmentTxt.setVisibility(View.GONE);
                        }
                    } else {
                        reloadAssignmentBtn.setVisibility(View.VISIBLE);
                        showToast("Network Error!");
                    }
                } else {
                    reloadAssignmentBtn.setVisibility(View.VISIBLE);
                    showToast("Network Error!");
                }
            }

            @Override
            public void onFailure(Call<AssignmentResultAPI> call, Throwable t) {
                callGetAssignmentsIsRunning = false;
                pbAssignment.setVisibility(View.GONE);
                reloadAssignmentBtn.setVisibility(View.VISIBLE);
                showToast("Network Error");
            }
        });

    }

    /**
     * Same flow as getAssignments, but for the lecture's quizzes and their own progress bar, empty
     * text, reload button and flag.
     */
    private void getQuiz() {

        pbQuiz.setVisibility(View.VISIBLE);
        reloadQuizBtn.setVisibility(View.GONE);
        callGetQuizIsRunning = true;

        Map<String, String> mparam = new HashMap<>();
        mparam.put("email", SharedPrefManager.getInstance(context).getUser().getEmail());
        mparam.put("lectureid",lectureDetail.getId());

        Call<QuizResultAPI> call = APIClient.getClient().create(APIInterface.class).getQuizStudent(mparam);

        call.enqueue(new Callback<QuizResultAPI>() {
            @Override
            public void onResponse(@NotNull Call<QuizResultAPI> call, @NotNull Response<QuizResultAPI> response) {
                pbQuiz.setVisibility(View.GONE);
                callGetQuizIsRunning = false;

                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());

                    // Only a body without the error flag replaces the rows; otherwise the previous
                    // rows stay shown beside the reload button.
                    if (!response.body().getError()) {

                        quizDetailList.clear();
                        quizDetailList.addAll(response.body().getQuiz_data());
                        adapterLectureQuiz.notifyDataSetChanged();

                        if (quizDetailList.isEmpty()) {
                            noquizTxt.setVisibility(View.VISIBLE);
                        } else {
                            noquizTxt.setVisibility(View.GONE);
                        }
                    } else {
                        reloadQuizBtn.setVisibility(View.VISIBLE);
                        showToast("Network Error!");
                    }
                } else {
                    reloadQuizBtn.setVisibility(View.VISIBLE);
                    showToast("Network Error!");
                }
            }

            @Override
            public void onFailure(Call<QuizResultAPI> call, Throwable t) {
                // On failure the progress bar hides and the flag clears before the reload button
                // is offered, matching the assignment path.
                pbQuiz.setVisibility(View.GONE);
                callGetQuizIsRunning = false;
                reloadQuizBtn.setVisibility(View.VISIBLE);
                showToast("Network Error");
            }
        });

    }

    /**
     * All fetch errors use the long toast duration.
     */
    private void showToast(String s) {
        Toast.makeText(context, s,Toast.LENGTH_LONG).show();
    }

}
