/*
 * Shows a full-screen dialog for adding questions to a quiz, with two tabbed pages: multiple
 * choice and fill in the blank. The quiz comes from the "quiz_obj" argument. Each page's add
 * button checks its fields, builds a Question of type "1" or "2" and posts it through the Retrofit
 * API along with the quiz id and the signed-in user's email. On success the server's question_id
 * is set on the question, the host is told through the callback, and every field is cleared.
 * Closing by the back arrow or the Back key asks for confirmation first whenever any field still
 * holds text.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.Question;
import com.ralvano.mraccentschool.moduleClasses.QuizDetail;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddQuestion extends DialogFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;
    private View rootView;
    private ImageView close;
    private EditText etQuestion, etOne, etTwo, etThree, etFour, etQuestionFITB, etQuestionFITBanswer;
    private Button btnAddMore, btnAddMoreFITB, btnAddSpecialCharacters;
    private RadioButton rbOne, rbTwo, rbThree, rbFour;
    /**
     * Read from the fragment arguments in onCreate; only its quiz id is used, as the first field
     * of every upload.
     */
    private QuizDetail quizDetail;
    /**
     * Set by the host through setDialogCustomCallback; submitQuestion calls it after each upload
     * the server accepts.
     */
    private dialogCustomCallback callback;

    private ViewPager viewPager;

    /**
     * Tab 0 is the MCQ page and tab 1 the fill-in-the-blank page, matching the adapter's
     * positions; hasUnsavedInput selects tabs by these indices.
     */
    private TabLayout tabLayout;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect if it runs before the dialog is created, which is why it is
        // in onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Theme_Dialog);
        // Without arguments there is no quiz to add to, so the dialog closes at once and
        // quizDetail stays null.
        if (getArguments() == null) {
            dismiss();
            return;
        }
        quizDetail = (QuizDetail) getArguments().getSerializable("quiz_obj");
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_add_question, container, false);
        context = getContext();
        // The context is cast to Activity so hideKeyboard can get the input method service from
        // it.
        activity = (Activity) context;

        close = rootView.findViewById(R.id.backPress);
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

        // The adapter inflates nothing; it hands the pager the two page views already inside
        // rootView.
        WizardPagerAdapter adapter = new WizardPagerAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setOffscreenPageLimit(viewPager.getChildCount());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Switching tabs hides the keyboard, so a keyboard opened for a field on one page
                // does not stay over the other page.
                hideKeyboardForThisDialog();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // The four answer radio buttons act as a single exclusive group
        rbOne.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Unchecking the other buttons fires their listeners with isChecked false, which
                // do nothing, so the listeners never call each other in a loop.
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

        // The three buttons and the close icon all route to onClick, which tells them apart by
        // view id.
        btnAddMore.setOnClickListener(this);
        btnAddMoreFITB.setOnClickListener(this);
        btnAddSpecialCharacters.setOnClickListener(this);
        close.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }

        // The overlay colour becomes the window background; FLAG_DIM_BEHIND is cleared below, so
        // this colour does all of the darkening.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getDialog().getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wlp.gravity = Gravity.BOTTOM;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(wlp);

        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if ((keyCode == android.view.KeyEvent.KEYCODE_BACK)) {
                // The down event and cancelled presses fall through with false. The up event is
                // consumed by returning true, so the dialog's default Back handling does not also
                // cancel it.
                if (event.getAction() != KeyEvent.ACTION_UP || event.isCanceled()) {
                    return false;
                } else {
                    // hasUnsavedInput also marks the first non-empty field and switches to its tab
                    // before the confirmation appears.
                    if (hasUnsavedInput()) {
                        closeCalled();
                    } else {
                        dismiss();
                    }
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backPress:
                if (hasUnsavedInput()) {
                    closeCalled();
                } else {
                    dismiss();
                }
                break;
            // Both add buttons hide the keyboard first, so error marks and the result message are
            // not hidden behind it.
            case R.id.btnAddMore:
                hideKeyboardForThisDialog();
                addMCQ();
                break;
            case R.id.btnAddMoreFITB:
                hideKeyboardForThisDialog();
                addFITB();
                break;
            case R.id.btnAddSpecialCharacters:
                // Append a blank to the question and move the cursor to the end
                etQuestionFITB.setText(etQuestionFITB.getText() + "__________");
                etQuestionFITB.setSelection(etQuestionFITB.getText().length());
                break;
            default:
                break;
        }
    }

    /**
     * Uploads one question and, on success, returns it to the host with the server's id. The
     * caller must already have checked the fields. Each failure path shows its own toast: "Network
     * Error!" when the server sets error, "!!" for an empty body, "!!!" when parsing throws, and
     * "*" when the request itself fails.
     */
    private void submitQuestion(final Question question) {
        // When offline, the internet dialog is shown and nothing is sent, so the fields keep their
        // text.
        if (!GeneralUtil.isOnline(context)) {
            GeneralUtil.showInternetDialogue(context);
            return;
        }
        // The progress dialog cannot be cancelled and is dismissed as the first step of both
        // onResponse and onFailure.
        ProgressDialog pb = new ProgressDialog(context);
        pb.setMessage("Uploading...");
        pb.setCancelable(false);
        pb.show();
        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        // For a fill-in-the-blank question the four option arguments are empty strings.
        Call<JsonObject> call = apiInterface.addQuestion(quizDetail.getQuiz_id(),
                question.getQuestion(),
                question.getOption1(),
                question.getOption2(),
                question.getOption3(),
                question.getOption4(),
                question.getRightAnswer(),
                question.getQuestion_type_id(),
                SharedPrefManager.getInstance(getContext()).getUser().getEmail()
        );

        // enqueue runs the request in the background, and Retrofit on Android delivers these
        // callbacks on the main thread, so views can be touched here.
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                pb.dismiss();
                try {
                    // Retrofit gives a null body for non-2xx responses, so an HTTP error ends here
                    // and shows "Network Error!!".
                    if (response.body() != null) {
                        Log.w("APIResponse", response.body().toString());
                        String body = response.body().toString();
                        // The Gson object is parsed again as an org.json JSONObject. getBoolean
                        // and getString throw if "error" or "question_id" is missing, and that
                        // ends in the catch below.
                        JSONObject jsonObject = new JSONObject(body);
                        if (!jsonObject.getBoolean("error")) {
                            Snackbar.make(rootView, "Successfully uploaded.", BaseTransientBottomBar.LENGTH_LONG).setAction("Ok", null).show();
                            // Replaces the "0" the question was built with, so the host receives
                            // the id the server assigned.
                            question.setQuestionId(jsonObject.getString("question_id"));
                            callback.onQuestionAdded(question);
                            // Clearing after success makes hasUnsavedInput false again, so closing
                            // next time skips the confirmation.
                            clearAllViews();
                        } else {
                            showToast("Network Error!");
                        }
                    } else {
                        showToast("Network Error!!");
                    }
                } catch (Exception e) {
                    showToast("Network Error!!!");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NotNull Call<JsonObject> call, @NotNull Throwable t) {
                pb.dismiss();
                showToast("Network Error*");
            }
        });
    }

    /**
     * Checks the seven text fields in a fixed order and stops at the first one with text. That
     * field gets an error mark and focus, and its page's tab is selected. For example, with the
     * MCQ page empty but text in the blank's answer field, tab 1 is selected and the answer field
     * is marked. Radio button state is not checked, so a checked button alone does not count as
     * unsaved input.
     */
    private boolean hasUnsavedInput() {
        if (!TextUtils.isEmpty(etQuestion.getText().toString())) {
            etQuestion.setError("Unsaved input!");
            etQuestion.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            return true;
        }
        if (!TextUtils.isEmpty(etOne.getText().toString())) {
            etOne.setError("Unsaved input!");
            etOne.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            return true;
        }
        if (!TextUtils.isEmpty(etTwo.getText().toString())) {
            etTwo.setError("Unsaved input!");
            etTwo.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            return true;
        }
        if (!TextUtils.isEmpty(etThree.getText().toString())) {
            etThree.setError("Unsaved input!");
            etThree.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            return true;
        }
        if (!TextUtils.isEmpty(etFour.getText().toString())) {
            etFour.setError("Unsaved input!");
            etFour.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(0)).select();
            return true;
        }
        if (!TextUtils.isEmpty(etQuestionFITB.getText().toString())) {
            etQuestionFITB.setError("Unsaved input!");
            etQuestionFITB.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
            return true;
        }
        if (!TextUtils.isEmpty(etQuestionFITBanswer.getText().toString())) {
            etQuestionFITBanswer.setError("Unsaved input!");
            etQuestionFITBanswer.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
            return true;
        }
        return false;
    }

    /**
     * Fields are checked from the question down to option four. Only the first empty one is marked
     * per press, so the user fixes them one at a time.
     */
    private void addMCQ() {
        if (TextUtils.isEmpty(etQuestion.getText().toString())) {
            etQuestion.setError("Enter Question!");
            etQuestion.requestFocus();
        } else if (TextUtils.isEmpty(etOne.getText().toString())) {
            etOne.setError("Enter Option1!");
            etOne.requestFocus();
        } else if (TextUtils.isEmpty(etTwo.getText().toString())) {
            etTwo.setError("Enter Option2!");
            etTwo.requestFocus();
        } else if (TextUtils.isEmpty(etThree.getText().toString())) {
            etThree.setError("Enter Option3!");
            etThree.requestFocus();
        } else if (TextUtils.isEmpty(etFour.getText().toString())) {
            etFour.setError("Enter Option4!");
            etFour.requestFocus();
        } else {
            // The right answer is sent as the chosen option's text, not its position. With rbThree
            // checked and etThree holding "Paris", the answer is "Paris".
            String answer = "";
            if (rbOne.isChecked()) {
                answer = etOne.getText().toString();
            } else if (rbTwo.isChecked()) {
                answer = etTwo.getText().toString();
            } else if (rbThree.isChecked()) {
                answer = etThree.getText().toString();
            } else if (rbFour.isChecked()) {
                answer = etFour.getText().toString();
            } else {
                showToast("Please Select Answer!");
                return;
            }
            // The last argument sets the type: "1" here and "2" in addFITB.
            Question question = new Question(
                    "0",
                    etQuestion.getText().toString(),
                    etOne.getText().toString(),
                    etTwo.getText().toString(),
                    etThree.getText().toString(),
                    etFour.getText().toString(),
                    answer, "1"
            );
            submitQuestion(question);
        }
    }

    private void addFITB() {
        if (TextUtils.isEmpty(etQuestionFITB.getText().toString())) {
            etQuestionFITB.setError("Enter Question!");
            etQuestionFITB.requestFocus();
        } else if (TextUtils.isEmpty(etQuestionFITBanswer.getText().toString())) {
            etQuestionFITBanswer.setError("Enter right answer!");
            etQuestionFITBanswer.requestFocus();
        } else {
            // The answer is the text typed in the answer field; the four options go out as empty
            // strings.
            Question question = new Question("0", etQuestionFITB.getText().toString(), "", "", "", "", etQuestionFITBanswer.getText().toString(), "2");
            submitQuestion(question);
        }
    }

    /**
     * Clears both pages, whichever one was submitted, and unchecks every radio button, so a later
     * close check finds nothing unsaved.
     */
    private void clearAllViews() {
        etQuestion.getText().clear();
        etOne.getText().clear();
        etTwo.getText().clear();
        etThree.getText().clear();
        etFour.getText().clear();

        rbOne.setChecked(false);
        rbTwo.setChecked(false);
        rbThree.setChecked(false);
        rbFour.setChecked(false);

        etQuestionFITB.getText().clear();
        etQuestionFITBanswer.getText().clear();
    }

    /**
     * "Yes" dismisses the whole fragment. "No" only closes the confirmation, so the marked field
     * and selected tab from hasUnsavedInput stay as they were.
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

    // Pages are views already present in the inflated layout
    class WizardPagerAdapter extends PagerAdapter {

        private CharSequence[] Titles = {"MCQ", "Fill In The Blank"};

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // resId stays 0 only for positions other than 0 and 1, which getCount never produces.
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.page_one;
                    break;
                case 1:
                    resId = R.id.page_two;
                    break;
            }
            // The view is returned without being added to the collection, because it is already
            // part of the inflated layout.
            return rootView.findViewById(resId);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are matched by identity, because instantiateItem returns the page view itself
            // as the key object.
            return view == object;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        /**
         * Left empty on purpose. The pages belong to the layout and must not be removed, and
         * PagerAdapter's default destroyItem throws if it is not overridden.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * Checks only this dialog's edit texts, in fixed order, to find the focused one whose window
     * token is needed. If none has focus, nothing is done and the keyboard may stay open.
     */
    private void hideKeyboardForThisDialog() {
        EditText focused = null;
        if (etQuestion.isFocused()) {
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
        if (focused != null) {
            hideKeyboard(focused);
        }
    }

    /**
     * Hides the soft keyboard for the window the given view belongs to; activity must already be
     * set in onCreateView.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showToast(String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * The host implements this to receive each question after the server accepts it, with its id
     * already set.
     */
    public interface dialogCustomCallback {
        void onQuestionAdded(Question question);
    }

    public void setDialogCustomCallback(dialogCustomCallback callback) {
        this.callback = callback;
    }
}
