/*
 * Edits an existing video lecture's level, topic, title, video URL and description, and sends the
 * change to the server. onCreate reads the lecture from the "lecture_obj" argument. onCreateView
 * builds the level and topic spinners, preselects the stored values, fills the text fields and
 * attaches listeners that enable submit once something differs. onClick validates every field
 * before SubmitLecture posts the edit through Retrofit. On success the server's returned
 * "lecture_object" is parsed into a new LectureDetail, handed to the callback set with
 * setDialogCustomCallback, and the dialog closes.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.functional.GeneralUtil;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.LectureDetail;
import com.ralvano.mraccentschool.moduleClasses.Level;
import com.ralvano.mraccentschool.moduleClasses.Topic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance handles clicks for both the close icon and the submit button; onClick switches on
 * the view id.
 */
public class EditLecture extends DialogFragment implements View.OnClickListener {

    private ImageView close;
    private Spinner spinnerLevel;
    private Spinner spinnerTopics;
    private LinearLayout contentLayout;
    private TextView textViewTitle;
    private TextView textViewVideoURL;
    private TextView textViewContent;
    private Button btn_submitLecture;
    private Activity activity;
    private Context context;

    /**
     * The lecture under edit. Its ids seed the spinners and are compared against new selections,
     * and its id identifies the record on submit.
     */
    private LectureDetail lectureDetail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
        // A Bundle with a serializable "lecture_obj" is required; when no arguments are given the
        // dialog dismisses itself.
        if (getArguments() == null)
            dismiss();
        else {
            lectureDetail = (LectureDetail) getArguments().getSerializable("lecture_obj");

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_lecture, container, false);
        // context and activity are kept for showToast and hideKeyboard; the cast requires the host
        // context to be an Activity.
        context = getContext();
        activity = (Activity) context;
        close = view.findViewById(R.id.backPress);
        spinnerLevel = view.findViewById(R.id.spinnerLevel);
        spinnerTopics = view.findViewById(R.id.spinnerTopics);
        contentLayout = view.findViewById(R.id.contentLayout);
        textViewTitle = view.findViewById(R.id.title);
        textViewVideoURL = view.findViewById(R.id.videoUrl);
        textViewContent = view.findViewById(R.id.content);
        btn_submitLecture = view.findViewById(R.id.submit);

        // Position 0 is the "Select Level" placeholder, so real levels begin at position 1.
        List<Level> levels = new ArrayList<>();
        levels.add(new Level(0, "Select Level"));
        levels.addAll(Consts.LEVELARRAY);
        ArrayAdapter<Level> levelAdapter = new ArrayAdapter<Level>(context, R.layout.spinnertext, levels);
        spinnerLevel.setAdapter(levelAdapter);

        // The topic list also starts with a placeholder, with id "0", which onClick treats as no
        // topic chosen.
        List<Topic> topics = new ArrayList<>();
        topics.add(new Topic("0", "Select Topic", "NA"));

        topics.addAll(Consts.topicList);
        // Topic "9" is removed through the iterator, which avoids the
        // ConcurrentModificationException a remove on the list itself would cause during
        // iteration.
        for(Iterator<Topic> iter = topics.iterator(); iter.hasNext(); ) {
            Topic topic = iter.next();
            if (topic.getTopicId().equals("9")) {
                iter.remove();
            }
        }


        ArrayAdapter<Topic> topicArrayAdapter = new ArrayAdapter<Topic>(context, R.layout.spinnertext, topics);
        spinnerTopics.setAdapter(topicArrayAdapter);

        // The stored level id doubles as the spinner position: for example, id "3" selects
        // position 3. This needs Consts.LEVELARRAY ordered by id from 1, and parseInt throws on a
        // non-numeric id.
        spinnerLevel.setSelection(Integer.parseInt(lectureDetail.getLevel_id()));
        // The topic is preselected by its id: ids need not match positions once topic "9" is
        // removed or when they are not contiguous.
        for (int i = 0; i < topics.size(); i++) {
            // The loop does not stop at a match, so with duplicate ids the last one wins; with no
            // match the placeholder at position 0 stays selected.
            if (topics.get(i).getTopicId().equals(lectureDetail.getTopic_id())) {
                spinnerTopics.setSelection(i);
            }
        }

        // Text is set before the watchers are attached, so the initial values do not enable
        // submit.
        textViewTitle.setText(lectureDetail.getTitle());
        textViewVideoURL.setText(lectureDetail.getVideo_url());
        textViewContent.setText(lectureDetail.getDescription());

        // Submit stays disabled until some listener sees a change; nothing disables it again, even
        // if the user restores the old values.
        btn_submitLecture.setEnabled(false);


        spinnerLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first callback after layout reports the preselected level, equal to the
                // stored id, so submit stays off until the level really changes.
                if (Integer.parseInt(lectureDetail.getLevel_id()) != position) {
                    btn_submitLecture.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinnerTopics.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same rule for topics, by id: the initial callback reports the stored topic and
                // leaves submit disabled.
                if (!((Topic) parent.getItemAtPosition(position)).getTopicId().equals(lectureDetail.getTopic_id())) {
                    btn_submitLecture.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Any edit to title, content or video URL enables submit, even one that puts back the
        // original text.
        textViewTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btn_submitLecture.setEnabled(true);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textViewContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btn_submitLecture.setEnabled(true);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        textViewVideoURL.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                btn_submitLecture.setEnabled(true);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Both views dispatch to onClick.
        close.setOnClickListener(this);
        btn_submitLecture.setOnClickListener(this);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Default back handling is blocked by the empty onBackPressed; the key listener in onStart
        // does the dismissing instead.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {

            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog == null)
            return;
        // The window fills the screen, anchors to the bottom and clears the dim flag, so this dark
        // overlay colour alone shades what lies beneath.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        // ADJUST_RESIZE lets the keyboard shrink the window instead of covering the fields.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        // Dismisses only on release of an uncancelled back press, and returns true to consume it.
        getDialog().setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                dismiss();
                return true;
            }
            return false;
        });


    }


    /**
     * Receives the lecture as returned by the server. It must be set before a submit succeeds,
     * since onResponse calls it without a null check.
     */
    public interface dialogCustomCallback {
        void onLectureUpdated(LectureDetail lectureDetail);
    }

    private dialogCustomCallback callback;

    public void setDialogCustomCallback(dialogCustomCallback listener) {
        this.callback = listener;
    }




    /**
     * contentUrl carries the video URL entered in the form.
     */
    private void SubmitLecture(String lecture_id,String levelId, String topic_id, String title, String contentUrl, String content, String userEmail) {
        // Only mobile data and Wi-Fi count as online. editLecture takes the arguments in a
        // different order from this method's parameters.
        if (GeneralUtil.isMobileOrWifiConnected(getActivity())) {
            // The progress dialog is not cancellable; only onResponse or onFailure dismisses it.
            final ProgressDialog pb = new ProgressDialog(context);
            pb.setMessage("Updating...");
            pb.setCancelable(false);
            pb.show();
            APIInterface ser = APIClient.getClient().create(APIInterface.class);
            final Call<JsonObject> call = ser.editLecture(lecture_id, title, content,userEmail,levelId,topic_id,contentUrl);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    // Dismissed first, so every reply closes the progress dialog whatever the
                    // parsing does.
                    pb.dismiss();

                    try {
                        // A non-2xx reply gives a null body in Retrofit; that exception, a missing
                        // key or malformed JSON all reach the catch and show "Network Error!".
                        String returnedResponse = response.body().toString();

                        JSONObject jsonObject = new JSONObject(returnedResponse);
                        boolean error = jsonObject.getBoolean("error");
                        if (!error) {
                            // On success the reply must contain "lecture_object"; the callback
                            // gets a new LectureDetail built from it rather than the argument
                            // object.
                            JSONObject lectureObj = jsonObject.getJSONObject("lecture_object");

                            LectureDetail lecture = new LectureDetail(lectureObj);
                            showToast("Lecture Successfully Updated!");
                            callback.onLectureUpdated(lecture);
                            dismiss();
                            // The log runs after dismiss and only on success.
                            Log.e("Lecture Object", "lecture Object: " + lecture.toString());
                        } else {
                            showToast("Network Error!");
                        }
                    } catch (Exception e) {
                        showToast("Network Error!");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable t) {
                    // Connection failures are logged and reported with the same message as a
                    // server error.
                    Log.w("APICallError", t.toString());
                    showToast("Network Error!");
                    pb.dismiss();
                }
            });
        } else {
            // Offline, no request is sent and the dialog stays open with the user's edits.
            Toast.makeText(getActivity().getApplicationContext(), "Check your Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backPress:
                dismiss();
                break;
            case R.id.submit:
                // The ArrayAdapter item id equals the position, so 0 on either spinner means its
                // placeholder is still selected.
                if (spinnerLevel.getSelectedItemId() == 0) {
                    showToast("Select Level");
                } else if (spinnerTopics.getSelectedItemId() == 0) {
                    showToast("Select Topic");

                } else if (textViewTitle.getText().toString().isEmpty()) {
                    textViewTitle.setError("Type Something!");
                    textViewTitle.requestFocus();
                } else if (textViewVideoURL.getText().toString().isEmpty()) {
                    textViewVideoURL.setError("Paste Video URL!");
                    textViewVideoURL.requestFocus();
                } else if (textViewContent.getText().toString().isEmpty()) {
                    textViewContent.setError("Type Something!");
                    textViewContent.requestFocus();
                } else {
                    // The selected Level and Topic supply the ids sent, e.g. a Level with id 2 is
                    // sent as "2"; the email is that of the user saved in SharedPrefManager.
                    Level levelTemp = (Level) spinnerLevel.getSelectedItem();
                    Topic topicTemp = (Topic) spinnerTopics.getSelectedItem();
                    SubmitLecture(lectureDetail.getId(),String.valueOf(levelTemp.getId()), topicTemp.getTopicId(), textViewTitle.getText().toString(), textViewVideoURL.getText().toString(), textViewContent.getText().toString(), SharedPrefManager.getInstance(context).getUser().getEmail());

                }

                break;
        }
    }


    /**
     * Hides the soft keyboard for the given view's window, using the activity captured in
     * onCreateView.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Depends on the context captured in onCreateView, so it works only once the view exists.
     */
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
