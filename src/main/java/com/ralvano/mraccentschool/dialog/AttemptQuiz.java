/*
 * Runs a quiz as a full-screen dialog. It reads a QuizDetail from the fragment arguments, shows
 * its questions one at a time as multiple choice or fill-in-the-blank, and scores each answer when
 * Next is pressed. The index attemptedQuestions decides both which question is shown and when the
 * score board replaces the questions. While no final result exists, a running percentage is stored
 * on the device through SharedPrefQuizResult. That result is marked final when the last question
 * is answered, or when the dialog is destroyed part way through. When the server holds no result,
 * the finished score is sent with Retrofit and the host is told through dialogCustomCallback.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.functional.SharedPrefQuizResult;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.Question;
import com.ralvano.mraccentschool.moduleClasses.QuizDetail;
import com.ralvano.mraccentschool.moduleClasses.QuizResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttemptQuiz extends DialogFragment implements View.OnClickListener {

    /**
     * Host listener; it may be null, so every use checks it first.
     */
    private dialogCustomCallback callback;
    private Context context;
    private Activity activity;

    private ImageView back;
    private Button close;
    private TextView title, totalq, qnumber, question, rightATxt, wrongATxt, percentageTxt, myScore;

    private LinearLayout mcqLayout, fitbLayout, qLayout, scoreLayout;
    private RadioButton option1, option2, option3, option4;
    /**
     * Answer text for the current question. The radio listeners and the fill-in text watcher write
     * it, and answerCheck reads it.
     */
    private String selectedAnswer = "";
    private EditText fitbanswer;

    private Button next;

    private QuizDetail quizDetail;
    private List<Question> questions;
    /**
     * quizResult is the result the server sent with the quiz. spQuizResult is the device copy,
     * null until one is stored, and its attempted flag marks whether that copy is final.
     */
    private QuizResult quizResult, spQuizResult;
    /**
     * Index of the next question to show, and also the count answered so far; it only grows, by
     * one per Next press.
     */
    private int attemptedQuestions = 0;
    private int rightCount = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);

        if (getArguments() == null) {
            dismiss();
        } else {
            // The caller passes the quiz as a Serializable under the key quiz_obj.
            quizDetail = (QuizDetail) getArguments().getSerializable("quiz_obj");

            questions = quizDetail != null ? quizDetail.getQuestions() : new ArrayList<>();
            quizResult = quizDetail.getMy_result();
            // Looked up by quiz id; it is null when no result for this quiz has been stored on the
            // device.
            spQuizResult = SharedPrefQuizResult.getInstance(getContext()).getQResultQuiz(quizDetail.getQuiz_id());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_attempt_quiz, container, false);

        context = getContext();
        activity = (Activity) context;

        back = v.findViewById(R.id.backPress);
        close = v.findViewById(R.id.close);
        title = v.findViewById(R.id.title);
        totalq = v.findViewById(R.id.totalq);
        qnumber = v.findViewById(R.id.qnumber);
        question = v.findViewById(R.id.question);

        mcqLayout = v.findViewById(R.id.mcqLayout);
        option1 = v.findViewById(R.id.option1);
        option2 = v.findViewById(R.id.option2);
        option3 = v.findViewById(R.id.option3);
        option4 = v.findViewById(R.id.option4);

        fitbLayout = v.findViewById(R.id.fitbLayout);
        fitbanswer = v.findViewById(R.id.fitbanswer);

        next = v.findViewById(R.id.next);

        qLayout = v.findViewById(R.id.qLayout);
        scoreLayout = v.findViewById(R.id.scoreLayout);
        rightATxt = v.findViewById(R.id.rightATxt);
        wrongATxt = v.findViewById(R.id.wrongATxt);
        percentageTxt = v.findViewById(R.id.percentageTxt);
        myScore = v.findViewById(R.id.myScore);

        // The banner uses the server result first, then a device result of either kind, running or
        // final. With neither, it warns in red that only a whole run gives a final score.
        if (quizResult.isAttempted()) {
            myScore.setVisibility(View.VISIBLE);
            myScore.setText("You have already attempted this quiz and you got "+quizResult.getPercentage()+"% in it. You can attempt this quiz for practice.");
        } else {
            if (spQuizResult != null) {
                myScore.setVisibility(View.VISIBLE);
                myScore.setText("You have already attempted this quiz and you got "+spQuizResult.getPercentage()+"% in it. You can attempt this quiz for practice.");
            } else {
                myScore.setText("Note: Attempt the whole quiz to get the final score at the end.");
                myScore.setVisibility(View.VISIBLE);
                myScore.setTextColor(context.getResources().getColor(R.color.colorAccentRed));
            }
        }

        //reset all views
        resetViews();

        // Each checked option copies its own label into selectedAnswer, so MCQ answers are
        // compared by option text, not by position. Unchecking is ignored.
        option1.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedAnswer = option1.getText().toString();
            }
        });

        option2.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedAnswer = option2.getText().toString();
            }
        });

        option3.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedAnswer = option3.getText().toString();
            }
        });

        option4.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                selectedAnswer = option4.getText().toString();
            }
        });

        fitbanswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The answer is trimmed so that spaces around typed text do not cause a mismatch;
                // an empty field resets the answer to empty.
                if (TextUtils.isEmpty(fitbanswer.getText().toString())) {
                    selectedAnswer = "";
                } else {
                    selectedAnswer = fitbanswer.getText().toString().trim();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        fitbanswer.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // IME_NULL covers the Enter key. Returning true tells the editor the action was
                // consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    handled = true;
                    hideKeyboard(fitbanswer);
                }
                return handled;
            }
        });

        title.setText(quizDetail.getQuiz_title());
        totalq.setText("Total Questions : " + questions.size());

        close.setOnClickListener(this);
        back.setOnClickListener(this);
        next.setOnClickListener(this);

        // Shows the first question, or goes straight to the score board when the quiz has no
        // questions.
        loadQuestion();

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog whose back press does nothing; the key listener set in onStart handles
        // back instead.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                //override and do nothing
            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, so the window setup
        // is skipped.
        if (getDialog() == null) {
            return;
        }

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        // The dialog fills the screen, is anchored at the bottom and has no dimming, because the
        // dark overlay background set above provides the shade.
        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(wlp);

        getDialog().setOnKeyListener((dialog, keyCode, event) -> {

            // Acts only on the release of a back press that was not canceled, so one press
            // triggers once. After any answered question the user must confirm before leaving;
            // otherwise the dialog closes directly.
            if ((keyCode == android.view.KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                if (attemptedQuestions > 0) {
                    closeCalled();
                } else {
                    dismiss();
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backPress:
                if (attemptedQuestions > 0) {
                    closeCalled();
                } else {
                    dismiss();
                }
                break;

            case R.id.close:
                // Close is only visible on the score board, so it dismisses without asking.
                dismiss();
                break;

            case R.id.next:
                // Order matters: answerCheck scores the question at the current index and advances
                // it, then loadQuestion shows the new index. Next is hidden once the score board
                // appears, so answerCheck never reads past the list.
                answerCheck();
                loadQuestion();
                break;
        }
    }

    //reset dialog views such as make check boxes unChecked etc. when next question loaded
    private void resetViews(){
        option1.setText("");option2.setText("");option3.setText("");option4.setText("");
        option1.setChecked(false);option2.setChecked(false);option3.setChecked(false);option4.setChecked(false);
        question.setText("");
        // Unchecking the options fires the radio listeners, but they act only on checks. Clearing
        // this field fires its text watcher once attached, which puts selectedAnswer back to
        // empty.
        fitbanswer.setText("");
        mcqLayout.setVisibility(View.GONE);
        fitbLayout.setVisibility(View.GONE);
        qLayout.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.GONE);
        close.setVisibility(View.GONE);
    }

    private void loadQuestion() {

        resetViews();

        // Closes the soft keyboard left open by a fill-in answer before the next question is
        // shown.
        if (fitbanswer.isFocused()) {
            hideKeyboard(fitbanswer);
        }

        // Example: with 5 questions, indexes 0 to 4 show questions numbered 1 to 5. After the
        // fifth Next the index is 5 and the score board is shown.
        if (attemptedQuestions < questions.size()) {
            Question q = questions.get(attemptedQuestions);
            question.setText(q.getQuestion());
            qnumber.setText(String.valueOf(attemptedQuestions + 1));
            qLayout.setVisibility(View.VISIBLE);

            // Type ids are strings. A type other than 1 or 2 shows only the question text with no
            // input, and answerCheck never counts it right.
            if (q.getQuestion_type_id().equals("1")) { //1: for mcq
                option1.setText(q.getOption1());
                option2.setText(q.getOption2());
                option3.setText(q.getOption3());
                option4.setText(q.getOption4());
                mcqLayout.setVisibility(View.VISIBLE);
            } else if (q.getQuestion_type_id().equals("2")) { //2: for fill in the blanks
                fitbLayout.setVisibility(View.VISIBLE);
            }

        } else {
            scoreBorad();
        }

    }

    private void answerCheck() {
        Question q = questions.get(attemptedQuestions);
        if (q.getQuestion_type_id().equals("1")) { //1: mcq
            // An MCQ match is exact, including case, against the chosen option's label.
            if (selectedAnswer.equals(q.getRightAnswer()))
                rightCount++;
        } else if (q.getQuestion_type_id().equals("2")) { //2: fill in the blanks
            // A fill-in match ignores case, and the text watcher has already trimmed surrounding
            // spaces. Example: typing " Paris " against "paris" counts as right.
            if (selectedAnswer.toLowerCase().equals(q.getRightAnswer().toLowerCase()))
                rightCount++;
        }

        attemptedQuestions++;

        // A running result is saved after every answer only while no final result exists. That
        // means either neither the server nor the device has one, or the device copy is still
        // running. After a final result the run is practice, and the stored value stays.
        if (!quizResult.isAttempted() && spQuizResult == null) {
            setSpQuizResult(false); //save answer in shared pref if result is not submitted
        } else if (spQuizResult != null && !spQuizResult.isAttempted()) {
            setSpQuizResult(false); //save answer in shared pref if result is not submitted
        }
    }

    private void setSpQuizResult(boolean isCompleted){
        // Replaces the field with a new object, so later checks in answerCheck, scoreBorad and
        // onDestroy see the stored state.
        spQuizResult = new QuizResult();
        spQuizResult.setAttempted(isCompleted);
        // The percentage is right answers over all questions, not just those answered, using
        // integer division. For example, 2 right of 3 gives 200 / 3 = 66, and 3 right after 4 of
        // 10 gives 30. An empty list gives 0.
        spQuizResult.setPercentage(String.valueOf(questions.isEmpty() ? 0 : rightCount * 100 / (questions.size())));
        spQuizResult.setQuiz_id(quizDetail.getQuiz_id());
        SharedPrefQuizResult.getInstance(context).setQResultQuiz(spQuizResult, spQuizResult.getQuiz_id());
    }

    private void scoreBorad() {
        next.setEnabled(false);
        next.setVisibility(View.GONE);
        scoreLayout.setVisibility(View.VISIBLE);
        close.setVisibility(View.VISIBLE);
        rightATxt.setText(String.valueOf(rightCount));
        // Every question has been answered by now, so the wrong count is simply the rest.
        wrongATxt.setText(String.valueOf(questions.size() - rightCount));
        percentageTxt.setText(String.valueOf(questions.isEmpty() ? 0 : rightCount * 100 / (questions.size())));
        // A practice run, after a final result on the server or on the device, keeps that result.
        if (spQuizResult == null ? !quizResult.isAttempted() : !spQuizResult.isAttempted()) {
            setSpQuizResult(true);
        }

        //upload quiz result on cloud, if it is not uploaded yet
        if (!quizResult.isAttempted()) {
            // When the server has no result, spQuizResult is non-null here, because it either
            // already existed or was just created above. If it was already final on the device,
            // that earlier stored percentage is sent, not this run's.
            submitQuizResult();
        }
    }

    private void submitQuizResult() {
        // When offline, only a dialog is shown and nothing is queued, so the result stays on the
        // device without being sent.
        if (!GeneralUtil.isOnline(context)) {
            GeneralUtil.showInternetDialogue(context);
            return;
        }

        Map<String, String> fields = new HashMap<>();
        fields.put("email", SharedPrefManager.getInstance(getContext()).getUser().getEmail());
        fields.put("quiz_id", quizDetail.getQuiz_id());
        fields.put("percentage", spQuizResult.getPercentage());

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<APIResult> call = apiInterface.saveLectureQuizResult(fields);
        // Runs asynchronously. The host is told of success only when the body reports no error;
        // failures and error bodies are ignored.
        call.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(@NotNull Call<APIResult> call, @NotNull Response<APIResult> response) {
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    if (!response.body().getError() && callback != null) {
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
     * Yes dismisses the quiz, and No just closes the confirmation and keeps the quiz open.
     * Dismissing leads to onDestroy, which may make the partial result final.
     */
    private void closeCalled() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirmation");
        builder.setMessage("Your inputs will be discarded, do you want to go back?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.create();
        builder.show();
    }

    private void instructions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Important Note");
        builder.setIcon(R.drawable.ic_info);
        builder.setMessage("Do not close this quiz once started unless you complete it. Otherwise, result calculated at the time of closing quiz, will be considered as your final score.");
        builder.setNeutralButton("ok", (dialog, which) -> {
        });
        builder.create();
        builder.show();
    }

    public void hideKeyboard(View view) {
        // Uses the activity's input service with the view's window token; the editor action and
        // loadQuestion both call it.
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The host sets this after creating the dialog. Of the interface below, this class calls
     * onAttempted and onUploaded.
     */
    public void setDialogCustomCallback(dialogCustomCallback callback) {
        this.callback = callback;
    }

    public interface dialogCustomCallback {
        void onClosed();
        void onAttempted(QuizDetail quizDetail);
        void onUploaded(QuizResult spQuizResult);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A dialog restored after a configuration change has no callback.
        if (callback != null) {
            // Called on every destroy that has a callback, whether or not any question was
            // answered.
            callback.onAttempted(quizDetail);
        }

        // Only a running result becomes final: a practice run keeps the final result.
        if (attemptedQuestions > 0 && spQuizResult != null && !spQuizResult.isAttempted()) {
            // Example: leaving after 4 of 10 questions with 3 right stores 30 as the final score
            // on the device.
            setSpQuizResult(true);
        }

    }
}
