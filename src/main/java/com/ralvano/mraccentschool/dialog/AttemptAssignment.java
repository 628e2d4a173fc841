/*
 * Runs one speaking attempt at an assignment: the learner reads the assignment text aloud, the
 * speech is scored word by word, and the score can then be uploaded. onCreate reads the
 * LectureAssignment from the arguments and sets this fragment as the delegate of the shared Speech
 * instance. onCreateView binds the views, shows any earlier score and builds an STTAlgorithm over
 * the text. A mic click starts recognition, and the Speech callbacks drive the rings, the level
 * bar and two timestamps. onSpeechResult passes the recognized strings to STTAlgorithm, which
 * calls finalResult with the counts; finalResult fills assignmentResult and enables submit, and
 * submitResult posts it through Retrofit and reports success to the host.
 */
package com.ralvano.mraccentschool.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.AutoResizeTextView;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.GoogleVoiceTypingDisabledException;
import com.ralvano.mraccentschool.functional.STTAlgorithm;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.functional.Speech;
import com.ralvano.mraccentschool.functional.SpeechDelegate;
import com.ralvano.mraccentschool.functional.SpeechRecognitionNotAvailable;
import com.ralvano.mraccentschool.functional.SpeechUtil;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.AssignmentResult;
import com.ralvano.mraccentschool.moduleClasses.ComparingStringResult;
import com.ralvano.mraccentschool.moduleClasses.LectureAssignment;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for every button and as the Speech delegate, so recognition and
 * text-to-speech events arrive on the override methods below.
 */
public class AttemptAssignment extends DialogFragment implements View.OnClickListener, SpeechDelegate {
    @Nullable
    private ImageButton listenbtn, micbtn, viewCommentBtn;
    @Nullable
    private View rootView;
    @Nullable
    private ImageView ring1, ring2, close;
    @NonNull
    private ProgressBar progressBarCircle;
    /**
     * context and activity are assigned in onCreateView, so methods that use them can only work
     * once the view has been created.
     */
    private Context context;
    private Activity activity;
    /**
     * Within this class only onUploaded is invoked, after the server accepts a save.
     */
    @Nullable
    private dialogCustomCallback callback;
    private SwitchCompat dictionaryToggle;
    private Button submitResult;
    final String DOUBLE_BYTE_SPACE = "　";

    private AutoResizeTextView text;
    private TextView scoretxt;
    private TextView attemptedTxt;

    /**
     * The passage to read. The mic and speaker clicks refuse to act when it is null or empty.
     */
    private String testContent = "";
    /**
     * Replaced by initiateSTTAlgoObj. Holds the word-matching state and renders highlights into
     * the text view.
     */
    private STTAlgorithm sttAlgorithm = null;
    private LectureAssignment lectureAssignment;

    /**
     * time_1 is set when speech starts and time_2 when a result arrives. Both begin at
     * construction time, so their difference is zero before any speech.
     */
    private long time_1 = System.currentTimeMillis();
    private long time_2 = System.currentTimeMillis();

    /**
     * One instance is reused for every attempt, so each new finalResult overwrites the values from
     * the previous one.
     */
    private AssignmentResult assignmentResult = new AssignmentResult();

    public interface dialogCustomCallback {
        void onAttempted();

        void onClosed();

        void onUploaded(AssignmentResult assignmentResult);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The style must be set here, before the dialog and its view are created, for it to take
        // effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);

        if (getArguments() == null) {
            AttemptAssignment.this.dismiss();
        }

        // The host must put a Serializable LectureAssignment under this key.
        lectureAssignment = (LectureAssignment) getArguments().getSerializable("assignment_obj");
        testContent = lectureAssignment.getContent();

