/*
 * Shows the result of one assignment attempt as a popup: the assignment id, the correct-words
 * score and the final percentage from the ExamResult, plus an image chosen by the integer state
 * passed to the constructor. Pass states also play a sound, vibrate and fire a confetti burst.
 * Sound and vibration each obey a stored on/off preference. minusIt takes the negated gem amount,
 * hides the spend card and hands off to passIt. passIt turns a fail state (1 or 3) into its pass
 * version; for a challenge it also records the test id as a trophy.
 */
package com.ralvano.mraccentschool.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.functional.ChallengeTrophiesPref;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.ExamResult;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class PassDialogue extends Dialog {

    private ImageView dimg;
    private TextView attempts, correctwords, grandtotal,
            speakingspeed, gemnumber, gemnumberearned, id, spendinstruct, earnedinstruct;
    private RelativeLayout passlayout;
    /**
     * State code that picks the graphic and effects: 1 test fail, 2 test pass, 3 challenge fail, 4
     * challenge pass, 5 pass. passIt only acts on 1 and 3.
     */
    private int check;
    private Button passitbtn;
    /**
     * Key stored by ChallengeTrophiesPref when a failed challenge (state 3) is turned into a pass.
     */
    private String testid = null;
    private CardView getgemslayout, spendgemslayout;
    private Animation animationenter;
    private ImageView exitbtn;
    private KonfettiView konfettiView;
    private ExamResult er;

    private static int GEMS_TO_PASS_TEST = 10;
    private static int GEMS_TO_PASS_CHALLENGE = 25;

    /**
     * Only stores its arguments; no view exists until onCreate runs, so all text and images are
     * set there.
     */
    public PassDialogue(@NonNull Context context, int state, String testidd, ExamResult er) {
        super(context);
        check = state;
        testid = testidd;
        this.er = er;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialogue_pass);

        animationenter = AnimationUtils.loadAnimation(getContext(), R.anim.pop_enter);
        id = findViewById(R.id.assignmentid);
        correctwords = findViewById(R.id.correctwords);
        speakingspeed = findViewById(R.id.speakingspped);
        grandtotal = findViewById(R.id.grandtotal);
        passlayout = findViewById(R.id.passlayout);
        spendinstruct = findViewById(R.id.spedintruct);
        earnedinstruct = findViewById(R.id.earnedintruct);
        exitbtn = findViewById(R.id.exitbtn);
        passitbtn = findViewById(R.id.passitbtn);
        gemnumber = findViewById(R.id.gemsnumber);
        gemnumberearned = findViewById(R.id.gemsnumberearned);
        getgemslayout = findViewById(R.id.getgemslayout);
        // The gem cards and the confetti view start hidden. Only the confetti view is shown again
        // by the code here, inside the celebration methods.
        getgemslayout.setVisibility(View.GONE);
        spendgemslayout = findViewById(R.id.spentgemslayout);
        spendgemslayout.setVisibility(View.GONE);
        konfettiView = findViewById(R.id.viewKonfetti);
        konfettiView.setVisibility(View.GONE);

        exitbtn.setOnClickListener(view -> dismiss());


        dimg = findViewById(R.id.dialogueimg);

        id.setText("Assignment#" + er.getAssignmentId());
        // The denominator is the text of the double 100.0, so a score of 85.0 shows as
        // "85.0/100.0". The grand total uses the literal "/100" instead.
        correctwords.setText(String.valueOf(er.getCorrectWordsPercentage()) + "/" + String.valueOf(100.0));
        grandtotal.setText(String.valueOf(er.calculateAndGetFinalPercentage()) + "/100");

        // Any state outside 1 to 5 keeps the image from the layout and plays no effects.
        switch (check) {
            case 1:
                dimg.setImageResource(R.drawable.failgraphic);
                break;
            case 2:
                dimg.setImageResource(R.drawable.passgraphic);
                winSoundandVibration();
                showCelebration();
                break;
            case 3:
                dimg.setImageResource(R.drawable.challenge_fail);
                break;
            case 4:
                dimg.setImageResource(R.drawable.challenge_pass);
                winSoundandVibration();
                showCelebration();
                break;
            case 5:
                dimg.setImageResource(R.drawable.passgraphic);
                winSoundandVibration();
                showCelebration();
                break;
        }
    }

    private void submitResult() {
    }

    /**
     * Hands setuserGems the negated amount, so minusIt(10) passes -10. The spend card then leaves
     * with the pop_exit animation before the dialog switches to the pass display.
     */
    private void minusIt(int howmuch) {

        SharedPrefManager.getInstance(getContext()).setuserGems(-howmuch);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.pop_exit);
        spendgemslayout.setAnimation(animation);
        spendgemslayout.setVisibility(View.GONE);
        passIt();

    }

    /**
     * Only states 1 and 3 change here. Any other state leaves the dialog as it is, although the
     * gems spent in minusIt are still deducted.
     */
    private void passIt() {
        switch (check) {
            case 1:
                dimg.setImageResource(R.drawable.passgraphic);
                winSoundandVibration();

                showCelebration();

                submitResult();

                break;
            case 3:
                dimg.setImageResource(R.drawable.challenge_pass);
                winSoundandVibration();

                showCelebration();
                ChallengeTrophiesPref.getInstance(getContext()).setSingleCT(testid);
                submitResult();
                break;
        }
    }

    /**
     * The burst position depends on the view's size. The listener therefore waits for a layout
     * pass after the view becomes visible, instead of reading a width and height that may still be
     * 0.
     */
    private void showCelebration() {
        konfettiView.setVisibility(View.VISIBLE);
        konfettiView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The origin is centred horizontally and sits one third of the way down,
                        // using integer division: at x=0, y=0, width 1080 and height 1800 it is
                        // (540, 600). The burst fires 200 pieces in every direction, and each
                        // fades out after 2.5 s.
                        konfettiView.build()
                                .addColors(ContextCompat.getColor(getContext(), R.color.colorAccent),
                                        ContextCompat.getColor(getContext(), R.color.colorPrimary),
                                        ContextCompat.getColor(getContext(), R.color.colorAccentRed),
                                        ContextCompat.getColor(getContext(), R.color.colorPrimaryDark))
                                .setDirection(0.0, 359.0)
                                .setSpeed(2f, 6f)
                                .setFadeOutEnabled(true)
                                .setTimeToLive(2500L)
                                .addShapes(Shape.RECT, Shape.CIRCLE)
                                .addSizes(new Size(15, 10f))
                                .setPosition(konfettiView.getX() + konfettiView.getWidth() / 2,
                                        konfettiView.getY() + konfettiView.getHeight() / 3)
                                .burst(200);

                        // Removing the listener after the first layout makes each call burst once.
                        // Later layout passes would otherwise fire it again.
                        konfettiView.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                });
    }

    /**
     * Builds the same burst right away without waiting for layout. If the view has not been
     * measured yet, width and height are 0 and the burst starts at the view's top-left corner.
     */
    private void show2ndCelebration() {
        konfettiView.setVisibility(View.VISIBLE);
        konfettiView.build()
                .addColors(ContextCompat.getColor(getContext(), R.color.colorAccent),
                        ContextCompat.getColor(getContext(), R.color.colorPrimary),
                        ContextCompat.getColor(getContext(), R.color.colorAccentRed),
                        ContextCompat.getColor(getContext(), R.color.colorPrimaryDark))
                .setDirection(0.0, 359.0)
                .setSpeed(2f, 6f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2500L)
                .addShapes(Shape.RECT, Shape.CIRCLE)
                .addSizes(new Size(15, 10f))
                .setPosition(konfettiView.getX() + konfettiView.getWidth() / 2,
                        konfettiView.getY() + konfettiView.getHeight() / 3)
                .burst(200);
    }

    private void winSoundandVibration() {
        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.tada);
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The pattern alternates off and on times in ms: wait 500, vibrate 800, stay off 1500. The
        // repeat index -1 plays it once.
        long[] pattern = {500, 800, 1500};
        SharedPreferences prefs = getContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);

        // A missing setting counts as enabled, so on a fresh install both sound and vibration are
        // on.
        if (prefs.getBoolean("SoundSetting", true)) {
            mp.start();
        }
        if (prefs.getBoolean("VibrationSetting", true)) {
            vibrator.vibrate(pattern, -1);
        }

    }
}
