/*
 * Drives the tutor's side of the app through real activities, fragments and dialogs under
 * Robolectric, with data made and checked through the same Retrofit API the app uses. Each test
 * starts from AppRun.fresh and a tutor sign-in, then builds what it needs (a published lecture, a
 * quiz, an assignment) before tapping through the screens. The student's view is checked by
 * signing in a new student and opening LecturePageStudent directly, after which the tutor is
 * signed in again to clean up. The private helpers find fragments by tag, rows by text and popup
 * menu items by id, and run the main looper so posted work and fragment transactions finish before
 * the next assertion.
 */
package com.ralvano.mraccentschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.activity.LecturePageStudent;
import com.ralvano.mraccentschool.activity.LoginActivity;
import com.ralvano.mraccentschool.activity.TutorActivity;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.LectureDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The tutor's quizzes, speaking assignments, profile and drawer, through the app's screens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class TutorQuizAssignmentTest {
    /**
     * Seeded tutor account; the profile test's finally block puts its password and details back so
     * the other tests can sign in with it.
     */
    private static final String TUTOR = "tutor@example.com";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Retrofit client for setting up and checking server data behind the UI's back; created in
     * setUp after AppRun.fresh.
     */
    private APIInterface api;
    /**
     * Set by newLecture and read by lectureRow, studentPage and the assignment upload check; stale
     * in tests that never call newLecture.
     */
    private String lectureId, lectureTitle;

    @Before
    public void setUp() {
        // Resets app state before signing in, so the API client and the session are built against
        // the fresh state.
        AppRun.fresh();
        api = APIClient.getClient().create(APIInterface.class);
        AppRun.signIn(TUTOR, "tutor123");
        // A device with a speech recognition service, and the microphone allowed.
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = "com.example.speech";
        info.serviceInfo.name = "Recognizer";
        // Registers a service for the RecognitionService.SERVICE_INTERFACE intent, so a
        // package-manager lookup for speech recognition finds one instead of reporting none.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), info);
        // Granted up front so the microphone buttons don't stop at a runtime permission request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void quizAddedRenamedItsQuestionsChangedAndDeleted() throws IOException {
        newLecture();
        FragmentActivity home = (FragmentActivity) AppRun.launch();
        View lectureRow = lectureRow(home);
        menu(lectureRow.findViewById(R.id.dotmenu), R.id.action_add_quiz);
        // The quiz dialog holds a multiple-choice section and a fill-in-the-blank section; each
        // "add more" button commits the question in its section before submit sends the quiz.
        View add = dialog(home, "AddQuiz");
        fill(add, new int[]{R.id.etTitle, R.id.etQuestion, R.id.etOne, R.id.etTwo, R.id.etThree, R.id.etFour},
                "Greetings", "Hello in French?", "Salut", "Merci", "Oui", "Non");
        add.findViewById(R.id.rbOne).performClick();
        add.findViewById(R.id.btnAddMore).performClick();
        fill(add, new int[]{R.id.etQuestionFITB, R.id.etQuestionFITBanswer}, "Good ___", "morning");
        add.findViewById(R.id.btnAddMoreFITB).performClick();
        add.findViewById(R.id.submit).performClick();
        // A cleared title field is the sign that the submit finished and the dialog reset for
        // another quiz.
        AppRun.until(() -> text(add, R.id.etTitle).isEmpty());

        // The lecture page lists the new quiz by its own fetch; its question list edits it.
        lectureRow.findViewById(R.id.thumbnail).performClick();
        FragmentActivity page = (FragmentActivity) AppRun.follow(home);
        RecyclerView quizzes = page.findViewById(R.id.recyclerViewQuiz);
        menu(row(quizzes, R.id.content, "Greetings").findViewById(R.id.dotmenu), R.id.action_edit);
        View edit = dialog(page, "QuizListTutor");
        RecyclerView questions = edit.findViewById(R.id.quizRecyclerView);
        // Position 1 is the fill-in-the-blank question, rendered as the question, a newline, then
        // "Answer:" and its answer.
        assertEquals("Good ___\nAnswer: morning", text(item(questions, 1), R.id.desc));

        edit.findViewById(R.id.edit_title).performClick();
        fill(edit, new int[]{R.id.etTitle}, "Greetings 2");
        edit.findViewById(R.id.update_title).performClick();
        // The title field turns read-only again once the rename is saved.
        AppRun.until(() -> !edit.findViewById(R.id.etTitle).isEnabled());
        // Looking the row up again asserts the lecture page's quiz list picked up the new title.
        row(quizzes, R.id.content, "Greetings 2");

        edit.findViewById(R.id.new_question).performClick();
        View added = dialog(page, "newQuestion");
        fill(added, new int[]{R.id.etQuestion, R.id.etOne, R.id.etTwo, R.id.etThree, R.id.etFour},
                "Thanks in French?", "Oui", "Merci", "Non", "Salut");
        added.findViewById(R.id.rbTwo).performClick();
        added.findViewById(R.id.btnAddMore).performClick();
        // Two original questions plus the one just added.
        AppRun.until(() -> questions.getAdapter().getItemCount() == 3);

        item(questions, 0).findViewById(R.id.edit_item).performClick();
        View editQuestion = dialog(page, "editQuestion");
        fill(editQuestion, new int[]{R.id.etQuestion}, "Hi in French?");
        editQuestion.findViewById(R.id.submit).performClick();
        AppRun.until(() -> text(item(questions, 0), R.id.desc).startsWith("Hi in French?\n"));

        item(questions, 1).findViewById(R.id.delete_item).performClick();
        yes();
        // Also waits for pending adapter updates, otherwise position 1 could still be the deleted
        // row's holder. The remaining second question showing "2" means numbering follows
        // position, not the deleted question's number.
        AppRun.until(() -> questions.getAdapter().getItemCount() == 2 && !questions.hasPendingAdapterUpdates());
        assertEquals("2", text(item(questions, 1), R.id.id));

        // The student sees the renamed quiz with the edited and the added question.
        LecturePageStudent student = studentPage();
        row(student.findViewById(R.id.recyclerViewQuiz), R.id.content, "Greetings 2")
                .findViewById(R.id.mainlayout).performClick();
        View attempt = dialog(student, "AttemptQuizDialog");
        assertEquals("Total Questions : 2", text(attempt, R.id.totalq));
        assertEquals("Hi in French?", text(attempt, R.id.question));
        attempt.findViewById(R.id.next).performClick();
        assertEquals("Thanks in French?", text(attempt, R.id.question));

        // studentPage signed a student in; the tutor session is restored before the tutor-only
        // delete.
        AppRun.signIn(TUTOR, "tutor123");
        menu(row(quizzes, R.id.content, "Greetings 2").findViewById(R.id.dotmenu), R.id.delete_action);
        yes();
        // Deleting the only quiz of this fresh lecture must empty the list.
        AppRun.until(() -> quizzes.getAdapter().getItemCount() == 0);
    }

    @Test
    public void assignmentPractisedUploadedWithCommentEditedAndDeleted() throws IOException {
        newLecture();
        FragmentActivity home = (FragmentActivity) AppRun.launch();
        View lectureRow = lectureRow(home);
        // Adds an assignment that is practised, commented and uploaded; the first submit is made
        // to fail with an HTTP error before a real one succeeds.
        View add = addAssignment(home, lectureRow);
        practise(add, "Good morning class", "good morning class");
        comment(home, add, "Smile");
        httpError(add.findViewById(R.id.submit));
        add.findViewById(R.id.submit).performClick();
        // Uploaded, the dialog is ready for the next one.
        AppRun.until(() -> add.findViewById(R.id.texte).getVisibility() == View.VISIBLE);
        add.findViewById(R.id.backPress).performClick();
        // Runs the dismissal through before the lecture page is opened from the same row.
        idle();

        lectureRow.findViewById(R.id.thumbnail).performClick();
        FragmentActivity page = (FragmentActivity) AppRun.follow(home);
        RecyclerView assignments = page.findViewById(R.id.recyclerViewAssignment);
        menu(row(assignments, R.id.content, "Good morning class").findViewById(R.id.dotmenu), R.id.action_edit);
        View edit = dialog(page, "UpdateAssignment");
        edit.findViewById(R.id.editBtn).performClick();
        practise(edit, "Good evening class", "good evening class");
        // The comment editor comes up holding the assignment's saved comment, which is returned
        // before "Smile more" replaces it.
        assertEquals("Smile", comment(page, edit, "Smile more"));
        httpError(edit.findViewById(R.id.submit));
        edit.findViewById(R.id.submit).performClick();
        // The edited text shows in the lecture page's assignment list, so the update reached it.
        row(assignments, R.id.content, "Good evening class");

        LecturePageStudent student = studentPage();
        row(student.findViewById(R.id.recyclerViewAssignment), R.id.content, "Good evening class")
                .findViewById(R.id.mainlayout).performClick();
        dialog(student, "AtmtAssignmentDialog").findViewById(R.id.viewCommentBtn).performClick();
        // The student's comment view is the latest dialog, with the text in the standard message
        // view.
        assertEquals("Smile more", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));

        AppRun.signIn(TUTOR, "tutor123");
        menu(row(assignments, R.id.content, "Good evening class").findViewById(R.id.dotmenu), R.id.delete_action);
        yes();
        AppRun.until(() -> assignments.getAdapter().getItemCount() == 0);
    }

    @Test
    public void assignmentUploadsOnlyOnceAPractiseScoresHundredPercent() throws IOException {
        newLecture();
        FragmentActivity home = (FragmentActivity) AppRun.launch();
        View add = addAssignment(home, lectureRow(home));
        // Hands the AddAssignment dialog and its control ids to AppRun.reachable.
        AppRun.reachable(((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AddAssignment"))
                .getDialog(), R.id.backPress, R.id.submit, R.id.dictionaryToggle, R.id.texte, R.id.editBtn,
                R.id.speakerBtn, R.id.micbtn, R.id.addCommentBtn);
        View submit = add.findViewById(R.id.submit);
        // A new assignment starts with upload disabled until its text is practised.
        assertFalse(submit.isEnabled());
        // Two words of three: 66%, still locked; a tap on upload sends nothing.
        practise(add, "Good morning class", "good morning");
        assertFalse(submit.isEnabled());
        submit.performClick();
        // Idling lets any request the tap might have posted run before the final server check.
        idle();

        // Resumed, the words heard before count with the new ones: 100% unlocks the upload.
        add.findViewById(R.id.micbtn).performClick();
        idle();
        // The mic button opens a popup window; its resume action continues the earlier practise
        // instead of starting over.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.resumespeaking).performClick();
        AppRun.hear("class");
        assertTrue(submit.isEnabled());
        // Offline, the upload can be tried again once back online.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the connectivity manager report offline; the saved info is
        // put back after.
        shadowOf(cm).setActiveNetworkInfo(null);
        submit.performClick();
        idle();
        // A failed offline attempt must leave the button enabled for a retry.
        assertTrue(submit.isEnabled());
        shadowOf(cm).setActiveNetworkInfo(online);

        // Editing the text locks it again until the new text is practised.
        add.findViewById(R.id.editBtn).performClick();
        assertFalse(submit.isEnabled());
        submit.performClick();
        idle();
        // The server lists no assignments for this lecture, proving neither the locked taps nor
        // the offline tap uploaded anything.
        assertTrue(api.getAssigmentsTutot(AppRun.params("email", TUTOR, "lectureid", lectureId)).execute().body()
                .getAssignment_data().isEmpty());
    }

    @Test
    public void profileSavesDetailsWithQualificationAndUploadsPicture() throws IOException {
        // Built directly rather than through AppRun.launch so the controller can later pause, stop
        // and destroy the activity mid-upload.
        ActivityController<TutorActivity> tutor = Robolectric.buildActivity(TutorActivity.class).setup();
        FragmentActivity home = tutor.get();
        try {
            home.findViewById(R.id.profile).performClick();
            idle();
            View profile = home.getSupportFragmentManager().findFragmentByTag("freg").getView();
            // Each field is read-only until its edit button is tapped.
            for (int id : new int[]{R.id.namededitbtn, R.id.passwordededitbtn, R.id.aboutmeededitbtn, R.id.qualificationeditbtn}) {
                profile.findViewById(id).performClick();
            }
            fill(profile, new int[]{R.id.name, R.id.password, R.id.aboutme, R.id.qualification},
                    "Tess Tutor", "newpass1", "I teach accents", "PhD Phonetics");
            profile.findViewById(R.id.savebtn).performClick();
            // Saving puts the fields back to read-only, which marks the save as done.
            AppRun.until(() -> !profile.findViewById(R.id.name).isEnabled());
            // The drawer header reads the new name.
            assertEquals("Tess Tutor", text(home.findViewById(R.id.headername)));
            // Signing in with the new password proves the password changed; the returned record
            // holds the saved fields.
            JsonObject saved = login("newpass1");
            assertEquals("PhD Phonetics", saved.get("qualificationn").getAsString());
            assertEquals("I teach accents", saved.get("aboutme").getAsString());

            // A picture picked from the gallery is uploaded and becomes the tutor's picture.
            profile.findViewById(R.id.selectDp).performClick();
            Intent pick = shadowOf(home).getNextStartedActivityForResult().intent;
            Uri uri = Uri.parse("content://media/external/images/media/7");
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A 4×4 PNG is enough for the picture to be decoded and uploaded; its bytes are served
            // for the content URI.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
            shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
            // The stored user's image URL starts empty and fills in once the upload response
            // arrives.
            AppRun.until(() -> !SharedPrefManager.getInstance(app).getUser().getImageUrl().isEmpty());
            assertEquals(SharedPrefManager.getInstance(app).getUser().getImageUrl(),
                    login("newpass1").get("imgurl").getAsString());

            // a picture still being sent when the app closes fails quietly
            ServerSocket hung = AppRun.unanswering();
            profile.findViewById(R.id.selectDp).performClick();
            pick = shadowOf(home).getNextStartedActivityForResult().intent;
            shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
            tutor.pause().stop().destroy();
            AppRun.fail(hung);
        } finally {
            // Other tests sign in as the seeded tutor.
            api.SaveProfileQualification(TUTOR, "Tutor", "tutor123", "", "MA English").execute();
        }
    }

    @Test
    public void shareSendsTheReferralIdThroughAChooser() {
        Activity home = AppRun.launch();
        home.findViewById(R.id.share).performClick();
        // The share button starts a chooser wrapping the real send intent in EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("referral number while signup:1001"));
    }

    @Test
    public void settingsKeepTheChosenDifficulty() {
        FragmentActivity home = (FragmentActivity) AppRun.launch();
        home.findViewById(R.id.setting).performClick();
        idle();
        // The settings and profile screens are both loaded into the fragment tag "freg".
        View settings = home.getSupportFragmentManager().findFragmentByTag("freg").getView();
        settings.findViewById(R.id.difficultyHard).performClick();
        settings.findViewById(R.id.backPress).performClick();
        idle();
        home.findViewById(R.id.setting).performClick();
        idle();
        // A new fragment is looked up because reopening settings replaces the view; a checked hard
        // button means the choice was stored, not just shown.
        settings = home.getSupportFragmentManager().findFragmentByTag("freg").getView();
        assertTrue(((RadioButton) settings.findViewById(R.id.difficultyHard)).isChecked());
    }

    @Test
    public void helpAndSupportMailsTheTutorsMessage() throws IOException {
        Activity home = AppRun.launch();
        home.findViewById(R.id.suggestions).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        // nanoTime makes the message unique, so text left in the outbox by earlier runs can't
        // satisfy the check.
        String message = "Where is the quiz list? " + System.nanoTime();
        ((EditText) help.findViewById(R.id.msgbox)).setText(message);
        help.findViewById(R.id.submitbtn).performClick();
        AppRun.until(() -> help.findViewById(R.id.response).getVisibility() == View.VISIBLE);
        // The stub server's outbox path comes from the stubserver.outbox property, with a default
        // under target.
        String outbox = new String(Files.readAllBytes(Paths.get(System.getProperty("stubserver.outbox",
                "target/stubserver-outbox.txt"))), StandardCharsets.UTF_8);
        // The mail subject names the sender as a tutor with the signed-in email, and the body
        // follows on the next line.
        assertTrue(outbox.contains("Subject: Message from Tutor <" + TUTOR + ">\n" + message));
    }

    @Test
    public void logoutForgetsTheTutorAndTheAppStartsAtLogin() {
        Activity home = AppRun.launch();
        home.findViewById(R.id.logout).performClick();
        // Logout asks for confirmation first.
        yes();
        assertTrue(home.isFinishing());
        // With the session forgotten, the next launch lands on LoginActivity instead of the tutor
        // home.
        assertTrue(AppRun.launch() instanceof LoginActivity);
    }

    // ---- helpers

    /** A lecture of topic 1 (Pronunciation), level 1, made and published by the tutor. */
    private void newLecture() throws IOException {
        // The nanoTime suffix keeps the title unique, so row lookups by title can't match a
        // lecture left by another test or run.
        lectureTitle = "Greetings lecture " + System.nanoTime();
        // The new lecture's id is read from the lecture_object of the add response.
        lectureId = api.addLecture(lectureTitle, "Saying hello", TUTOR, "1", "1", "https://www.youtube.com/watch?v=abc")
                .execute().body().getAsJsonObject("lecture_object").get("id").getAsString();
        // Published with status 1 so it is listed for students as well as the tutor.
        api.publishLecture(AppRun.params("published_by", TUTOR, "lecture_id", lectureId, "status", "1")).execute();
    }

    /** The tutor's row of the lecture, reached through the topic grid. */
    private View lectureRow(FragmentActivity home) {
        row(home.findViewById(R.id.recyclerView), R.id.gradename, "Pronunciation")
                .findViewById(R.id.mainLayout).performClick();
        // Lets the topic tap's fragment transaction commit so "freg" holds the lecture list.
        idle();
        View lectures = home.getSupportFragmentManager().findFragmentByTag("freg").getView();
        return row(lectures.findViewById(R.id.recyclerView), R.id.tname, lectureTitle);
    }

    private View addAssignment(FragmentActivity home, View lectureRow) {
        // Opens the lecture row's menu and picks "add assignment", then returns the AddAssignment
        // dialog's view.
        menu(lectureRow.findViewById(R.id.dotmenu), R.id.action_add_assignment);
        return dialog(home, "AddAssignment");
    }

    /** The text typed and confirmed, then the microphone hears the words. */
    private static void practise(View dialog, String typed, String heard) {
        EditText texte = dialog.findViewById(R.id.texte);
        texte.setText(typed);
        // The done action confirms the typed text, which becomes the sentence the practise is
        // scored against.
        texte.onEditorAction(EditorInfo.IME_ACTION_DONE);
        dialog.findViewById(R.id.micbtn).performClick();
        // AppRun.hear feeds the heard words to the recognition started by the mic tap.
        AppRun.hear(heard);
    }

    /** The server answers the tap with an HTTP error: the button can be tapped again. */
    private static void httpError(View submit) {
        // AppRun.serverErrors returns the server address in use; it is written back to
        // mraccentschool.server afterwards so later requests reach the working server again.
        String server = AppRun.serverErrors();
        // Toasts are counted first so only a toast shown after this tap is awaited.
        int toasts = ShadowToast.shownToastCount();
        submit.performClick();
        AppRun.until(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Network Error.", ShadowToast.getTextOfLatestToast());
        System.setProperty("mraccentschool.server", server);
        // The button must stay enabled after the error so the caller can tap it again.
        assertTrue(submit.isEnabled());
    }

    /** Types a comment in AddComment; returns the one it showed. */
    private static String comment(FragmentActivity activity, View dialog, String comment) {
        dialog.findViewById(R.id.addCommentBtn).performClick();
        View editor = dialog(activity, "showAddCommentDialog");
        // Read before typing, so the caller sees what the editor showed on opening.
        String before = text(editor, R.id.commentEdit);
        fill(editor, new int[]{R.id.commentEdit}, comment);
        editor.findViewById(R.id.submit).performClick();
        // Lets the comment's submit and the editor's dismissal finish before the caller continues.
        idle();
        return before;
    }

    /** Signs in a new student and opens the lecture page as AdapterLectureStudent does. */
    private LecturePageStudent studentPage() throws IOException {
        // A new student each call, so nothing carries over from earlier attempts.
        String email = AppRun.newStudent().getEmail();
        for (LectureDetail lecture : api.getStudentLectures(AppRun.params("email", email, "topic_id", "1",
                "level_id", "1")).execute().body().getLectureData()) {
            // Titles are unique per test, so the first match is this test's lecture.
            if (lecture.getTitle().equals(lectureTitle)) {
                Intent intent = new Intent(app, LecturePageStudent.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("lecture_obj", lecture);
                intent.putExtras(bundle);
                return Robolectric.buildActivity(LecturePageStudent.class, intent).setup().get();
            }
        }
        // Reached when the lecture isn't in the student list for topic 1, level 1.
        throw new AssertionError("lecture not listed for students");
    }

    private JsonObject login(String password) throws IOException {
        // Takes the first record of login_data; fails if the sign-in body is missing.
        return api.SignIn(TUTOR, password).execute().body().getAsJsonArray("login_data").get(0).getAsJsonObject();
    }

    private static void menu(View anchor, int item) {
        // The click shows the popup; the item's listener is then called directly, as a tap would.
        anchor.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        // Runs whatever the menu action posted, such as showing a dialog.
        idle();
    }

    private static View dialog(FragmentActivity activity, String tag) {
        // Idles first so a pending show transaction commits before the fragment is looked up.
        idle();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Fails with the tag in the message when the fragment is missing or its view isn't created
        // yet.
        assertTrue(tag + " not shown", fragment != null && fragment.getView() != null);
        return fragment.getView();
    }

    /** "Yes" on the confirmation shown last. */
    private static void yes() {
        // button1 is the positive button of the latest alert dialog.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
    }

    /** The row whose TextView id shows text, the list scrolled to its end where new items go. */
    private static View row(RecyclerView list, int id, String text) {
        // A one-element array because the lambda can only capture effectively final locals.
        View[] found = new View[1];
        AppRun.until(() -> {
            if (list.getAdapter().getItemCount() > 0) {
                // Scrolls to the last item each poll, since new items are added at the end and
                // only laid-out children are searched.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView view = list.getChildAt(i).findViewById(id);
                if (view != null && text.equals(view.getText().toString())) {
                    // Keeps the last child showing the text, so with repeated text the lowest
                    // visible row wins.
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static View item(RecyclerView list, int position) {
        // A holder exists only once the position is laid out, so this waits for it.
        AppRun.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void fill(View root, int[] ids, String... texts) {
        // Ids and texts are paired by index; fewer texts than ids throws, and extra texts are
        // ignored.
        for (int i = 0; i < ids.length; i++) {
            ((EditText) root.findViewById(ids[i])).setText(texts[i]);
        }
    }

    private static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    private static String text(View view) {
        // The view must be a TextView or a subclass such as EditText, or the cast throws.
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs all tasks queued on the main looper, including posted UI work and fragment
        // transactions.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
