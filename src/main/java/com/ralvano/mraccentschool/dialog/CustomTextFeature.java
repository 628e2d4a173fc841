/*
 * Shows a full-screen dialog where the user types a sentence, hears it read aloud, then speaks it
 * and gets a pronunciation score. A text watcher copies the typed text into testContent. Closing
 * the keyboard, or pressing mic or speaker while the editor has focus, hides the editor and builds
 * a new STTAlgorithm from that text, the display view and the dictionary switch. The Speech
 * singleton, set up in onCreate with this fragment as its delegate, reports speech start, volume,
 * recognition results and text-to-speech state through the SpeechDelegate methods. Results go to
 * STTAlgorithm, whose conclusion callback reaches finalResult, which turns found-word counts into
 * a percentage and shows the matching result panel.
 */
package com.ralvano.mraccentschool.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.AutoFitEditText;
import com.ralvano.mraccentschool.functional.AutoFitEditTextUtil;
import com.ralvano.mraccentschool.functional.AutoResizeTextView;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.GoogleVoiceTypingDisabledException;
import com.ralvano.mraccentschool.functional.STTAlgorithm;
import com.ralvano.mraccentschool.functional.Speech;
import com.ralvano.mraccentschool.functional.SpeechDelegate;
import com.ralvano.mraccentschool.functional.SpeechRecognitionNotAvailable;
import com.ralvano.mraccentschool.functional.SpeechUtil;
import com.ralvano.mraccentschool.moduleClasses.ComparingStringResult;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.List;
import java.util.Locale;

public class CustomTextFeature extends DialogFragment implements View.OnClickListener, SpeechDelegate {
    /**
     * Holds the current typed text, kept in step by the text watcher. It becomes the empty string,
     * never null, when the editor is cleared, and the mic and speaker handlers test for exactly
     * that.
     */
    private String testContent = "";

