/*
 * Exercises the student side of lecture quizzes and comprehensions. Lectures, quizzes and
 * comprehensions are made and published through APIInterface as the tutor, then opened in the
 * app's screens and answered. A quiz run keeps its result in SharedPrefQuizResult until the
 * lecture page sends it, so the tests check both the device copy and the server's my_result.
 * Screens are driven through RecyclerView rows found by their text and DialogFragments found by
 * tag, with the main looper advanced by idle. Robolectric shadows supply the text-to-speech and
 * speech-recognition results. Each test gets its own student from AppRun.newStudent and unique
 * titles from System.nanoTime.
 */
package com.ralvano.mraccentschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.activity.LecturePageStudent;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefQuizResult;
import com.ralvano.mraccentschool.moduleClasses.CompLectureDetail;
import com.ralvano.mraccentschool.moduleClasses.LectureDetail;
import com.ralvano.mraccentschool.moduleClasses.QuizDetail;
import com.ralvano.mraccentschool.moduleClasses.QuizResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The student's lecture quizzes, the quiz leaderboard and comprehension, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class QuizComprehensionTest {
    /**
     * The tutor account that owns every lecture, quiz and comprehension made here; compLecture
     * uses the tutor's own listing when given this address.
     */
    private static final String TUTOR = "tutor@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Rebuilt in each setUp from APIClient.getClient() after AppRun.fresh.
     */
    private APIInterface api;
    /**
     * E-mail of the student made for this test, used by every student-side API lookup.
     */
    private String email;

    @Before
    public void setUp() {
        AppRun.fresh();
        api = APIClient.getClient().create(APIInterface.class);
        email = AppRun.newStudent().getEmail();
    }

    @Test
    public void attemptLectureQuizFromLecturePage() {
        LectureDetail lecture = lectureWithQuiz(mcq("Capital of France?", "Paris", "Rome", "Paris"),
                fitb("The Thames flows through ___", "London"));
        LecturePageStudent page = open(lecture);
        // row scrolls the quiz list until the row titled with the lecture's title plus " quiz" is
        // bound, and then its mainlayout is clicked to open the attempt dialog.
        row(page.findViewById(R.id.recyclerViewQuiz), R.id.content, lecture.getTitle() + " quiz")
                .findViewById(R.id.mainlayout).performClick();
        View quiz = dialog(page, "AttemptQuizDialog").getView();

        // one question at a time, shown as its type says
        assertEquals("1", text(quiz, R.id.qnumber));
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.mcqLayout).getVisibility());
        assertEquals(View.GONE, quiz.findViewById(R.id.fitbLayout).getVisibility());
        // mcq puts Rome in option1 and Paris in option2, so this click picks the wrong answer; the
        // fill-in answer that follows is right, giving 1 right and 1 wrong.
        quiz.findViewById(R.id.option1).performClick();
        quiz.findViewById(R.id.next).performClick();
        // the running score is kept on the device, not yet final
        QuizResult running = SharedPrefQuizResult.getInstance(app).getQResultQuiz(quizId(lecture));
        assertFalse(running.isAttempted());
        // After one wrong answer the device copy reads "0" and is not yet marked attempted.
        assertEquals("0", running.getPercentage());

        assertEquals("2", text(quiz, R.id.qnumber));
        assertEquals(View.GONE, quiz.findViewById(R.id.mcqLayout).getVisibility());
        assertEquals(View.VISIBLE, quiz.findViewById(R.id.fitbLayout).getVisibility());
        ((EditText) quiz.findViewById(R.id.fitbanswer)).setText("London");
        quiz.findViewById(R.id.next).performClick();

        assertEquals(View.VISIBLE, quiz.findViewById(R.id.scoreLayout).getVisibility());
        assertEquals("1", text(quiz, R.id.rightATxt));
        assertEquals("1", text(quiz, R.id.wrongATxt));
        // 1 of 2 right gives 50.
        assertEquals("50", text(quiz, R.id.percentageTxt));
        RecyclerView list = page.findViewById(R.id.recyclerViewQuiz);
        // The lecture page's row shows the score once the result has been sent.
        AppRun.until(() -> "Score 50%".equals(text(row(list, R.id.content, lecture.getTitle() + " quiz"), R.id.percentageTxt)));
        assertEquals("50", studentQuiz(lecture).getMy_result().getPercentage());
    }

    @Test
    public void quizOpenWhenTheScreenTurnsClosesOnTheNewScreen() {
        LectureDetail lecture = lectureWithQuiz(mcq("Capital of France?", "Paris", "Rome", "Paris"));
        LecturePageStudent page = open(lecture);
        row(page.findViewById(R.id.recyclerViewQuiz), R.id.content, lecture.getTitle() + " quiz")
                .findViewById(R.id.mainlayout).performClick();
        dialog(page, "AttemptQuizDialog");
        // the screen turns: the page and its open quiz are made anew
        ActivityController<LecturePageStudent> controller = ReflectionHelpers.getField(shadowOf(page), "controller");
        LecturePageStudent turned = controller.recreate().get();
        // The quiz dialog is restored on the new activity, and closing it there must remove the
        // fragment.
        dialog(turned, "AttemptQuizDialog").getView().findViewById(R.id.backPress).performClick();
        idle();
        assertNull(turned.getSupportFragmentManager().findFragmentByTag("AttemptQuizDialog"));
    }

    @Test
    public void quizScoringRules() {
        LectureDetail lecture = lectureWithQuiz(fitb("The Thames flows through ___", "London"),
                mcq("Capital of France?", "Paris", "Rome", "Paris"), mcq("Two plus two?", "four", "four", "five"));
        // Three questions: the fill-in is answered, the first multiple choice is skipped and the
        // third is never reached.
        LecturePageStudent page = open(lecture);
        row(page.findViewById(R.id.recyclerViewQuiz), R.id.content, lecture.getTitle() + " quiz")
                .findViewById(R.id.mainlayout).performClick();
        View quiz = dialog(page, "AttemptQuizDialog").getView();
        // a fill-in answer is trimmed and compared ignoring case
        ((EditText) quiz.findViewById(R.id.fitbanswer)).setText("  LONDON ");
        // After two questions the running percentage already counts all three: 1 of 3 right is
        // 33.3, stored as "33".
        quiz.findViewById(R.id.next).performClick();
        // a question left unanswered scores as wrong
        quiz.findViewById(R.id.next).performClick();
        assertEquals("33", SharedPrefQuizResult.getInstance(app).getQResultQuiz(quizId(lecture)).getPercentage());

        // leaving early, confirmed, fixes the score over all questions (1 of 3, truncated)
        quiz.findViewById(R.id.backPress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button of the leave dialog was clicked, and idle lets the dismissal and the
        // saving run.
        idle();
        QuizResult kept = SharedPrefQuizResult.getInstance(app).getQResultQuiz(quizId(lecture));
        assertTrue(kept.isAttempted());
        assertEquals("33", kept.getPercentage());
        // The server still shows no attempt, because the final result stays on the device until
        // the page sends it.
        assertFalse(studentQuiz(lecture).getMy_result().isAttempted());

        // a practice run, left early, keeps the final score
        row(page.findViewById(R.id.recyclerViewQuiz), R.id.content, lecture.getTitle() + " quiz")
                .findViewById(R.id.mainlayout).performClick();
        View practice = dialog(page, "AttemptQuizDialog").getView();
        // Skipping and then leaving gives 0 right, and that must not replace the stored 33.
        practice.findViewById(R.id.next).performClick();
        practice.findViewById(R.id.backPress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("33", SharedPrefQuizResult.getInstance(app).getQResultQuiz(quizId(lecture)).getPercentage());

        // the lecture page sends the kept result when it lists the quiz again
        RecyclerView list = open(lecture).findViewById(R.id.recyclerViewQuiz);
        AppRun.until(() -> "Score 33%".equals(text(row(list, R.id.content, lecture.getTitle() + " quiz"), R.id.percentageTxt)));
        assertEquals("33", studentQuiz(lecture).getMy_result().getPercentage());
        // Once the result has been sent, the device copy is removed.
        assertNull(SharedPrefQuizResult.getInstance(app).getQResultQuiz(quizId(lecture)));
    }

    @Test
    public void quizLeaderboardBestFirstWithOwnRow() throws IOException {
        LectureDetail lecture = lectureWithQuiz(mcq("Capital of France?", "Paris", "Rome", "Paris"));
        String quizId = quizId(lecture);
        // The two rivals score 40 and 90 and the student 70, so the expected order is 90, 70, 40,
        // with the student second.
        for (String[] rival : new String[][]{{"Rival Low", "40"}, {"Rival High", "90"}}) {
            String rivalEmail = "r" + System.nanoTime() + "@example.com";
            api.SignUp(rival[0], rivalEmail, "secret1", "").execute();
            save(rivalEmail, quizId, rival[1]);
        }
        save(email, quizId, "70");

        LecturePageStudent page = open(lecture);
        row(page.findViewById(R.id.recyclerViewQuiz), R.id.content, lecture.getTitle() + " quiz")
                .findViewById(R.id.dotmenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's click listener is called directly with the score_menu item, as a tap on that
        // item would call it.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.score_menu));
        View board = dialog(page, "QuizResults").getView();
        // contentLayout becomes visible once the results have loaded.
        AppRun.until(() -> board.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);

        // best first: the top result heads the board, the rest follow in order
        assertEquals("Rival High", text(board, R.id.userName));
        assertEquals("90%", text(board, R.id.resultPerc));
        RecyclerView rest = board.findViewById(R.id.recyclerview);
        View own = row(rest, R.id.userName, "New Student");
        // The student's own row carries its place, #2.
        assertEquals("#2", text(own, R.id.resultNumber));
        assertEquals("70%", text(own, R.id.resultPerc));
        assertEquals("40%", text(row(rest, R.id.userName, "Rival Low"), R.id.resultPerc));

        // a refresh that fails after the board was closed
        String server = AppRun.networkDown();
        int toasts = ShadowToast.shownToastCount();
        // The refresh listener is read by reflection from the SwipeRefreshLayout field and run
        // directly, so no swipe gesture is needed.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(board.findViewById(R.id.swiperefresh),
                "mListener").onRefresh();
        board.findViewById(R.id.backPress).performClick();
        // Runs the close at once, so the board is gone before the failed reply arrives.
        page.getSupportFragmentManager().executePendingTransactions();
        // The failure still raises one more toast after the board has closed.
        AppRun.until(() -> ShadowToast.shownToastCount() > toasts);
        System.setProperty("mraccentschool.server", server);
    }

    @Test
    public void listeningComprehensionFromTopicNine() {
        String paragraph = "The cat sat on the mat";
        // The comprehension's only question has Rome as option1 and Paris as option2.
        String title = comprehension("listening", paragraph);
        Activity home = AppRun.launch();
        View attempt = openComprehension(home, title).getView();
        assertEquals(View.GONE, attempt.findViewById(R.id.questionLayout).getVisibility());

        // the paragraph is read aloud; the questions appear when speech is done
        attempt.findViewById(R.id.speakerBtn).performClick();
        // The last text given to the text-to-speech shadow is the whole paragraph.
        assertEquals(paragraph, shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals(View.GONE, attempt.findViewById(R.id.questionLayout).getVisibility());
        // Running the looper lets the speech finish, and that reveals the questions.
        idle();
        assertEquals(View.VISIBLE, attempt.findViewById(R.id.questionLayout).getVisibility());

        // option2 is Paris, the right answer, so 1 of 1 right gives 100.
        attempt.findViewById(R.id.option2).performClick();
        attempt.findViewById(R.id.next).performClick();
        assertEquals("100", text(attempt, R.id.percentageTxt));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        // Rows in the topic list carry the title in tname and the score in percentageTxt once the
        // result has been sent.
        AppRun.until(() -> "Score 100%".equals(text(row(list, R.id.tname, title), R.id.percentageTxt)));
        assertEquals("100", compLecture(email, title).getQuiz().getMy_result().getPercentage());
    }

    @Test
    public void comprehensionWhoseQuestionsWereDeletedScoresNothing() throws IOException {
        String title = comprehension("listening", "The cat sat on the mat");
        // The tutor deletes the comprehension's only question before the student opens it.
        api.deleteQuestion(compLecture(TUTOR, title).getQuiz().getQuestions().get(0).getQuestionId(), TUTOR).execute();
        View attempt = openComprehension(AppRun.launch(), title).getView();
        // With no question left, the attempt shows a score of 0 straight away.
        assertEquals("0", text(attempt, R.id.percentageTxt));
    }

    @Test
    public void readingShowsQuestionsOnlyFromEightyPercent() {
        String title = comprehension("reading", "The quick brown fox jumps");
        // The microphone permission and a registered recognition service let the screen create a
        // SpeechRecognizer.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Any component that answers RecognitionService.SERVICE_INTERFACE will do; its name only
        // identifies it.
        ComponentName recognizer = new ComponentName("com.example.speech", "com.example.speech.Recognizer");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(recognizer);
        shadowOf(app.getPackageManager()).addIntentFilterForService(recognizer,
                new IntentFilter(RecognitionService.SERVICE_INTERFACE));
        View attempt = openComprehension(AppRun.launch(), title).getView();
        View questions = attempt.findViewById(R.id.questionLayout);

        // 3 of 5 words is 60%: the questions stay hidden, also after the spoken feedback ends
        attempt.findViewById(R.id.micbtn).performClick();
        // Reading 3 of the 5 paragraph words gives 60, below the 80 needed, and the spoken
        // feedback is the improvement message.
        read("the quick brown");
        assertEquals("you need improvement.",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        assertEquals(View.GONE, questions.getVisibility());

        // reading again from the start: 4 of 5 words is 80%, enough
        attempt.findViewById(R.id.micbtn).performClick();
        // The second mic tap opens a popup window, and restartspeaking in it starts the reading
        // over from the first word.
        idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.restartspeaking).performClick();
        // 4 of 5 words is 80, which meets the threshold.
        read("the quick brown fox");
        assertEquals(View.VISIBLE, questions.getVisibility());
    }

    // ---- content made by the tutor through the API, with unique titles

    private static JsonObject mcq(String text, String right, String... options) {
        // Builds on fitb so the text and the right answer are set, then fills option1 onward from
        // the given options and marks the type "1"; with only two options, option3 and option4
        // stay empty.
        JsonObject q = fitb(text, right);
        for (int i = 0; i < options.length; i++) {
            q.addProperty("option" + (i + 1), options[i]);
        }
        q.addProperty("questiontype", "1");
        return q;
    }

    private static JsonObject fitb(String text, String right) {
        // A fill-in question carries four empty options and type "2", and its right answer is
        // compared with the text the student types.
        JsonObject q = new JsonObject();
        q.addProperty("text", text);
        for (int i = 1; i <= 4; i++) {
            q.addProperty("option" + i, "");
        }
        q.addProperty("rightoption", right);
        q.addProperty("questiontype", "2");
        return q;
    }

    private static String questions(JsonObject... qs) {
        // Serialises the questions as one JSON array string for the upload's data field.
        JsonArray data = new JsonArray();
        Arrays.stream(qs).forEach(data::add);
        return data.toString();
    }

    private void publish(String lectureId) throws IOException {
        // Publishes as the tutor with status "1"; a reply whose error flag is set fails the test.
        assertFalse(api.publishLecture(map("published_by", TUTOR, "lecture_id", lectureId, "status", "1"))
                .execute().body().getError());
    }

    /** A published lecture of topic 1, level 1, with one quiz, as the student's list gives it. */
    private LectureDetail lectureWithQuiz(JsonObject... qs) {
        // nanoTime makes the title unique, so the lookup by title below finds only this lecture.
        String title = "Lecture " + System.nanoTime();
        try {
            // Created as topic 1 and level 1, the same ids used when the student's lectures are
            // listed below.
            String id = api.addLecture(title, "About " + title, TUTOR, "1", "1", "").execute().body()
                    .getAsJsonObject("lecture_object").get("id").getAsString();
            publish(id);
            assertFalse(api.uploadLectureQuiz(map("uploaded_by", TUTOR, "lectureid", id, "title", title + " quiz",
                    "data", questions(qs))).execute().body().getError());
            // The student's listing is searched so the returned LectureDetail is exactly what the
            // app would receive, id included.
            for (LectureDetail l : api.getStudentLectures(map("email", email, "topic_id", "1", "level_id", "1"))
                    .execute().body().getLectureData()) {
                if (l.getTitle().equals(title)) {
                    return l;
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        // Reached when the listing has no lecture with this title.
        throw new AssertionError("lecture not listed");
    }

    /** A published level-1 comprehension of the given type with one question (right answer "Paris"). */
    private String comprehension(String type, String paragraph) {
        String title = "Comprehension " + System.nanoTime();
        try {
            assertFalse(api.uploadComprehension(map("added_by", TUTOR, "type", type, "title", title, "content", paragraph,
                    "level_id", "1", "data", questions(mcq("Capital of France?", "Paris", "Rome", "Paris"))))
                    .execute().body().getError());
            // The comprehension's id is taken from the tutor's listing by title and then
            // published.
            publish(compLecture(TUTOR, title).getId());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return title;
    }

    private CompLectureDetail compLecture(String who, String title) {
        try {
            // The tutor sees all of its own comprehensions; any other e-mail gets the student
            // listing for level 1.
            for (CompLectureDetail c : (who.equals(TUTOR) ? api.getCompLectures(map("email", who))
                    : api.getCompLecturesStudent(map("email", who, "level_id", "1"))).execute().body().getLectureData()) {
                if (c.getTitle().equals(title)) {
                    return c;
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError(title + " not listed");
    }

    private QuizDetail studentQuiz(LectureDetail lecture) {
        try {
            // Takes the lecture's first quiz, which is the only one lectureWithQuiz uploads.
            return api.getQuizStudent(map("email", email, "lectureid", lecture.getId())).execute().body()
                    .getQuiz_data().get(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private String quizId(LectureDetail lecture) {
        return studentQuiz(lecture).getQuiz_id();
    }

    private void save(String who, String quizId, String percentage) throws IOException {
        assertFalse(api.saveLectureQuizResult(map("email", who, "quiz_id", quizId, "percentage", percentage))
                .execute().body().getError());
    }

    private static Map<String, String> map(String... kv) {
        // Reads the arguments as key, value pairs: an odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a repeated key keeps its last value.
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }

    // ---- the app's screens

    /** The lecture page started with the Intent that AdapterLectureStudent builds. */
    private LecturePageStudent open(LectureDetail lecture) {
        Intent intent = new Intent(app, LecturePageStudent.class);
        Bundle bundle = new Bundle();
        // The lecture travels as a Serializable under "lecture_obj".
        bundle.putSerializable("lecture_obj", lecture);
        intent.putExtras(bundle);
        // setup drives the activity through create, start and resume, so its views and requests
        // are live.
        LecturePageStudent page = Robolectric.buildActivity(LecturePageStudent.class, intent).setup().get();
        RecyclerView quizzes = page.findViewById(R.id.recyclerViewQuiz);
        // Waits for the quiz list to be filled before callers search its rows.
        AppRun.until(() -> quizzes.getAdapter().getItemCount() > 0);
        return page;
    }

    /** Home → topic "Comprehension" (id 9) → the comprehension row → AttemptComprehension. */
    private DialogFragment openComprehension(Activity home, String title) {
        RecyclerView topics = home.findViewById(R.id.recyclerView);
        AppRun.until(() -> topics.getAdapter().getItemCount() > 0);
        // Opens the "Comprehension" topic from the home list; after idle, the same recyclerView
        // lists that topic's comprehensions.
        row(topics, R.id.gradename, "Comprehension").findViewById(R.id.mainLayout).performClick();
        idle();
        RecyclerView list = home.findViewById(R.id.recyclerView);
        AppRun.until(() -> list.getAdapter().getItemCount() > 0);
        row(list, R.id.tname, title).findViewById(R.id.mainlayout).performClick();
        // The attempt dialog is looked up by tag on the home activity's fragment manager.
        return dialog((AppCompatActivity) home, "AttemptLecDialog");
    }

    private static DialogFragment dialog(AppCompatActivity activity, String tag) {
        // Running the looper first commits pending fragment transactions; null comes back when no
        // fragment has the tag.
        idle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The list's row whose view `id` shows `text`, scrolled into view. */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // RecyclerView binds only rows near the screen, so each position is scrolled to and
            // the looper run before its holder is looked up; a holder that is not bound is null
            // and is skipped.
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && text.equals(text(holder.itemView, id))) {
                return holder.itemView;
            }
        }
        throw new AssertionError(text + " not listed");
    }

    /** The recognizer hears `words`, then the looper runs the reply and the spoken feedback. */
    private static void read(String words) {
        idle();
        Bundle results = new Bundle();
        // The recognizer reports the whole phrase as one result string.
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(words)));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results);
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advances the main looper's clock by 200 ms and runs the tasks already due together with
        // those posted with delays up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}
