/*
 * Drives the student side of the app against the stub server: the home header and topic grid, each
 * topic's lecture list and its level filter, the lecture page with speech, video and results, the
 * profile editor, the time stats, My Scores, comprehension results kept offline, and screens left
 * before their request fails. Content is made as the tutor through APIInterface, with titles made
 * unique by nanoTime and recorded in titles so that rows can be found by title. Screens are
 * reached through the support fragment tagged "freg". row() scrolls each adapter position into
 * view, so rows off screen get bound and compared. idle() advances the main looper 100 ms at a
 * time, and AppRun.until waits out the asynchronous answers.
 */
package com.ralvano.mraccentschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayerBridge;
import com.ralvano.mraccentschool.activity.HomeActivity;
import com.ralvano.mraccentschool.activity.LecturePageStudent;
import com.ralvano.mraccentschool.activity.SplashActivity;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.functional.SharedPrefQuizResult;
import com.ralvano.mraccentschool.moduleClasses.CompLectureDetail;
import com.ralvano.mraccentschool.moduleClasses.QuizResult;
import com.ralvano.mraccentschool.moduleClasses.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/** The student's home, lectures, level, lecture page, profile, stats and scores, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class StudentHomeTest {
    /**
     * The author of every lecture, quiz and comprehension made here, and the email whose
     * comprehensions are counted.
     */
    private static final String TUTOR = "tutor@example.com";
    /**
     * 86,400,000 ms. Days are stepped as fixed 24-hour spans from the current instant.
     */
    private static final long DAY = 24 * 3600 * 1000L;
    private APIInterface api;
    // the titles of the lectures made here, by id
    private final Map<String, String> titles = new HashMap<>();

    @Before
    public void setUp() {
        AppRun.fresh();
        // A new client is made after AppRun.fresh(), so it uses the server setting of this run.
        api = APIClient.getClient().create(APIInterface.class);
    }

    @Test
    public void homeShowsHeaderPurchaseEntryAndTopics() throws IOException {
        User user = AppRun.newStudent();
        // The picture reaches the server before sign-in. The header is then waited on until it
        // holds a drawable.
        api.AddProfilePic(user.getEmail(), Base64.getEncoder().encodeToString(png())).execute();
        AppRun.signIn(user.getEmail(), "secret1");
        Activity home = AppRun.launch();
        assertEquals("New Student", text(home, R.id.headername));
        ImageView picture = home.findViewById(R.id.headerdp);
        AppRun.until(() -> picture.getDrawable() != null);
        assertEquals(View.VISIBLE, home.findViewById(R.id.purchaselayout).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.premiumlogo).getVisibility());
        RecyclerView topics = home.findViewById(R.id.recyclerView);
        // The grid is filled asynchronously and ends with four topics.
        AppRun.until(() -> topics.getAdapter().getItemCount() == 4);
        assertNotNull(row(topics, R.id.gradename, "Pronunciation"));
        assertNotNull(row(topics, R.id.gradename, "Comprehension"));
    }

    @Test
    public void topicListsPublishedLecturesOfLevelWithRefreshAndEmptyText() throws IOException {
        AppRun.newStudent();
        // The level is stored before launch, so the lists are filtered at level 3 from the start.
        prefs().edit().putInt("RadioLevelTag", 3).apply();
        // topic 3 at level 3 has no published lecture in any test but this one
        String id = addLecture("3", "3", "Advanced talk " + System.nanoTime());
        Activity home = AppRun.launch();
        RecyclerView list = openTopic(home, "Conversation");
        assertEquals("Conversation", text(home, R.id.appbartxt));
        // The lecture is still unpublished, so the list is empty and shows its no-data text.
        AppRun.until(() -> home.findViewById(R.id.noDataTxt).getVisibility() == View.VISIBLE);

        publish(id);
        // The refresh listener is called directly; only the reload after publishing can bring the
        // new lecture into the list.
        refresh(home.findViewById(R.id.swiperefresh));
        AppRun.until(() -> home.findViewById(R.id.noDataTxt).getVisibility() == View.GONE);
        View row = listed(list, R.id.tname, title(id));
        // A level-3 lecture shows its level as "Advance".
        assertEquals("Advance", text(row, R.id.leveltxt));
    }

    @Test
    public void levelChosenInDialogChangesTheListedLectures() throws IOException {
        AppRun.newStudent();
        // Two lectures of topic 3, at levels 1 and 2; only the level chosen in the dialog should
        // be listed.
        String beginner = title(publish(addLecture("3", "1", "Beginner " + System.nanoTime())));
        String intermediate = title(publish(addLecture("3", "2", "Intermediate " + System.nanoTime())));
        FragmentActivity home = (FragmentActivity) AppRun.launch();
        home.findViewById(R.id.levelBtn).performClick();
        idle();
        View dialog = home.getSupportFragmentManager().findFragmentByTag("LevelSelectionsDialog").getView();
        // The dialog needs continue1 before the level buttons, then Intermediate, then submit.
        dialog.findViewById(R.id.continue1).performClick();
        dialog.findViewById(R.id.Intermediate).performClick();
        dialog.findViewById(R.id.submit).performClick();
        idle();
        // After submit the dialog fragment is gone from the manager.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("LevelSelectionsDialog"));

        RecyclerView list = openTopic(home, "Conversation");
        listed(list, R.id.tname, intermediate);
        // The beginner lecture is absent. row() returns null because it scans the whole list, not
        // just the visible part.
        assertNull(row(list, R.id.tname, beginner));
    }

    @Test
    public void lecturePageReadsDescriptionCuesVideoAndListsOwnResults() throws IOException {
        User student = AppRun.newStudent();
        String title = lectureWithResults(student);
        // an attempt in which no word at all was counted
        String silent = api.uploadLectureAssignment(AppRun.params("uploaded_by", TUTOR, "lectureid",
                titles.keySet().iterator().next(), "comment", "", "content", "Say nothing")).execute().body()
                .getAssignment_object().getId();
        api.saveSpeakingAssignmentResult(AppRun.params("email", student.getEmail(), "assignmentid", silent,
                "correctwords", "0", "wrongwords", "0", "speakingspeed", "1.0", "attempts", "1")).execute();
        Activity home = AppRun.launch();
        listed(openTopic(home, "Vowels"), R.id.tname, title).findViewById(R.id.thumbnail).performClick();
        ActivityController<LecturePageStudent> opened =
                Robolectric.buildActivity(LecturePageStudent.class, shadowOf(home).getNextStartedActivity()).setup();
        Activity page = opened.get();
        assertEquals(title, text(page, R.id.appbartxt));
        String description = "About " + title;
        assertEquals(description, text(page, R.id.descriptionTxt));

        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine does not call onInit itself, so a successful init is reported by hand
        // before the speak button is used.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        page.findViewById(R.id.descSpeakBtn).performClick();
        assertEquals(description, shadowOf(tts).getLastSpokenText());
        // The range callback for characters 6 to 11 must turn into a single background span over
        // exactly that range.
        shadowOf(tts).getUtteranceProgressListener().onRangeStart("messageID", 6, 11, 0);
        Spanned shown = (Spanned) ((TextView) page.findViewById(R.id.descriptionTxt)).getText();
        BackgroundColorSpan[] marks = shown.getSpans(0, shown.length(), BackgroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(6, shown.getSpanStart(marks[0]));
        assertEquals(11, shown.getSpanEnd(marks[0]));
        // the shadow engine finishes the utterance: the highlight goes
        idle();
        // Plain text again, with no spans left, once the utterance is done.
        assertFalse(((TextView) page.findViewById(R.id.descriptionTxt)).getText() instanceof Spanned);

        // The video id is taken from the watch URL that addLecture stores, and the cue starts at
        // 0.0 seconds.
        assertEquals("javascript:loadVideo('Xy_12-ab', 0.0)", cuedVideo(page));

        View assignment = listed(page.findViewById(R.id.recyclerViewAssignment), R.id.content, "Read me");
        // 3 correct of 3 + 1 words gives 3 / 4, which is 75.0%.
        assertEquals("Accuracy 75.0%", text(assignment, R.id.percentageTxt));
        View nothing = listed(page.findViewById(R.id.recyclerViewAssignment), R.id.content, "Say nothing");
        assertEquals("Accuracy 0.0%", text(nothing, R.id.percentageTxt));
        View quiz = listed(page.findViewById(R.id.recyclerViewQuiz), R.id.content, title + " quiz");
        // The quiz row shows the 70 saved as the student's percentage.
        assertEquals("Score 70%", text(quiz, R.id.percentageTxt));
        // left by its back icon, the page lets its speech engine go
        page.findViewById(R.id.backPress).performClick();
        // The destroy that follows the back icon must shut the speech engine down.
        opened.destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void profileSavesDiscardsAndUploadsPicture() throws IOException {
        User user = AppRun.newStudent();
        FragmentActivity home = (FragmentActivity) AppRun.launch();
        View profile = drawer(home, R.id.profile);
        // Each edit button makes its field editable. After discard the name field is disabled
        // again.
        profile.findViewById(R.id.namededitbtn).performClick();
        ((EditText) profile.findViewById(R.id.name)).setText("Renamed Student");
        profile.findViewById(R.id.passwordededitbtn).performClick();
        ((EditText) profile.findViewById(R.id.password)).setText("newpass1");
        profile.findViewById(R.id.aboutmeededitbtn).performClick();
        ((EditText) profile.findViewById(R.id.aboutme)).setText("I speak English every day");
        // The five words typed leave 45 remaining, so the count is against 50 words.
        assertEquals("45 words remaining", text(profile, R.id.totalwordstxt));
        profile.findViewById(R.id.savebtn).performClick();
        // The stored user changes only after the server accepts the save, so the wait covers the
        // round trip.
        AppRun.until(() -> "Renamed Student".equals(stored().getName()));
        assertEquals("newpass1", stored().getPassword());
        assertEquals("I speak English every day", stored().getAboutme());
        assertEquals("Renamed Student", text(home, R.id.headername));
        // Signing in with the new password shows that the password and about text reached the
        // server, not just the device.
        JsonObject login = api.SignIn(user.getEmail(), "newpass1").execute().body();
        assertEquals("I speak English every day", login.getAsJsonArray("login_data").get(0).getAsJsonObject()
                .get("aboutme").getAsString());

        profile.findViewById(R.id.namededitbtn).performClick();
        ((EditText) profile.findViewById(R.id.name)).setText("Someone Else");
        profile.findViewById(R.id.discardbtn).performClick();
        // Discard puts back the saved name, not the typed one.
        assertEquals("Renamed Student", text(profile, R.id.name));
        assertFalse(profile.findViewById(R.id.name).isEnabled());

        ImageView header = home.findViewById(R.id.headerdp);
        // No picture yet: the student was created without one.
        assertNull(header.getDrawable());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The content resolver answers the picked Uri with PNG bytes, as a gallery pick would
        // supply them.
        shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        profile.findViewById(R.id.selectDp).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        // The chooser's result carries the picked Uri, as a real gallery would return it.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        assertTrue(((ImageView) profile.findViewById(R.id.userDp)).getDrawable() instanceof BitmapDrawable);
        // The stored image url stays empty until the upload returns the server's url.
        AppRun.until(() -> !stored().getImageUrl().isEmpty());
        login = api.SignIn(user.getEmail(), "newpass1").execute().body();
        assertEquals(stored().getImageUrl(), login.getAsJsonArray("login_data").get(0).getAsJsonObject()
                .get("imgurl").getAsString());
        AppRun.until(() -> header.getDrawable() != null);
    }

    @Test
    public void sessionSecondsAddToTodayAndStatsShowMinutes() throws InterruptedException {
        AppRun.newStudent();
        Date now = new Date();
        String today = day(now);
        // Preferences keep seconds under the English day name, and a second key ending in "C"
        // holds the date those seconds belong to. Today has 120 s and yesterday 300 s.
        prefs().edit().putString(today + "C", new SimpleDateFormat("dd/M/yyyy").format(now)).putLong(today, 120)
                .putLong(day(new Date(now.getTime() - DAY)), 300).apply();
        ActivityController<HomeActivity> home = home();
        // Sleeping just over a second means the session counted on pause adds at least 1 s.
        Thread.sleep(1100);
        home.pause();
        long seconds = prefs().getLong(today, 0);
        // 120 + 1 gives the lower bound 121. Under 180 rules out a much larger count being added.
        assertTrue(String.valueOf(seconds), seconds >= 121 && seconds < 180);

        home.resume();
        View stats = stats(home.get());
        // 121 to 179 s floors to 2 min, yesterday's 300 s is 5 min, and the week adds 2 + 5 to 7
        // min.
        assertEquals("2 min", text(stats, R.id.todayValue));
        assertEquals("5 min", text(stats, R.id.yesterdayValue));
        assertEquals("7 min", text(stats, R.id.weekValue));
    }

    @Test
    public void weekStatsFromStoredDaysOldestFirstAndStaleDayReset() {
        AppRun.newStudent();
        // on a device in another language, too
        Locale device = Locale.getDefault();
        // The device language is French, while day() formats in English. The keys read by the app
        // must still match.
        Locale.setDefault(Locale.FRANCE);
        try {
            weekStats();
        } finally {
            Locale.setDefault(device);
        }
    }

    private void weekStats() {
        Date now = new Date();
        SharedPreferences.Editor editor = prefs().edit();
        // six days ago had 1 minute ... yesterday 6; today holds 10 minutes from a week ago
        for (int back = 1; back <= 6; back++) {
            // back = 1 stores (7 - 1) * 60 = 360 s, 6 min, for yesterday. back = 6 stores 60 s, 1
            // min, for six days ago.
            editor.putLong(day(new Date(now.getTime() - back * DAY)), (7 - back) * 60L);
        }
        // Today's date key says a week ago, so today's 600 s belong to a stale day and must be
        // reset.
        editor.putString(day(now) + "C", new SimpleDateFormat("dd/M/yyyy").format(new Date(now.getTime() - 7 * DAY)))
                .putLong(day(now), 600).apply();
        ActivityController<HomeActivity> home = home();
        // Pause and resume make the activity read and reset the stored days.
        home.pause().resume();

        View stats = stats(home.get());
        assertEquals("0 min", text(stats, R.id.todayValue));
        assertEquals("6 min", text(stats, R.id.yesterdayValue));
        // The week adds 1 + 2 + ... + 6 = 21 min, and the reset today adds nothing.
        assertEquals("21 min", text(stats, R.id.weekValue));
        LinearLayout week = stats.findViewById(R.id.weekLayout);
        // Seven rows, oldest first: row 0 is six days ago and row 6 is today.
        assertEquals(7, week.getChildCount());
        for (int i = 0; i < 7; i++) {
            View row = week.getChildAt(i);
            assertEquals(day(new Date(now.getTime() - (6 - i) * DAY)), text(row, R.id.dayName));
            // Rows 0 to 5 hold 1 to 6 min, and today's row holds 0.
            assertEquals((i == 6 ? 0 : i + 1) + " min", text(row, R.id.dayValue));
            ProgressBar bar = row.findViewById(R.id.dayBar);
            // The largest day, 6 min, sets every bar's maximum.
            assertEquals(6, bar.getMax());
            assertEquals(i == 6 ? 0 : i + 1, bar.getProgress());
        }
    }

    @Test
    public void myScoresListsOwnResultsNewestFirst() throws IOException {
        User student = AppRun.newStudent();
        String title = lectureWithResults(student);
        FragmentActivity home = (FragmentActivity) AppRun.launch();
        RecyclerView list = drawer(home, R.id.myscores).findViewById(R.id.recyclerview);
        // Only the two results that lectureWithResults saved are listed.
        AppRun.until(() -> list.getAdapter().getItemCount() == 2);
        View speaking = row(list, R.id.scoreDesc, "Read me");
        View quiz = row(list, R.id.scoreDesc, title + " quiz");
        assertEquals("75% Speaking Practice", text(speaking, R.id.resultPerc) + " " + text(speaking, R.id.scoretype));
        assertEquals("70% Quiz", text(quiz, R.id.resultPerc) + " " + text(quiz, R.id.scoretype));
        // The speaking result is first. lectureWithResults saves it after the quiz result, so it
        // is the newer one.
        assertEquals(speaking, list.getChildAt(0));
    }

    @Test
    public void comprehensionsWithResultsUnsentOfflineAskForTheInternetOnce() throws IOException {
        AppRun.newStudent();
        // The comprehensions below are made at level 3, so the student must be at level 3 to see
        // them.
        prefs().edit().putInt("RadioLevelTag", 3).apply();
        Map<String, String> tutor = AppRun.params("email", TUTOR);
        // The count before the uploads, so only the comprehensions made by this test are taken
        // from the list after them.
        int before = api.getCompLectures(tutor).execute().body().getLectureData().size();
        String stamp = " " + System.nanoTime();
        for (int i = 0; i < 2; i++) {
            // Each comprehension has one multiple-choice question, with b as the right option.
            api.uploadComprehension(AppRun.params("added_by", TUTOR, "type", "reading", "title", "Comp " + i + stamp,
                    "content", "A short passage.", "level_id", "3", "data", "[{\"text\": \"Pick\", \"option1\": \"a\", "
                    + "\"option2\": \"b\", \"option3\": \"c\", \"option4\": \"d\", \"rightoption\": \"b\", "
                    + "\"questiontype\": \"1\"}]")).execute();
        }
        List<CompLectureDetail> comps = api.getCompLectures(tutor).execute().body().getLectureData();
        // The new comprehensions are expected at the end of the tutor's list, after the first
        // before entries.
        for (CompLectureDetail comp : comps.subList(before, comps.size())) {
            publish(comp.getId());
            // the student's result, kept on the device while it could not be sent
            QuizResult result = new QuizResult();
            result.setAttempted(true);
            result.setPercentage("50");
            // The result is kept on the device under the comprehension's quiz id, as a result that
            // could not be sent.
            SharedPrefQuizResult.getInstance(RuntimeEnvironment.getApplication()).setQResultQuiz(result,
                    comp.getQuiz().getQuiz_id());
        }
        Activity home = AppRun.launch();
        // The device goes offline after the launch, so the grid is already loaded.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        int dialogs = ShadowDialog.getShownDialogs().size();
        listed(openTopic(home, "Comprehension"), R.id.tname, "Comp 1" + stamp);
        // Two unsent results give exactly one more dialog, asking for the internet.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }

    /** Screens left while their request waits, which then fails: nothing crashes. */
    @Test
    public void screensLeftBeforeTheirRequestsFail() throws IOException {
        // Both parts must end without an exception; the checks are only a toast count and reaching
        // the end.
        AppRun.newStudent();
        ActivityController<HomeActivity> controller = home();
        FragmentActivity home = controller.get();
        RecyclerView topics = home.findViewById(R.id.recyclerView);
        AppRun.until(() -> topics.getAdapter().getItemCount() > 0);
        // A ServerSocket that AppRun.fail later uses to make the waiting request fail.
        ServerSocket hung = AppRun.unanswering();
        row(topics, R.id.gradename, "Comprehension").findViewById(R.id.mainLayout).performClick();
        idle();
        Fragment comprehensions = home.getSupportFragmentManager().findFragmentByTag("freg");
        home.getSupportFragmentManager().popBackStack();
        // The popped fragment's context goes null once it is detached, so its answer arrives at a
        // screen that has been left.
        AppRun.until(() -> comprehensions.getContext() == null);
        int toasts = ShadowToast.shownToastCount();
        AppRun.fail(hung);
        // The failure shows one toast and nothing more.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        // a picture being sent while the app is closed
        View profile = drawer(home, R.id.profile);
        // A second upload, this time a picture, is left waiting while the whole activity is
        // destroyed.
        Uri picked = Uri.parse("content://media/external/images/media/8");
        shadowOf(home.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png()));
        hung = AppRun.unanswering();
        profile.findViewById(R.id.selectDp).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // The home activity goes through pause, stop and destroy while the upload still waits; the
        // failure arrives afterwards.
        controller.pause().stop().destroy();
        AppRun.fail(hung);
    }

    // ---- content made by the tutor through the API, with unique titles

    /** A new lecture of the tutor, not yet published; returns its id. */
    private String addLecture(String topic, String level, String title) throws IOException {
        // The watch URL's video id Xy_12-ab is the one that the lecture page's player must cue.
        String id = api.addLecture(title, "About " + title, TUTOR, level, topic,
                "https://www.youtube.com/watch?v=Xy_12-ab").execute().body()
                .getAsJsonObject("lecture_object").get("id").getAsString();
        // Recorded by id, so title() can turn the id the server gives back into the unique title
        // shown in the lists.
        titles.put(id, title);
        return id;
    }

    private String publish(String id) throws IOException {
        // The publish answer's error flag must be false. The id is returned, so calls can be
        // nested.
        assertFalse(api.publishLecture(AppRun.params("published_by", TUTOR, "lecture_id", id, "status", "1"))
                .execute().body().getError());
        return id;
    }

    private String title(String id) {
        return titles.get(id);
    }

    /**
     * A published lecture of topic 2, level 1 with a speaking assignment "Read me" and a quiz, and
     * the student's results: 3 of 4 words, then 70%. Returns its title.
     */
    private String lectureWithResults(User student) throws IOException {
        // Topic 2 is listed under Vowels; the lecture page test opens it from there.
        String id = publish(addLecture("2", "1", "Lecture " + System.nanoTime()));
        String assignment = api.uploadLectureAssignment(AppRun.params("uploaded_by", TUTOR, "lectureid", id,
                "comment", "", "content", "Read me")).execute().body().getAssignment_object().getId();
        JsonObject question = new JsonObject();
        // Every text field of the question is "x"; the result is saved directly, so no answer is
        // given in the app.
        for (String key : new String[]{"text", "option1", "option2", "option3", "option4", "rightoption"}) {
            question.addProperty(key, "x");
        }
        question.addProperty("questiontype", "2");
        String quiz = api.uploadLectureQuiz(AppRun.params("uploaded_by", TUTOR, "lectureid", id, "title",
                title(id) + " quiz", "data", "[" + question + "]")).execute().body().getQuiz_object().getQuiz_id();
        // The quiz result is saved before the speaking result. My Scores, newest first, then puts
        // speaking at the top.
        api.saveLectureQuizResult(AppRun.params("email", student.getEmail(), "quiz_id", quiz, "percentage", "70")).execute();
        api.saveSpeakingAssignmentResult(AppRun.params("email", student.getEmail(), "assignmentid", assignment,
                "correctwords", "3", "wrongwords", "1", "speakingspeed", "1.0", "attempts", "1")).execute();
        return title(id);
    }

    // ---- the app's screens

    /** HomeActivity started as the launcher's splash starts it, with its lifecycle in hand. */
    private static ActivityController<HomeActivity> home() {
        // The splash chooses the next screen, and its intent is used to build HomeActivity, so the
        // home controller's lifecycle can be driven by the test.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return Robolectric.buildActivity(HomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    /** A topic tapped in StudentFragment's grid; StudentLectures' list. */
    private static RecyclerView openTopic(Activity home, String topic) {
        // The grid is filled asynchronously, so the wait comes before the tap.
        RecyclerView topics = home.findViewById(R.id.recyclerView);
        AppRun.until(() -> topics.getAdapter().getItemCount() > 0);
        row(topics, R.id.gradename, topic).findViewById(R.id.mainLayout).performClick();
        idle();
        // The same id is looked up again after the tap and now finds the opened lecture list.
        return home.findViewById(R.id.recyclerView);
    }

    /** A drawer entry tapped; the view of the screen it opened. */
    private static View drawer(FragmentActivity home, int entry) {
        home.findViewById(entry).performClick();
        idle();
        return home.getSupportFragmentManager().findFragmentByTag("freg").getView();
    }

    private static View stats(HomeActivity home) {
        home.findViewById(R.id.stats).performClick();
        // The stats screen is done building once weekLayout exists.
        AppRun.until(() -> home.findViewById(R.id.weekLayout) != null);
        return home.getSupportFragmentManager().findFragmentByTag("freg").getView();
    }

    /** The app's own pull-to-refresh listener, as a pull gesture calls it. */
    private static void refresh(SwipeRefreshLayout layout) {
        try {
            // The listener is kept in a private field, so reflection is the only way to call it
            // without a gesture.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The player page's JavaScript reports the IFrame API and the player ready, as it would in a
     * real WebView; returns the first video call that the page then sends to it.
     */
    private static String cuedVideo(Activity page) {
        // the connectivity broadcast that a device delivers to the new receiver: the player starts
        page.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the broadcast's handling, which starts the player and adds its WebView.
        idle();
        WebView web = webView(page.findViewById(R.id.youtube_player));
        // The player's WebView exposes the bridge as a JavaScript interface. Calling it stands in
        // for the page's script.
        YouTubePlayerBridge bridge = (YouTubePlayerBridge) shadowOf(web).getJavascriptInterface("YouTubePlayerBridge");
        bridge.sendYouTubeIFrameAPIReady();
        bridge.sendReady();
        // run the player's posted calls one by one: the cue comes first, then the pause
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            if (String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("Video(")) {
                return shadowOf(web).getLastLoadedUrl();
            }
        }
        // Null when the looper empties without any video call.
        return null;
    }

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // A depth-first search. For a view that is not a ViewGroup the loop does not run.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list whose view id shows the text, once the list has it. */
    private static View listed(View list, int id, String text) {
        RecyclerView recycler = (RecyclerView) list;
        // The wait only shows that the row exists, so it is looked up once more to return it.
        AppRun.until(() -> row(recycler, id, text) != null);
        return row(recycler, id, text);
    }

    /** The row of the list whose view id shows the text, scrolled into view; null if none. */
    private static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // A row is bound only once it is scrolled into view and laid out. Until then
            // findViewHolderForAdapterPosition returns null.
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView shown = holder == null ? null : holder.itemView.findViewById(id);
            if (shown != null && shown.getText().toString().equals(text)) {
                return holder.itemView;
            }
        }
        return null;
    }

    // ---- small helpers

    private static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 RGB image, all black, encoded as PNG bytes.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    private static String day(Date date) {
        // English day names whatever the device language. The French locale in the week test
        // relies on this.
        return new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
    }

    private static User stored() {
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getUser();
    }

    private static SharedPreferences prefs() {
        // Must name the file the app writes, so that values put here are the ones the app reads.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", Context.MODE_PRIVATE);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        // Advancing 100 ms, rather than only idling, also runs work posted with a short delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
