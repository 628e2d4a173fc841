/*
 * Shows a full-screen dialog in which a tutor builds a quiz for one lecture from multiple-choice
 * and fill-in-the-blank questions and uploads it. A three-tab pager holds the multiple-choice
 * form, the fill-in-the-blank form and the list of added questions. Each added question goes into
 * one shared list that feeds the list adapter, the badge count and the discard check on close.
 * Editing takes a question out of that list and reloads it into its form. Submitting checks the
 * title, the list and any unsaved form text, then posts everything and reports the created quiz
 * through the callback.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.adapters.AdapterQuizDetailTutor;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.AddQuizResultAPI;
import com.ralvano.mraccentschool.moduleClasses.LectureDetail;
import com.ralvano.mraccentschool.moduleClasses.Question;
import com.ralvano.mraccentschool.moduleClasses.QuizDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import q.rorbin.badgeview.QBadgeView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddQuiz extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the created quiz after a successful upload; it is used without a null check, so it
     * must be set before an upload can succeed.
     */
    private dialogCustomCallback callback;
    private Context context;
    private View rootView;

    private LectureDetail lectureDetail;
    /**
     * Questions added so far, in the order added; the list adapter, the badge and the back-press
     * check all read this same list.
     */
    private List<Question> mcqs;
    private AdapterQuizDetailTutor quizadapter;
    private RecyclerView recyclerView;
    /**
     * One pulse animation loaded once and reused for every highlight of the list tab.
     */
    private Animation animation;

    private EditText etTitle;
    private EditText etQuestionFITB, etQuestionFITBanswer;
    private EditText etQuestion, etOne, etTwo, etThree, etFour;
    private Button btn_submitLecture;
    private ImageView close;
    /**
     * The view that carries the question-count badge and the yellow flash when a question is
     * added.
     */
    private RelativeLayout tab3not;
    private Button btnAddSpecialCharacters;
    private Button btnAddMore;
    private Button btnAddMoreFITB;

    /**
     * Shows how many questions are in the list; every change to the list resets it to the list
     * size.
     */
    private QBadgeView badge3;
    private Activity activity;

    private ViewPager viewPager;
    private TabLayout tabLayout;

    private RadioButton rbOne, rbTwo, rbThree, rbFour;

    /**
     * Must be called before the dialog can finish an upload, because the success path calls the
     * callback directly.
     */
    public void setDialogCustomCallback(dialogCustomCallback callback) {
        this.callback = callback;
    }

    /**
     * Reads the lecture the quiz belongs to from the "lecture_obj" argument, so a dialog shown
     * without arguments closes itself at once.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // request a window without the title
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
        // With no arguments there is no lecture id to upload against; returning stops the read
        // below, which would otherwise fail on null.
        if (getArguments() == null) {
            dismiss();
            return;
        }
        lectureDetail = (LectureDetail) getArguments().getSerializable("lecture_obj");

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds the view, wires the three-tab pager over pages already in the layout, binds the
        // list adapter to the shared question list and connects every button to onClick.
        rootView = inflater.inflate(R.layout.dialog_add_quiz, container, false);

        context = getContext();
        // The cast assumes the fragment is attached to an Activity; the activity is later used
        // only to get the input method service.
        activity = (Activity) context;

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_pulse_three);

        close = rootView.findViewById(R.id.backPress);
        btn_submitLecture = rootView.findViewById(R.id.submit);

        mcqs = new ArrayList<>();
        tab3not = rootView.findViewById(R.id.tab3not);
        recyclerView = rootView.findViewById(R.id.quizRecyclerView);

        etTitle = rootView.findViewById(R.id.etTitle);

        etQuestionFITB = rootView.findViewById(R.id.etQuestionFITB);
        etQuestionFITBanswer = rootView.findViewById(R.id.etQuestionFITBanswer);
        etQuestion = rootView.findViewById(R.id.etQuestion);
        etOne = rootView.findViewById(R.id.etOne);
        etTwo = rootView.findViewById(R.id.etTwo);
        etThree = rootView.findViewById(R.id.etThree);
        etFour = rootView.findViewById(R.id.etFour);
        btnAddSpecialCharacters = rootView.findViewById(R.id.btnAddSpecialCharacters);

        btnAddMore = rootView.findViewById(R.id.btnAddMore);
        btnAddMoreFITB = rootView.findViewById(R.id.btnAddMoreFITB);

        rbOne = rootView.findViewById(R.id.rbOne);
        rbTwo = rootView.findViewById(R.id.rbTwo);
        rbThree = rootView.findViewById(R.id.rbThree);
        rbFour = rootView.findViewById(R.id.rbFour);

        viewPager = rootView.findViewById(R.id.pager);
        tabLayout = rootView.findViewById(R.id.tabs);

        // Create an instance of WizardPagerAdapter
        WizardPagerAdapter pagerAdapter = new WizardPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // This keeps all pages in memory
        viewPager.setOffscreenPageLimit(viewPager.getChildCount());

        // The badge is created before the page listener and the adapter so that the first question
        // added already has a badge to update.
        badge3 = new QBadgeView(getContext());
        setBadgeWithView();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Switching tabs would otherwise leave the keyboard open over a page that may have
                // no text field.
                hideKeyboardForThisDialog();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        quizadapter = new AdapterQuizDetailTutor(getContext(), mcqs);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);

        recyclerView.setAdapter(quizadapter);
        quizadapter.setItemActionClickCallback(new AdapterQuizDetailTutor.ItemActionClickCallback() {
            @Override
            public void onItemRemoveClickCallback(Question question, int position) {
                // Removing a question only updates the list and the badge; nothing is sent to the
                // server until submit.
                deleteQuestionAndUpdateAdapter(question);
            }

            @Override
            public void onItemEditClickCallback(Question question, int position) {
                // Editing first removes the question and then loads it into its form, so it comes
                // back as a new entry at the end of the list only when the user adds it again.
                deleteQuestionAndUpdateAdapter(question);
                EditClicked(question);
            }
        });

        // The four options are kept mutually exclusive by hand: each listener clears the other
        // three when its own button becomes checked, so at most one is checked. Clearing fires the
        // other listeners with false, which they ignore, so no loop follows.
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

        //Listeners
        btnAddMore.setOnClickListener(this);
        btnAddMoreFITB.setOnClickListener(this);
        btnAddSpecialCharacters.setOnClickListener(this);
        close.setOnClickListener(this);
        btn_submitLecture.setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onStart() {
        // Styles the dialog window once it exists: a dark overlay background, resizing for the
        // keyboard, full-screen size anchored to the bottom, and no extra system dim.
        super.onStart();

        // getDialog() is null when the fragment is used as a plain embedded fragment, so there is
        // no window to style.
        if (getDialog() == null)
            return;

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Set Dialog layout Size and Position
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        // The dark overlay background is drawn by the window itself, so the default dim is cleared
        // to avoid darkening the screen twice.
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);

        // Handles the back key so it behaves like the close button: ask before discarding added
        // questions, otherwise close at once.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            // Reacting only to a key-up that was not canceled handles each press once; returning
            // true stops the default back handling, which would close the dialog without asking.
            if ((keyCode ==  android.view.KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                if(!mcqs.isEmpty())
                    closeCalled();
                else
                    dismiss();
                return true;
            }else
                return false;
        });
    }


    @Override
    public void onClick(View v) {

        // Submit runs its checks in order and stops at the first that fails: empty title, empty
        // question list, then text typed into a form but never added.
        switch (v.getId()) {
            case R.id.submit:
                // The keyboard is hidden first so that toasts and field errors are not covered by
                // it.
                hideKeyboardForThisDialog();
                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    etTitle.setError("Type a title!");
                    etTitle.requestFocus();
                } else if (mcqs.isEmpty()) {
                    showToast("No question added. Please add some questions to submit quiz.");
                } else if(!checkBeforeUploading()) {
                    showToast("Unsaved inputs!");
                } else {
                    submitQuiz();
                }
                break;
            case R.id.btnAddMore:
                addMCQ();
                break;
            case R.id.btnAddMoreFITB:
                addFITB();
                break;
            case R.id.btnAddSpecialCharacters:
                // Appends ten underscores to the question text to mark a blank, then moves the
                // cursor to the end so typing continues after the blank.
                etQuestionFITB.setText(etQuestionFITB.getText()+"__________");
                etQuestionFITB.setSelection(etQuestionFITB.getText().length());
                break;
            case R.id.backPress:
                if(!mcqs.isEmpty())
                    closeCalled();
                else
                    dismiss();
                break;
        }
    }

    /**
     * Uploads the quiz when the device is online, keeping a non-cancelable progress dialog open
     * until the request ends either way.
     */
    private void submitQuiz() {

        if (!GeneralUtil.isOnline(context)) {
            GeneralUtil.showInternetDialogue(context);
        }else {

            ProgressDialog pb = new ProgressDialog(context);
            pb.setMessage("Uploading...");
            pb.setCancelable(false);
            pb.show();

            // The request carries four form fields: the signed-in user's email, the lecture id
            // from the arguments, the title, and all questions as one JSON array string.
            Map<String, String> mcq_map = new HashMap<>();
            mcq_map.put("uploaded_by", SharedPrefManager.getInstance(getContext()).getUser().getEmail());
            mcq_map.put("lectureid", this.lectureDetail.getId());
            mcq_map.put("title", etTitle.getText().toString());
            mcq_map.put("data", getjsonstring(mcqs));
            APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
            Call<AddQuizResultAPI> call = apiInterface.uploadLectureQuiz(mcq_map);
            // The callback runs asynchronously; the questions stay in the list until the server
            // confirms, so a failed upload can be retried without re-entering them.
            call.enqueue(new Callback<AddQuizResultAPI>() {
                @Override
                public void onResponse(@NotNull Call<AddQuizResultAPI> call, @NotNull Response<AddQuizResultAPI> response) {
                    pb.dismiss();
                    // A null body, which Retrofit returns for a non-2xx response, and a body whose
                    // error flag is set both end in the same toast.
                    if (response.body() != null) {
                        Log.w("APIResponse", response.body().toString());
                        if (!response.body().getError()) {
                            // On success the list, the adapter, the title and the badge are all
                            // reset so the dialog is ready for another quiz for the same lecture.
                            mcqs.clear();
                            quizadapter.notifyDataSetChanged();
                            etTitle.getText().clear();
                            badge3.setBadgeNumber(mcqs.size());
                            Snackbar.make(rootView, "Successfully uploaded.", Snackbar.LENGTH_LONG)
                                    .setAction("Ok", null)
                                    .show();
                            callback.onQuizAdded(response.body().getQuiz_object());
                        }else {
                            showToast("Network Error!");
                        }
                    }else {
                        showToast("Network Error!");
                    }

                }

                @Override
                public void onFailure(@NotNull Call<AddQuizResultAPI> call, @NotNull Throwable t) {
                    pb.dismiss();
                    showToast("Network Error!");
                }
            });
        }
    }

    /**
     * Returns false for the first form field that still holds text, marking it with an error,
     * focusing it and switching to its tab (0 for the multiple-choice fields, 1 for the blank
     * fields). This keeps submit from silently dropping a question the user typed but never added.
     */
    private boolean checkBeforeUploading() {
        if(!TextUtils.isEmpty(etQuestion.getText().toString())){
            etQuestion.setError("Unsaved input!");
            etQuestion.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            return false;
        }else if(!TextUtils.isEmpty(etOne.getText().toString())){
            etOne.setError("Unsaved input!");
            etOne.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            return false;
        }else if(!TextUtils.isEmpty(etTwo.getText().toString())){
            etTwo.setError("Unsaved input!");
            etTwo.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            return false;
        }else if(!TextUtils.isEmpty(etThree.getText().toString())){
            etThree.setError("Unsaved input!");
            etThree.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            return false;
        }else if(!TextUtils.isEmpty(etFour.getText().toString())){
            etFour.setError("Unsaved input!");
            etFour.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            return false;
        }else if(!TextUtils.isEmpty(etQuestionFITB.getText().toString())){
            etQuestionFITB.setError("Unsaved input!");
            etQuestionFITB.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
            return false;
        }else if(!TextUtils.isEmpty(etQuestionFITBanswer.getText().toString())){
            etQuestionFITBanswer.setError("Unsaved input!");
            etQuestionFITBanswer.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
            return false;
        } else
            return true;
    }

    /**
     * Adds a fill-in-the-blank question only when both its text and its answer are filled;
     * otherwise the first empty field gets the error and focus.
     */
    private void addFITB() {
        if(TextUtils.isEmpty(etQuestionFITB.getText().toString())){
            etQuestionFITB.setError("Enter Question!");
            etQuestionFITB.requestFocus();
        }else if(TextUtils.isEmpty(etQuestionFITBanswer.getText().toString())) {
            etQuestionFITBanswer.setError("Enter right answer!");
            etQuestionFITBanswer.requestFocus();
        }else {
            // Uses id "0" and type "2" with all four options empty; the answer text is stored as
            // the right answer, and type "2" is what the edit path checks to reload this form.
            Question mcq = new Question("0",
                    etQuestionFITB.getText().toString(),
                    "",
                    "",
                    "",
                    "",
                    etQuestionFITBanswer.getText().toString(),
                    "2");
            mcqs.add(mcq);
            quizadapter.notifyDataSetChanged();
            // Flashes the list tab and updates its badge so the user sees the question went into
            // the list on another tab.
            showAnimation(tab3not);
            badge3.setBadgeNumber(mcqs.size());

            // The fields are cleared only after a successful add, which is also what lets
            // checkBeforeUploading pass afterwards.
            etQuestionFITB.getText().clear();
            etQuestionFITBanswer.getText().clear();
        }
    }

    /**
     * Adds a multiple-choice question once the question and all four options are filled and one
     * option is marked right, then clears the form and the radio buttons.
     */
    private void addMCQ() {
        if(TextUtils.isEmpty(etQuestion.getText().toString())){
            etQuestion.setError("Enter Question!");
            etQuestion.requestFocus();
        }else if(TextUtils.isEmpty(etOne.getText().toString())) {
            etOne.setError("Enter Option1!");
            etOne.requestFocus();
        }else if(TextUtils.isEmpty(etTwo.getText().toString())) {
            etTwo.setError("Enter Option2!");
            etTwo.requestFocus();
        }else if(TextUtils.isEmpty(etThree.getText().toString())) {
            etThree.setError("Enter Option3!");
            etThree.requestFocus();
        }else if(TextUtils.isEmpty(etFour.getText().toString())) {
            etFour.setError("Enter Option4!");
            etFour.requestFocus();
        }else {
            // The right answer is stored as the text of the checked option, not its position; with
            // options "3","4","5","6" and the second checked, "4" is stored.
            String rightAnswer;
            if (rbOne.isChecked()) {
                rightAnswer = etOne.getText().toString();
            } else if (rbTwo.isChecked()) {
                rightAnswer = etTwo.getText().toString();
            } else if (rbThree.isChecked()) {
                rightAnswer = etThree.getText().toString();
            } else {
                if(rbFour.isChecked()){
                    rightAnswer = etFour.getText().toString();
                } else {
                    // Returning here keeps every typed field so the user only needs to pick an
                    // answer.
                    showToast("Please Select Answer!");
                    return;
                }
            }

            // Uses id "0" and type "1"; type "1" is what the edit path checks to reload this form.
            Question mcq = new Question("0",
                    etQuestion.getText().toString(),
                    etOne.getText().toString(),
                    etTwo.getText().toString(),
                    etThree.getText().toString(),
                    etFour.getText().toString(),
                    rightAnswer,
                    "1");

            mcqs.add(mcq);
            quizadapter.notifyDataSetChanged();
            showAnimation(tab3not);
            badge3.setBadgeNumber(mcqs.size());

            etQuestion.getText().clear();
            etOne.getText().clear();
            etTwo.getText().clear();
            etThree.getText().clear();
            etFour.getText().clear();

            rbOne.setChecked(false);
            rbTwo.setChecked(false);
            rbThree.setChecked(false);
            rbFour.setChecked(false);
        }
    }

    /**
     * Builds the upload payload: one JSON object per question, in list order, with keys text,
     * option1 to option4, rightoption and questiontype. A question whose object throws
     * JSONException is left out of the array rather than stopping the upload.
     */
    private String getjsonstring(List<Question> mcqs) {
        JSONArray jsonArray = new JSONArray();
        for (int i=0;i<mcqs.size();i++){
            try {
                Question mcq = mcqs.get(i);
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("text", mcq.getQuestion());
                jsonObject.put("option1", mcq.getOption1());
                jsonObject.put("option2", mcq.getOption2());
                jsonObject.put("option3", mcq.getOption3());
                jsonObject.put("option4", mcq.getOption4());
                jsonObject.put("rightoption", mcq.getRightAnswer());
                jsonObject.put("questiontype", mcq.getQuestion_type_id());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray.toString();
    }


    /**
     * List.remove(Object) uses equals and removes only the first matching question.
     */
    private void deleteQuestionAndUpdateAdapter(Question question) {
        mcqs.remove(question);
        quizadapter.notifyDataSetChanged();
        badge3.setBadgeNumber(mcqs.size());
    }

    /**
     * Reloads a question into the form that matches its type and switches to that tab; any other
     * type value leaves the forms unchanged.
     */
    private void EditClicked(Question question) {
        if (question.getQuestion_type_id().equals("1")) {

            etQuestion.setText(question.getQuestion());
            etOne.setText(question.getOption1());
            etTwo.setText(question.getOption2());
            etThree.setText(question.getOption3());
            etFour.setText(question.getOption4());

            // The right option is found by comparing texts, so if two options share the same text
            // the first one is checked, and if none match no button is checked. Checking a button
            // also clears the others through their listeners.
            if (question.getRightAnswer().equals(question.getOption1())) {
                rbOne.setChecked(true);
            } else if (question.getRightAnswer().equals(question.getOption2())) {
                rbTwo.setChecked(true);
            } else if (question.getRightAnswer().equals(question.getOption3())) {
                rbThree.setChecked(true);
            } else if (question.getRightAnswer().equals(question.getOption4())) {
                rbFour.setChecked(true);
            }

            Objects.requireNonNull(tabLayout.getTabAt(0)).select();


        } else if (question.getQuestion_type_id().equals("2")) {
            etQuestionFITB.setText(question.getQuestion());
            etQuestionFITBanswer.setText(question.getRightAnswer());

            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
        }
    }

    /**
     * Places the badge at the top centre of the list tab view, shifted by the offset, starting
     * from zero.
     */
    private void setBadgeWithView() {
        badge3.setShowShadow(true)
                .setBadgeGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setGravityOffset(-2, true)
                .bindTarget(tab3not);

        badge3.setBadgeNumber(0);
    }

    /**
     * Turns the view yellow and starts the shared pulse, restoring a transparent background when
     * it ends. The listener is replaced on each call, since the same animation object is reused,
     * so only the latest view gets reset.
     */
    private void showAnimation(View view){
        view.setBackgroundColor(getResources().getColor(R.color.yellow_overlay));
        view.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setBackgroundColor(getResources().getColor(R.color.transparent));
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Asks before closing once any question has been added; "Yes" closes this dialog and "No" only
     * closes the prompt.
     */
    private void closeCalled() {

        AlertDialog.Builder builder=new AlertDialog.Builder(context);
        builder.setTitle("Confirmation");
        builder.setMessage("Your inputs will be discarded, do you want to go back?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Implemented by the host to receive the quiz object the server returns after upload.
     */
    public interface dialogCustomCallback {
        void onQuizAdded(QuizDetail quizDetail);
    }

    /**
     * Serves pages that already exist in the inflated layout instead of creating views, so the
     * pager only points at the three page views by id.
     */
    class WizardPagerAdapter extends PagerAdapter {
        private CharSequence[] Titles = {"MCQ", "Fill In The Blank", "All Questions"};

        /**
         * Positions 0, 1 and 2 map to the multiple-choice, fill-in-the-blank and question-list
         * pages; getCount keeps the position in that range.
         */
        public Object instantiateItem(ViewGroup collection, int position) {

            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.page_one;
                    break;
                case 1:
                    resId = R.id.page_two;
                    break;
                case 2:
                    resId = R.id.page_three;
                    break;
            }
            return rootView.findViewById(resId);
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of titles and of page ids handled in instantiateItem.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is its own key object, so an identity check is enough.
            return view == object;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {

        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }
    }

    /**
     * Finds which of the eight text fields has focus and hides the keyboard through its window
     * token; when none is focused nothing is done.
     */
    private void hideKeyboardForThisDialog() {
        View focused = null;
        if (etTitle.isFocused()) {
            focused = etTitle;
        } else if (etQuestion.isFocused()) {
            focused = etQuestion;
        } else if (etOne.isFocused()) {
            focused = etOne;
        } else if (etTwo.isFocused()) {
            focused = etTwo;
        } else if (etThree.isFocused()) {
            focused = etThree;
        } else if (etFour.isFocused()) {
            focused = etFour;
        } else if (etQuestionFITB.isFocused()) {
            focused = etQuestionFITB;
        } else if (etQuestionFITBanswer.isFocused()) {
            focused = etQuestionFITBanswer;
        }
        if (null != focused) {
            hideKeyboard(focused);
        }
    }

    /**
     * Any view in this dialog's window works here, because hideSoftInputFromWindow only needs the
     * window token.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
