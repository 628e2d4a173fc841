/*
 * Shows a full-screen dialog for building a comprehension exercise and uploading it: a title and
 * paragraph of listening or reading type at a chosen level, plus multiple-choice and
 * fill-in-the-blank questions. A four-page ViewPager shows pages that already exist in the
 * inflated layout. Questions added on the MCQ and fill-in-the-blank pages go into the shared mcqs
 * list. The recycler on the last page displays that list, the badge counts it, and its remove and
 * edit callbacks take items back out. Submit checks the form, turns the list into a JSON array and
 * sends it with the other fields through Retrofit. A successful upload resets the form.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.APIResult;
import com.ralvano.mraccentschool.moduleClasses.Level;
import com.ralvano.mraccentschool.moduleClasses.Question;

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

/**
 * Implements View.OnClickListener so that one onClick switch handles the five buttons wired at the
 * end of onCreateView.
 */
public class AddComprehension extends DialogFragment implements View.OnClickListener {

    private Context context;
    /**
     * The same object as context, cast once in onCreateView; it is used only to reach the
     * input-method service in hideKeyboard.
     */
    private Activity activity;

    private ImageView close;
    private EditText etTitle,etParagraph,etQuestion, etOne, etTwo, etThree, etFour,etQuestionFITB, etQuestionFITBanswer;
    private RadioButton rbOne, rbTwo, rbThree, rbFour;
    private RadioButton rblistening, rbreading;
    private Button btn_submitLecture, btnAddSpecialCharacters, btnAddMore,btnAddMoreFITB;
    /**
     * Holds every question added in this session, of both kinds, in the order added. The recycler
     * adapter is built over this same list instance, so each change is followed by
     * notifyDataSetChanged and a badge update.
     */
    private List<Question> mcqs;
    /**
     * Loaded once and reused for every flash of the all-questions tab marker.
     */
    private Animation animation;
    /**
     * The view the question-count badge is bound to, and the one flashed each time a question is
     * added.
     */
    private RelativeLayout tab3not;
    private QBadgeView badge3;
    private AdapterQuizDetailTutor quizadapter;
    private Spinner spinnerLevel;
    private View rootView;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private TabLayout tabLayout;
    /**
     * Empty until one of the two type buttons is checked, then "listening" or "reading". Submit
     * refuses an empty value, and a successful upload resets it to empty.
     */
    private String typeStr = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the dialog theme without a title bar; the layout supplies its own close button.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passes false so the view is not attached to the container here; the DialogFragment
        // places it in its dialog itself.
        rootView = inflater.inflate(R.layout.dialog_add_comprehension, container, false);

