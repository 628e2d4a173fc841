package com.ralvano.mraccentschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.ralvano.mraccentschool.functional.AutoResizeTextView;
import com.ralvano.mraccentschool.functional.STTAlgorithm;
import com.ralvano.mraccentschool.functional.STTAlgorithmBackup;
import com.ralvano.mraccentschool.functional.Speech;
import com.ralvano.mraccentschool.moduleClasses.ComparingStringResult;
import com.ralvano.mraccentschool.moduleClasses.ExamResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/** STTAlgorithm's scoring of spoken answers against the printed text, through its own entry points. */
@RunWith(RobolectricTestRunner.class)
public class STTAlgorithmTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private AutoResizeTextView view;
    private ComparingStringResult last;

    @Before
    public void setUp() {
        AppRun.fresh();
        // The scoring speaks its feedback through the shared speech layer, as the dialogs set it up.
        Speech.init(context, context.getPackageName());
        view = new AutoResizeTextView(context);
    }

    @Test
    public void wordsMatchInOrder() {
        assertEquals(2, found("red green blue", "red blue"));
        // A word passed over can no longer match: "green" came before "blue" in the text.
        assertEquals(1, found("red green blue", "blue green"));
        // A repeated word takes the next place it has in the text.
        assertEquals(2, found("go then go", "go go"));
        // Case and punctuation don't count.
        assertEquals(3, found("Hello, dear World!", "hello dear world"));
    }

    @Test
    public void digitsMatchTheirEnglishWords() {
        assertEquals(4, found("I have 2 cats", "I have two cats"));
        assertEquals(2, found("seven days", "7 days"));
        // Only single digits have a word.
        assertEquals(0, found("12", "twelve"));
    }

    @Test
    public void wordsHeardBeforeAPauseCarryOverToTheNextAttempt() {
        STTAlgorithm stt = stt("the quick brown fox");
        assertEquals(2, hear(stt, "the quick"));
        assertEquals(4, hear(stt, "brown fox"));
        // Restarting (the speaking option "restart") drops what was heard before.
        stt.setPauseFeatureUsed(false);
        assertEquals(2, hear(stt, "brown fox"));
    }

    @Test
    public void difficultyChoosesTheCandidateAndTheMatching() {
        // Easy takes the candidate with the most words found, medium the first one.
        difficulty(0);
        assertEquals(3, found("one two three", "one", "one two three"));
        difficulty(1);
        assertEquals(1, found("one two three", "one", "one two three"));
        // Hard takes the first one too and matches word by word at the same place, digits
        // included; words past the text's end don't count.
        difficulty(2);
        assertEquals(0, found("one two three", "two three"));
        assertEquals(3, found("one 2 three", "1 two three four"));
    }

    @Test
    public void wordsPickedForPracticeAreCheckedAlone() {
        STTAlgorithm stt = stt("she sells sea shells");
        SpeakingTest.spans(view)[2].onClick(view);
        assertEquals("sea ", stt.getSelectedWordsString());
        // Practice scores only the picked word: missed, it stays picked and the score is not given.
        last = null;
        hear(stt, "she sells see shells");
        assertNull(last);
        assertEquals("sea ", stt.getSelectedWordsString());
        assertEquals(context.getColor(R.color.fbsigninbtndark), SpeakingTest.colour(SpeakingTest.spans(view)[2]));
        hear(stt, "sea");
        assertEquals("", stt.getSelectedWordsString());
        assertEquals(context.getColor(R.color.signinbtnlight), SpeakingTest.colour(SpeakingTest.spans(view)[2]));
        // With nothing picked, the whole text is scored again.
        assertEquals(1, hear(stt, "sea"));
    }

    @Test
    public void backupCountsTheWordsAsTheTextShowsThem() {
        // a leading space and a contraction
        assertEquals(5, backup(" Read and write isn't hard", "read and write isn't hard"));
        // a slash between two words
        assertEquals(4, backup("read and/or write", "read and or write"));
        // Hard matches place by place: a first attempt has no earlier words before it.
        difficulty(2);
        assertEquals(3, backup("read and write", "read and write"));
    }

    @Test
    public void examScoresReadTheSameWhereTheDecimalMarkIsAComma() {
        Locale device = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            ExamResult exam = new ExamResult();
            exam.setCorrectWordsSpoken(2);
            exam.setWrongWordsSpoken(1);
            assertEquals(66.7, exam.calculateAndGetFinalPercentage(), 0);
            exam.setWordSpokenSpeed(2.56789);
            assertEquals(2.5679, exam.getWordSpokenSpeed(), 0);
        } finally {
            Locale.setDefault(device);
        }
    }

    // ---- helpers

    private STTAlgorithm stt(String text) {
        STTAlgorithm stt = new STTAlgorithm(context, text, view, null);
        stt.setSTTFinalConclusionCallback(result -> last = result);
        return stt;
    }

    private int backup(String text, String heard) {
        STTAlgorithmBackup stt = new STTAlgorithmBackup(context, text, view, null);
        stt.setSTTFinalConclusionCallback(result -> last = result);
        stt.showResult(new ArrayList<>(Arrays.asList(heard)));
        return last.getFound();
    }

    /** Words found of a first attempt at the text, with the recognizer's candidates best first. */
    private int found(String text, String... candidates) {
        return hear(stt(text), candidates);
    }

    /** One attempt as the dialogs make it: the mic is pressed, then the recognizer's results come. */
    private int hear(STTAlgorithm stt, String... candidates) {
        stt.SpeakingClicked();
        stt.showResult(Arrays.asList(candidates));
        return last == null ? -1 : last.getFound();
    }

    private void difficulty(int level) {
        context.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE)
                .edit().putInt("RadioDifficultyTag", level).commit();
    }

}
