/*
 * Provides a full-screen dialog where a user types assignment text, practises speaking it through
 * speech recognition, and then uploads it as a new assignment or saves it over an existing one.
 * onCreate reads arguments that choose add mode (a lecture id) or update mode (a serialized
 * LectureAssignment) and configures the Speech instance with this fragment as its delegate.
 * onCreateView wires the views, and a text watcher copies the edit field into testContent. Closing
 * the keyboard hides the field and builds an STTAlgorithm over that text. Mic presses start
 * recognition, and the recognised speech goes to the algorithm, which reports to finalResult; a
 * 100% score unlocks the button that sends a Retrofit request and reports back through
 * dialogCustomCallback.
 */
package com.ralvano.mraccentschool.dialog;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.AutoFitEditText;
import com.ralvano.mraccentschool.functional.AutoFitEditTextUtil;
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
import com.ralvano.mraccentschool.moduleClasses.AddAssignmentResultAPI;
import com.ralvano.mraccentschool.moduleClasses.ComparingStringResult;
import com.ralvano.mraccentschool.moduleClasses.DictModel;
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
 * Implements SpeechDelegate, so the Speech instance calls back into this fragment for speech
 * start, volume, partial and final results and text-to-speech state. The success paths of both
 * network requests call the callback field directly, so a host sets it through
 * setDialogCustomCallback before the dialog is used.
 */
public class AddAssignment extends DialogFragment implements View.OnClickListener, SpeechDelegate {
    private Activity activity;
    private Context context;
    private View rootView;
    private ImageView close;
    private AutoResizeTextView text;
    private AutoFitEditText texte;
    private ImageButton listenbtn, editbtn, micbtn;
    private Button btn_submitLecture, addCommentBtn;
    private SwitchCompat dictionaryToggle;
    private ImageView ring1;
    private ImageView ring2;
    private ProgressBar progressBarCircle;
    /**
     * Host listener told about a newly uploaded or edited assignment.
     */
    private dialogCustomCallback callback;

    /**
     * Mirror of the edit field's text, kept as an empty string rather than null by the watcher;
     * every practice, playback and upload step reads this instead of the view.
     */
    private String testContent = "";
    /**
     * Stays null until keyBoardClosingHandling creates it; the mic, speaker and speech-result
     * paths all call into it.
     */
    private STTAlgorithm sttAlgorithm = null;

    /**
     * LECTURE_ID and ACTION_TYPE default to empty strings, so a missing argument makes the mode
     * checks fail instead of comparing against null.
     */
    private String LECTURE_ID = "";
    /**
     * Comment sent with the assignment; loaded from the existing assignment in update mode and
     * replaced by whatever the AddComment dialog returns.
     */
    private String assignmentComment = "";