        //Initiate STT
        Speech.init(getContext(), getActivity().getPackageName());
        // Speech is a process-wide instance, so the delegate set here is the one that receives all
        // later recognition and TTS callbacks.
        Speech.getInstance().setmDelegate(this);
        Speech.getInstance().setPreferOffline(false);
        Speech.getInstance().setTextToSpeechPitch(1f);
        Speech.getInstance().setTextToSpeechRate(0.9f);
        // getTimeDifference subtracts this same 2500 ms from the measured speaking span.
        Speech.getInstance().setTransitionMinimumDelay(2500);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_attempt_assignment, container, false);
        context = getContext();
        activity = (Activity) context;
        close = rootView.findViewById(R.id.backPress);
        text = rootView.findViewById(R.id.text);
        ring1 = rootView.findViewById(R.id.ring1);
        ring2 = rootView.findViewById(R.id.ring2);
        listenbtn = rootView.findViewById(R.id.speakerBtn);
        viewCommentBtn = rootView.findViewById(R.id.viewCommentBtn);
        micbtn = rootView.findViewById(R.id.micbtn);
        dictionaryToggle = rootView.findViewById(R.id.dictionaryToggle);
        progressBarCircle = rootView.findViewById(R.id.progressBarCircle);
        submitResult = rootView.findViewById(R.id.submitResult);
        scoretxt = rootView.findViewById(R.id.scoretxt);
        attemptedTxt = rootView.findViewById(R.id.attemptedTxt);


        /** circle animation invisible at first */
        ringsVisibility(false);

        close.setOnClickListener(AttemptAssignment.this);

        // Stays disabled until finalResult produces a score. Its enabled state also marks an
        // unsaved result, which the back key and close button check.
        submitResult.setEnabled(false);
        viewCommentBtn.setOnClickListener(AttemptAssignment.this);
        listenbtn.setOnClickListener(AttemptAssignment.this);
        micbtn.setOnClickListener(AttemptAssignment.this);
        submitResult.setOnClickListener(AttemptAssignment.this);

        if (lectureAssignment.getMy_result().isAttempted()) {
            submitResult.setVisibility(View.GONE);
            // Shows the stored score for an earlier attempt. The arithmetic is done in int and
            // then widened, so 8 correct and 2 wrong gives 800/10 = 80, shown as "80.0%". 2
            // correct and 1 wrong gives 200/3 = 66, shown as "66.0%".
            double per = Integer.parseInt(lectureAssignment.getMy_result().getCorrectwords()) * 100 / (Integer.parseInt(lectureAssignment.getMy_result().getCorrectwords()) + Integer.parseInt(lectureAssignment.getMy_result().getWrongwords()));
            scoretxt.setText("Accuracy : " + per + "%");
            attemptedTxt.setVisibility(View.VISIBLE);
        } else {
            submitResult.setVisibility(View.VISIBLE);
            attemptedTxt.setVisibility(View.GONE);
        }

        //Pad the text with ideographic spaces
        text.setText(DOUBLE_BYTE_SPACE + testContent + DOUBLE_BYTE_SPACE);

