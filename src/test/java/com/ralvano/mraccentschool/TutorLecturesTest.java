/*
 * Robolectric tests that drive the tutor's screens the way a user would and check each screen
 * against content seeded straight on the server through the Retrofit `APIInterface`. Each test
 * starts from `setUp`, which resets the app, signs the tutor in and builds `api`. The tests then
 * seed lectures, comprehensions, quizzes or assignments with `api`. They launch `TutorActivity`,
 * open topics, fill dialogs, pick popup-menu items and tap visibility switches, then assert on
 * toasts, rows and switch states. `studentSees` briefly replaces the tutor with a new student to
 * read what a student's list shows, then signs the tutor back in. Most helpers advance the main
 * looper themselves, so a test's next assertion reads views only after queued work has run.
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
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.activity.LecturePageTutor;
import com.ralvano.mraccentschool.activity.TutorActivity;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.Consts;
import com.ralvano.mraccentschool.moduleClasses.CompLectureDetail;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import q.rorbin.badgeview.QBadgeView;

/** The tutor's lectures and comprehensions through TutorActivity, and what a student then sees. */
@RunWith(RobolectricTestRunner.class)
public class TutorLecturesTest {
    /**
     * The account signed in before every test; it is also sent as the owner field of every seeded
     * item, so that item shows up in this tutor's lists.
     */
    private static final String TUTOR = "tutor@example.com";
    /**
     * Key of the system property that the tests write back after an `AppRun` helper changes the
     * server; each test restores the value that helper returned.
     */
    private static final String SERVER = "mraccentschool.server";
    // positions of the seeded topics in the grids: 1, 2, 3, then 9 (comprehension)
    private static final int PRONUNCIATION = 0, VOWELS = 1, COMPREHENSION = 3;
    /**
     * Retrofit client that seeds and reads server content without going through any screen; it is
     * created fresh for each test.
     */
    private APIInterface api;

    /**
     * Reset comes first, then sign-in, then the client, so each test sees the same empty app state
     * with the tutor signed in.
     */
    @Before
    public void setUp() {
        AppRun.fresh();
        AppRun.signIn(TUTOR, "tutor123");
        api = APIClient.getClient().create(APIInterface.class);
    }

