/*
 * Shows a full-screen dialog for editing one question passed in the arguments under
 * "question_obj", using one of two pages depending on the question type id. For type "1" it fills
 * the question text, four option fields and four radio buttons. For type "2" it fills the FITB
 * question and answer fields. On submit, the matching update method checks the fields, writes them
 * back into the same Question object and posts it with editQuestion through Retrofit. If the
 * server reports no error, the edited object is passed to the registered dialogCustomCallback.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.Question;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditQuestion extends DialogFragment implements View.OnClickListener {

    private EditText etQuestion, etOne, etTwo, etThree, etFour, etQuestionFITB, etQuestionFITBanswer;
    private RadioButton rbOne, rbTwo, rbThree, rbFour;
    private Button btn_submitLecture, btnAddSpecialCharacters;
    private Context context;
    private Activity activity;
    /**
     * Deserialized from the arguments in onCreate and edited in place by updateMCQ and updateFITB,
     * so the callback receives this same instance with the new values.
     */
    private Question question;
    private NestedScrollView page_one, page_two;
    private ImageView close;
    /**
     * Set from outside through setDialogCustomCallback and checked for null before use in
     * submitQuestion.
     */
    private dialogCustomCallback callback;
    private View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog);

        if (getArguments() == null) {
            dismiss();
        }

        // The Question must be Serializable and stored under "question_obj". Every later method
        // reads its type id and fields.
        question = (Question) getArguments().getSerializable("question_obj");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.dialog_edit_question, container, false);
        context = getContext();
        activity = (Activity) context;
        close = rootView.findViewById(R.id.backPress);
        btn_submitLecture = rootView.findViewById(R.id.submit);
        etQuestionFITB = rootView.findViewById(R.id.etQuestionFITB);
        etQuestionFITBanswer = rootView.findViewById(R.id.etQuestionFITBanswer);
        etQuestion = rootView.findViewById(R.id.etQuestion);
        etOne = rootView.findViewById(R.id.etOne);
        etTwo = rootView.findViewById(R.id.etTwo);
        etThree = rootView.findViewById(R.id.etThree);
        etFour = rootView.findViewById(R.id.etFour);
        btnAddSpecialCharacters = rootView.findViewById(R.id.btnAddSpecialCharacters);
        page_one = rootView.findViewById(R.id.page_one);
        page_two = rootView.findViewById(R.id.page_two);

        rbOne = rootView.findViewById(R.id.rbOne);
        rbTwo = rootView.findViewById(R.id.rbTwo);
        rbThree = rootView.findViewById(R.id.rbThree);
        rbFour = rootView.findViewById(R.id.rbFour);

        // The four buttons are managed by hand rather than by a group: checking one unchecks the
        // other three. The unchecked buttons then fire their own listeners with isChecked false,
        // which do nothing, so the calls do not loop.
        rbOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbThree.setChecked(false);
                    rbTwo.setChecked(false);
                    rbFour.setChecked(false);
                }
            }
        });
        rbTwo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbThree.setChecked(false);
                    rbOne.setChecked(false);
                    rbFour.setChecked(false);
                }
            }
        });
        rbThree.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbTwo.setChecked(false);
                    rbOne.setChecked(false);
                    rbFour.setChecked(false);
                }
            }
        });
        rbFour.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rbTwo.setChecked(false);
                    rbOne.setChecked(false);
                    rbThree.setChecked(false);
                }
            }
        });

        // Runs after the radio listeners are attached, so the setChecked(true) that restores the
        // right answer also clears the other three buttons.
        EditClicked();

        btnAddSpecialCharacters.setOnClickListener(this);
        close.setOnClickListener(this);
        btn_submitLecture.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null)
            return;

        // The window is stretched to match the parent and anchored to the bottom. The default dim
        // is removed because the overlay colour is drawn as the window background instead.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the scrolling pages can
        // bring the focused field into view.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= (~WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.setAttributes(windowParams);


        // to be able to listen the back key pressed even in EditText fields
        getDialog().setOnKeyListener((dialogInterface, keyCode, keyEvent) -> {

            if (keyCode == KeyEvent.KEYCODE_BACK) {

                // Only the key release that was not cancelled closes the dialog. Returning true
                // consumes the event so the default back handling does not also run.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP && !keyEvent.isCanceled()) {
                    dismiss();
                    return true;
                }
            }

            return false;
        });
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.backPress) {
            dismiss();

        } else if (id == R.id.btnAddSpecialCharacters) {
            // Appends a run of underscores to the FITB question as the blank marker, then moves
            // the cursor to the end so typing continues after it.
            String value = etQuestionFITB.getText() + "__________";
            etQuestionFITB.setText(value);
            etQuestionFITB.setSelection(etQuestionFITB.getText().length());

        } else if (id == R.id.submit) {
            hideKeyboardForThisDialog();

            // The type id chooses which page's fields are validated and saved. Any id other than
            // "1" or "2" makes submit only hide the keyboard.
            if (question.getQuestion_type_id().equals("1")) {
                updateMCQ();
            } else if (question.getQuestion_type_id().equals("2")) {
                updateFITB();
            }
        }

    }

    private void submitQuestion() {

        // Stops before any dialog or request when offline, so the progress dialog is never left
        // showing without a call to dismiss it.
        if (!GeneralUtil.isOnline(context)) {
            GeneralUtil.showInternetDialogue(context);
            return;
        }

        final ProgressDialog pb = new ProgressDialog(context);

        pb.setMessage("Updating...");
        // The progress dialog cannot be cancelled by the user. Each path through the response and
        // failure callbacks dismisses it.
        pb.setCancelable(false);
        pb.show();

        /* updating question */
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // Sends the whole question, including options that a type "2" edit left untouched,
        // together with the signed-in user's email from SharedPrefManager.
        Call<APIResult> call = apiInterface.editQuestion(
                question.getQuestionId(),
                question.getQuestion(),
                question.getOption1(),
                question.getOption2(),
                question.getOption3(),
                question.getOption4(),
                question.getRightAnswer(),
                SharedPrefManager.getInstance(getContext()).getUser().getEmail()
        );

        call.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(@NotNull Call<APIResult> call, @NotNull Response<APIResult> response) {
                pb.dismiss();

                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());

                    // A body whose error flag is false counts as success. The dialog stays open
                    // and shows a Snackbar anchored to rootView.
                    if (!response.body().getError()) {
                        Snackbar.make(rootView, "Successfully updated.", Snackbar.LENGTH_LONG)
                                .setAction("Ok", null).show();
                        // A dialog restored after a configuration change has no callback.
                        if (callback != null) {
                            callback.onQuestionUpdated(question); // notify the parent of the updated question
                        }
                    } else {
                        // A server-side error and a missing body both end in the same toast. By
                        // then the local Question already holds the edited values.
                        showToast("Network Error!");
                    }
                } else {
                    showToast("Network Error!");
                }
            }

            @Override
            public void onFailure(@NotNull Call<APIResult> call, @NotNull Throwable t) {
                pb.dismiss();
                showToast("Network Error!");
            }
        });

    }

    /**
     * The checks run in screen order and stop at the first empty field, putting the error on it
     * and focusing it. If every text is filled but no button is checked, a toast is shown instead.
     */
    private void updateMCQ() {

        if (TextUtils.isEmpty(etQuestion.getText().toString())) {
            etQuestion.setError("Enter Question!");
            etQuestion.requestFocus();
            return;

        } else if (TextUtils.isEmpty(etOne.getText().toString())) {
            etOne.setError("Enter Option1!");
            etOne.requestFocus();
            return;

        } else if (TextUtils.isEmpty(etTwo.getText().toString())) {
            etTwo.setError("Enter Option2!");
            etTwo.requestFocus();
            return;

        } else if (TextUtils.isEmpty(etThree.getText().toString())) {
            etThree.setError("Enter Option3!");
            etThree.requestFocus();
            return;

        } else if (TextUtils.isEmpty(etFour.getText().toString())) {
            etFour.setError("Enter Option4!");
            etFour.requestFocus();
            return;

        } else if (!(rbOne.isChecked() || rbTwo.isChecked() || rbThree.isChecked() || rbFour.isChecked())) {
            showToast("Please Select Answer!");
            return;
        }

        // The right answer is stored as the option text, not its position. For example, checking
        // rbTwo with etTwo "Paris" stores "Paris".
        String rightAnswer = "";

        if (rbOne.isChecked()) {
            rightAnswer = etOne.getText().toString();
        } else if (rbTwo.isChecked()) {
            rightAnswer = etTwo.getText().toString();
        } else if (rbThree.isChecked()) {
            rightAnswer = etThree.getText().toString();
        } else if (rbFour.isChecked()) {
            rightAnswer = etFour.getText().toString();
        }

        question.setQuestion(etQuestion.getText().toString());
        question.setOption1(etOne.getText().toString());
        question.setOption2(etTwo.getText().toString());
        question.setOption3(etThree.getText().toString());
        question.setOption4(etFour.getText().toString());
        question.setRightAnswer(rightAnswer);

        submitQuestion();
    }

    /**
     * Needs only the question text and the answer. Options are not touched, so they keep whatever
     * the Question already held.
     */
    private void updateFITB() {

        if (TextUtils.isEmpty(etQuestionFITB.getText().toString())) {
            etQuestionFITB.setError("Enter Question!");
            etQuestionFITB.requestFocus();
            return;

        } else if (TextUtils.isEmpty(etQuestionFITBanswer.getText().toString())) {
            etQuestionFITBanswer.setError("Enter right answer!");
            etQuestionFITBanswer.requestFocus();
            return;

        }

        question.setQuestion(etQuestionFITB.getText().toString());
        question.setRightAnswer(etQuestionFITBanswer.getText().toString());

        submitQuestion();
    }

    /**
     * Copies the Question into the page for its type and makes only that page visible.
     */
    private void EditClicked() {

        if (question.getQuestion_type_id().equals("1")) {

            etQuestion.setText(question.getQuestion());
            etOne.setText(question.getOption1());
            etTwo.setText(question.getOption2());
            etThree.setText(question.getOption3());
            etFour.setText(question.getOption4());

            // The right answer is matched to an option by text equality, in order. If two options
            // share the answer text, the earlier button is checked. If none match, no button is
            // checked, and updateMCQ will then ask for a selection.
            if (question.getRightAnswer().equals(question.getOption1())) {
                rbOne.setChecked(true);
            } else if (question.getRightAnswer().equals(question.getOption2())) {
                rbTwo.setChecked(true);
            } else if (question.getRightAnswer().equals(question.getOption3())) {
                rbThree.setChecked(true);
            } else if (question.getRightAnswer().equals(question.getOption4())) {
                rbFour.setChecked(true);
            }

            page_one.setVisibility(View.VISIBLE);

        } else if (question.getQuestion_type_id().equals("2")) {
            etQuestionFITB.setText(question.getQuestion());
            etQuestionFITBanswer.setText(question.getRightAnswer());

            page_two.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Hiding the keyboard needs a window token, taken here from whichever edit field has focus.
     * With none focused, the keyboard is left as it is.
     */
    private void hideKeyboardForThisDialog() {
        EditText editText = null;

        if (etQuestion.isFocused())
            editText = etQuestion;
        else if (etOne.isFocused())
            editText = etOne;
        else if (etTwo.isFocused())
            editText = etTwo;
        else if (etThree.isFocused())
            editText = etThree;
        else if (etFour.isFocused())
            editText = etFour;
        else if (etQuestionFITB.isFocused())
            editText = etQuestionFITB;
        else if (etQuestionFITBanswer.isFocused())
            editText = etQuestionFITBanswer;

        if (editText != null)
            hideKeyboard(editText);
    }

    public void hideKeyboard(View view) {
        // The input method service is looked up through the host activity captured in
        // onCreateView.
        InputMethodManager mInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        mInputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    // Interface
    public interface dialogCustomCallback {
        /**
         * Called only after the server reports success, with the Question already carrying the
         * submitted edits.
         */
        void onQuestionUpdated(Question question);
    }

    /**
     * Must be called by the creator after building the dialog. Without it a successful update
     * still shows the Snackbar but informs no one.
     */
    public void setDialogCustomCallback(dialogCustomCallback callback) {
        this.callback = callback;
    }
}