        // Runs after the text is set and the views are bound, because STTAlgorithm receives the
        // text view and the dictionary toggle.
        initiateSTTAlgoObj();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null)
            return;

        // The window covers the full screen, and its dark overlay comes from this background
        // drawable rather than the system dim, whose flag is cleared below.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();


        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;

        window.setLayout(width, height);
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(windowParams);

        // Acts only on ACTION_UP of an uncanceled event, so one press is handled once. Returning
        // true consumes the key, so the default cancel cannot close the dialog past the
        // confirmation.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                if (submitResult.isEnabled()) {
                    closeCalled();
                } else {
                    AttemptAssignment.this.dismiss();
                }
                return true;
            }
            return false;
        });
    }

    /**
     * Shows the tutor's comment. The neutral button only closes the alert.
     */
    private void showCommentDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Tutor Comments");
        builder.setIcon(R.drawable.ic_insert_comment);
        builder.setMessage(lectureAssignment.getComment());

        builder.setNeutralButton("ok", (dialog, which) -> {

        });

        builder.create();
        builder.show();
    }

    /**
     * Returns speaking seconds as (time_2 - time_1 - 2500) / 1000. For example, speech starting at
     * 10,000 ms with a result at 16,500 ms gives (6500 - 2500) / 1000 = 4.0. The printed figure
     * includes an extra 200 ms, and only the returned value feeds the speed.
     */
    private double getTimeDifference() {
        long diff = time_2 - time_1 - 2500 + 200;
        System.out.println("timediff " + String.valueOf(diff / 1000.0));
        return ((time_2 - time_1 - 2500) / 1000.0);
    }

    private void initiateSTTAlgoObj() {
        // Detaching the callback first keeps a replaced instance from calling finalResult later.
        if (sttAlgorithm != null) {
            sttAlgorithm.setSTTFinalConclusionCallback(null);
            sttAlgorithm = null;
        }

        sttAlgorithm = new STTAlgorithm(context, testContent, text, dictionaryToggle);
        // The method reference routes STTAlgorithm's conclusion into finalResult, which fills
        // assignmentResult.
        sttAlgorithm.setSTTFinalConclusionCallback(this::finalResult);
    }

    /**
     * true shows both rings and starts their two pulse animations. false clears the running
     * animations before hiding the rings.
     */
    private void ringsVisibility(Boolean bool) {
        if (bool.equals(true)) {
            ring1.setVisibility(View.VISIBLE);
            ring2.setVisibility(View.VISIBLE);
            ring1.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animation_pulse));
            ring2.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animation_pulse_two));
        } else {
            ring1.clearAnimation();
            ring2.clearAnimation();
            ring1.setVisibility(View.INVISIBLE);
            ring2.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Changes only the speaker button's enabled state; its visibility is left unchanged.
     */
    private void listenBtnVisibility(Boolean bool) {
        if (bool.equals(true)) {
            listenbtn.setEnabled(true);
        } else {
            listenbtn.setEnabled(false);
        }
    }

    /**
     * Requires a network connection, since offline recognition is not preferred. If listening is
     * already in progress, the click stops it. Otherwise RECORD_AUDIO is requested asynchronously,
     * and listening begins only in the grant callback; a denial shows a toast.
     */
    private void onButtonClick() {
        if (GeneralUtil.isOnline(context)) {
            if (Speech.getInstance().isListening()) {
                Speech.getInstance().stopListening();
            } else {
                RxPermissions.getInstance(getContext()).request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
                    if (granted) {
                        onRecordAudioPermissionGranted();
                    } else {
                        Toast.makeText(getContext(), R.string.permission_required, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            GeneralUtil.showInternetDialogue(context);
        }
    }

    private void onRecordAudioPermissionGranted() {
        // Lets STTAlgorithm prepare for a new take before recognition starts. Any text-to-speech
        // playback is stopped first, so it does not overlap with listening.
        sttAlgorithm.SpeakingClicked();
        try {
            Speech.getInstance().stopTextToSpeech();
            Speech.getInstance().startListening(null, AttemptAssignment.this);

        } catch (SpeechRecognitionNotAvailable exc) {
            showSpeechNotSupportedDialog();

        } catch (GoogleVoiceTypingDisabledException exc) {
            showEnableGoogleVoiceTyping();
        }
    }

    private void showSpeechNotSupportedDialog() {
        // Yes sends the user to the Google app's Play Store page. No shares this listener and only
        // closes the alert.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                SpeechUtil.redirectUserToGoogleAppOnPlayStore(getContext());
            }
        };
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.speech_not_available)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Shuts down the shared Speech instance when this dialog is destroyed.
        Speech.getInstance().shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both playback and recognition when the dialog leaves the foreground. onResume then
        // restores the idle controls.
        Speech.getInstance().stopTextToSpeech();
        Speech.getInstance().stopListening();
    }

    private void showEnableGoogleVoiceTyping() {
        // Only informs the user. The Yes button just closes the alert.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
        };
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.enable_google_voice_typing)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, dialogClickListener).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returns the controls to the idle state: speaker and mic enabled, rings hidden.
        listenBtnVisibility(true);
        ringsVisibility(false);
        micbtn.setClickable(true);
        micbtn.setEnabled(true);

    }

    @Override
    public void onTTSChangeListener(boolean isSpeaking) {
        // The callback may arrive off the main thread, so view changes are posted with
        // runOnUiThread. While speech plays, the mic and speaker are disabled so a recording
        // cannot start during playback.
        if (isSpeaking) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    micbtn.setEnabled(false);
                    listenBtnVisibility(false);
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    micbtn.setEnabled(true);
                    listenBtnVisibility(true);
                }
            });
        }
    }

    @Override
    public void onTTSRangeStart(String utteranceId, int start, int end, int frame) {
        // Logs only; word ranges are not used for display here.
        Log.w("eee", "onRangeStart() ... utteranceId: " + utteranceId + ", start: " + start + ", end: " + end + ", frame: " + frame);
    }

    @Override
    public void onStartOfSpeech() {
        // Marks the start of speech for the speed calculation, then shows the rings and disables
        // the speaker while the user speaks.
        time_1 = System.currentTimeMillis();
        ringsVisibility(true);
        listenBtnVisibility(false);
        micbtn.setClickable(true);
    }

    @Override
    public void onSpeechRmsChanged(float value) {
        // Clamps the level to 0..10 for the progress bar. The int cast truncates toward zero, so
        // 12.7 becomes 10, -2.0 becomes 0 and -0.5 becomes 0.
        int progress = (int) value;
        if (progress > 10) {
            progress = 10;
        } else if (progress < 0) {
            progress = 0;
        }
        progressBarCircle.setProgress(progress);
    }

    @Override
    public void onSpeechPartialResults(List<String> results) {
        // Partial hypotheses are only logged. This reads the first entry, so it expects a
        // non-empty list.
        Log.w("partial_result", results.get(0));

    }

    private void onSpeakerClick() {
        // Speaks with the US locale. It reads the words selected in STTAlgorithm if there are any,
        // otherwise the whole passage.
        Speech.getInstance().setLocale(Locale.US);
        String str = sttAlgorithm.getSelectedWordsString();
        if (!str.isEmpty()) {
            Speech.getInstance().say(str);
        } else {
            Speech.getInstance().say(testContent);
        }
    }

    @Override
    public void onSpeechResult(List<String> results) {
        // resetMicBTN runs first, so time_2 is already set when finalResult later reads it through
        // getTimeDifference.
        resetMicBTN();
        sttAlgorithm.showResult(results);
    }

    public void resetMicBTN() {
        // Records the end of the take and puts the mic controls back to idle. It is public, so it
        // can be called from outside the speech callbacks.
        time_2 = System.currentTimeMillis();
        progressBarCircle.setProgress(0);
        ringsVisibility(false);
        listenBtnVisibility(true);
        micbtn.setClickable(true);
    }

    private void finalResult(ComparingStringResult result) {
        int correct = result.getFound();
        int total = result.getWordsLength();
        // Uses int arithmetic before widening. For example, 7 found out of 9 words gives 700/9 =
        // 77, shown as "77.0%".
        double per = correct * 100 / total;

        sttAlgorithm.setTextSetting();

        // Snack bar
        Snackbar snackbar = Snackbar
                .make(rootView, "You were " + String.valueOf(per) + "% right.", 2500)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                    }

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                    }
                }).setAction("Ok", view -> {

                });

        snackbar.show();

        assignmentResult.setAssignmentid(lectureAssignment.getId());
        assignmentResult.setAttempted(true);
        // The attempt count is always sent as "0" from here.
        assignmentResult.setAttempts("0");
        assignmentResult.setCorrectwords(String.valueOf(correct));
        assignmentResult.setWrongwords(String.valueOf(total - correct));
        // Correct words per second, e.g. 8 / 4.0 = "2.0". A span not longer than the 2.5 s
        // silence delay leaves no speaking time to measure, and the speed is then 0.
        double seconds = getTimeDifference();
        assignmentResult.setSpeakingspeed(String.valueOf(seconds > 0 ? correct / seconds : 0));


        // Enabling submit marks an unsaved result, so closing now asks for confirmation first.
        submitResult.setEnabled(true);
        scoretxt.setText("Accuracy : " + per + "%");
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showSpeakingOption(View v) {
        final View popupView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_speaking_option, null);

        // Measures with UNSPECIFIED specs so the popup's size is known before it is shown, which
        // the offset below needs.
        popupView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final PopupWindow mypopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);

        Button restart = popupView.findViewById(R.id.restartspeaking);
        Button resume = popupView.findViewById(R.id.resumespeaking);
        restart.setOnClickListener(r -> {
            sttAlgorithm.setPauseFeatureUsed(false);
            onButtonClick();
            mypopupWindow.dismiss();
        });

        resume.setOnClickListener(r -> {
            sttAlgorithm.setPauseFeatureUsed(true);
            onButtonClick();
            mypopupWindow.dismiss();

        });


        // A background drawable together with outside-touchable lets a touch outside the popup
        // dismiss it.
        mypopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mypopupWindow.setOutsideTouchable(true);

        // Posted to run after the anchor's layout pass. The offsets shift the popup left by half
        // its width and up by the button height plus the popup height, placing it above the mic
        // button.
        v.post(new Runnable() {
            public void run() {
                mypopupWindow.showAsDropDown(v, -(popupView.getMeasuredWidth() / 2), -v.getHeight() - (popupView.getMeasuredHeight()));
            }
        });

        mypopupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypopupWindow.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.viewCommentBtn:
                showCommentDialog(context);
                break;
            case R.id.backPress:
                if (submitResult.isEnabled()) {
                    closeCalled();
                } else {
                    AttemptAssignment.this.dismiss();
                }
                break;
            case R.id.submitResult:
                submitResult();
                break;
            case R.id.speakerBtn:
                if (testContent != null && !testContent.isEmpty()) {
                    onSpeakerClick();
                } else {
                    Snackbar.make(rootView, R.string.type_something, Snackbar.LENGTH_LONG).setAction("Ok", null).show();
                }
                break;
            case R.id.micbtn:
                if (testContent != null && !testContent.isEmpty()) {
                    // When an earlier recognition result exists and no words are selected, the
                    // user chooses between restart and resume. Otherwise the click directly starts
                    // or stops listening.
                    if (!sttAlgorithm.getLastResultOfAPI().isEmpty() && sttAlgorithm.getSelectedWordsString().isEmpty()) {
                        showSpeakingOption(v);
                    } else {
                        onButtonClick();
                    }
                } else {
                    Snackbar.make(rootView, R.string.type_something, Snackbar.LENGTH_LONG).setAction("Ok", null).show();
                }
                break;
        }
    }

    /**
     * Offline, only the internet dialog is shown. Online, a non-cancelable progress dialog blocks
     * input until the Retrofit call finishes.
     */
    private void submitResult() {
        if (GeneralUtil.isOnline(context)) {

            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Saving...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            Map<String, String> postParam = new HashMap<>();
            // The email comes from the user stored in SharedPrefManager. The numeric fields are
            // sent as the strings finalResult stored.
            postParam.put("email", SharedPrefManager.getInstance(getContext()).getUser().getEmail());
            postParam.put("assignmentid", lectureAssignment.getId());
            postParam.put("correctwords", assignmentResult.getCorrectwords());
            postParam.put("wrongwords", assignmentResult.getWrongwords());
            postParam.put("speakingspeed", assignmentResult.getSpeakingspeed());
            postParam.put("attempts", assignmentResult.getAttempts());

            final APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<APIResult> call = apiInterface.saveSpeakingAssignmentResult(postParam);

            call.enqueue(new Callback<APIResult>() {
                @Override
                public void onResponse(@NotNull Call<APIResult> call, @NotNull Response<APIResult> response) {
                    progressDialog.dismiss();

                    if (response.body() != null) {

                        Log.w("APIResponse", response.body().toString());

                        // Only a body whose error flag is false counts as saved. The host is told
                        // first, and then submit is hidden and disabled, so closing no longer asks
                        // for confirmation.
                        if (!response.body().getError()) {

                            callback.onUploaded(assignmentResult);
                            submitResult.setVisibility(View.GONE);
                            submitResult.setEnabled(false);
                            attemptedTxt.setVisibility(View.VISIBLE);
                            showToast("Result saved!");

                        } else showToast("Network Error!");

                    } else {
                        showToast("Network Error!");
                    }
                }

                @Override
                public void onFailure(@NotNull Call<APIResult> call, @NotNull Throwable t) {
                    // A transport failure is reported the same way as a server error or an empty
                    // body.
                    showToast("Network Error!");
                    progressDialog.dismiss();
                }
            });
        } else {
            GeneralUtil.showInternetDialogue(context);
        }
    }

    /**
     * Asks before discarding an unsaved score. Yes dismisses the fragment, and No leaves
     * everything as it was.
     */
    private void closeCalled() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirmation");
        builder.setMessage("Your inputs will be discarded, do you want to go back?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AttemptAssignment.this.dismiss();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.create();
        builder.show();
    }

    /**
     * Uses the context captured in onCreateView, with short duration.
     */
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the host's listener. submitResult's success path reports through it.
     */
    public void setDialogCustomCallback(dialogCustomCallback callback) {
        this.callback = callback;
    }
}