    /**
     * Checks the four-topic home grid, a failed refresh followed by a retry, and the drawer opened
     * and closed by its buttons.
     */
    @Test
    public void homeListsTopicsRefreshesRetriesAndOpensDrawer() throws IOException {
        FragmentActivity home = tutorHome();
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        // Position 3 of the grid is the comprehension topic, matching COMPREHENSION.
        assertEquals("Comprehension", text(holder(grid, 3), R.id.gradename));
        View retry = home.findViewById(R.id.retry);
        SwipeRefreshLayout swipe = home.findViewById(R.id.swiperefresh);

        // a refresh that cannot reach the server keeps the topics and offers retry
        String server = AppRun.networkDown();
        refresh(home);
        AppRun.until(() -> retry.getVisibility() == View.VISIBLE);
        // The failed refresh leaves all four topics in place rather than emptying the grid.
        assertEquals(4, grid.getAdapter().getItemCount());
        System.setProperty(SERVER, server);
        // Tapping retry hides it at once, before the reload has finished; the wait below then lets
        // the reload run to its end.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        AppRun.until(() -> !swipe.isRefreshing());
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals(View.GONE, retry.getVisibility());

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        // Each open or close needs `slide`, because no frames are drawn here to carry the drawer
        // to its end.
        home.findViewById(R.id.draweropener).performClick();
        slide(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        home.findViewById(R.id.home).performClick();
        slide(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Seeds a lecture with one quiz and one assignment plus a comprehension, then checks the
     * tutor's topic list, the lecture page, the comprehension list, and a publish attempt that
     * fails.
     */
    @Test
    public void topicListsTutorLecturesAndLecturePageItsQuizzesAndAssignments() throws IOException {
        String title = unique("Lecture");
        // Level "2" and topic "2" place the lecture in the VOWELS list as "Intermediate"; `false`
        // leaves it unpublished, so its switch starts unchecked.
        String id = addLecture(title, "2", "2", false);
        assertFalse(api.uploadLectureQuiz(form("uploaded_by", TUTOR, "lectureid", id, "title", title + " quiz",
                "data", QUESTIONS)).execute().body().getError());
        assertFalse(api.uploadLectureAssignment(form("uploaded_by", TUTOR, "lectureid", id,
                "content", title + " speech", "comment", "Slowly")).execute().body().getError());
        String comp = unique("Comp");
        addComprehension(comp, "1", false);

        FragmentActivity home = tutorHome();
        View row = row(openTopic(home, VOWELS), title);
        assertEquals("Intermediate", text(row, R.id.leveltxt));
        assertFalse(((SwitchCompat) row.findViewById(R.id.visibilitySwitch)).isChecked());
        click(row, R.id.thumbnail);
        // The page is built from the intent the thumbnail tap started, as captured by the home
        // activity's shadow.
        ActivityController<LecturePageTutor> opened =
                Robolectric.buildActivity(LecturePageTutor.class, shadowOf(home).getNextStartedActivity()).setup();
        Activity page = opened.get();
        assertEquals(title, text(page.getWindow().getDecorView(), R.id.appbartxt));
        // Both progress bars must be gone before the quiz and assignment lists are read, or those
        // lists could still be empty.
        AppRun.until(() -> page.findViewById(R.id.pbQuiz).getVisibility() == View.GONE
                && page.findViewById(R.id.pbAssignment).getVisibility() == View.GONE);
        assertEquals(title + " quiz", text(holder(page.findViewById(R.id.recyclerViewQuiz), 0), R.id.content));
        assertEquals(title + " speech", text(holder(page.findViewById(R.id.recyclerViewAssignment), 0), R.id.content));
        // left by its back icon, the page lets its speech engine go
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        click(page.getWindow().getDecorView(), R.id.backPress);
        opened.destroy();
        assertTrue(shadowOf(tts).isShutdown());

        // topic "9" lists the tutor's comprehensions instead
        home.getSupportFragmentManager().popBackStackImmediate();
        View compList = openTopic(home, COMPREHENSION);
        View compRow = row(compList, comp);
        assertEquals("reading", text(compRow, R.id.comptype));
        assertEquals("Beginner", text(compRow, R.id.leveltxt));

        // deleted meanwhile (from another device): the server refuses to publish it, the switch goes back
        api.deleteLecture(form("deleted_by", TUTOR, "lecture_id", compLecture(comp).getId())).execute();
        assertEquals("Network Error", toastAfter(() -> press(compRow)));
        idle();
        // The row is looked up again after idling, because the list may have rebound it when the
        // switch went back.
        assertFalse(((SwitchCompat) row(compList, comp).findViewById(R.id.visibilitySwitch)).isChecked());
    }

    /**
     * Walks a video lecture through add, a failed then successful submit, edit, publish,
     * unpublish, a cancelled delete and a confirmed delete.
     */
    @Test
    public void tutorAddsEditsPublishesHidesAndDeletesLecture() {
        String title = unique("Lecture"), edited = title + " v2";
        FragmentActivity home = tutorHome();
        // Every form step below runs with only Wi-Fi connected and no mobile network.
        wifiOnly();
        home.findViewById(R.id.newLecture).performClick();
        View form = dialog(home, "AddLectureDialog");
        // Level position 2 later shows as "Intermediate" in the list; position 3, used when
        // editing, shows as "Advance".
        spin(form, R.id.spinnerLevel, 2);
        Spinner topics = form.findViewById(R.id.spinnerTopics);
        // comprehension is not offered for video lectures
        assertEquals(4, topics.getAdapter().getCount());
        // Topic position 1 files the lecture under PRONUNCIATION, which is grid position 0.
        topics.setSelection(1);
        type(form, R.id.videoUrl, "https://www.youtube.com/watch?v=abc123", R.id.content, "Say it twice");
        // The count taken here proves that a submit with an empty title sets the field error and
        // shows no toast.
        int toasts = ShadowToast.shownToastCount();
        click(form, R.id.submit);
        idle();
        assertEquals("Type Something!", String.valueOf(((EditText) form.findViewById(R.id.title)).getError()));
        assertEquals(toasts, ShadowToast.shownToastCount());
        type(form, R.id.title, title);
        assertEquals("Lecture Successfully Uploaded!", toastAfter(() -> click(form, R.id.submit)));
        // the form is cleared for the next lecture
        assertEquals("", text(form, R.id.title));
        click(form, R.id.backPress);
        idle();

        View list = openTopic(home, PRONUNCIATION);
        assertEquals("Intermediate", text(row(list, title), R.id.leveltxt));
        // Edit is picked from the row's popup menu; the submit button of the edit form starts
        // disabled until a field changes.
        menu(row(list, title), R.id.action_edit);
        View edit = dialog(home, "EditLecture");
        assertFalse(edit.findViewById(R.id.submit).isEnabled());
        type(edit, R.id.title, edited);
        spin(edit, R.id.spinnerLevel, 3);
        assertEquals("Lecture Successfully Updated!", toastAfter(() -> click(edit, R.id.submit)));
        assertEquals("Advance", text(row(list, edited), R.id.leveltxt));
        // The edit leaves the lecture unpublished, so a level-3 student still does not see it.
        assertFalse(studentSees(PRONUNCIATION, 3).contains(edited));

        // The first switch tap publishes and the second one hides; each is checked against a
        // student's view.
        assertEquals("Publication status successfully changed.", toastAfter(() -> press(row(list, edited))));
        assertTrue(studentSees(PRONUNCIATION, 3).contains(edited));
        toastAfter(() -> press(row(list, edited)));
        assertFalse(((SwitchCompat) row(list, edited).findViewById(R.id.visibilitySwitch)).isChecked());
        assertFalse(studentSees(PRONUNCIATION, 3).contains(edited));

        menu(row(list, edited), R.id.delete_action);
        // The negative button keeps the row; the positive one deletes it, and the refresh shows
        // the deletion also holds on the server.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(row(list, edited));
        menu(row(list, edited), R.id.delete_action);
        assertEquals("Deleted successfully.", toastAfter(() -> confirm(DialogInterface.BUTTON_POSITIVE)));
        assertNull(row(list, edited));
        refresh(home);
        assertNull(row(list, edited));
    }

    /**
     * Builds a comprehension with one multiple-choice question and one fill-in-the-blank question,
     * then edits, publishes, hides and deletes it.
     */
    @Test
    public void tutorAddsEditsPublishesAndDeletesComprehension() {
        String title = unique("Comp"), edited = title + " v2";
        FragmentActivity home = tutorHome();
        wifiOnly();
        home.findViewById(R.id.newLectureComp).performClick();
        View form = dialog(home, "AddLectureCompDialog");
        spin(form, R.id.spinnerLevel, 2);
        // Listening is picked here and switched to reading during the edit; the list shows each
        // choice in the comptype field.
        click(form, R.id.rblistening);
        type(form, R.id.etTitle, title, R.id.etParagraph, "The cat sat on the mat.");
        TabLayout tabs = form.findViewById(R.id.tabs);
        // Tab 1 holds the multiple-choice page; the pager follows the tab.
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) form.findViewById(R.id.pager)).getCurrentItem());
        type(form, R.id.etQuestion, "Where did the cat sit?", R.id.etOne, "bed", R.id.etTwo, "mat", R.id.etThree, "box",
                R.id.etFour, "car");
        // Option two ("mat") is marked as correct, and the server later reports it as the right
        // answer.
        click(form, R.id.rbTwo);
        // Each "add more" counts in the badge: 1 after the multiple-choice question, 2 after the
        // blank.
        click(form, R.id.btnAddMore);
        QBadgeView badge = find(form, QBadgeView.class);
        assertEquals("1", badge.getText().toString());
        tabs.getTabAt(2).select();
        type(form, R.id.etQuestionFITB, "The cat sat on the ");
        // This button inserts the blank that the review list shows as "__________" after the typed
        // text.
        click(form, R.id.btnAddSpecialCharacters);
        type(form, R.id.etQuestionFITBanswer, "mat");
        click(form, R.id.btnAddMoreFITB);
        assertEquals("2", badge.getText().toString());
        // Tab 3 lists the queued questions; position 1 is the fill-in-the-blank one.
        tabs.getTabAt(3).select();
        RecyclerView questions = form.findViewById(R.id.quizRecyclerView);
        assertTrue(text(holder(questions, 1), R.id.desc).startsWith("The cat sat on the __________"));
        click(form, R.id.submit);
        // After a successful submit the queue empties and the badge is hidden.
        AppRun.until(() -> questions.getAdapter().getItemCount() == 0);
        assertEquals(View.GONE, badge.getVisibility());
        click(form, R.id.backPress);
        idle();

        View list = openTopic(home, COMPREHENSION);
        assertEquals("listening", text(row(list, title), R.id.comptype));
        menu(row(list, title), R.id.action_edit);
        View edit = dialog(home, "EditComprehension");
        assertFalse(edit.findViewById(R.id.submit).isEnabled());
        click(edit, R.id.rbreading);
        type(edit, R.id.title, edited);
        assertEquals("Lecture Successfully Updated!", toastAfter(() -> click(edit, R.id.submit)));
        assertEquals("reading", text(row(list, edited), R.id.comptype));
        // Only the type and title were edited, so the level chosen when adding, "Intermediate",
        // remains.
        assertEquals("Intermediate", text(row(list, edited), R.id.leveltxt));

        menu(row(list, edited), R.id.action_edit_q);
        // Opens the question list from the row menu and edits its first question, the
        // multiple-choice one.
        holder(dialog(home, "QuizListTutor").findViewById(R.id.quizRecyclerView), 0).findViewById(R.id.edit_item)
                .performClick();
        View question = dialog(home, "editQuestion");
        assertEquals("Where did the cat sit?", text(question, R.id.etQuestion));
        type(question, R.id.etQuestion, "Where is the cat?");
        click(question, R.id.submit);
        // The wait lasts until the server returns the new wording; the answer and the second
        // question's type "2" (the blank) must survive the edit.
        AppRun.until(() -> "Where is the cat?".equals(compLecture(edited).getQuiz().getQuestions().get(0).getQuestion()));
        assertEquals("mat", compLecture(edited).getQuiz().getQuestions().get(0).getRightAnswer());
        assertEquals("2", compLecture(edited).getQuiz().getQuestions().get(1).getQuestion_type_id());

        // Level-2 students see the comprehension only while it is published.
        assertFalse(studentSees(COMPREHENSION, 2).contains(edited));
        assertEquals("Publication status successfully changed.", toastAfter(() -> press(row(list, edited))));
        assertTrue(studentSees(COMPREHENSION, 2).contains(edited));
        toastAfter(() -> press(row(list, edited)));
        assertFalse(studentSees(COMPREHENSION, 2).contains(edited));

        menu(row(list, edited), R.id.delete_action);
        assertEquals("Deleted successfully.", toastAfter(() -> confirm(DialogInterface.BUTTON_POSITIVE)));
        assertNull(row(list, edited));
        assertNull(compLecture(edited));
    }

