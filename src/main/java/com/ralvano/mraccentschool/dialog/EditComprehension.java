/*
 * Edits an existing comprehension lecture's type, level, title and description, and sends the
 * change to the server. onCreate reads the lecture from the "lecture_obj" argument. onCreateView
 * fills the form and attaches listeners that enable the submit button once the user changes
 * something, and onStart makes the window fill the screen. onClick validates the form, then
 * SubmitLecture posts the edit through Retrofit. On a successful reply the lecture object is
 * updated with the sent values, handed to the callback registered with setDialogCustomCallback,
 * and the dialog closes.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.ralvano.mraccentschool.moduleClasses.CompLectureDetail;
import com.ralvano.mraccentschool.moduleClasses.Level;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance is the click listener for both the close icon and the submit button; onClick tells
 * them apart by view id.
 */
public class EditComprehension extends DialogFragment implements View.OnClickListener {

    private ImageView close;
    private Spinner spinnerLevel;
    private LinearLayout contentLayout;
    private TextView textViewTitle;
    private TextView textViewContent;
    private Button btn_submitLecture;
    private Activity activity;
    private Context context;
    private RadioButton rblistening;
    private RadioButton rbreading;

    /**
     * The lecture being edited. Its level id and type seed the form, and it is overwritten with
     * the submitted values after a successful update.
     */
    private CompLectureDetail lectureDetail;
    /**
     * Type string sent on submit: it starts as the lecture's stored type, exactly as stored, and
     * becomes "listening" or "reading" once a radio listener fires.
     */
    private String typeStr = "";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
        // Callers must pass a Bundle holding a serializable "lecture_obj"; without any arguments
        // the dialog dismisses itself straight away.
        if (getArguments() == null)
            dismiss();
        else {
            lectureDetail = (CompLectureDetail) getArguments().getSerializable("lecture_obj");
            typeStr=lectureDetail.getType();

        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_edit_comp, container, false);
        // context and activity are captured here, so showToast and hideKeyboard only work after
        // the view exists; the cast requires the host context to be an Activity.
        context = getContext();
        activity = (Activity) context;
        close = view.findViewById(R.id.backPress);
        spinnerLevel = view.findViewById(R.id.spinnerLevel);
        contentLayout = view.findViewById(R.id.contentLayout);
        textViewTitle = view.findViewById(R.id.title);
        textViewContent = view.findViewById(R.id.content);
        btn_submitLecture = view.findViewById(R.id.submit);
        rblistening = view.findViewById(R.id.rblistening);
        rbreading = view.findViewById(R.id.rbreading);

        // The placeholder goes first, so position 0 means no level is chosen and the real levels
        // start at position 1.
        List<Level> levels = new ArrayList<>();
        levels.add(new Level(0, "Select Level"));
        levels.addAll(Consts.LEVELARRAY);
        ArrayAdapter<Level> levelAdapter = new ArrayAdapter<Level>(context, R.layout.spinnertext, levels);
        spinnerLevel.setAdapter(levelAdapter);

        // The comparison ignores case, so "Listening" checks the listening button; any other type
        // checks reading. Buttons are checked before their listeners exist, so this does not
        // enable submit.
        if (lectureDetail.getType().toLowerCase().equals("listening"))
        {
            rblistening.setChecked(true);
        }
        else {
            rbreading.setChecked(true);
        }
        // The stored level id is used directly as the spinner position: for example, id "2"
        // selects position 2, the second entry of Consts.LEVELARRAY. This relies on those entries
        // being ordered by id from 1. parseInt throws on a non-numeric id.
        spinnerLevel.setSelection(Integer.parseInt(lectureDetail.getLevel_id()));

        // Text is set before the watchers are added below, so filling the form does not enable
        // submit.
        textViewTitle.setText(lectureDetail.getTitle());
        textViewContent.setText(lectureDetail.getDescription());

        // Submit starts disabled; the listeners below only ever enable it, so undoing a change
        // leaves it enabled.
        btn_submitLecture.setEnabled(false);


