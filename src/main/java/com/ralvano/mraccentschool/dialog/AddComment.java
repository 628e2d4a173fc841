/*
 * Presents a full-screen dialog for writing or editing one comment, prefilled from the "comment"
 * argument. Submitting non-empty text passes it to the dialogCustomCallback and closes the dialog.
 * Closing with back or the close icon asks for confirmation only when the text was changed to
 * something non-empty. The fragment dismisses itself at creation when no arguments were supplied,
 * and the callback has to be registered with setDialogCustomCallback before the user submits.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.ralvano.mraccentschool.R;

public class AddComment extends DialogFragment implements View.OnClickListener {

    private Context context;
    private Activity activity;

    private ImageView close;
    private EditText commentEdit;
    private Button btn_submitLecture;
    /**
     * Baseline for deciding whether closing would discard edits.
     */
    private String previousComment;
    private dialogCustomCallback callback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
        // Without arguments there is no comment to edit, so the dialog is dismissed at once.
        if (getArguments() == null) {
            dismiss();
            return;
        }
        previousComment = getArguments().getString("comment");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.dialog_add_comment, container, false);
        // context and activity are only set here, so closeCalled, showToast and hideKeyboard
        // depend on the view having been created.
        context = getContext();
        activity = (Activity) context;
        close = v.findViewById(R.id.backPress);
        commentEdit = v.findViewById(R.id.commentEdit);
        btn_submitLecture = v.findViewById(R.id.submit);
        commentEdit.setText(previousComment);
        close.setOnClickListener(this);
        btn_submitLecture.setOnClickListener(this);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null)
            return;
        //noinspection ConstantConditions
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_overlay_dark)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        final Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // The window is stretched to full screen and anchored at the bottom. Clearing
        // FLAG_DIM_BEHIND leaves the overlay colour drawable as the only darkening, and
        // ADJUST_RESIZE lets the layout shrink above the keyboard.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(params);
        // Back is acted on only at the key release of an uncancelled press, and that release is
        // consumed; the down event returns false. The decision follows the same rule as the close
        // icon.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP && !event.isCanceled()) {
                    if (!commentEdit.getText().toString().isEmpty() && !commentEdit.getText().toString().equals(previousComment)) {
                        closeCalled();
                    } else
                        dismiss();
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
                // Confirmation is needed only for non-empty text that differs from
                // previousComment. With a previous comment of "Hi", leaving "Hi" or emptying the
                // field closes at once, while "Hello" asks first.
                if (!commentEdit.getText().toString().isEmpty() && !commentEdit.getText().toString().equals(previousComment)) {
                    closeCalled();
                } else
                    dismiss();
                break;
            case R.id.submit:
                // Empty text is rejected with an inline error. The callback receives the text
                // exactly as typed, so whitespace-only input counts as non-empty.
                if (commentEdit.getText().toString().isEmpty()) {
                    commentEdit.setError("Type Something!");
                    commentEdit.requestFocus();
                    return;
                } else {
                    callback.onCommentAdded(commentEdit.getText().toString());
                    dismiss();
                }
                break;
        }
    }

    private void closeCalled() {
        // "Yes" dismisses this fragment; "No" closes only the alert and leaves the edit in place.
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

    public void setDialogCustomCallback(dialogCustomCallback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host to receive the submitted text.
     */
    public interface dialogCustomCallback {
        void onCommentAdded(String comment_added);
    }
}
