/*
 * Drives the app's speaking screens end to end under Robolectric: each test sets up users,
 * lectures, assignments and results through APIInterface calls run synchronously with execute(),
 * then launches activities, clicks views and reads back texts, word-span colours and what the
 * server saved. setUp runs before every test, resetting through AppRun and registering a speech
 * recognition service so the app finds a recognizer on the device. The api and assignmentId fields
 * are shared across helpers: lectureWithAssignment sets assignmentId and saveResult reads it, so
 * results can only be saved after a lecture has been made. Asynchronous work is awaited either by
 * idling the main looper or by AppRun.until with a condition, and the static spans and colour
 * helpers are also used by STTAlgorithmTest.
 */
package com.ralvano.mraccentschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.activity.LecturePageStudent;
import com.ralvano.mraccentschool.dialog.DictDialog;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.moduleClasses.LectureDetail;
import com.ralvano.mraccentschool.moduleClasses.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;

/** Speaking practice: assignments, their leaderboard, custom text, the dictionary and difficulty. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class SpeakingTest {
    /**
     * Rebuilt in every setUp; used to prepare and check server data directly, around the UI.
     */
    private APIInterface api;
    /**
     * Null until lectureWithAssignment runs in the current test; saveResult sends it as the
     * assignment id.
     */
    private String assignmentId;

    @Before
    public void setUp() {
        AppRun.fresh();
        api = APIClient.getClient().create(APIInterface.class);
        // A device with a speech recognition service installed (the Google app).
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.google.android.googlequicksearchbox";
        info.serviceInfo.name = "RecognitionService";
        // Robolectric's package manager now resolves the RecognitionService intent to this entry,
        // so any query for an installed recognizer finds one.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
    }

    @Test
    public void attemptAssignmentScoresSavesAndListsTheResult() throws IOException {
        User student = AppRun.newStudent();
        LectureDetail lecture = lectureWithAssignment(student, "I have 2 red apples");
        FragmentActivity page = lecturePage(lecture);
        // Tapping the first assignment row's main layout opens the attempt dialog, which dialog
        // then finds by its fragment tag.
        row(page, R.id.recyclerViewAssignment).findViewById(R.id.mainlayout).performClick();
        DialogFragment dialog = dialog(page, "AtmtAssignmentDialog");
        View root = dialog.getView();

        root.findViewById(R.id.speakerBtn).performClick();
        assertEquals("I have 2 red apples", spoken());
        // While the engine speaks, the microphone waits.
        UtteranceProgressListener engine = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
                .getUtteranceProgressListener();
        // The test calls the engine's progress callbacks itself, with the same utterance id for
        // start and done, to check that the mic follows them.
        engine.onStart("utterance1");
        assertFalse(root.findViewById(R.id.micbtn).isEnabled());
        engine.onDone("utterance1");
        assertTrue(root.findViewById(R.id.micbtn).isEnabled());

        // Permission refused: no listening.
        root.findViewById(R.id.micbtn).performClick();
        // Runs queued main-thread work so the permission result and its toast exist before the
        // checks.
        idle();
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        assertEquals(page.getString(R.string.permission_required), ShadowToast.getTextOfLatestToast());

        grantMicrophone();
        root.findViewById(R.id.micbtn).performClick();
        // AppRun.hear passes the recognizer's candidates best first, the same order
        // STTAlgorithmTest's hear uses.
        AppRun.hear("I have to red pears", "I have two red pears");
        // Easy takes the candidate with the most words found, "two" matching "2": 4 of 5.
        assertEquals("Accuracy : 80.0%", text(root, R.id.scoretxt));
        TextView text = root.findViewById(R.id.text);
        // Spans are in reading order: index 2 is "2", matched by "two" so shown as found, and
        // index 4 is "apples", missed and shown red.
        ClickableSpan[] words = spans(text);
        assertEquals(page.getColor(R.color.signinbtnlight), colour(words[2]));
        assertEquals(page.getColor(R.color.colorAccentRed), colour(words[4]));
        // A found word tapped is picked for practice.
        words[1].onClick(text);
        assertEquals(page.getColor(R.color.fbsigninbtndark), colour(spans(text)[1]));

        root.findViewById(R.id.submitResult).performClick();
        // The submit button is hidden once the save completes, so waiting for GONE means the
        // result is on the server before it is read back.
        AppRun.until(() -> root.findViewById(R.id.submitResult).getVisibility() == View.GONE);
        // The result came at once: no speaking time to measure, so no speed rather than a negative one.
        assertEquals("0.0", api.getAssigmentsStudent(AppRun.params("email", student.getEmail(), "lectureid",
                lecture.getId())).execute().body().getAssignment_data().get(0).getMy_result().getSpeakingspeed());
        // A fresh lecture page shows the saved result from the server.
        FragmentActivity again = lecturePage(lecture);
        // The list row's format has no colon, unlike the dialog's score line.
        assertEquals("Accuracy 80.0%", text(row(again, R.id.recyclerViewAssignment), R.id.percentageTxt));
    }

    @Test
    public void speakingLeaderboardListsResultsBestFirst() throws IOException {
        // Each student call signs in the new user, so Cat, made last, is the one whose lecture
        // listing lectureWithAssignment searches.
        User ann = student("Ann");
        User bob = student("Bob");
        User cat = student("Cat");
        LectureDetail lecture = lectureWithAssignment(cat, "one two three four");
        // Percentages are correct over correct plus wrong: Ann 2/4 = 50%, Bob 4/4 = 100%, Cat 3/4
        // = 75%.
        saveResult(ann, 2, 2);
        saveResult(bob, 4, 0);
        saveResult(cat, 3, 1);

        FragmentActivity page = lecturePage(lecture);
        row(page, R.id.recyclerViewAssignment).findViewById(R.id.dotmenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.score_menu));
        View root = dialog(page, "SpeakingAssignmentResults").getView();
        // The best result sits in a header outside the list, so Bob is read from the dialog root
        // and the other two from the list.
        AppRun.until(() -> root.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        assertEquals("Bob 100%", nameAndScore(root));
        RecyclerView list = root.findViewById(R.id.recyclerview);
        // Waits until both remaining rows are laid out; their order checks the descending sort,
        // Cat before Ann.
        AppRun.until(() -> list.getChildCount() == 2);
        assertEquals("Cat 75%", nameAndScore(list.getChildAt(0)));
        assertEquals("Ann 50%", nameAndScore(list.getChildAt(1)));
    }

    @Test
    public void customTextIsReadAloudAndScored() {
        AppRun.newStudent();
        grantMicrophone();
        FragmentActivity home = (FragmentActivity) AppRun.launch();
        // Passing null opens the dialog without typing, so the text is still empty for the check
        // below.
        View root = customText(home, null);
        AppRun.reachable(dialog(home, "CustomTextDialog").getDialog(), R.id.backPress, R.id.dictionaryToggle,
                R.id.texte, R.id.editBtn, R.id.micbtn, R.id.speakerBtn);
        // An empty text is refused: nothing listens.
        root.findViewById(R.id.micbtn).performClick();
        idle();
        assertNull(ShadowSpeechRecognizer.getLatestSpeechRecognizer());

        type(root, "I like green apples");
        root.findViewById(R.id.speakerBtn).performClick();
        assertEquals("I like green apples", spoken());
        root.findViewById(R.id.micbtn).performClick();
        AppRun.hear("I like red apples");
        assertEquals("75%", text(root, R.id.resultPerc));
        assertEquals("Wonderful!", text(root, R.id.resultTitle));
    }

    @Test
    public void dictionaryListsTheWordsEntriesAndNothingForAnUnknownWord() {
        AppRun.newStudent();
        // Two words: a dictionary word and one with no entry; the toggle makes taps on words open
        // the dictionary.
        View root = customText((FragmentActivity) AppRun.launch(), "apple xqzvw");
        root.findViewById(R.id.dictionaryToggle).performClick();
        TextView text = root.findViewById(R.id.text);

        spans(text)[0].onClick(text);
        // With no earlier dialog, dictEntries waits for the first DictDialog; the entry rows
        // appear only after the look-up returns.
        RecyclerView entries = dictEntries(null);
        AppRun.until(() -> entries.getChildCount() > 0);
        AppRun.reachable(ShadowDialog.getLatestDialog(), R.id.recyclerView, R.id.close);
        View first = entries.getChildAt(0);
        assertEquals("apple", text(first, R.id.word));
        assertEquals("noun", text(first, R.id.type));
        assertTrue(text(first, R.id.desc).contains("fruit"));
        Dialog shown = ShadowDialog.getLatestDialog();
        shown.findViewById(R.id.close).performClick();

        spans(text)[1].onClick(text);
        // Passing the closed dialog makes the wait skip it and take only a new DictDialog, whose
        // list has no rows for the unknown word.
        RecyclerView none = dictEntries(shown);
        assertEquals(0, none.getAdapter().getItemCount());

        // a server error closes the wait and opens no dictionary
        AppRun.serverErrors();
        spans(text)[0].onClick(text);
        // Right after the tap the latest dialog is the waiting one; assertSame then shows no
        // dictionary replaced it after the error.
        Dialog waiting = ShadowDialog.getLatestDialog();
        AppRun.until(() -> !waiting.isShowing());
        assertSame(waiting, ShadowDialog.getLatestDialog());
    }

    @Test
    public void difficultyInSettingsChangesTheScoreOfTheSameAnswer() {
        AppRun.newStudent();
        grantMicrophone();
        FragmentActivity home = (FragmentActivity) AppRun.launch();
        int[] choices = {R.id.difficultyEasy, R.id.difficultyMedium, R.id.difficultyHard};
        String[] scores = new String[3];
        // The chosen level persists, so each pass sets it anew before the custom text is opened
        // again for the same answer.
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.setting).performClick();
            idle();
            View settings = home.getSupportFragmentManager().findFragmentByTag("freg").getView();
            settings.findViewById(choices[i]).performClick();
            settings.findViewById(R.id.backPress).performClick();
            idle();
            View root = customText(home, "one two three four");
            root.findViewById(R.id.micbtn).performClick();
            // Easy takes the best candidate, medium and hard the first; hard matches by position.
            AppRun.hear("two three four", "one two three four");
            scores[i] = text(root, R.id.resultPerc);
            root.findViewById(R.id.backPress).performClick();
            idle();
        }
        assertEquals(Arrays.asList("100%", "75%", "0%"), Arrays.asList(scores));
    }

    // ---- helpers

    /** A published lecture of topic 1, level 1 with one speaking assignment, as the student lists it. */
    private LectureDetail lectureWithAssignment(User student, String content) throws IOException {
        // The nanoTime suffix keeps the title unique, so the title search below can only match
        // this lecture.
        String title = "Speaking " + System.nanoTime();
        JsonObject added = api.addLecture(title, "About speaking", "tutor@example.com", "1", "1", "").execute().body();
        // The new lecture's id is read from the lecture_object of the response and used to publish
        // it and attach the assignment.
        String id = added.getAsJsonObject("lecture_object").get("id").getAsString();
        api.publishLecture(AppRun.params("published_by", "tutor@example.com", "lecture_id", id, "status", "1")).execute();
        // Stored for saveResult; the assignment text is what the attempt dialog shows and reads
        // aloud.
        assignmentId = api.uploadLectureAssignment(AppRun.params("uploaded_by", "tutor@example.com", "lectureid", id,
                "comment", "Read slowly", "content", content)).execute().body().getAssignment_object().getId();
        // Returns the student's own listing of the lecture for topic 1, level 1, or fails the test
        // if it is absent.
        for (LectureDetail l : api.getStudentLectures(AppRun.params("email", student.getEmail(), "topic_id", "1",
                "level_id", "1")).execute().body().getLectureData()) {
            if (l.getTitle().equals(title)) {
                return l;
            }
        }
        throw new AssertionError("lecture not listed");
    }

    /** LecturePageStudent started with the Intent that AdapterLectureStudent builds. */
    private FragmentActivity lecturePage(LectureDetail lecture) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LecturePageStudent.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("lecture_obj", lecture);
        intent.putExtras(bundle);
        // setup() takes the activity through create, start and resume, so its lists start loading
        // at once.
        return Robolectric.buildActivity(LecturePageStudent.class, intent).setup().get();
    }

    private static View row(Activity activity, int listId) {
        RecyclerView list = activity.findViewById(listId);
        // Only the first row is returned; callers rely on the lecture having a single assignment.
        AppRun.until(() -> list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** A student with the given name, signed up on the server; the last one made is signed in. */
    private User student(String name) throws IOException {
        // Lowercased name plus nanoTime keeps each email unique across runs.
        String email = name.toLowerCase() + System.nanoTime() + "@example.com";
        api.SignUp(name, email, "secret1", "").execute();
        return AppRun.signIn(email, "secret1");
    }

    private void saveResult(User student, int correct, int wrong) throws IOException {
        // Speed and attempts are fixed, so the leaderboard order depends only on correct and wrong
        // counts.
        api.saveSpeakingAssignmentResult(AppRun.params("email", student.getEmail(), "assignmentid", assignmentId,
                "correctwords", String.valueOf(correct), "wrongwords", String.valueOf(wrong),
                "speakingspeed", "1.0", "attempts", "0")).execute();
    }

    /** CustomTextFeature opened from StudentFragment, with the text typed and confirmed unless null. */
    private View customText(FragmentActivity home, String typed) {
        // The button on the home screen opens the dialog tagged CustomTextDialog.
        home.findViewById(R.id.customTextBtn).performClick();
        View root = dialog(home, "CustomTextDialog").getView();
        if (typed != null) {
            type(root, typed);
        }
        return root;
    }

    private static void type(View root, String typed) {
        EditText editor = root.findViewById(R.id.texte);
        editor.setText(typed);
        // The done action confirms the typed text, as the keyboard would.
        editor.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static DialogFragment dialog(FragmentActivity activity, String tag) {
        // Idling first lets a pending fragment transaction commit, so the tag lookup can find the
        // dialog just opened.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The list of the next DictDialog shown after the given one. */
    private static RecyclerView dictEntries(Dialog previous) {
        // Both conditions are needed: a dialog of another kind, or the one passed in, keeps the
        // wait going.
        AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof DictDialog
                && ShadowDialog.getLatestDialog() != previous);
        return ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView);
    }

    private static String spoken() {
        // Reads from the most recently created text-to-speech engine only.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    /** The word spans of the text, in reading order. */
    static ClickableSpan[] spans(TextView text) {
        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // getSpans gives no reading-order guarantee, so spans are sorted by start offset;
        // subtracting offsets cannot overflow for text positions.
        Arrays.sort(spans, (a, b) -> spanned.getSpanStart(a) - spanned.getSpanStart(b));
        return spans;
    }

    static int colour(ClickableSpan span) {
        TextPaint paint = new TextPaint();
        // The span writes its colour into a fresh paint, so the result reflects only what
        // updateDrawState sets.
        span.updateDrawState(paint);
        return paint.getColor();
    }

    private static String nameAndScore(View root) {
        return text(root, R.id.userName) + " " + text(root, R.id.resultPerc);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void grantMicrophone() {
        // Grants RECORD_AUDIO to the application; tests that never call this see the permission
        // refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private static void idle() {
        // Runs every task already queued on the main looper, not tasks posted with a delay still
        // pending.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