    /**
     * If the topics request fails with an HTTP error, the add-lecture dialog still opens but keeps
     * its content invisible.
     */
    @Test
    public void addLectureFormStaysHiddenWhenTheTopicsRequestFails() {
        FragmentActivity home = tutorHome();
        // not yet fetched, and the server answers an HTTP error
        Consts.topicList.clear();
        String server = AppRun.serverErrors();
        // The finally block restores the server even if no toast appears, so later tests run
        // against the working server.
        try {
            toastAfter(() -> home.findViewById(R.id.newLecture).performClick());
        } finally {
            System.setProperty(SERVER, server);
        }
        assertEquals(View.INVISIBLE, dialog(home, "AddLectureDialog").findViewById(R.id.contentLayout).getVisibility());
    }

    /**
     * After a row leaves the list because its lecture moved to another topic, tapping the row that
     * was below it publishes that row's own lecture.
     */
    @Test
    public void rowBelowALectureMovedToAnotherTopicPublishesItsOwnLecture() throws IOException {
        String moved = unique("Moved"), below = unique("Below");
        addLecture(moved, "2", "2", false);
        addLecture(below, "2", "2", false);
        FragmentActivity home = tutorHome();
        View list = openTopic(home, VOWELS);
        menu(row(list, moved), R.id.action_edit);
        View edit = dialog(home, "EditLecture");
        // Topic position 3 moves the lecture out of VOWELS, so its row disappears from this list.
        spin(edit, R.id.spinnerTopics, 3);
        assertEquals("Lecture Successfully Updated!", toastAfter(() -> click(edit, R.id.submit)));
        assertNull(row(list, moved));

        assertEquals("Publication status successfully changed.", toastAfter(() -> press(row(list, below))));
        idle();
        // Both the switch and a level-2 student's view confirm that the lecture named "below" was
        // the one published.
        assertTrue(((SwitchCompat) row(list, below).findViewById(R.id.visibilitySwitch)).isChecked());
        assertTrue(studentSees(VOWELS, 2).contains(below));
    }