        context = getContext();
        // The cast relies on the fragment's context being its host Activity.
        activity = (Activity)context;

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.animation_pulse_three);

        close = rootView.findViewById(R.id.backPress);
        btn_submitLecture = rootView.findViewById(R.id.submit);

        // Created before the adapter on the lines below, which keeps this exact list instance.
        mcqs = new ArrayList<>();
        tab3not = rootView.findViewById(R.id.tab3not);
        recyclerView = rootView.findViewById(R.id.quizRecyclerView);

        etTitle = rootView.findViewById(R.id.etTitle);
        etParagraph = rootView.findViewById(R.id.etParagraph);
        rblistening = rootView.findViewById(R.id.rblistening);
        rbreading = rootView.findViewById(R.id.rbreading);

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

        spinnerLevel = rootView.findViewById(R.id.spinnerLevel);

        // A placeholder Level with id 0 sits at position 0, ahead of the levels from Consts, so
        // the spinner starts on it. ArrayAdapter uses the position as the item id, so submit reads
        // selected item id 0 as "no level chosen".
        List<Level> levels = new ArrayList<>();
        levels.add(new Level(0,"Select Level"));
        levels.addAll(Consts.LEVELARRAY);
        ArrayAdapter<Level> arrayAdapter = new ArrayAdapter<>(context, R.layout.spinnertext, levels);
        spinnerLevel.setAdapter(arrayAdapter);

        WizardPagerAdapter adapter = new WizardPagerAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // The offscreen limit is taken from the pager's child count at this point. Together with
        // the empty destroyItem, this keeps pages from being removed when the user moves between
        // tabs, so typed text stays in place.
        viewPager.setOffscreenPageLimit(viewPager.getChildCount());

        badge3 = new QBadgeView(getContext());
        // Binds the badge to the tab marker and starts it at 0.
        setBadgeWithView();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // A field on the page just left may still hold focus, so the keyboard is closed on
                // every page change.
                hideKeyboardForThisDialog();
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        //RecyclerView ka Code
        quizadapter = new AdapterQuizDetailTutor(getContext(), mcqs);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(quizadapter);

        // Remove simply drops the question. Edit also drops it, then loads its values back into
        // the input fields, so it is out of the list until the user adds it again. Submitting
        // before that fails in checkBeforeUploading, because the loaded fields count as unsaved
        // input.
        quizadapter.setItemActionClickCallback(new AdapterQuizDetailTutor.ItemActionClickCallback() {
            @Override
            public void onItemRemoveClickCallback(Question question, int position) {
                deleteQuestionAndUpdateAdapter(question);
            }

            @Override
            public void onItemEditClickCallback(Question question, int position) {
                deleteQuestionAndUpdateAdapter(question);
                EditClicked(question);
            }
        });

        // The two type buttons are not grouped, so each listener unchecks the other and records
        // the type. Unchecking does nothing, so typeStr keeps the last checked value until a
        // successful upload resets it.
        rblistening.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rbreading.setChecked(false);
                    typeStr = "listening";
                }
            }
        });

        rbreading.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    rblistening.setChecked(false);
                    typeStr = "reading";
                }
            }
        });

        // The four answer buttons act as one group. Checking any of them unchecks the other three,
        // so at most one is checked when addMCQ reads the right answer.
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

        // All five clickable controls share the single onClick below.
        btnAddMore.setOnClickListener(this);
        btnAddMoreFITB.setOnClickListener(this);
        btnAddSpecialCharacters.setOnClickListener(this);
        close.setOnClickListener(this);
        btn_submitLecture.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, and then there is no
        // window to style.
        if (getDialog() == null) {
            return;
        }
        // The dark overlay colour becomes the window background. Dimming is removed further down,
        // so only this colour darkens what is behind.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        // Resizes the window when the soft keyboard opens, so the lower fields stay reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();

        // Fills the screen and anchors the window to the bottom.
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);

        // Reacts only to a back-key ACTION_UP that was not cancelled, so one press acts once. It
        // returns true to consume the event. As with the close button, it asks for confirmation
        // only when questions exist; typed title or paragraph text alone is dismissed without
        // asking.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                if(!mcqs.isEmpty()){
                    closeCalled();
                }else {
                    dismiss();
                }
                return true;
            }
            return false;
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.backPress:
                if(!mcqs.isEmpty()){
                    closeCalled();
                }else {
                    dismiss();
                }
                break;

            case R.id.submit:
                hideKeyboardForThisDialog();

                // The checks run in order: level, type, title, paragraph, at least one question,
                // then no half-typed question fields. The first failure shows its message and
                // stops.
                if (spinnerLevel.getSelectedItemId() == 0) {
                    showToast("Select level");
                    return;
                }

                if (typeStr.isEmpty()) {
                    showToast("Select comprehension type");
                    return;
                }

                if (TextUtils.isEmpty(etTitle.getText().toString())) {
                    etTitle.setError("Type a title!");
                    etTitle.requestFocus();
                    return;
                }

                if (TextUtils.isEmpty(etParagraph.getText().toString())) {
                    etParagraph.setError("Type paragraph!");
                    etParagraph.requestFocus();
                    return;
                }

                if (mcqs.isEmpty()) {
                    showToast("No question added. Please add some questions.");
                    return;
                }
                // Blocks uploading while text still sits in the MCQ or fill-in-the-blank fields,
                // which would otherwise be silently left out of the list.
                if (!checkBeforeUploading()){
                    showToast("Unsaved inputs!");
                    return;
                }
                submitComprehension();
                break;

            case R.id.btnAddMore:
                addMCQ();
                break;

            case R.id.btnAddMoreFITB:
                addFITB();
                break;

            case R.id.btnAddSpecialCharacters:
                // Appends a run of underscores as the blank marker to the end of the
                // fill-in-the-blank text, then moves the cursor after it so typing continues
                // there.
                etQuestionFITB.setText(etQuestionFITB.getText() + "__________");
                etQuestionFITB.setSelection(etQuestionFITB.getText().length());
                break;
        }
    }

    private void submitComprehension() {
        // The online check comes first, so no progress dialog is shown when there is no
        // connection.
        if (!GeneralUtil.isOnline(context)) {
            GeneralUtil.showInternetDialogue(context);
            return;
        }
        // The progress dialog is not cancelable, so the form cannot change during the upload. Both
        // the response and the failure callbacks dismiss it.
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage("Uploading...");
        pd.setCancelable(false);
        pd.show();

        // This is never the placeholder, because onClick returns earlier when position 0 is
        // selected.
        Level comprehensionLevel = (Level) spinnerLevel.getSelectedItem();

        Map<String, String> map = new HashMap<>();
        // The form is sent as string pairs. "data" carries the JSON array built by getjsonstring,
        // and "added_by" is the stored user's email.
        map.put("added_by", SharedPrefManager.getInstance(getContext()).getUser().getEmail());
        map.put("type", typeStr);
        map.put("title", etTitle.getText().toString());
        map.put("data", getjsonstring(mcqs));
        map.put("content", etParagraph.getText().toString());
        map.put("level_id", String.valueOf(comprehensionLevel.getId()));

        APIInterface apiInterface = APIClient.getClient().create(APIInterface.class);
        Call<APIResult> call = apiInterface.uploadComprehension(map);
        // The call runs asynchronously. Retrofit on Android delivers these callbacks on the main
        // thread, so they can touch views directly.
        call.enqueue(new Callback<APIResult>() {
            @Override
            public void onResponse(@NotNull Call<APIResult> call, @NotNull Response<APIResult> response) {
                pd.dismiss();
                // A missing body is treated the same as an error flag: both end in the
                // network-error toast, and the form is left as it was for a retry.
                if (response.body() != null) {
                    Log.w("APIResponse", response.body().toString());
                    if (!response.body().getError()) {
                        // Reset after success. The MCQ and fill-in-the-blank fields need no
                        // clearing, because checkBeforeUploading already required them to be
                        // empty.
                        mcqs.clear();
                        quizadapter.notifyDataSetChanged();
                        etTitle.getText().clear();
                        etParagraph.getText().clear();
                        spinnerLevel.setSelection(0);
                        rblistening.setChecked(false);
                        rbreading.setChecked(false);
                        typeStr = "";

                        // The list was just cleared, so this sets the badge back to 0.
                        badge3.setBadgeNumber(mcqs.size());
                        Snackbar.make(rootView, "Successfully uploaded.", Snackbar.LENGTH_LONG).setAction("Ok", null).show();
                    } else {
                        showToast("Network Error!");
                    }
                } else {
                    showToast("Network Error!");
                }
            }
            @Override
            public void onFailure(@NotNull Call<APIResult> call, @NotNull Throwable t) {
                pd.dismiss();
                showToast("Network Error!");
            }
        });
    }
    /**
     * Checks the seven question fields in a fixed order. The first non-empty one gets an error,
     * takes focus and has its tab selected: tab 1 for MCQ fields, tab 2 for fill-in-the-blank
     * fields. It returns true only when all seven are empty. Answer radio buttons are not checked.
     */
    private boolean checkBeforeUploading(){
        if (!TextUtils.isEmpty(etQuestion.getText().toString())){
            etQuestion.setError("Unsaved input!");
            etQuestion.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
            return false;
        }else if (!TextUtils.isEmpty(etOne.getText().toString())){
            etOne.setError("Unsaved input!");
            etOne.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
            return false;
        }else if (!TextUtils.isEmpty(etTwo.getText().toString())){
            etTwo.setError("Unsaved input!");
            etTwo.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
            return false;
        }else if (!TextUtils.isEmpty(etThree.getText().toString())){
            etThree.setError("Unsaved input!");
            etThree.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
            return false;
        }else if (!TextUtils.isEmpty(etFour.getText().toString())){
            etFour.setError("Unsaved input!");
            etFour.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
            return false;
        }else if (!TextUtils.isEmpty(etQuestionFITB.getText().toString())){
            etQuestionFITB.setError("Unsaved input!");
            etQuestionFITB.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(2)).select();
            return false;
        }else if (!TextUtils.isEmpty(etQuestionFITBanswer.getText().toString())){
            etQuestionFITBanswer.setError("Unsaved input!");
            etQuestionFITBanswer.requestFocus();
            Objects.requireNonNull(tabLayout.getTabAt(2)).select();
            return false;
        }else {
            return true;
        }
    }

    /**
     * Requires the question and all four options, in that order. Then one answer button must be
     * checked.
     */
    private void addMCQ(){
        if (TextUtils.isEmpty(etQuestion.getText().toString())) {
            etQuestion.setError("Enter Question!");
            etQuestion.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(etOne.getText().toString())) {
            etOne.setError("Enter Option1!");
            etOne.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(etTwo.getText().toString())) {
            etTwo.setError("Enter Option2!");
            etTwo.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(etThree.getText().toString())) {
            etThree.setError("Enter Option3!");
            etThree.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(etFour.getText().toString())) {
            etFour.setError("Enter Option4!");
            etFour.requestFocus();
            return;
        }

        // The right answer is stored as the chosen option's text, not its index. For example,
        // options "cat", "dog", "cow", "hen" with rbTwo checked store "dog".
        String rightsansTmp;
        if (rbOne.isChecked()) {
            rightsansTmp = etOne.getText().toString();
        } else if (rbTwo.isChecked()) {
            rightsansTmp = etTwo.getText().toString();
        } else if (rbThree.isChecked()) {
            rightsansTmp = etThree.getText().toString();
        } else if (rbFour.isChecked()) {
            rightsansTmp = etFour.getText().toString();
        } else {
            showToast("Please Select Answer!");
            return;
        }

        // "1" marks a multiple-choice question; EditClicked and the JSON "questiontype" key both
        // rely on that value.
        Question mcq = new Question(
                "0",
                etQuestion.getText().toString(),
                etOne.getText().toString(),
                etTwo.getText().toString(),
                etThree.getText().toString(),
                etFour.getText().toString(),
                rightsansTmp,
                "1"
        );

        mcqs.add(mcq);
        quizadapter.notifyDataSetChanged();

        // Flashes the all-questions tab marker and updates its count, so the user sees where the
        // question went.
        showAnimation(tab3not);

        badge3.setBadgeNumber(mcqs.size());

        // Clears the text and the answer choice so the next question starts from empty fields.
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

    /**
     * Builds one JSON object per question, in list order, with fixed keys. If one question throws
     * a JSONException, it is logged and left out while the rest continue. For example, a single
     * fill-in-the-blank question gives
     * [{"text":"...","option1":"","option2":"","option3":"","option4":"","rightoption":"...","questiontype":"2"}].
     */
    private String getjsonstring(List<Question> questionList) {
        JSONArray jsonArray=new JSONArray();
        for (int i=0; i<questionList.size(); i++){
                try {
                    Question question = questionList.get(i);
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("text",question.getQuestion());
                    jsonObject.put("option1",question.getOption1());
                    jsonObject.put("option2",question.getOption2());
                    jsonObject.put("option3",question.getOption3());
                    jsonObject.put("option4",question.getOption4());
                    jsonObject.put("rightoption",question.getRightAnswer());
                    jsonObject.put("questiontype",question.getQuestion_type_id());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        }
        return jsonArray.toString();
    }

    /**
     * Needs only the sentence and its answer. The four options are stored as empty strings, and
     * "2" marks the fill-in-the-blank type.
     */
    private void addFITB(){
        if (TextUtils.isEmpty(etQuestionFITB.getText().toString())) {
            etQuestionFITB.setError("Enter Question!");
            etQuestionFITB.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(etQuestionFITBanswer.getText().toString())) {
            etQuestionFITBanswer.setError("Enter right answer!");
            etQuestionFITBanswer.requestFocus();
            return;
        }
        Question mcq = new Question(
                "0",
                etQuestionFITB.getText().toString(),
                "",
                "",
                "",
                "",
                etQuestionFITBanswer.getText().toString(),
                "2"
        );
        mcqs.add(mcq);
        quizadapter.notifyDataSetChanged();
        showAnimation(tab3not);

        badge3.setBadgeNumber(mcqs.size());
        etQuestionFITB.getText().clear();
        etQuestionFITBanswer.getText().clear();
    }

    /**
     * List.remove(Object) removes the first element equal to the given question, then the adapter
     * and badge are brought in line with the new size.
     */
    private void deleteQuestionAndUpdateAdapter(Question question){
        mcqs.remove(question);
        quizadapter.notifyDataSetChanged();
        badge3.setBadgeNumber(mcqs.size());
    }

    /**
     * Called after the question has been removed from the list; it overwrites whatever the input
     * fields held. The answer button is chosen by comparing the stored answer with the options in
     * order. If two options match, the first wins; if none match, no button is checked.
     */
    private void EditClicked(Question question){
        if (question.getQuestion_type_id().equals("1")){
            etQuestion.setText(question.getQuestion());
            etOne.setText(question.getOption1());
            etTwo.setText(question.getOption2());
            etThree.setText(question.getOption3());
            etFour.setText(question.getOption4());
            if (question.getRightAnswer().equals(question.getOption1())){
                rbOne.setChecked(true);
            }else if (question.getRightAnswer().equals(question.getOption2())){
                rbTwo.setChecked(true);
            }else if (question.getRightAnswer().equals(question.getOption3())){
                rbThree.setChecked(true);
            }else if (question.getRightAnswer().equals(question.getOption4())){
                rbFour.setChecked(true);
            }
            Objects.requireNonNull(tabLayout.getTabAt(1)).select();
        }else if (question.getQuestion_type_id().equals("2")){
            etQuestionFITB.setText(question.getQuestion());
            etQuestionFITBanswer.setText(question.getRightAnswer());
            Objects.requireNonNull(tabLayout.getTabAt(2)).select();
        }
    }

    /**
     * Creates no views. Each position maps to a page already present in rootView, found by ID. The
     * four titles follow the same order, which is why tab 1 is MCQ and tab 2 is fill-in-the-blank
     * elsewhere in this class.
     */
    class WizardPagerAdapter extends PagerAdapter{
        private CharSequence Titles[]={"Content", "MCQ","Fill In The Blank","All Questions"};

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int resId = 0;
            switch (position) {
                case 0:
                    resId = R.id.page_zero;
                    break;
                case 1:
                    resId = R.id.page_one;
                    break;
                case 2:
                    resId = R.id.page_two;
                    break;
                case 3:
                    resId = R.id.page_three;
                    break;
            }
            return rootView.findViewById(resId);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object view) {
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // the key object.
            return view == object;
        }
    }


    private void setBadgeWithView(){
        // Shows the count at the top centre of the tab marker, offset slightly; the offset flag is
        // passed as true.
        badge3.setShowShadow(true)
                .setBadgeGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
                .setGravityOffset(-2 , true)
                .bindTarget(tab3not);
        badge3.setBadgeNumber(0);
    }

    private void showAnimation(View view){
        // Turns the view yellow for the pulse. The listener set below restores transparency when
        // the animation ends. The listener lives on the shared animation object, so each call
        // replaces the previous one.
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
     * Asks before discarding the list. "Yes" dismisses the whole dialog, and "No" only closes the
     * prompt.
     */
    private void closeCalled()
    {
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
            public void onClick(DialogInterface dialog, int which) { }
        });
        builder.create();
        builder.show();
    }
    /**
     * Hiding the keyboard needs a window token from a view, so this picks the first focused field
     * among the nine inputs. When none has focus it does nothing.
     */
    private void hideKeyboardForThisDialog(){
        EditText et = null;
        if (etTitle.isFocused()){
            et = etTitle;
        }else if (etParagraph.isFocused()){
            et = etParagraph;
        }else if (etQuestion.isFocused()){
            et = etQuestion;
        }else if (etOne.isFocused()){
            et = etOne;
        }else if (etTwo.isFocused()){
            et = etTwo;
        }else if (etThree.isFocused()){
            et = etThree;
        }else if (etFour.isFocused()){
            et = etFour;
        }else if (etQuestionFITB.isFocused()){
            et = etQuestionFITB;
        }else if (etQuestionFITBanswer.isFocused()){
            et = etQuestionFITBanswer;
        }
        if (et != null){
            hideKeyboard(et);
        }
    }
    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard whether it was opened explicitly or implicitly.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // hide
    }
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