    private String ACTION_TYPE = "";
    /**
     * Present only in update mode; on a successful update this same object is changed in place and
     * handed to the host.
     */
    private LectureAssignment lectureAssignment;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);

        if (getArguments() == null) {
            dismiss();
        }

        // Each key is read only when present, so absent keys keep the empty or null defaults that
        // the mode check in onCreateView relies on.
        if (getArguments().containsKey("lecture_id")) {
            LECTURE_ID = getArguments().getString("lecture_id");
        }

        if (getArguments().containsKey("action_type")) {
            ACTION_TYPE = getArguments().getString("action_type");
        }

        if (getArguments().containsKey("assignment_obj")) {
            lectureAssignment = (LectureAssignment) getArguments().getSerializable("assignment_obj");
        }

        // The delegate is set to this fragment, online recognition is allowed, pitch stays normal
        // and playback rate is lowered to 0.9; onDestroy shuts this instance down again.
        Speech.init(getContext(), getActivity().getPackageName());
        Speech.getInstance().setmDelegate(this);
        Speech.getInstance().setPreferOffline(false);
        Speech.getInstance().setTextToSpeechPitch(1.0f);
        Speech.getInstance().setTextToSpeechRate(0.9f);
        Speech.getInstance().setTransitionMinimumDelay(2500);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_add_assignment, container, false);

        context = getContext();
        // Assumes the host context is an Activity; hideKeyboard later uses this field.
        activity = (Activity) context;
        close = rootView.findViewById(R.id.backPress);
        text = rootView.findViewById(R.id.text);
        btn_submitLecture = rootView.findViewById(R.id.submit);
        texte = rootView.findViewById(R.id.texte);
        ring1 = rootView.findViewById(R.id.ring1);
        ring2 = rootView.findViewById(R.id.ring2);
        listenbtn = rootView.findViewById(R.id.speakerBtn);
        editbtn = rootView.findViewById(R.id.editBtn);
        micbtn = rootView.findViewById(R.id.micbtn);
        dictionaryToggle = rootView.findViewById(R.id.dictionaryToggle);
        progressBarCircle = rootView.findViewById(R.id.progressBarCircle);
        addCommentBtn = rootView.findViewById(R.id.addCommentBtn);

        // Rings start hidden and only pulse once onStartOfSpeech reports that the user is
        // speaking.
        ringsVisibility(false);
        texte.setEnabled(true);
        texte.setFocusableInTouchMode(true);
        texte.setFocusable(true);
        texte.setEnableSizeCache(false);
        texte.setCursorVisible(true);
        texte.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Plain text class with the Done action so the keyboard's action key reaches the
        // editor-action listener below instead of adding a line.
        texte.setRawInputType(InputType.TYPE_CLASS_TEXT);

        AutoFitEditTextUtil.setNormalization(getActivity(), rootView, texte);

        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(texte, InputMethodManager.SHOW_IMPLICIT);

        // Fires on programmatic setText too, so loading the existing content in update mode fills
        // testContent before the check that follows it.
        texte.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(texte.getText().toString())) {
                    testContent = "";
                } else {
                    testContent = texte.getText().toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        texte.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL covers an Enter key from a hardware keyboard, treated the same as the
                // soft keyboard's Done.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    handled = true;
                    micbtn.setEnabled(true);

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                    // Only non-empty text switches to practice mode; with an empty field the
                    // keyboard just closes and the field stays visible.
                    if (!testContent.isEmpty()) {
                        keyBoardClosingHandling();
                    }
                }
                return handled;
            }
        });

        // Add mode needs a non-empty lecture id and update mode needs the assignment object; any
        // other combination shows an error and closes the dialog.
        if (ACTION_TYPE.equals("add") && !LECTURE_ID.isEmpty()) {
            btn_submitLecture.setText("Upload");
            addCommentBtn.setText("Add Comment");
        } else if (ACTION_TYPE.equals("update") && lectureAssignment != null) {
            btn_submitLecture.setText("Update");
            addCommentBtn.setText("Update Comment");
            assignmentComment = lectureAssignment.getComment();
            texte.setText(lectureAssignment.getContent());

            // Existing content goes straight to practice mode, hiding the edit field and building
            // the algorithm from the loaded text.
            if (!testContent.isEmpty()) {
                keyBoardClosingHandling();
            }
        } else {
            showToast("Something went wrong!");
            dismiss();
        }

        close.setOnClickListener(this);
        // Submit stays disabled until finalResult sees a perfect score, and its enabled state also
        // decides whether closing asks for confirmation.
        btn_submitLecture.setEnabled(false);
        btn_submitLecture.setOnClickListener(this);
        editbtn.setOnClickListener(this);
        listenbtn.setOnClickListener(this);
        micbtn.setOnClickListener(this);
        addCommentBtn.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, in which case no
        // window setup is possible.
        if (getDialog() == null)
            return;
        // The overlay colour does the darkening, so the default dim flag is cleared below;
        // ADJUST_RESIZE lets the layout shrink above the keyboard.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

        // Acts only on the Back key's release and only if it was not cancelled, so one press
        // triggers one action; returning true stops the default dismissal.
        getDialog().setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled()) {
                // An enabled submit button means a passed attempt would be lost, so the user is
                // asked to confirm; otherwise the dialog closes at once.
                if (btn_submitLecture.isEnabled()) {
                    closeCalled();
                } else {
                    dismiss();
                }
                return true;
            }
            return false;
        });
    }


    /**
     * Removes any comment dialog already registered under the same tag before showing a new one,
     * so two never stack. The current comment is passed in, and the callback writes the edited
     * text back into assignmentComment for the next upload or update.
     */
    private void showAddCommentDialog(Context context) {
        FragmentTransaction fragmentTransaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        Fragment fragmentDialogComment = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("showAddCommentDialog");
        if (fragmentDialogComment != null) {
            fragmentTransaction.remove(fragmentDialogComment);
        }
        fragmentTransaction.addToBackStack(null);
        Bundle args = new Bundle();
        args.putString("comment", assignmentComment);
        AddComment newFragmentAddComment = new AddComment();
        newFragmentAddComment.setArguments(args);
        newFragmentAddComment.show(fragmentTransaction, "showAddCommentDialog");

        newFragmentAddComment.setDialogCustomCallback(assignmentComment -> this.assignmentComment = assignmentComment);
    }

    /**
     * Each call replaces the previous algorithm, dropping its earlier result and selections, and
     * builds one over the current testContent with the result view and dictionary toggle. Its
     * final conclusion is routed to finalResult.
     */
    private void initiateSTTAlgoObj() {
        if (sttAlgorithm != null) {
            sttAlgorithm = null;
        }
        sttAlgorithm = new STTAlgorithm(getContext(), testContent, text, dictionaryToggle);
        sttAlgorithm.setSTTFinalConclusionCallback(result -> finalResult(result));
    }

    /**
     * Focus is cleared before hiding, so later isFocused checks report false and do not rebuild
     * the algorithm again until the user edits.
     */
    private void keyBoardClosingHandling() {
        texte.clearFocus();
        texte.setVisibility(View.GONE);
        initiateSTTAlgoObj();
    }

    /**
     * Showing starts a separate pulse animation on each ring; hiding stops both and uses
     * INVISIBLE, so the rings keep their layout space.
     */
    private void ringsVisibility(Boolean isVisible) {
        if (isVisible) {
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
     * Toggles only the enabled state of the speaker button.
     */
    private void listenBtnVisibility(Boolean isVisible) {
        if (isVisible)
            listenbtn.setEnabled(true);
        else
            listenbtn.setEnabled(false);
    }

    /**
     * Clears the scored result text and reopens the field with the cursor at the end and the
     * keyboard shown. The algorithm is rebuilt only when the keyboard is closed again or the mic
     * is pressed while the field has focus.
     */
    private void editBtnClicked() {
        text.setText("");

        texte.setVisibility(View.VISIBLE);
        texte.setSelection(texte.getText().length());
        AutoFitEditTextUtil.setNormalization(getActivity(), rootView, texte);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(texte, InputMethodManager.SHOW_IMPLICIT);
    }


    /**
     * Works as a toggle: an active recognition session is stopped, otherwise the record-audio
     * permission is requested and listening starts in the asynchronous result. Offline, the
     * internet dialog is shown and nothing else happens.
     */
    private void onButtonClick() {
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
        } else {
            GeneralUtil.showInternetDialogue(context);
        }
    }

    private void onRecordAudioPermissionGranted() {
        // The algorithm is told about the new attempt first, and any playback is stopped before
        // the recogniser starts so the two do not run at once.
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
        // Only the positive button does anything, opening the Play Store page; the negative button
        // falls through the switch and just closes.
        DialogInterface.OnClickListener dialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    SpeechUtil.redirectUserToGoogleAppOnPlayStore(getContext());
                    break;
            }
        };

        new AlertDialog.Builder(getContext())
                .setMessage(R.string.speech_not_available)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, dialogClickListener)
                .setNegativeButton(R.string.no, dialogClickListener)
                .show();
    }

    private void showEnableGoogleVoiceTyping() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.enable_google_voice_typing)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, (dialog, which) -> {

                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the Speech instance that onCreate initialised.
        Speech.getInstance().shutdown();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both playback and recognition stop when the dialog leaves the foreground, which is why
        // onResume restores the controls to their idle state.
        Speech.getInstance().stopTextToSpeech();
        Speech.getInstance().stopListening();
    }

    @Override
    public void onResume() {
        super.onResume();
        listenBtnVisibility(true);
        ringsVisibility(false);
        micbtn.setClickable(true);
        micbtn.setEnabled(true);
    }

    /**
     * The callback can arrive off the main thread, so view changes are posted to the UI thread.
     * While text is being spoken the mic and speaker buttons are disabled, and both are re-enabled
     * when speaking ends.
     */
    @Override
    public void onTTSChangeListener(boolean status) {
        if (status) {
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
        // Only logs the range being spoken; nothing in the view is highlighted here.
        Log.w("eee", ("onRangeStart() ... utteranceId: " + utteranceId + ", start: " + start + ", end: " + end + ", frame: " + frame));
    }

    @Override
    public void onStartOfSpeech() {
        ringsVisibility(true);
        listenBtnVisibility(false);
        micbtn.setClickable(true);
    }

    @Override
    public void onSpeechRmsChanged(float value) {
        // Clamps the volume level to 0..10 before it drives the progress bar; for example 12.7
        // becomes 10, -2 becomes 0, and 6.8 is truncated to 6 by the int cast.
        if (value > 10) {
            value = 10;
        } else if (value < 0) {
            value = 0;
        }
        progressBarCircle.setProgress((int) value);
    }

    @Override
    public void onSpeechPartialResults(List<String> results) {
        // Logs only the first partial hypothesis; partial results do not change the view.
        Log.w("partial_result", results.get(0));
    }

    private void onSpeakerClick() {
        // A focused field means the user is still editing, so the view is switched to practice
        // mode and the algorithm rebuilt before anything is spoken.
        if (texte.isFocused()) {
            keyBoardClosingHandling();
        }
        Speech.getInstance().setLocale(Locale.US);
        String temp = sttAlgorithm.getSelectedWordsString();

        // Selected words take priority: if the user picked any in the result, only those are read
        // aloud in US English, otherwise the whole text is.
        if (!temp.isEmpty()) {
            Speech.getInstance().say(temp);
        } else {
            Speech.getInstance().say(testContent);
        }
    }

    @Override
    public void onSpeechResult(List<String> results) {
        // The mic UI is reset before scoring; the algorithm compares the results and later reports
        // through the callback wired in initiateSTTAlgoObj.
        resetMicBTN();
        sttAlgorithm.showResult(results);
    }

    public void resetMicBTN() {
        progressBarCircle.setProgress(0);
        ringsVisibility(false);
        listenBtnVisibility(true);
        micbtn.setClickable(true);
    }

    /**
     * The score is found words times 100 divided by total words; for 5 of 5 that is 500 / 5 = 100,
     * and for 4 of 5 it is 400 / 5 = 80.
     */
    private void finalResult(ComparingStringResult result) {
        double obtainedGrade = (result.getFound() * 100) / result.getWordsLength();

        sttAlgorithm.setTextSetting();
        // Shown for 2500 ms; the Ok action and both snackbar callbacks add no behaviour beyond
        // dismissal.
        Snackbar.make(rootView, "You were " + String.valueOf(obtainedGrade) + "% right.", 2500)
                .setCallback(new Snackbar.Callback() {
                    @Override
                    public void onShown(Snackbar snackbar) {
                        super.onShown(snackbar);
                    }

                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                    }
                })
                .setAction("Ok", view -> {

                })
                .show();

        // Only an exact 100 unlocks submit, and the mic is then disabled so the passing attempt
        // cannot be overwritten until the user presses edit.
        if (obtainedGrade == 100.0) {
            btn_submitLecture.setEnabled(true);
            micbtn.setEnabled(false);
        }
    }

    /**
     * Shows the given definitions in a DictDialog with no title and a transparent window, so only
     * the layout's own background is visible; its cancel and dismiss listeners do nothing.
     */
    public void makeDictionaryDialog(List<DictModel> definition) {
        final DictDialog dictDialog = new DictDialog(getContext(), definition);
        dictDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dictDialog.create();
        }

        dictDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dictDialog.show();

        dictDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        dictDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showSpeakingOption(View v) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View customView = layoutInflater.inflate(R.layout.popup_speaking_option, null);
        // Measuring with UNSPECIFIED gives the popup's natural size before it is shown, which the
        // offsets below need.
        customView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        PopupWindow mypopupWindow = new PopupWindow(customView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        Button restart_speaking = customView.findViewById(R.id.restartspeaking);
        Button resume_speaking = customView.findViewById(R.id.resumespeaking);

        restart_speaking.setOnClickListener(v1 -> {
            sttAlgorithm.setPauseFeatureUsed(false);
            onButtonClick();
            mypopupWindow.dismiss();
        });
        resume_speaking.setOnClickListener(v12 -> {
            sttAlgorithm.setPauseFeatureUsed(true);
            onButtonClick();
            mypopupWindow.dismiss();
        });

        // A background is set with outside touches enabled so tapping outside the popup dismisses
        // it.
        mypopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mypopupWindow.setOutsideTouchable(true);

        // Posted so the anchor has been laid out. The offsets centre the popup on the anchor's
        // left edge and lift it above the anchor: with a 120 px tall anchor and a 200 x 160 popup,
        // x is -100 and y is -120 - 160 = -280, putting the popup's bottom at the anchor's top.
        v.post(new Runnable() {
            @Override
            public void run() {
                mypopupWindow.showAsDropDown(v, -(customView.getMeasuredWidth() / 2), -(v.getHeight()) - (customView.getMeasuredHeight()));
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
    public void onClick(View view) {
        // Back arrow, mic, edit, speaker, submit and comment buttons all share this handler and
        // are told apart by view id.
        switch (view.getId()) {
            case R.id.backPress:

                if (btn_submitLecture.isEnabled()) {
                    closeCalled();
                } else {
                    dismiss();
                }

                break;

            case R.id.micbtn:
                // Pressing the mic while still editing first hides the field and rebuilds the
                // algorithm so the attempt uses the latest text.
                if (texte.isFocused()) {
                    keyBoardClosingHandling();
                }

                if (testContent != null && !testContent.isEmpty()) {

                    // A previous recognition result with no words selected offers the restart or
                    // resume popup; otherwise listening toggles directly.
                    if (!sttAlgorithm.getLastResultOfAPI().isEmpty() && sttAlgorithm.getSelectedWordsString().isEmpty()) {
                        showSpeakingOption(view);
                    } else
                        onButtonClick();
                } else {
                    Snackbar.make(rootView, R.string.type_something, Snackbar.LENGTH_SHORT)
                            .setAction("Ok", null)
                            .show();
                }
                break;

            case R.id.editBtn:
                editBtnClicked();
                // Editing may change the text, so a passed attempt no longer counts: submit is
                // locked and the mic re-enabled.
                btn_submitLecture.setEnabled(false);
                micbtn.setEnabled(true);
                break;

            case R.id.speakerBtn:
                if (testContent != null && !testContent.isEmpty()) {
                    onSpeakerClick();
                } else {
                    Snackbar.make(rootView, R.string.type_something, Snackbar.LENGTH_SHORT)
                            .setAction("Ok", null)
                            .show();
                }
                break;

            case R.id.submit:
                // Submit is disabled before the request starts, so a second tap cannot send it
                // twice; each failure path re-enables it.
                if (btn_submitLecture.isEnabled() && !testContent.isEmpty()) {
                    btn_submitLecture.setEnabled(false);
                    if (ACTION_TYPE.equals("add") && !LECTURE_ID.isEmpty()) {
                        submitAssignment();
                    } else if (ACTION_TYPE.equals("update") && lectureAssignment != null) {
                        updateAssignment();
                    }
                } else {
                    Snackbar.make(rootView, R.string.type_something, Snackbar.LENGTH_SHORT)
                            .setAction("Ok", null)
                            .show();
                }
                break;

            case R.id.addCommentBtn:
                showAddCommentDialog(context);
                break;
        }
    }

    /**
     * Confirms discarding a passed attempt; Yes dismisses the dialog and No only closes the
     * prompt.
     */
    private void closeCalled() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Confirmation");
        alertDialogBuilder.setMessage("Your inputs will be discarded, do you want to go back?");
        alertDialogBuilder.setPositiveButton("Yes",
                (arg0, arg1) -> dismiss());

        alertDialogBuilder.setNegativeButton("No", (dialog, which) -> {
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    /**
     * Offline, the submit button is re-enabled so the user can retry. Online, a non-cancellable
     * progress dialog blocks input while the uploader's email, lecture id, comment and text are
     * posted.
     */
    private void submitAssignment() {
        if (!GeneralUtil.isOnline(context)) {
            btn_submitLecture.setEnabled(true);
            GeneralUtil.showInternetDialogue(context);
        } else {
            ProgressDialog pb = new ProgressDialog(context);
            pb.setMessage("Uploading...");
            pb.setCancelable(false);
            pb.show();

            Map<String, String> params = new HashMap<>();
            params.put("uploaded_by", SharedPrefManager.getInstance(getContext()).getUser().getEmail());
            params.put("lectureid", LECTURE_ID);
            params.put("comment", assignmentComment);
            params.put("content", testContent);

            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<AddAssignmentResultAPI> call = apiInterface.uploadLectureAssignment(params);
            call.enqueue(new Callback<AddAssignmentResultAPI>() {
                @Override
                public void onResponse(@NotNull Call<AddAssignmentResultAPI> call, @NotNull Response<AddAssignmentResultAPI> response) {
                    pb.dismiss();
                    if (response.body() != null) {
                        Log.w("APIResponse", response.body().toString());

                        // Success clears the text, comment and result, returns to the edit state
                        // and passes the server's assignment object to the host; the dialog stays
                        // open for another assignment.
                        if (!response.body().getError()) {
                            text.setText("");
                            texte.setText("");
                            testContent = "";
                            assignmentComment = "";
                            editBtnClicked();
                            btn_submitLecture.setEnabled(false);
                            micbtn.setEnabled(true);

                            LectureAssignment lectureAssignment = response.body().getAssignment_object();
                            callback.onAssignmentAdded(lectureAssignment);

                            Snackbar.make(rootView, "Successfully uploaded.", Snackbar.LENGTH_SHORT)
                                    .setAction("Ok", null)
                                    .show();
                        } else {
                            // Error flag, empty body and transport failure each show a toast with
                            // different punctuation, and all re-enable submit for a retry.
                            btn_submitLecture.setEnabled(true);
                            showToast("Network Error!");
                        }
                    } else {
                        btn_submitLecture.setEnabled(true);
                        showToast("Network Error.");
                    }
                }

                @Override
                public void onFailure(@NotNull Call<AddAssignmentResultAPI> call, @NotNull Throwable t) {
                    pb.dismiss();
                    btn_submitLecture.setEnabled(true);
                    showToast("Network Error!!");
                }
            });
        }
    }

    /**
     * Sends the assignment id, current text, comment and the user's email. On success the held
     * object is updated in place, passed to the host and the dialog closes; failures re-enable
     * submit.
     */
    private void updateAssignment() {
        if (!GeneralUtil.isOnline(context)) {
            btn_submitLecture.setEnabled(true);
            GeneralUtil.showInternetDialogue(context);
        } else {
            ProgressDialog pb = new ProgressDialog(context);
            pb.setMessage("Updating...");
            pb.setCancelable(false);
            pb.show();
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<APIResult> call = apiInterface.editAssignment(lectureAssignment.getId(), testContent, assignmentComment, SharedPrefManager.getInstance(context).getUser().getEmail());
            call.enqueue(new Callback<APIResult>() {
                @Override
                public void onResponse(@NotNull Call<APIResult> call, @NotNull Response<APIResult> response) {
                    pb.dismiss();
                    if (response.body() != null) {
                        Log.w("APIResponse", response.body().toString());

                        if (!response.body().getError()) {
                            lectureAssignment.setComment(assignmentComment);
                            lectureAssignment.setContent(testContent);
                            callback.onAssignmentEdited(lectureAssignment);
                            showToast("Assignment updated successfully!");
                            dismiss();
                        } else {
                            btn_submitLecture.setEnabled(true);
                            showToast("Network Error!");
                        }
                    } else {
                        btn_submitLecture.setEnabled(true);
                        showToast("Network Error.");
                    }
                }

                @Override
                public void onFailure(@NotNull Call<APIResult> call, @NotNull Throwable t) {
                    pb.dismiss();
                    btn_submitLecture.setEnabled(true);
                    showToast("Network Error!!");
                }
            });
        }
    }

    /**
     * Uses the activity field set in onCreateView, so it works only after the view has been
     * created.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Relies on the context captured in onCreateView.
     */
    private void showToast(String toast) {
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
    }

    public void setDialogCustomCallback(dialogCustomCallback callback) {
        this.callback = callback;
    }

    /**
     * onAssignmentAdded receives the object returned by the server after an upload;
     * onAssignmentEdited receives the argument object after its comment and content were
     * overwritten.
     */
    public interface dialogCustomCallback {
        void onAssignmentAdded(LectureAssignment lectureAssignment);

        void onAssignmentEdited(LectureAssignment lectureAssignment);
    }
}