    /** Screens left while their request waits, which then fails: the failure is told, nothing crashes. */
    @Test
    public void screensLeftBeforeTheirRequestsFail() throws IOException {
        FragmentActivity home = tutorHome();
        for (int topic : new int[]{VOWELS, COMPREHENSION}) {
            // The returned socket accepts the request and gives no answer; `AppRun.fail` later
            // ends that request with a failure.
            ServerSocket hung = AppRun.unanswering();
            holder(home.findViewById(R.id.recyclerView), topic).findViewById(R.id.mainLayout).performClick();
            idle();
            Fragment lectures = home.getSupportFragmentManager().findFragmentByTag("freg");
            home.getSupportFragmentManager().popBackStack();
            // Waits until the lecture fragment is detached, so the failure arrives after its
            // screen is gone; a toast is still expected.
            AppRun.until(() -> lectures.getContext() == null);
            toastAfter(() -> AppRun.fail(hung));
        }

        ServerSocket hung = AppRun.unanswering();
        // The same check for the home activity: it is fully destroyed before its pending request
        // fails.
        ActivityController<TutorActivity> tutor = Robolectric.buildActivity(TutorActivity.class).setup();
        tutor.pause().stop().destroy();
        toastAfter(() -> AppRun.fail(hung));
    }

    /** A student's screen lists only the published lectures of the chosen level and topic. */
    @Test
    public void studentSeesOnlyPublishedLecturesOfLevelAndTopic() throws IOException {
        String shown = unique("Shown"), otherLevel = unique("Level3"), hidden = unique("Hidden"),
                otherTopic = unique("Topic3"), comp = unique("CompShown"), compOtherLevel = unique("CompL1");
        // Arguments after the title are level, topic and published.
        addLecture(shown, "2", "2", true);
        addLecture(otherLevel, "3", "2", true);
        addLecture(hidden, "2", "2", false);
        addLecture(otherTopic, "2", "3", true);
        addComprehension(comp, "2", true);
        addComprehension(compOtherLevel, "1", true);

        List<String> lectures = studentSees(VOWELS, 2);
        assertTrue(lectures.contains(shown));
        assertFalse(lectures.contains(otherLevel) || lectures.contains(hidden) || lectures.contains(otherTopic));
        List<String> comps = studentSees(COMPREHENSION, 2);
        assertTrue(comps.contains(comp));
        assertFalse(comps.contains(compOtherLevel));
    }

