/*
 * Presents a full-screen form for publishing a lecture: a level and a topic picked from spinners,
 * plus a title, video URL and content. Topics come from the Consts.topicList cache when it is
 * filled; otherwise they come from a server request, during which a shimmer placeholder runs and
 * the form stays invisible. Submitting validates the fields and posts them through the Retrofit
 * APIInterface under a blocking progress dialog. On success it hands the parsed LectureDetail to
 * the dialogCustomCallback and clears the form, so another lecture can be entered without closing.
 * Closing with typed text asks for confirmation first.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.facebook.shimmer.ShimmerFrameLayout;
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
import com.ralvano.mraccentschool.moduleClasses.TopicResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddLecture extends DialogFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;

    private ImageView close;
    private Spinner  spinnerLevel;
    private Spinner spinnerTopics;
    private ShimmerFrameLayout mShimmerViewContainer;
    private LinearLayout contentLayout;
    private TextView textViewTitle;
    private TextView textViewVideoURL;
    private TextView textViewContent;
    private Button btn_submitLecture;
    
    /**
     * Receives each lecture created by the server; it must be set through setDialogCustomCallback
     * before a submit succeeds.
     */
    private dialogCustomCallback callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
        if (getArguments() == null) {
            return;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_add_lecture, container, false);
        context = getContext();
        activity = (Activity) context;
        close = v.findViewById(R.id.backPress);
        spinnerLevel = v.findViewById(R.id.spinnerLevel);
        spinnerTopics = v.findViewById(R.id.spinnerTopics);
        mShimmerViewContainer = v.findViewById(R.id.shimmer_view_container);
        contentLayout = v.findViewById(R.id.contentLayout);
        textViewTitle = v.findViewById(R.id.title);
        textViewVideoURL = v.findViewById(R.id.videoUrl);
        textViewContent = v.findViewById(R.id.content);
        btn_submitLecture = v.findViewById(R.id.submit);

        // Position 0 holds a placeholder level with id 0, which submit rejects, so the real levels
        // from Consts.LEVELARRAY start at position 1.
        List<Level> levelList = new ArrayList<>();
        levelList.add(new Level(0,"Select Level"));
        levelList.addAll(Consts.LEVELARRAY);
        ArrayAdapter<Level> adapter_level = new ArrayAdapter<Level>(context, R.layout.spinnertext, levelList);
        spinnerLevel.setAdapter(adapter_level);
        // The shimmer runs only while topics are fetched. The form stays invisible, though it
        // still takes its space, until a topic adapter is in place.
        mShimmerViewContainer.setVisibility(View.GONE);
        contentLayout.setVisibility(View.INVISIBLE);
        close.setOnClickListener(this);
        btn_submitLecture.setOnClickListener(this);
        // An empty cache triggers a fetch whose callback fills spinnerTopics and shows the form.
        if (Consts.topicList.isEmpty()) {
            getAllTopics();
        } else {
            // The cached topics are copied into a new list behind a "Select Topic" placeholder, so
            // removing entries below leaves Consts.topicList untouched.
            List<Topic> topicsList = new ArrayList<>();
            topicsList.add(new Topic("0", "Select Topic", "NA"));
            topicsList.addAll(Consts.topicList);
            // Create an Iterator
            Iterator it = topicsList.iterator();
            // Check for next element
            while (it.hasNext()) {
                Topic t = (Topic) it.next();
                // Any topic whose id is "9" is left out of the choices, both here and after a
                // fetch.
                if (t.getTopicId().equals("9")) {
                    // Delete current element
                    it.remove();
                }
            }
            ArrayAdapter<Topic> adapter_topics = new ArrayAdapter<Topic>(context, R.layout.spinnertext, topicsList);
            spinnerTopics.setAdapter(adapter_topics);
            contentLayout.setVisibility(View.VISIBLE);
        }
        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // Back does nothing at the dialog level, so only the key listener set in onStart decides
        // whether pressing back closes the form.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {

            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null)
            return;

        // Sets up a full-screen, bottom-anchored window that uses the overlay colour instead of
        // the system dim and resizes above the keyboard.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        // Consumes the back release and closes directly only when title, URL and content are all
        // empty. Spinner choices alone, such as a picked level with nothing typed, do not trigger
        // the confirmation.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    if (!textViewTitle.getText().toString().isEmpty() || !textViewVideoURL.getText().toString().isEmpty() || !textViewContent.getText().toString().isEmpty()) {
                        closeCalled();
                    } else
                        dismiss();
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * addLecture takes the same values in a different order (title, content, email, levelId,
     * topicId, videoUrl), so both lists must stay aligned when either changes.
     */
    private void SubmitLecture(String levelId, String topicId, String title, String videoUrl, String content, String email) {
        // When offline, only a long toast is shown and no request is made.
        if (GeneralUtil.isMobileOrWifiConnected(getActivity())) {
            // The dialog cannot be cancelled, so the form stays untouchable until the request
            // ends; both onResponse and onFailure dismiss it.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Uploading...");
            progressDialog.setCancelable(false);
            progressDialog.show();

            APIInterface apiService;
            apiService = APIClient.getClient().create(APIInterface.class);
            Call<JsonObject> call = apiService.addLecture(title, content, email, levelId, topicId, videoUrl);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    progressDialog.dismiss();
                    try {
                        // For an error status body() is null. The resulting exception falls into
                        // the catch below and produces the same toast as a reply with "error" set
                        // to true.
                        String body = response.body().toString();
                        JSONObject respObj = new JSONObject(body);
                        // A reply whose "error" flag is false must carry "lecture_object", which
                        // is parsed into the LectureDetail handed to the callback.
                        if (!respObj.getBoolean("error")) {
                            JSONObject lectureObj = respObj.getJSONObject("lecture_object");
                            LectureDetail lec = new LectureDetail(lectureObj);
                            showToast("Lecture Successfully Uploaded!");
                            callback.onLectureAdded(lec);
                            // After success the fields are cleared and both spinners return to
                            // their placeholders, so a second submit needs a fresh level and
                            // topic. The dialog stays open.
                            textViewTitle.setText("");
                            textViewTitle.clearFocus();
                            textViewContent.setText("");
                            textViewContent.clearFocus();
                            textViewVideoURL.setText("");
                            textViewVideoURL.clearFocus();
                            spinnerLevel.setSelection(0);
                            spinnerTopics.setSelection(0);
                            Log.e("Lecture Object", "lecture Object: " + lec.toString());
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
                    // Log error here since request failed
                    Log.w("APICallError", t.toString());
                    showToast("Network Error!");
                    progressDialog.dismiss();
                }
            });
        } else {
            Toast.makeText(getActivity().getApplicationContext(), "Check your Internet Connection", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Fetches every topic, builds the spinner list the same way as the cached branch of
     * onCreateView and reveals the form. The fetched list is not written to Consts.topicList here.
     */
    private void getAllTopics() {
        if (GeneralUtil.isMobileOrWifiConnected(getActivity())) {
            // The shimmer stays visible until either callback stops and hides it.
            mShimmerViewContainer.startShimmer();
            mShimmerViewContainer.setVisibility(View.VISIBLE);
            APIInterface apiService;
            apiService = APIClient.getClient().create(APIInterface.class);
            Call<TopicResult<List<Topic>>> call = apiService.getAllTopics();
            call.enqueue(new Callback<TopicResult<List<Topic>>>() {
                @Override
                public void onResponse(Call<TopicResult<List<Topic>>> call, Response<TopicResult<List<Topic>>> response) {
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    // An error status has no body: as on failure, the form stays hidden.
                    if (response.body() == null) {
                        Toast.makeText(getContext(), response.message(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    List<Topic> topicsList = new ArrayList<>();
                    topicsList.add(new Topic("0", "Select Topic", "NA"));
                    topicsList.addAll(response.body().getTopicsData());
                    // Create an Iterator
                    Iterator it = topicsList.iterator();
                    // Check for next element
                    while (it.hasNext()) {
                        Topic t = (Topic) it.next();
                        if (t.getTopicId().equals("9")) {
                            // Delete current element
                            it.remove();
                        }
                    }
                    ArrayAdapter<Topic> adapter = new ArrayAdapter<Topic>(context, R.layout.spinnertext, topicsList);
                    spinnerTopics.setAdapter(adapter);
                    contentLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailure(Call<TopicResult<List<Topic>>> call, Throwable t) {
                    // On failure the shimmer is removed but the form stays invisible.
                    mShimmerViewContainer.stopShimmer();
                    mShimmerViewContainer.setVisibility(View.GONE);
                    Toast.makeText(getContext(), t.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // When offline, neither the shimmer nor the form is shown.
            Toast.makeText(getActivity().getApplicationContext(), "Check your Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Same rule as the back key: confirmation only when any of the three text fields holds
            // text.
            case R.id.backPress:
                if (!textViewTitle.getText().toString().isEmpty() || !textViewVideoURL.getText().toString().isEmpty() || !textViewContent.getText().toString().isEmpty()) {
                    closeCalled();
                } else
                    dismiss();
                break;
            case R.id.submit:
                // ArrayAdapter reports an item's position as its id, so an id of 0 means the
                // placeholder is still selected. Checks run in the order level, topic, title, URL,
                // content, and the first failure shows its message and stops.
                if (spinnerLevel.getSelectedItemId() == 0) {
                    showToast("Select Level");
                    return;
                } else if (spinnerTopics.getSelectedItemId() == 0) {
                    showToast("Select Topic");
                    return;
                } else if (textViewTitle.getText().toString().isEmpty()) {
                    textViewTitle.setError("Type Something!");
                    textViewTitle.requestFocus();
                    return;
                } else if (textViewVideoURL.getText().toString().isEmpty()) {
                    textViewVideoURL.setError("Paste Video URL!");
                    textViewVideoURL.requestFocus();
                    return;
                } else if (textViewContent.getText().toString().isEmpty()) {
                    textViewContent.setError("Type Something!");
                    textViewContent.requestFocus();
                    return;
                } else {
                    // Spinner items are the Level and Topic objects themselves. The level's
                    // numeric id is sent as a string, and the email comes from the user stored in
                    // SharedPrefManager.
                    Level selectedLevel = (Level) spinnerLevel.getSelectedItem();
                    Topic selectedTopic = (Topic) spinnerTopics.getSelectedItem();
                    SubmitLecture(String.valueOf(selectedLevel.getId()), selectedTopic.getTopicId(), textViewTitle.getText().toString(), textViewVideoURL.getText().toString(), textViewContent.getText().toString(), SharedPrefManager.getInstance(context).getUser().getEmail());
                    break;
                }
        }
    }

    /**
     * Needs activity, which is set in onCreateView.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    private void closeCalled() {
        // "Yes" dismisses the whole form and discards the input; "No" closes only the alert.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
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
        builder.create();
        builder.show();
    }

    public void setDialogCustomCallback(dialogCustomCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host to receive each created lecture.
     */
    public interface dialogCustomCallback {
        void onLectureAdded(LectureDetail lectureDetail);
    }
}