    private View rootView;
    private AutoResizeTextView text;
    private ImageView ring1, ring2;
    private TextView resultTitle, resultDesc, resultPerc;
    private ProgressBar progressBarCircle, progressResult;
    private RelativeLayout resultLayout;
    private AutoFitEditText texte;
    private Context context;
    private Activity activity;
    private ImageButton editbtn, listenbtn, micbtn;
    private SwitchCompat dictionaryToggle;
    private ImageView close, emoticon;
    /**
     * Stays null until initiateSTTAlgoObj first runs. It is rebuilt each time the keyboard closes
     * on non-empty text, so it compares against the latest testContent.
     */
    private STTAlgorithm sttAlgorithm = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog);

        // The Speech singleton is set up on each creation and this fragment becomes its delegate.
        // onDestroy shuts it down, so every later instance of the dialog starts it again here.
        // Pitch 1 keeps the normal voice and rate 0.9 reads slightly slower than normal.
        Speech.init(getContext(), getActivity().getPackageName());
        Speech.getInstance().setmDelegate(this);
        Speech.getInstance().setPreferOffline(false);
        Speech.getInstance().setTextToSpeechPitch(1);
        Speech.getInstance().setTextToSpeechRate(0.9f);
        Speech.getInstance().setTransitionMinimumDelay(2500);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_custom_text, container, false);

        context = getContext();
        // The context is cast to Activity, so the host must be an Activity. hideKeyboard relies on
        // this reference.
        activity = (Activity) context;

        close = rootView.findViewById(R.id.backPress);
        text = (AutoResizeTextView) rootView.findViewById(R.id.text);
        texte = (AutoFitEditText) rootView.findViewById(R.id.texte);
        ring1 = (ImageView) rootView.findViewById(R.id.ring1);
        ring2 = (ImageView) rootView.findViewById(R.id.ring2);
        listenbtn = (ImageButton) rootView.findViewById(R.id.speakerBtn);
        editbtn = (ImageButton) rootView.findViewById(R.id.editBtn);
        micbtn = (ImageButton) rootView.findViewById(R.id.micbtn);
        dictionaryToggle = (SwitchCompat) rootView.findViewById(R.id.dictionaryToggle);

        //Circular Waves
        progressBarCircle = (ProgressBar) rootView.findViewById(R.id.progressBarCircle);
        emoticon = (ImageView) rootView.findViewById(R.id.emoticon);

        //Result
        resultTitle = (TextView) rootView.findViewById(R.id.resultTitle);
        resultDesc = (TextView) rootView.findViewById(R.id.resultDesc);
        resultPerc = (TextView) rootView.findViewById(R.id.resultPerc);
        progressResult = (ProgressBar) rootView.findViewById(R.id.progressResult);
        resultLayout = (RelativeLayout) rootView.findViewById(R.id.resultLayout);
        // The result panel starts hidden and only setProgressResult makes it visible.
        resultLayout.setVisibility(View.INVISIBLE);

        ringsVisibility(false);

        //EditTextInit
        texte.setEnabled(true);
        texte.setFocusableInTouchMode(true);
        texte.setFocusable(true);
        texte.setEnableSizeCache(false);
        texte.setCursorVisible(true);
        // With the Done action and plain text input, pressing the keyboard's action key reaches
        // the editor-action listener below as IME_ACTION_DONE.
        texte.setImeOptions(EditorInfo.IME_ACTION_DONE);
        texte.setRawInputType(InputType.TYPE_CLASS_TEXT);

        AutoFitEditTextUtil.setNormalization(getActivity(), rootView, texte);
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Asks for the keyboard at once so the user can type. SHOW_IMPLICIT is only a request, and
        // the input method may ignore it.
        inputMethodManager.showSoftInput(texte, InputMethodManager.SHOW_IMPLICIT);

        texte.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps testContent equal to the editor text on every change, so later handlers
                // read it instead of the view.
                if (TextUtils.isEmpty(texte.getText().toString())) {
                    testContent = "";

                } else {
                    testContent = texte.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //Editor Action Listener
        texte.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL covers an Enter key that carries no action. Returning true consumes the
                // event. Empty text only closes the keyboard; non-empty text also hides the editor
                // and rebuilds STTAlgorithm.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    micbtn.setEnabled(true);
                    final InputMethodManager inputMethodManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    if (!testContent.isEmpty()) {
                        keyBoardClosingHandling();
                    }
                    return true;
                }
                return false;
            }
        });

        close.setOnClickListener(this);
        editbtn.setOnClickListener(this);
        listenbtn.setOnClickListener(this);
        micbtn.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }

        // The dark overlay colour fills the window and the window's own dim flag is cleared, so
        // the overlay is the only shading. ADJUST_RESIZE shrinks the layout above the keyboard.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        // Dismisses only on the key-up of a back press that was not cancelled, so one press
        // dismisses once. Returning true stops the default back handling.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                dismiss();
                return true;
            }
            return false;
        });
    }

    /**
     * Detaching the callback from the old instance before dropping it keeps a late conclusion from
     * that instance from reaching finalResult.
     */
    private void initiateSTTAlgoObj() {
        if (sttAlgorithm != null) {
            sttAlgorithm.setSTTFinalConclusionCallback(null);
            sttAlgorithm = null;
        }

        sttAlgorithm = new STTAlgorithm(context, testContent, text, dictionaryToggle);

        sttAlgorithm.setSTTFinalConclusionCallback(result -> finalResult(result));
    }

    /**
     * Hides the editor so the display view passed to STTAlgorithm takes its place. The
     * STTAlgorithm is then rebuilt from the latest testContent.
     */
    private void keyBoardClosingHandling() {
        texte.clearFocus();
        texte.setVisibility(View.GONE);
        initiateSTTAlgoObj();
    }

    /**
     * Each ring gets its own pulse animation. When hiding, the animations are cleared first so
     * they stop before the rings turn invisible.
     */
    private void ringsVisibility(Boolean enabled) {
        if (enabled) {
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

    private void listenBtnVisibility(Boolean enabled) {
        if (enabled) {
            listenbtn.setEnabled(true);
        } else {
            listenbtn.setEnabled(false);
        }
    }

    /**
     * Returns to edit mode. The displayed text is cleared, and the editor reappears with its old
     * text and the cursor at the end, so the sentence can be amended. testContent keeps the old
     * value until the text changes.
     */
    private void editBtnClicked() {
        text.setText("");
        texte.setVisibility(View.VISIBLE);
        texte.setSelection(texte.getText().length());
        AutoFitEditTextUtil.setNormalization(getActivity(), rootView, texte);
        final InputMethodManager inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(texte, InputMethodManager.SHOW_IMPLICIT);
    }

    /// MIC BTN CLICK///
    private void onButtonClick() {
        // CHECKING FOR INTERNET CONNECTION
        if (GeneralUtil.isOnline(context)) {
            // Needs a network connection, and shows the internet dialog when there is none. The
            // mic acts as a toggle: pressing it while listening stops recognition; otherwise
            // RECORD_AUDIO is requested and listening starts only if it is granted.
            if (Speech.getInstance().isListening()) {
                Speech.getInstance().stopListening();
            } else {
                // The subscriber runs once the permission result arrives. A denial shows a long
                // toast and listening stays off.
                RxPermissions.getInstance(getContext()).request(Manifest.permission.RECORD_AUDIO).subscribe(granted -> {
                    if (granted) {
                        onRecordAudioPermissionGranted();
                    } else {
                        Toast.makeText(getContext(), R.string.permission_required, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            // SHOWING INTERNET ALERT
            GeneralUtil.showInternetDialogue(context);
        }
    }

    private void onRecordAudioPermissionGranted() {
        // STTAlgorithm is told that speaking has begun. Any text-to-speech still playing is
        // stopped before the recognizer starts. A missing recognizer offers the Play Store, and
        // disabled voice typing shows an informational dialog.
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
        // Only the positive button acts, by redirecting to the Play Store; the negative button
        // just closes the dialog. Because the dialog cannot be cancelled, the user must pick one.
        DialogInterface.OnClickListener onClickListener = (dialog, which) -> {
            //noinspection SwitchIntDef
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    SpeechUtil.redirectUserToGoogleAppOnPlayStore(getContext());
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
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.enable_google_voice_typing)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {
                    // nothing to do, the message is only informational
                }).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the shared Speech singleton. onCreate sets it up again the next time the dialog
        // is created.
        Speech.getInstance().shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops both playback and listening, so neither runs while the dialog is paused.
        Speech.getInstance().stopTextToSpeech();
        Speech.getInstance().stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Puts the controls back to idle: rings hidden, speaker and mic enabled.
        listenBtnVisibility(true);
        ringsVisibility(false);
        micbtn.setClickable(true);
        micbtn.setEnabled(true);
    }

    @Override
    public void onTTSChangeListener(boolean speaking) {
        // The view changes are posted to the UI thread. While speech is playing, mic and speaker
        // are disabled, so the user cannot record over playback or start it again.
        if (speaking) {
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
        // Used only for logging.
        Log.w("eee", "onRangeStart() ... utteranceId: " + utteranceId + ", start: " + start + ", end: " + end + ", frame: " + frame);
    }

    @Override
    public void onStartOfSpeech() {
        // The rings pulse and the speaker is disabled while the user talks. The mic stays
        // clickable, so a second press stops listening through onButtonClick.
        ringsVisibility(true);
        listenBtnVisibility(false);
        micbtn.setClickable(true);
    }

    @Override
    public void onSpeechRmsChanged(float value) {
        int progress = 0;

        // Clamps the RMS level to 0..10 and truncates it. For example 7.8 gives 7, 12.3 gives 10
        // and -2 gives 0.
        if (value > 10) {
            progress = 10;
        } else if (value < 0) {
            progress = 0;
        } else {
            progress = (int) value;
        }
        progressBarCircle.setProgress(progress);
    }

    @Override
    public void onSpeechPartialResults(List<String> partialResults) {
        // Only the first partial hypothesis is logged; nothing else uses partial results.
        String partialresult = partialResults.get(0);
        Log.w("partial_result", partialresult);
    }

    private void onSpeakerClick() {

        // If the editor still has focus, its text is committed first, which rebuilds STTAlgorithm.
        // The voice is set to US English before each playback. The words selected in STTAlgorithm
        // are read when there are any, otherwise the whole sentence is read.
        if (texte.isFocused()) {
            keyBoardClosingHandling();
        }

        Speech.getInstance().setLocale(Locale.US);
        if (sttAlgorithm == null) {
            initiateSTTAlgoObj();
        }
        String result = sttAlgorithm.getSelectedWordsString();

        if (!result.isEmpty()) {
            Speech.getInstance().say(result);
        } else {
            Speech.getInstance().say(testContent);
        }
    }

    @Override
    public void onSpeechResult(List<String> results) {
        // Resets the mic controls before handing all hypotheses to STTAlgorithm. The scoring path
        // runs through its conclusion callback, which calls finalResult.
        resetMicBTN();
        sttAlgorithm.showResult(results);
    }

    /**
     * Returns the mic controls to idle: volume bar at 0, rings hidden, speaker enabled.
     */
    public void resetMicBTN() {
        progressBarCircle.setProgress(0);
        ringsVisibility(false);
        listenBtnVisibility(true);
        micbtn.setClickable(true);
    }

    private void finalResult(ComparingStringResult finalResult) {
        // show final results here
        // Integer percentage of expected words found. Multiplying before dividing keeps precision:
        // 7 found of 9 gives 700 / 9 = 77, not 0. A words length of 0 throws ArithmeticException.
        int per = (finalResult.getFound() * 100) / finalResult.getWordsLength();
        // STTAlgorithm updates the displayed text before the score panel is filled in.
        sttAlgorithm.setTextSetting();
        setProgressResult(per);
    }

    /**
     * Shows a popup offering to restart or resume an earlier attempt. Both options call
     * onButtonClick and differ only in the flag passed to setPauseFeatureUsed. The view is
     * measured with UNSPECIFIED specs so its natural size is known before the popup is placed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void showSpeakingOption(View v) {
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = mLayoutInflater.inflate(R.layout.popup_speaking_option, null);
        customView.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));

        // The popup is focusable and, with a non-null background and outside-touchable set, a
        // touch outside it closes it.
        final PopupWindow mypopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        //initializing buttons from popup buttons layout
        Button restartSpeaking = (Button) customView.findViewById(R.id.restartspeaking);
        Button resumeSpeaking = (Button) customView.findViewById(R.id.resumespeaking);

        restartSpeaking.setOnClickListener(view -> {
            sttAlgorithm.setPauseFeatureUsed(false);
            onButtonClick();
            mypopupWindow.dismiss();
        });
        resumeSpeaking.setOnClickListener(view -> {
            sttAlgorithm.setPauseFeatureUsed(true);
            onButtonClick();
            mypopupWindow.dismiss();
        });
        mypopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mypopupWindow.setOutsideTouchable(true);
        // Posting waits until the anchor has been laid out, so v.getHeight() is valid. Offsets
        // from the anchor's bottom-left: with a 120px button and a 200×300 popup, x = -100 and y =
        // -420, which puts the popup's bottom edge at the button's top.
        v.post(new Runnable() {
            public void run() {
                mypopupWindow.showAsDropDown(v,
                        -(customView.getMeasuredWidth() / 2),//show at center
                        -v.getHeight() - customView.getMeasuredHeight());//height of button
            }
        });
        //Handling touch to dismiss the PopUp
        mypopupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mypopupWindow.dismiss();
            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Commits any focused editor text and hides the previous result. With text present,
        // STTAlgorithm is built if needed. The restart/resume popup appears only when an earlier
        // API result exists and no words are selected; otherwise listening toggles directly. Empty
        // text shows a snackbar.
        if (id == R.id.micbtn) {

            if (texte.isFocused()) {
                keyBoardClosingHandling();
            }
            resultLayout.setVisibility(View.INVISIBLE);
            if (testContent != null && !testContent.isEmpty()) {

                if (sttAlgorithm == null) {
                    initiateSTTAlgoObj();
                }

                if (!sttAlgorithm.getLastResultOfAPI().isEmpty() && sttAlgorithm.getSelectedWordsString().isEmpty()) {
                    showSpeakingOption(v);
                } else {
                    onButtonClick();
                }
            } else {
                Snackbar.make(rootView, R.string.type_something, Snackbar.LENGTH_LONG).setAction("Ok", null).show();
            }
        } else if (id == R.id.editBtn) {
            // Going back to editing re-enables the mic and hides the last score.
            editBtnClicked();
            micbtn.setEnabled(true);
            resultLayout.setVisibility(View.INVISIBLE);

        } else if (id == R.id.speakerBtn) {
            // Playback also needs non-empty text.
            if (testContent != null && !testContent.isEmpty()) {
                onSpeakerClick();
            } else {
                Snackbar.make(rootView, R.string.type_something, Snackbar.LENGTH_LONG).setAction("Ok", null).show();
            }

        } else if (id == R.id.backPress) {
            dismiss();
        }
    }

    private void setProgressResult(int prog) {
        // Score bands are 80 and up, 50–79, 25–49 and 0–24; for example 77 falls in the
        // "Wonderful!" band. The percentage text and bar are set whatever the value. A negative
        // value matches no band and leaves the panel's visibility unchanged.
        if (prog >= 80) {
            emoticon.setImageResource(R.drawable.happy3);
            resultTitle.setText("Hurray!");
            resultDesc.setText("You are a pro speaker now!");
            resultLayout.setVisibility(View.VISIBLE);
        } else if (prog >= 50 && prog < 80) {
            emoticon.setImageResource(R.drawable.happy2);
            resultTitle.setText("Wonderful!");
            resultDesc.setText("You sound 75% like a native speaker!");
            resultLayout.setVisibility(View.VISIBLE);
        } else if (prog >= 25 && prog < 50) {
            emoticon.setImageResource(R.drawable.happy1);
            resultTitle.setText("Great Effort!");
            resultDesc.setText("You sound 50% like a native speaker!");
            resultLayout.setVisibility(View.VISIBLE);
        } else if (prog >= 0 && prog < 25) {
            emoticon.setImageResource(R.drawable.sad);
            resultTitle.setText("Nice Try!");
            resultDesc.setText("You sound 25% like a native speaker!");
            resultLayout.setVisibility(View.VISIBLE);
        }
        resultPerc.setText(String.valueOf(prog) + "%");
        progressResult.setProgress(prog);
    }

    /**
     * Uses the activity captured in onCreateView, so it only works after the view has been
     * created.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows a short toast using the stored context.
     */
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
