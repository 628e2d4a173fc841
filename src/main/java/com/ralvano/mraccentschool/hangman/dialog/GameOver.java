/*
 * Game-over dialog for hangman: it plays the defeat sound when its view is built, fills the screen
 * over a transparent background, and offers a retry or a way home. The host sets a CustomCallback
 * before a button can be tapped, since onClick calls it directly. Close and home both lead to
 * goHomeClicked and reload leads to reloadClicked; each click plays the button sound and dismisses
 * the dialog first.
 */
package com.ralvano.mraccentschool.hangman.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.activity.MyApp;

public class GameOver extends DialogFragment implements View.OnClickListener {
    private Context context;
    private Activity activity;
    private ImageView close;
    private MyApp myApp;
    private Button reload, goHome;
    private CustomCallback customCallback;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_Dialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_hangman_go, container, false);

        context = getContext();
        // getContext here is the host activity, whose Application object supplies the sounds.
        activity = (Activity) context;

        myApp = (MyApp) activity.getApplication();
        // Runs every time the view is created, so a recreated dialog plays the sound again.
        myApp.startDefeatSound();

        reload = (Button) view.findViewById(R.id.reload);
        goHome = view.findViewById(R.id.goHome);
        close = view.findViewById(R.id.close);

        close.setOnClickListener(this);
        goHome.setOnClickListener(this);
        reload.setOnClickListener(this);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() == null) {
            return;
        }

        // context was set in onCreateView, which runs before onStart.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.transparent)));
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        Window window = getDialog().getWindow();

        // anchor the dialog to the bottom without dimming the activity behind it
        WindowManager.LayoutParams windowParams = window.getAttributes();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        windowParams.gravity = Gravity.BOTTOM;
        windowParams.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

        window.setAttributes(windowParams);

        // Returning true for the back key's release consumes it, so back does not close the dialog
        // and the player has to pick a button.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            return keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP &&
                    !event.isCanceled();
        });
    }

    @Override
    public void onClick(View view) {
        myApp.startButtonSound();
        int id = view.getId();
        // dismiss comes before the callback, so the dialog is already closing when the host
        // reacts.
        if (id == R.id.close || id == R.id.goHome) {
            dismiss();
            customCallback.goHomeClicked();
        } else if (id == R.id.reload) {
            dismiss();
            customCallback.reloadClicked();
        }
    }

    public void setCustomCallback(GameOver.CustomCallback customCallback) {
        this.customCallback = customCallback;
    }

    public interface CustomCallback {
        void reloadClicked();

        void goHomeClicked();
    }
}
