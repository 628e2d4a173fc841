/*
 * Full-screen editor that lets a tutor work on one quiz, passed in as the "quiz_obj" argument. It
 * lists the quiz's questions, renames the quiz through the API, deletes a question through the API
 * after a confirmation, and opens EditQuestion or AddQuestion as child dialogs. Every path that
 * succeeds first changes the same quizDetail object, then updates the adapter, then reports the
 * object through callback.onQuizEdited. The host must therefore call setDialogCustomCallback
 * before any edit can finish. Network and API errors leave the list and the title as they were and
 * show a short message.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.adapters.AdapterQuizDetailTutor;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.Question;
import com.ralvano.mraccentschool.moduleClasses.QuizDetail;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QuizListTutor extends DialogFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private View rootView;
    private EditText etTitle;
    private ImageView close, edit_title;
    private ProgressBar pbTitle;
    private Button update_title, new_question;
    private RecyclerView recyclerView;
    private AdapterQuizDetailTutor quizadapter;
    private QuizDetail quizDetail;

    /**
     * Set by the host. It is called directly on every successful edit, delete, add or rename.
     */
    private dialogCustomCallback callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog);
        if (getArguments() == null) {
            dismiss();
        }
        // The adapter and all callbacks work on this one deserialized instance, so changes made
        // here are what the host receives.
        quizDetail = (QuizDetail) getArguments().getSerializable("quiz_obj");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_edit_quiz, container, false);
        context = getContext();
        // The hosting context must be an Activity, and later an AppCompatActivity for the child
        // dialogs. The cast fails otherwise.
        activity = (Activity) context;

        close = rootView.findViewById(R.id.backPress);
        edit_title = rootView.findViewById(R.id.edit_title);
        update_title = rootView.findViewById(R.id.update_title);
        pbTitle = rootView.findViewById(R.id.pbTitle);
        new_question = rootView.findViewById(R.id.new_question);
        recyclerView = rootView.findViewById(R.id.quizRecyclerView);
        etTitle = rootView.findViewById(R.id.etTitle);

        pbTitle.setVisibility(View.GONE);
        // The title starts read-only and cannot be submitted. The edit icon unlocks the field, and
        // typing enables the button.
        update_title.setEnabled(false);
        etTitle.setText(quizDetail.getQuiz_title());
        etTitle.setEnabled(false);

        quizadapter = new AdapterQuizDetailTutor(getContext(), quizDetail.getQuestions());
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(quizadapter);
        quizadapter.setItemActionClickCallback(new AdapterQuizDetailTutor.ItemActionClickCallback() {
            @Override
            public void onItemRemoveClickCallback(Question question, int pos) {
                deleteComfirmation(question, pos);
            }

            @Override
            public void onItemEditClickCallback(Question question, int pos) {
                showEditQuestionDialog(context, question, pos);
            }
        });

        etTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This only enables the button and never disables it. An emptied field is caught
                // instead by the isEmpty check in onClick.
                if (!etTitle.getText().toString().isEmpty())
                    update_title.setEnabled(true);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        close.setOnClickListener(this);
        edit_title.setOnClickListener(this);
        update_title.setOnClickListener(this);
        new_question.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists only while a dialog is attached. With none, the styling below is
        // skipped.
        if (getDialog() == null) {
            return;
        }

        // Setting Background
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        // Resizes the dialog when the keyboard opens, so the title field and list stay reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // The window fills the screen, sits at the bottom and is not dimmed, because the semi-dark
        // background drawable set above already acts as the overlay.
        params.gravity = Gravity.BOTTOM;
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Acts only on the key release that was not cancelled, so one press of back dismisses
            // once instead of on both down and up.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                dismiss();
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backPress:
                dismiss();
                break;
            case R.id.edit_title:
                etTitle.setEnabled(true);
                break;
            case R.id.update_title:
                hideKeyboardForThisDialog();
                // The keyboard is hidden before validation, so the error hint shows on the field
                // without the keyboard covering it.
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    etTitle.setError("Type a title!");
                    etTitle.requestFocus();
                    return;
                }
                submitTitle();
                break;
            case R.id.new_question:
                showNewQuestionDialog(context, quizDetail);
                break;
        }
    }

    /**
     * pos is the adapter index, captured so the updated question replaces the same list slot. The
     * edited object is written back into quizDetail before the host is notified.
     */
    public void showEditQuestionDialog(Context context, Question question, final int pos) {
        FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("editQuestion");
        // Any earlier instance with the same tag is removed, so repeated taps do not stack copies.
        // Adding to the back stack lets back close the child dialog first.
        if (prev != null)
            transaction.remove(prev);
        transaction.addToBackStack(null);

        Bundle bundle = new Bundle();
        bundle.putSerializable("question_obj", question);
        EditQuestion editQuestion = new EditQuestion();
        editQuestion.setArguments(bundle);
        editQuestion.show(transaction, "editQuestion");
        editQuestion.setDialogCustomCallback(new EditQuestion.dialogCustomCallback() {
            @Override
            public void onQuestionUpdated(Question question) {
                quizDetail.getQuestions().set(pos, question);
                quizadapter.notifyItemChanged(pos);
                callback.onQuizEdited(quizDetail);
            }
        });
    }

    /**
     * Receives the same quizDetail that onClick passes. AddQuestion gets it as its "quiz_obj"
     * argument.
     */
    public void showNewQuestionDialog(Context context, QuizDetail quizDetail) {
        FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
        Fragment prev = ((AppCompatActivity) context).getSupportFragmentManager().findFragmentByTag("newQuestion");
        if (prev != null)
            transaction.remove(prev);
        transaction.addToBackStack(null);

        Bundle bundle = new Bundle();
        bundle.putSerializable("quiz_obj", quizDetail);
        AddQuestion addQuestion = new AddQuestion();
        addQuestion.setArguments(bundle);
        addQuestion.show(transaction, "newQuestion");
        addQuestion.setDialogCustomCallback(new AddQuestion.dialogCustomCallback() {
            @Override
            public void onQuestionAdded(Question question) {
                // The parameter shadows the field, hence the qualified access. onClick passes the
                // same object, and new questions go to the end of the list.
                QuizListTutor.this.quizDetail.getQuestions().add(question);
                quizadapter.notifyDataSetChanged();
                callback.onQuizEdited(QuizListTutor.this.quizDetail);
            }
        });
    }

    /**
     * The message shows the question's toString(). Only "Yes" starts the server delete; "No" just
     * closes the alert.
     */
    private void deleteComfirmation(Question item, int pos) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Do you want to Delete?");
        builder.setMessage(item.toString());
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        APIcallDelete(item.getQuestionId(), pos);
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * The progress dialog cannot be cancelled, so the user waits for the response or failure
     * before touching the list again. pos is still assumed to point at the same question when the
     * response arrives.
     */
    private void APIcallDelete(String id, int pos) {
        final ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setMessage("Deleting Question...");
        pd.show();
        APIClient.getClient().create(APIInterface.class)
                .deleteQuestion(id, SharedPrefManager.getInstance(context).getUser().getEmail())
                .enqueue(new Callback<APIResult>() {
                    @Override
                    public void onResponse(Call<APIResult> call, Response<APIResult> response) {
                        pd.dismiss();
                        // A missing body and an error flag both count as failure, and neither
                        // changes the local list.
                        if (response.body() != null) {
                            Log.w("APIResponse", response.body().toString());
                            if (!response.body().getError()) {
                                Toast.makeText(context, "Deleted successfully.", Toast.LENGTH_SHORT).show();
                                // Manually remove it from list and notify adapter
                                quizDetail.getQuestions().remove(pos);
                                // Example: with five questions and pos 1, four remain after
                                // removal, so rows 1 to 3 are bound again.
                                quizadapter.notifyItemRemoved(pos);
                                // The rows after it are bound again, so their numbers move up.
                                quizadapter.notifyItemRangeChanged(pos, quizDetail.getQuestions().size() - pos);
                                callback.onQuizEdited(quizDetail);
                            } else {
                                Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<APIResult> call, Throwable t) {
                        pd.dismiss();
                        Toast.makeText(context, "Network Error", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * The title is sent only when a connection is detected; offline, a dialog is shown and nothing
     * changes.
     */
    private void submitTitle() {
        if (!GeneralUtil.isOnline(context)) {
            GeneralUtil.showInternetDialogue(context);
        } else {
            pbTitle.setVisibility(View.VISIBLE);
            // The button stays disabled while the request is in flight, which stops a second
            // submission of the same title.
            update_title.setEnabled(false);
            APIClient.getClient().create(APIInterface.class)
                    .editQuizTitle(quizDetail.getQuiz_id(),
                            etTitle.getText().toString(),
                            SharedPrefManager.getInstance(getContext()).getUser().getEmail())
                    .enqueue(new Callback<APIResult>() {
                        @Override
                        public void onResponse(@NotNull Call<APIResult> call, @NotNull Response<APIResult> response) {
                            pbTitle.setVisibility(View.GONE);
                            if (response.body() != null) {
                                Log.w("APIResponse", response.body().toString());
                                if (!response.body().getError()) {
                                    // Reads the field again when the response arrives, then locks
                                    // it, so the stored title matches what the field shows.
                                    quizDetail.setQuiz_title(etTitle.getText().toString());
                                    etTitle.setEnabled(false);
                                    Snackbar.make(rootView, "Title successfully updated.", Snackbar.LENGTH_LONG)
                                            .setAction("Ok", null).show();
                                    callback.onQuizEdited(quizDetail);
                                } else {
                                    // On any failure the button is enabled again so the same title
                                    // can be resubmitted. The field stays editable.
                                    update_title.setEnabled(true);
                                    showToast("Network Error!");
                                }
                            } else {
                                update_title.setEnabled(true);
                                showToast("Network Error!");
                            }
                        }

                        @Override
                        public void onFailure(@NotNull Call<APIResult> call, @NotNull Throwable t) {
                            pbTitle.setVisibility(View.GONE);
                            update_title.setEnabled(true);
                            showToast("Network Error!");
                        }
                    });
        }
    }

    /**
     * Confirmation that dismisses the whole editor only on "Yes".
     */
    private void closeCalled() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Confirmation");
        builder.setMessage("Your inputs will be discarded, do you want to go back?");
        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dismiss();
                    }
                });

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Only the title field triggers hiding, and only while it holds focus; otherwise the keyboard
     * is left as it is.
     */
    private void hideKeyboardForThisDialog() {
        EditText editText = null;
        if (etTitle.isFocused()) {
            editText = etTitle;
        }
        if (editText != null) {
            hideKeyboard(editText);
        }
    }

    /**
     * Uses the host activity's input manager with the given view's window token, so the view must
     * be attached to a window.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public void setDialogCustomCallback(dialogCustomCallback dialogCustomCallback) {
        this.callback = dialogCustomCallback;
    }

    /**
     * Receives the same QuizDetail instance after each change, already holding the new title,
     * question list or edited question.
     */
    public interface dialogCustomCallback {
        void onQuizEdited(QuizDetail quizDetail);
    }
}
