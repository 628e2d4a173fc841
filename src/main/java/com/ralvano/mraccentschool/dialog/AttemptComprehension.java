/*
 * Runs a comprehension lesson as a full-screen dialog fragment. The paragraph from the
 * "lecture_obj" argument is either spoken by text-to-speech (listening type) or read aloud by the
 * learner and scored through STTAlgorithm (any other type). The question layout stays hidden until
 * that step ends, or until the reading scores at least 80%. Questions are then shown one at a
 * time: Next grades the current answer, advances attemptedQuestions and loads the next question
 * until a score board replaces the quiz. Speech is a shared singleton with this fragment as its
 * delegate, so its callbacks drive the mic, speaker and ring views. A running percentage is kept
 * in SharedPrefQuizResult per quiz id, marked final at the end or on destroy, and posted to the
 * API when the lecture's own result is not yet attempted.
 */
package com.ralvano.mraccentschool.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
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
import com.ralvano.mraccentschool.functional.SharedPrefQuizResult;
import com.ralvano.mraccentschool.functional.Speech;
import com.ralvano.mraccentschool.functional.SpeechDelegate;
import com.ralvano.mraccentschool.functional.SpeechRecognitionNotAvailable;
import com.ralvano.mraccentschool.functional.SpeechUtil;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.CompLectureDetail;
import com.ralvano.mraccentschool.moduleClasses.ComparingStringResult;
import com.ralvano.mraccentschool.moduleClasses.Question;
import com.ralvano.mraccentschool.moduleClasses.QuizDetail;
import com.ralvano.mraccentschool.moduleClasses.QuizResult;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttemptComprehension extends DialogFragment implements View.OnClickListener, SpeechDelegate{
    /**
     * Both are filled in onCreateView; the Activity cast assumes the fragment's context is its
     * host Activity, and hideKeyboard relies on that.
     */
    private Context context;
    private Activity activity;
    private View rootView;
    /**
     * Only set through setDialogCustomCallback, and null-checked at every use.
     */
    private dialogCustomCallback callback;

    /**
     * Never null once onCreate has read the arguments: an empty list stands in when the lecture
     * has no quiz, so size() is always safe.
     */
    private List<Question> questions;
    private CompLectureDetail compLectureDetail;
    private QuizDetail quizDetail;
    /**
     * quizResult comes with the lecture, and spQuizResult is the copy stored on the device. On
     * both, the attempted flag separates a final score (true) from a running score still being
     * updated (false).
     */
    private QuizResult quizResult, spQuizResult;

    private ImageView back;
    private Button close;
    private TextView title, totalq, qnumber, question;
    private RadioButton option1, option2, option3, option4;
    private LinearLayout mcqLayout;
    private LinearLayout fitbLayout,qLayout,scoreLayout;
    private EditText fitbanswer;
    private Button next;
    private TextView rightATxt,wrongATxt,percentageTxt,myScore;
    private TextView appbartxt;

    //Comprehension
    private LinearLayout questionLayout;
    /**
     * Shows the paragraph in reading mode and is handed to STTAlgorithm, which works on this view.
     */
    private AutoResizeTextView text;
    /**
     * Placed at both ends of the paragraph text before it is shown.
     */
    final String DOUBLE_BYTE_SPACE = "\u3000";
    private ImageView ring1;
    private ImageView ring2;
    private ImageButton listenbtn,micbtn;
    private ProgressBar progressBarCircle;
    private TextView compType;
    /**
     * The lecture description, which is both the text spoken by text-to-speech and the text the
     * learner must read aloud.
     */
    private String testContent = "";
    /**
     * Only created in reading mode; in listening mode it stays null and the mic button stays
     * hidden.
     */
    private STTAlgorithm sttAlgorithm = null;

    //quiz
    private String selectedAnswer="";
    /**
     * attemptedQuestions is both the index of the question on screen and the number of questions
     * already graded.
     */
    private int attemptedQuestions=0, rightCount=0;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE,R.style.Theme_Dialog);
        // Without arguments there is no lecture to show, so the dialog closes and every lecture
        // field stays null.
        if (getArguments()==null){
            dismiss();
        }
        else {
            // Speech must be initialised here before any later Speech.getInstance() call.
            // Registering this fragment as delegate routes speech and TTS events to the
            // SpeechDelegate methods below.
            Speech.init(getContext(), getActivity().getPackageName());

            Speech.getInstance().setmDelegate(this);
            Speech.getInstance().setPreferOffline(false);
            Speech.getInstance().setTextToSpeechPitch(1f);
            Speech.getInstance().setTextToSpeechRate(0.9f);
            Speech.getInstance().setTransitionMinimumDelay(2500);

            // The argument must hold a serialized CompLectureDetail under this key; the cast fails
            // on any other type.
            compLectureDetail = (CompLectureDetail) getArguments().getSerializable("lecture_obj");
            quizDetail = compLectureDetail.getQuiz();
            // When the lecture has no quiz, an empty list and a blank result stand in, so the view
            // code can call size() and isAttempted() without null checks.
            questions = (quizDetail !=null)? quizDetail.getQuestions() : new ArrayList<Question>();
            quizResult = (quizDetail != null) ? quizDetail.getMy_result() : new QuizResult();
            // Locally stored result for this quiz id; null when none has been stored yet or when
            // there is no quiz.
            spQuizResult = (quizDetail != null) ? SharedPrefQuizResult.getInstance(getContext()).getQResultQuiz(quizDetail.getQuiz_id()) : null;
            testContent = compLectureDetail.getDescription();

        }

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_attempt_comp, container, false);

        context = getContext();
        activity = (Activity) context;


        back = rootView.findViewById(R.id.backPress);
        close = rootView.findViewById(R.id.close);
        title = rootView.findViewById(R.id.title);
        totalq = rootView.findViewById(R.id.totalq);
        qnumber = rootView.findViewById(R.id.qnumber);
        question = rootView.findViewById(R.id.question);
        mcqLayout = rootView.findViewById(R.id.mcqLayout);
        option1 = rootView.findViewById(R.id.option1);
        option2 = rootView.findViewById(R.id.option2);
        option3 = rootView.findViewById(R.id.option3);
        option4 = rootView.findViewById(R.id.option4);
        fitbLayout = rootView.findViewById(R.id.fitbLayout);
        fitbanswer = rootView.findViewById(R.id.fitbanswer);
        next = rootView.findViewById(R.id.next);
        qLayout = rootView.findViewById(R.id.qLayout);
        scoreLayout = rootView.findViewById(R.id.scoreLayout);
        rightATxt = rootView.findViewById(R.id.rightATxt);
        wrongATxt = rootView.findViewById(R.id.wrongATxt);
        percentageTxt = rootView.findViewById(R.id.percentageTxt);
        myScore = rootView.findViewById(R.id.myScore);
        appbartxt = rootView.findViewById(R.id.appbartxt);

        questionLayout = rootView.findViewById(R.id.questionLayout);
        text = rootView.findViewById(R.id.text);
        ring1 = rootView.findViewById(R.id.ring1);
        ring2 = rootView.findViewById(R.id.ring2);
        listenbtn = rootView.findViewById(R.id.speakerBtn);
        micbtn = rootView.findViewById(R.id.micbtn);
        progressBarCircle = rootView.findViewById(R.id.progressBarCircle);
        compType = rootView.findViewById(R.id.compType);


        // The rings only pulse while speech or recognition is active.
        ringsVisibility(false);
        appbartxt.setText(compLectureDetail.getType().toUpperCase()+" Comprehension");
        // The questions stay hidden until the paragraph step is done; each mode below shows only
        // its own button.
        questionLayout.setVisibility(View.GONE);
        listenbtn.setVisibility(View.GONE);
        micbtn.setVisibility(View.GONE);

        // The lecture's own result takes priority, then any result stored on the device. Only when
        // neither exists is the red note shown.
        if (quizResult.isAttempted()){

            myScore.setVisibility(View.VISIBLE);
            myScore.setText("You have already attempted this quiz and you got "+quizResult.getPercentage()+"% in it. You can attempt this quiz for practice.");
        }else if (spQuizResult != null){
            myScore.setVisibility(View.VISIBLE);
            myScore.setText("You have already attempted this quiz and you got "+spQuizResult.getPercentage()+"% in it. You can attempt this quiz for practice.");
        }
        else {
            myScore.setText("Note: Attempt the whole quiz to get the final score at the end.");
            myScore.setVisibility(View.VISIBLE);
            myScore.setTextColor(context.getResources().getColor(R.color.colorAccentRed));
        }

        // Clears and hides every quiz pane before loadQuestion fills in the first question.
        resetViews();

        title.setText(compLectureDetail.getTitle());

        totalq.setText("Total Questions : "+questions.size());

        // The type is lowercased, so "Listening" also matches; every other type falls through to
        // reading mode.
        if (compLectureDetail.getType().toLowerCase().equals("listening"))
        {
            listenbtn.setVisibility(View.VISIBLE);
            text.setVisibility(View.GONE);
            compType.setText("Listen carefully and answer the questions. Questions will appear once you have listened the paragraph.");

        }
        else
        {
            compType.setText("Read the paragraph and answer the questions. Questions will appear once you have read the paragraph with at least 80% accuracy.");
            text.setVisibility(View.VISIBLE);
            // Must run after the text view is found and after onCreate has set testContent,
            // because the new STTAlgorithm takes both.
            initiateSTTAlgoObj();
            micbtn.setVisibility(View.VISIBLE);
            String textChunk = DOUBLE_BYTE_SPACE + testContent + DOUBLE_BYTE_SPACE;
            text.setText(textChunk);
        }

        back.setOnClickListener(this);
        listenbtn.setOnClickListener(this);
        micbtn.setOnClickListener(this);

        // The listeners are wired and the first question loaded now, while questionLayout is still
        // hidden, so the question is ready as soon as it is revealed.
        initiateQuiz();

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // onBackPressed is overridden to do nothing, so the default back handling never dismisses
        // the dialog. Back is instead handled by the key listener set in onStart, which can ask
        // for confirmation first.
        return new Dialog(getActivity(),getTheme()){
            @Override
            public void onBackPressed() {
                return;
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not being shown as a dialog, and then there is
        // no window to style.
        if (getDialog() == null)
            return;

        // The window gets its own dark overlay colour, which is why the platform dim is turned off
        // below.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        // Resizing lets the fill-in-the-blank field stay above the soft keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window w = getDialog().getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        // Fills the screen and anchors the window to the bottom; the attributes only take effect
        // once they are written back with setAttributes.
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.BOTTOM;

        lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        w.setAttributes(lp);

        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {

                // Only a completed, non-cancelled ACTION_UP is acted on, so one press triggers
                // once. ACTION_DOWN falls through and returns false.
                if ((keyCode ==  android.view.KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                        // Confirmation is asked only once at least one answer has been graded;
                        // with nothing answered, the dialog closes at once.
                        if(attemptedQuestions>0){
                            closeCalled();
                        }else {
                            dismiss();
                        }
                        return true;
                    }
                }
                return false;
            }
        });



    }

    private void initiateQuiz(){

        // Each radio button copies its own label into selectedAnswer, so a multiple-choice answer
        // is graded by comparing option text. Unchecking a button does not clear the value.
        option1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                selectedAnswer = option1.getText().toString();
        });

        option2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                selectedAnswer=option2.getText().toString();
        });

        option3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                selectedAnswer = option3.getText().toString();
        });

        option4.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked)
                selectedAnswer = option4.getText().toString();
        });

        fitbanswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // An empty field gives "", otherwise the text is trimmed, so "  Paris " is graded
                // as "Paris".
                if (TextUtils.isEmpty(fitbanswer.getText().toString()))
                    selectedAnswer = "";
                else
                    selectedAnswer =fitbanswer.getText().toString().trim();

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        fitbanswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL covers the Enter key of a hardware keyboard as well as the Done action.
                // Returning true stops the default editor action.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                    hideKeyboard(fitbanswer);
                }
                return handled;
            }
        });

        // Close is only made visible on the score board, so it ends the dialog after the quiz is
        // finished.
        close.setOnClickListener(this);
        next.setOnClickListener(this);

        loadQuestion();
    }

    public void onClick(View v) {
        switch (v.getId()){

            case R.id.backPress:
                if(attemptedQuestions>0){
                    closeCalled();
                }else {
                    dismiss();
                }
                break;
            case R.id.close:

                dismiss();
                break;
            case R.id.speakerBtn:

                onSpeakerClick();

                break;
            case R.id.micbtn:

                // Reading aloud needs a non-empty paragraph; otherwise a snackbar is shown and
                // recognition never starts.
                if(testContent != null && !testContent.isEmpty()) {
                    // After an earlier recognition result, and with no words selected in the
                    // algorithm, a popup offers restart or resume. In every other case the mic
                    // toggles listening directly.
                    if (!sttAlgorithm.getLastResultOfAPI().isEmpty() && sttAlgorithm.getSelectedWordsString().isEmpty()) {
                        showSpeakingOption(v);
                    } else {
                        onButtonClick();
                    }
                }
                else {
                    Snackbar.make(rootView, R.string.type_something, Snackbar.LENGTH_LONG)
                            .setAction("Ok", null)
                            .show();
                }

                break;
            case R.id.next:
                // answerCheck must run first: it grades questions.get(attemptedQuestions) and then
                // advances the index that loadQuestion reads. Once the index reaches the end,
                // scoreBorad hides Next, so answerCheck is never called past the last question.
                answerCheck();
                loadQuestion();
                break;
        }
    }

    @Override
    public void onTTSChangeListener(boolean state) {

        // state is true while text-to-speech is talking: the mic is disabled and the rings pulse.
        // When speech ends in listening mode, the questions are revealed, which is how that mode
        // unlocks the quiz. UI changes go through runOnUiThread because the callback may arrive off the main
        // thread.
        if(state){


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    micbtn.setEnabled(false);
                    listenBtnVisibility(false);
                    ringsVisibility(true);
                }
            });

        }
        else{


            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ringsVisibility(false);
                    micbtn.setEnabled(true);
                    listenBtnVisibility(true);
                    if (compLectureDetail.getType().toLowerCase().equals("listening"))
                        questionLayout.setVisibility(View.VISIBLE);
                }
            });

        }
    }

    @Override
    public void onTTSRangeStart(String utteranceId, int start, int end, int frame) {

        Log.w("eee", "onRangeStart() ... utteranceId: " + utteranceId + ", start: " + start + ", end: " + end + ", frame: " + frame);
    }

    /**
     * Recognition has begun: the rings pulse and the speaker is disabled, so the paragraph cannot
     * be played over the learner's voice.
     */
    @Override
    public void onStartOfSpeech() {
        ringsVisibility(true);
        listenBtnVisibility(false);
        micbtn.setClickable(true);
    }

    @Override
    public void onSpeechRmsChanged(float value){

        // The level is truncated and clamped to 0..10, for example 12.7 becomes 12 and then 10,
        // -2.3 becomes -2 and then 0, and 6.9 becomes 6.
        int progress = (int) value;
        if (progress > 10) {
            progress = 10;
        } else if (progress < 0) {
            progress = 0;
        }
        progressBarCircle.setProgress(progress);
    }

    @Override
    public void onSpeechPartialResults(List<String> values) {
        // Only the first hypothesis is logged, so the list must hold at least one entry.
        Log.w("partial_result",values.get(0));
    }

    /**
     * Playback starts the onTTSChangeListener(true) then (false) sequence, and in listening mode
     * the end of playback reveals the questions.
     */
    private void onSpeakerClick(){

        Speech.getInstance().setLocale(Locale.US);
        Speech.getInstance().say(testContent);
    }

    @Override
    public void onSpeechResult(List<String> results) {
        // finalResult is reached only through the callback registered in initiateSTTAlgoObj, after
        // the list is handed to sttAlgorithm here.
        resetMicBTN();
        sttAlgorithm.showResult(results);
    }

    public void resetMicBTN(){
        progressBarCircle.setProgress(0);
        ringsVisibility(false);
        listenBtnVisibility(true);
        micbtn.setClickable(true);
    }

    private void finalResult(ComparingStringResult comparingStringResult){

        int foundWords = comparingStringResult.getFound();
        int totalWords = comparingStringResult.getWordsLength();

        // The division is done on ints before widening, so the result is always a whole number.
        // For example, 7 of 9 words gives 700 / 9 = 77, shown as "You were 77.0% right." and below
        // the 80 needed; 8 of 10 gives 80.0, which reveals the questions.
        double percentage = (foundWords * 100) / totalWords;

        sttAlgorithm.setTextSetting();

        // A custom duration of 2500 ms is passed instead of a LENGTH_ constant.
        Snackbar snackbar = Snackbar.make(rootView, "You were "+String.valueOf(percentage)+"% right.",2500);
        snackbar.setCallback(new Snackbar.Callback() {
            @Override
            public void onShown(Snackbar sb) {
                super.onShown(sb);

            }

            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
            }
        })
        .setAction("Ok", v -> {

        })
        .show();

        // Nothing hides the questions again, so once one reading reaches 80% a later, lower score
        // keeps them visible.
        if(percentage>=80){
            questionLayout.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showSpeakingOption(View v){
        //Getting the PopUp Window to work.
        final LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.popup_speaking_option,null);
        // Measuring with UNSPECIFIED gives the popup its natural size before it is shown, and the
        // offsets below are computed from that size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A focusable popup takes touches and the back key while it is open.
        final PopupWindow mypopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        Button btn_restart = view.findViewById(R.id.restartspeaking);
        Button btn_resume = view.findViewById(R.id.resumespeaking);

        btn_restart.setOnClickListener(view1 -> {
            // Restart and resume differ only in the pause flag given to the algorithm before the
            // same onButtonClick path starts recognition.
            sttAlgorithm.setPauseFeatureUsed(false);
            onButtonClick();
            mypopupWindow.dismiss();
        });

        btn_resume.setOnClickListener(view1 -> {
            sttAlgorithm.setPauseFeatureUsed(true);
            onButtonClick();
            mypopupWindow.dismiss();
        });

        // A non-null background lets the outside-touch setting dismiss the popup on older Android
        // versions.
        mypopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mypopupWindow.setOutsideTouchable(true);

        // Posting waits until the anchor has been laid out. showAsDropDown places the popup under
        // the anchor's left edge, so shifting it left by half its width and up by its height plus
        // the anchor height puts it above the mic. For example, a 200x120 popup over a
        // 48-pixel-high button gets offsets (-100, -168).
        v.post(new Runnable() {
            @Override
            public void run()
            {
                mypopupWindow.showAsDropDown(v, -(view.getMeasuredWidth() / 2), -(view.getMeasuredHeight() + (v.getHeight())));
            }
        });

        // A tap anywhere on the popup body, outside its two buttons, also closes it.
        mypopupWindow.getContentView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mypopupWindow.dismiss();
            }
        });
    }

    /**
     * Only enables or disables the speaker; whether it is shown is decided once in onCreateView.
     */
    private void listenBtnVisibility(Boolean state){
        if(state){
            listenbtn.setEnabled(true);
        }
        else{
            listenbtn.setEnabled(false);
        }
    }

    private void onButtonClick() {
        // Recognition needs a connection; offline, only the internet dialogue is shown. Online,
        // the mic toggles: a running session is stopped, otherwise the RECORD_AUDIO permission is
        // requested before each new start.
        if (GeneralUtil.isOnline(context)) {
            if (Speech.getInstance().isListening()) {
                Speech.getInstance().stopListening();

            } else {
                RxPermissions.getInstance(getContext())
                        .request(Manifest.permission.RECORD_AUDIO)
                        .subscribe(granted -> {
                            if (granted) {
                                onRecordAudioPermissionGranted();
                            } else {
                                Toast.makeText(getContext(), R.string.permission_required, Toast.LENGTH_LONG).show();
                            }
                        });

            }
        }
        else {

            GeneralUtil.showInternetDialogue(context);
        }

    }

    private void onRecordAudioPermissionGranted() {

        // The algorithm is told a new attempt has begun before any speech is heard. Text-to-speech
        // is stopped first so the paragraph being played is not picked up by the microphone.
        sttAlgorithm.SpeakingClicked();
        try {
            Speech.getInstance().stopTextToSpeech();
            Speech.getInstance().startListening(null, this);

        } catch (SpeechRecognitionNotAvailable exc) {
            showSpeechNotSupportedDialog();

        } catch (GoogleVoiceTypingDisabledException exc) {
            showEnableGoogleVoiceTyping();
        }
    }

    private void showSpeechNotSupportedDialog() {

        // Yes sends the user to the Google app on the Play Store; No just closes the dialog.
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    SpeechUtil.redirectUserToGoogleAppOnPlayStore(getContext());
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        new AlertDialog.Builder(getContext())
                .setMessage(R.string.speech_not_available)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, onClickListener)
                .setNegativeButton(R.string.no, onClickListener)
                .show();
    }

    private void showEnableGoogleVoiceTyping() {

        // Both cases do nothing, and only a Yes button is added, so this dialog only informs the
        // user.
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            switch (which){
                case DialogInterface.BUTTON_POSITIVE:
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    break;
            }
        };

        new AlertDialog.Builder(getContext())
                .setMessage(R.string.enable_google_voice_typing)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, onClickListener)
                .show();
    }

    private void initiateSTTAlgoObj() {

        // The old instance's callback is cleared first, so a discarded algorithm can no longer
        // call finalResult.
        if (sttAlgorithm != null) {
            sttAlgorithm.setSTTFinalConclusionCallback(null);
            sttAlgorithm = null;
        }
        sttAlgorithm = new STTAlgorithm(context, testContent, text, null);
        sttAlgorithm.setSTTFinalConclusionCallback((ComparingStringResult comparingStringResult) -> {
            finalResult(comparingStringResult);
        });
    }

    /**
     * INVISIBLE rather than GONE keeps the rings' space, so the mic layout does not shift when
     * they appear.
     */
    private void ringsVisibility(Boolean state) {
        if(state){
            ring1.setVisibility(View.VISIBLE);
            ring2.setVisibility(View.VISIBLE);
            ring1.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animation_pulse));
            ring2.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animation_pulse_two));
        }
        else{
            ring1.clearAnimation();
            ring2.clearAnimation();
            ring1.setVisibility(View.INVISIBLE);
            ring2.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Next is not touched here, so it stays visible between questions and is hidden only by
     * scoreBorad.
     */
    private void resetViews(){

        option1.setText("");
        option2.setText("");
        option3.setText("");
        option4.setText("");
        option1.setChecked(false);
        option2.setChecked(false);
        option3.setChecked(false);
        option4.setChecked(false);
        question.setText("");
        fitbanswer.setText("");
        mcqLayout.setVisibility(View.GONE);
        fitbLayout.setVisibility(View.GONE);
        qLayout.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.GONE);
        close.setVisibility(View.GONE);

    }

    private void loadQuestion(){
        resetViews();

        // The keyboard is closed when moving on from a fill-in question, because the next question
        // may not need it.
        if (fitbanswer.isFocused()) {
            hideKeyboard(fitbanswer);
        }

        // With an empty list this goes straight to the score board at 0%, which also hides Next.
        if (attemptedQuestions < questions.size()) {

            Question question = questions.get(attemptedQuestions);

            this.question.setText(question.getQuestion());
            // The number shown is 1-based, while attemptedQuestions is the 0-based index.
            qnumber.setText(String.valueOf(attemptedQuestions + 1));

            qLayout.setVisibility(View.VISIBLE);

            // Type "1" shows four options and type "2" shows a text field. Any other type shows
            // only the question text with no way to answer.
            if (question.getQuestion_type_id().equals("1")) {
                option1.setText(question.getOption1());
                option2.setText(question.getOption2());
                option3.setText(question.getOption3());
                option4.setText(question.getOption4());

                mcqLayout.setVisibility(View.VISIBLE);
            } else if (question.getQuestion_type_id().equals("2")) {

                fitbLayout.setVisibility(View.VISIBLE);
            }

        } else {

            scoreBorad();
        }

    }

    private void answerCheck() {

        Question question = questions.get(attemptedQuestions);

        if (question.getQuestion_type_id().equals("1")) {
            // Multiple choice needs an exact, case-sensitive match with the option text. Fill-in
            // answers ignore case, so "paris" matches "Paris".
            if (selectedAnswer.equals(question.getRightAnswer())) {
                rightCount++;
            }
        } else if (question.getQuestion_type_id().equals("2")) {
            if(selectedAnswer.toLowerCase().equals(question.getRightAnswer().toLowerCase())){
                rightCount++;
            }
        }

        attemptedQuestions++;

        // A running, non-final result is stored after each answer when no final result exists on
        // either side, or when the stored one is still running. A final result is never replaced
        // here.
        if(!quizResult.isAttempted() && spQuizResult==null) {
            setSpQuizResult(false);
        }else if(spQuizResult != null && !spQuizResult.isAttempted()){
            setSpQuizResult(false);
        }

    }

    private void setSpQuizResult(boolean attempt){
        // Always replaces the stored entry for this quiz id. The percentage is integer division
        // over all questions, not just those answered: 2 right of 5 gives 40, and 2 of 3 gives 66.
        spQuizResult = new QuizResult();
        spQuizResult.setAttempted(attempt);
        spQuizResult.setPercentage(String.valueOf(questions.isEmpty() ? 0 : (rightCount * 100) / questions.size()));
        // quizDetail must be non-null. answerCheck only runs when there are questions, which come
        // only from a quiz; scoreBorad returns early without one; and onDestroy requires an
        // answered question.
        spQuizResult.setQuiz_id(quizDetail.getQuiz_id());

        SharedPrefQuizResult.getInstance(context).setQResultQuiz(spQuizResult, spQuizResult.getQuiz_id());
    }

    private void scoreBorad(){

        //Disable the NEXT button
        //and visible the score board

        next.setEnabled(false);
        next.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.VISIBLE);
        close.setVisibility(View.VISIBLE);
        rightATxt.setText(String.valueOf(rightCount));
        // Every question counts as either right or wrong, so wrong is total minus right.
        wrongATxt.setText(String.valueOf(questions.size() - rightCount));
        percentageTxt.setText(String.valueOf(questions.isEmpty() ? 0 : (rightCount * 100) / questions.size()));

        // Without a quiz there is no result to keep or upload.
        if (quizDetail == null) {
            return;
        }

        // Marking the stored result as attempted stops answerCheck from overwriting it on later
        // practice runs. A practice run, after a final result on the server or on the device,
        // keeps that result.
        if (spQuizResult == null ? !quizResult.isAttempted() : !spQuizResult.isAttempted()) {
            setSpQuizResult(true);
        }

        // Upload happens only while the lecture's own result is not attempted. The percentage sent
        // is read from spQuizResult, so after a practice run over an earlier stored final result,
        // it is that earlier score and not this run's.
        if(!quizResult.isAttempted()){
            submitQuizResult();
        }

    }

    private void submitQuizResult(){

        // Offline, only the internet dialogue is shown and nothing is sent for this run.
        if(!GeneralUtil.isOnline(context)){
            GeneralUtil.showInternetDialogue(context);
            return;
        }

        // The request carries the logged-in user's email, the quiz id and the stored percentage
        // string.
        Map<String,String> data = new HashMap<>();
        data.put("email",SharedPrefManager.getInstance(getContext()).getUser().getEmail());
        data.put("quiz_id", quizDetail.getQuiz_id());
        data.put("percentage", spQuizResult.getPercentage());

        Call<APIResult> insertScoreUpd = APIClient.getClient().create(APIInterface.class).saveLectureQuizResult(data);

        insertScoreUpd.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(@NotNull Call<APIResult> call, @NotNull Response<APIResult> response) {

                // Retrofit gives a null body for unsuccessful HTTP responses, so those are
                // skipped.
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());

                    // onUploaded is called only when the server reports no error. A dialog
                    // restored after a configuration change has no callback.
                    if(!response.body().getError() && callback != null){
                        callback.onUploaded(spQuizResult);
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<APIResult> call, @NotNull Throwable t) {

            }
        });
    }


    /**
     * Confirming calls dismiss, and onDestroy then turns any partial answers into a final stored
     * score.
     */
    private void closeCalled() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirmation");
        builder.setMessage("Your inputs will be discarded, do you want to go back?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dismiss();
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

    private void instructions(){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Important Note");
        builder.setIcon(R.drawable.ic_info);
        builder.setMessage("Do not close this quiz once started unless you complete it. Otherwise, result calculated at the time of closing quiz, will be considered as your final score.");
        builder.setNeutralButton("ok", (dialog, which) -> {
        });
        builder.create();
        builder.show();
    }

    /**
     * Uses the activity captured in onCreateView, so it must not be called before the view is
     * created.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showToast(String msg){
        Toast.makeText(context,msg,Toast.LENGTH_SHORT).show();
    }

    public void setDialogCustomCallback(dialogCustomCallback callback){
        this.callback = callback;
    }

    /**
     * onUploaded receives the stored result after a successful upload. onAttempted receives the
     * quiz details each time the fragment is destroyed.
     */
    public interface dialogCustomCallback{
        void onUploaded(QuizResult quizResult);
        void onClosed();
        void onAttempted(QuizDetail quizDetail);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // onAttempted is called on every destroy; a dialog restored after a configuration change
        // has no callback.
        if (callback != null) {
            callback.onAttempted(quizDetail);
        }

        // Releases the Speech singleton that onCreate initialised for this fragment.
        Speech.getInstance().shutdown();

        // Any answered question turns the partial run into a stored attempted result when the
        // fragment is destroyed. This matches the note in instructions that closing early fixes
        // the score. A practice run keeps the final result.
        if(attemptedQuestions>0 && spQuizResult != null && !spQuizResult.isAttempted()){
            setSpQuizResult(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Speaking and recording both stop whenever the dialog leaves the foreground.
        Speech.getInstance().stopTextToSpeech();
        Speech.getInstance().stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Speech stopped in onPause may not have sent its ending callbacks, so the speaker, rings
        // and mic are put back in their idle state here.
        listenBtnVisibility(true);
        ringsVisibility(false);

        micbtn.setClickable(true);
        micbtn.setEnabled(true);
    }
}