        // Each radio listener unchecks the other button and records the type in lowercase; only
        // the checked side acts, so the uncheck callback does nothing.
        rblistening.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    rbreading.setChecked(false);
                    typeStr="listening";
                    btn_submitLecture.setEnabled(true);
                }
            }
        });

        rbreading.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    rblistening.setChecked(false);
                    typeStr="reading";
                    btn_submitLecture.setEnabled(true);
                }
            }
        });

        // The spinner reports its current selection once laid out; that position equals the stored
        // level id, so only a real change of level enables submit.
        spinnerLevel.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (Integer.parseInt(lectureDetail.getLevel_id()) != position) {
                    btn_submitLecture.setEnabled(true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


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


        // Both views route to onClick below.
        close.setOnClickListener(this);
        btn_submitLecture.setOnClickListener(this);

        return view;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The empty onBackPressed stops the default back handling; closing on back comes from the
        // key listener attached in onStart.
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
        // The dark overlay colour is drawn over the whole screen, because the window is sized to
        // match the parent and the dim flag is cleared below.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so the text fields stay
        // reachable.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(windowParams);
        // Back dismisses only when the key is released and the press was not cancelled; returning
        // true consumes the event so nothing else handles it.
        getDialog().setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                dismiss();
                return true;
            }
            return false;
        });
    }


    /**
     * Receives the updated lecture. It must be registered before a submit succeeds, because
     * onResponse calls it without a null check.
     */
    public interface dialogCustomCallback {
        void onLectureUpdated(CompLectureDetail lectureDetail);
    }

    private dialogCustomCallback callback;

    public void setDialogCustomCallback(dialogCustomCallback listener) {
        this.callback = listener;
    }




    /**
     * Only mobile data and Wi-Fi count as online. The API call takes the arguments in a different
     * order from this method's parameters.
     */
    private void SubmitLecture(String lecture_id,String levelId, String title, String content, String userEmail,String type) {
        if (GeneralUtil.isMobileOrWifiConnected(getActivity())) {
            // The progress dialog cannot be cancelled, so the form stays blocked until onResponse
            // or onFailure dismisses it.
            final ProgressDialog pb = new ProgressDialog(context);
            pb.setMessage("Updating...");
            pb.setCancelable(false);
            pb.show();
            APIInterface ser = APIClient.getClient().create(APIInterface.class);
            final Call<JsonObject> call = ser.editComprehension(lecture_id, title, content,userEmail,levelId,type);
            call.enqueue(new Callback<JsonObject>() {
                @Override
                public void onResponse(@NotNull Call<JsonObject> call, @NotNull Response<JsonObject> response) {
                    // Dismissed before parsing, so the progress dialog closes on every reply,
                    // including error ones.
                    pb.dismiss();

                    try {
                        // Retrofit gives a null body for non-2xx replies; the resulting exception,
                        // like a missing "error" key, lands in the catch and shows "Network
                        // Error!".
                        String returnedResponse = response.body().toString();
                        JSONObject jsonObject = new JSONObject(returnedResponse);
                        boolean error = jsonObject.getBoolean("error");
                        if (!error) {

                            // The lecture is updated from the values just sent rather than from
                            // the server's reply; typeStr matches the type parameter passed in by
                            // onClick.
                            lectureDetail.setType(typeStr);
                            lectureDetail.setDescription(content);
                            lectureDetail.setTitle(title);
                            lectureDetail.setLevel_id(levelId);
                            showToast("Lecture Successfully Updated!");
                            // The callback runs before dismiss, while the fragment is still
                            // attached.
                            callback.onLectureUpdated(lectureDetail);
                            dismiss();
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
                    // Transport failures are logged and shown as the same "Network Error!" as
                    // server-side errors.
                    Log.w("APICallError", t.toString());
                    showToast("Network Error!");
                    pb.dismiss();
                }
            });
        } else {
            // When offline no request is made and the form stays open with its edits.
            Toast.makeText(getActivity().getApplicationContext(), "Check your Internet Connection", Toast.LENGTH_LONG).show();
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backPress:
                dismiss();
                break;
            case R.id.submit:
                // With an ArrayAdapter the item id equals the position, so id 0 means the
                // placeholder is still selected.
                if (spinnerLevel.getSelectedItemId() == 0) {
                    showToast("Select Level");

                } else if (textViewTitle.getText().toString().isEmpty()) {
                    textViewTitle.setError("Type Something!");
                    textViewTitle.requestFocus();
                } else if (textViewContent.getText().toString().isEmpty()) {
                    textViewContent.setError("Type Something!");
                    textViewContent.requestFocus();
                } else {
                    // The level id is sent as a string, e.g. Level id 3 becomes "3"; the email
                    // comes from the user saved in SharedPrefManager.
                    Level levelTemp = (Level) spinnerLevel.getSelectedItem();
                    SubmitLecture(lectureDetail.getId(),String.valueOf(levelTemp.getId()), textViewTitle.getText().toString(), textViewContent.getText().toString(), SharedPrefManager.getInstance(context).getUser().getEmail(), typeStr);

                }

                break;
        }
    }


    /**
     * Hides the soft keyboard for the window holding the given view, using the activity captured
     * in onCreateView.
     */
    public void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }


    /**
     * Uses the context captured in onCreateView, so it must not run before the view is created.
     */
    private void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

}