    // ---- the app's screens

    private static FragmentActivity tutorHome() {
        Activity a = AppRun.launch();
        assertTrue(a instanceof TutorActivity);
        RecyclerView grid = a.findViewById(R.id.recyclerView);
        AppRun.until(() -> grid.getAdapter().getItemCount() == 4);
        return (FragmentActivity) a;
    }

    /** Taps a topic of the grid on screen and waits for the list that opens: its view. */
    private static View openTopic(FragmentActivity a, int position) {
        holder(a.findViewById(R.id.recyclerView), position).findViewById(R.id.mainLayout).performClick();
        idle();
        View list = a.getSupportFragmentManager().findFragmentByTag("freg").getView();
        SwipeRefreshLayout swipe = list.findViewById(R.id.swiperefresh);
        AppRun.until(() -> !swipe.isRefreshing());
        return list;
    }

    /** Titles a new student of the level sees on the topic's screen; the tutor is signed in again after. */
    private static List<String> studentSees(int topic, int level) {
        AppRun.newStudent();
        // The student's level is written with `commit` before launch, so the stored value is
        // already there when the student's screens start.
        RuntimeEnvironment.getApplication().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36",
                Context.MODE_PRIVATE).edit().putInt("RadioLevelTag", level).commit();
        FragmentActivity home = (FragmentActivity) AppRun.launch();
        RecyclerView grid = home.findViewById(R.id.recyclerView);
        AppRun.until(() -> grid.getAdapter().getItemCount() == 4);
        RecyclerView list = openTopic(home, topic).findViewById(R.id.recyclerView);
        List<String> titles = new ArrayList<>();
        // Rows without a title field are skipped rather than added as null.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView name = holder(list, i).findViewById(R.id.tname);
            if (name != null) {
                titles.add(name.getText().toString());
            }
        }
        AppRun.signIn(TUTOR, "tutor123");
        return titles;
    }

    /** The row of the list whose title is the given one, or null. */
    private static View row(View screen, String title) {
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        for (int i = list.getAdapter().getItemCount() - 1; i >= 0; i--) {
            View row = holder(list, i);
            if (title.equals(text(row, R.id.tname))) {
                return row;
            }
        }
        return null;
    }

    /** The item view at the position, scrolled into view. */
    private static View holder(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, h);
        return h.itemView;
    }

    /**
     * Idles first so that a just-requested dialog fragment has been added before it is looked up
     * by its tag.
     */
    private static View dialog(FragmentActivity a, String tag) {
        idle();
        DialogFragment d = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag, d);
        return d.getView();
    }

    /** Picks an item of the row's popup menu. */
    private static void menu(View row, int item) {
        click(row, R.id.dotmenu);
        android.widget.PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    /**
     * Taps a button of the latest dialog, which is expected to be an AppCompat `AlertDialog`.
     */
    private static void confirm(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** A user's tap on the row's visibility switch. */
    private static void press(View row) {
        SwitchCompat visibility = row.findViewById(R.id.visibilitySwitch);
        visibility.setPressed(true);
        visibility.performClick();
        visibility.setPressed(false);
    }

    /**
     * Works on the list fragment tagged "freg", so a topic must already be open.
     */
    private static void refresh(FragmentActivity a) {
        SwipeRefreshLayout swipe = a.getSupportFragmentManager().findFragmentByTag("freg").getView()
                .findViewById(R.id.swiperefresh);
        // what a pull on the list does
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        AppRun.until(() -> !swipe.isRefreshing());
    }

    /**
     * Only a toast shown after the action counts; the method waits for the count to rise and
     * returns the newest toast's text.
     */
    private static String toastAfter(Runnable action) {
        int before = ShadowToast.shownToastCount();
        action.run();
        AppRun.until(() -> ShadowToast.shownToastCount() > before);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Types each value into the field of the id before it. */
    private static void type(View form, Object... idValue) {
        for (int i = 0; i < idValue.length; i += 2) {
            ((TextView) form.findViewById((Integer) idValue[i])).setText((String) idValue[i + 1]);
        }
    }

    private static void click(View in, int id) {
        in.findViewById(id).performClick();
    }

    private static void spin(View in, int id, int position) {
        ((Spinner) in.findViewById(id)).setSelection(position);
    }

    /**
     * Returns null when the id is absent from the view, which lets `row` test rows that have no
     * title field.
     */
    private static String text(View in, int id) {
        TextView view = in.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    /**
     * Depth-first search that includes the root itself; the first match in child order wins, and
     * null means there is none.
     */
    private static <T extends View> T find(View in, Class<T> type) {
        if (type.isInstance(in)) {
            return type.cast(in);
        }
        for (int i = 0; in instanceof ViewGroup && i < ((ViewGroup) in).getChildCount(); i++) {
            T found = find(((ViewGroup) in).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Runs the main-looper tasks due within the next 100 ms; every helper that waits on UI work
     * relies on it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** A tablet without a mobile radio, online through Wi-Fi. */
    private static void wifiOnly() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    /** Runs the drawer's slide to its end, as the frames drawn on a device do (Robolectric draws none). */
    private static void slide(DrawerLayout drawer) {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
    }

    // ---- the tutor's content made on the server directly

    private static String unique(String what) {
        return what + " " + System.nanoTime();
    }

    /**
     * Creates a video lecture with the fixed URL and returns its id, read from `lecture_object.id`
     * in the reply, after setting its publication.
     */
    private String addLecture(String title, String level, String topic, boolean published) throws IOException {
        JsonObject reply = api.addLecture(title, "About " + title, TUTOR, level, topic,
                "https://www.youtube.com/watch?v=abc123").execute().body();
        return publish(reply.getAsJsonObject("lecture_object").get("id").getAsString(), published);
    }

    /**
     * The upload must succeed; its id is then found by looking the title up in the tutor's
     * comprehension list.
     */
    private void addComprehension(String title, String level, boolean published) throws IOException {
        assertFalse(api.uploadComprehension(form("added_by", TUTOR, "type", "reading", "title", title,
                "content", "A short passage.", "level_id", level, "data", QUESTIONS))
                .execute().body().getError());
        publish(compLecture(title).getId(), published);
    }

    /**
     * A status is always sent, "1" or "0", so an unpublished seed is set as hidden explicitly.
     */
    private String publish(String id, boolean published) throws IOException {
        api.publishLecture(form("published_by", TUTOR, "lecture_id", id, "status", published ? "1" : "0")).execute();
        return id;
    }

    /**
     * One multiple-choice question with "b" as the right option, used for every seeded quiz and
     * comprehension.
     */
    private static final String QUESTIONS = "[{\"text\": \"Pick one\", \"option1\": \"a\", \"option2\": \"b\", "
            + "\"option3\": \"c\", \"option4\": \"d\", \"rightoption\": \"b\", \"questiontype\": \"1\"}]";

    /**
     * Returns the first comprehension of the tutor with exactly this title, or null; an I/O
     * failure fails the test.
     */
    private CompLectureDetail compLecture(String title) {
        try {
            for (CompLectureDetail c : api.getCompLectures(form("email", TUTOR)).execute().body().getLectureData()) {
                if (c.getTitle().equals(title)) {
                    return c;
                }
            }
            return null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds request fields from key/value pairs, e.g. `form("email", TUTOR)`; a repeated key
     * keeps its last value.
     */
    private static Map<String, String> form(String... kv) {
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        return m;
    }
}
