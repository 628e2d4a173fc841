/*
 * Robolectric tests that play the hangman game, opened from a new student's home screen, against
 * the local server that AppRun.fresh starts. setUp clears the game's static group list and star
 * total, signs up a student and makes every sound last an hour. Some tests store word results
 * through the API with save before opening the game. Tests then move through it with openGame,
 * openGroup, start and press. The screen, dialog and row helpers turn the main looper until
 * fragments are resumed and list rows are bound. Outcomes are checked on screen, through drawable
 * resource ids and ratings, and on the server through storedOnServer.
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
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.hangman.activity.MainActivity;
import com.ralvano.mraccentschool.hangman.fragment.HangManHomeFragment;
import com.ralvano.mraccentschool.hangman.fragment.HangManPlayFragment;
import com.ralvano.mraccentschool.hangman.fragment.HangManWordsFragment;
import com.ralvano.mraccentschool.hangman.functional.SharedPrefUnsavedResults;
import com.ralvano.mraccentschool.hangman.module.Group;
import com.ralvano.mraccentschool.hangman.module.Word;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/** The hangman game opened from the student's home, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
public class HangmanTest {
    /**
     * The new student's address: save and storedOnServer send it so the server reads and writes
     * this student's results.
     */
    private String email;
    /**
     * The launched home screen; openGame launches it only while it is null, so later opens reuse
     * the same activity.
     */
    private Activity home;
    /**
     * The hangman activity from the latest openGame; screen, dialog and press look up their
     * fragments in it.
     */
    private MainActivity game;

    @Before
    public void setUp() {
        // Must run first: it starts the server and sets the server property that newStudent's API
        // calls read.
        AppRun.fresh();
        // The game keeps its groups and star total in statics: a new student starts from none.
        HangManHomeFragment.groupList.clear();
        HangManHomeFragment.starCount = -1;
        // Every sound lasts an hour, so a started player is still playing when looked at.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // newStudent also stores the user in SharedPrefManager, so the home screen opens signed
        // in.
        email = AppRun.newStudent().getEmail();
    }

    @Test
    public void groupsShowServerGroupsStarTotalAndPictures() throws IOException {
        // Words 5 and 9 hold 2.5 and 1.5 stars, so the header must total 2.5 + 1.5 = 4.0.
        save("5", "2.5");
        save("9", "1.5");
        openGame();
        assertEquals("4.0", text(game, R.id.starCountTxt));
        RecyclerView groups = screen(HangManHomeFragment.class).findViewById(R.id.recyclerView);
        // The server's data holds three groups, Animals at position 0 and Fruits at 1.
        assertEquals(3, groups.getAdapter().getItemCount());
        assertEquals("Fruits", text(row(groups, 1), R.id.gradename));
        // Pictures come from the replacement server (the fixed address in the code is never reached).
        ImageView picture = row(groups, 0).findViewById(R.id.folderimage);
        // The picture arrives from another thread, so the test waits for a drawable instead of
        // checking at once.
        AppRun.until(() -> picture.getDrawable() != null);

        // Tapping the Animals row opens its word list, whose header and image are checked next.
        row(groups, 0).findViewById(R.id.mainLayout).performClick();
        View words = screen(HangManWordsFragment.class);
        assertEquals("Animals", text(words, R.id.groupname));
        ImageView groupImage = words.findViewById(R.id.groupimage);
        AppRun.until(() -> groupImage.getDrawable() != null);
    }

    @Test
    public void levelsLockByTheRulesShowStarsAndReplay() throws IOException {
        // Only the third word of Animals has been played.
        save("3", "1.5");
        // Position 0 is Animals; its four words are the levels checked below.
        openGroup(0);
        RecyclerView levels = screen(HangManWordsFragment.class).findViewById(R.id.recyclerView);
        assertEquals(4, levels.getAdapter().getItemCount());
        // The first level is open; the second locked; the played third open with its stars and
        // Replay; the fourth open after a level with stars.
        String[] numbers = {"1", "", "3", "4"};
        float[] stars = {0, 0, 1.5f, 0};
        for (int i = 0; i < 4; i++) {
            View level = row(levels, i);
            assertEquals(numbers[i], text(level, R.id.levelnumber));
            // A locked level shows an empty number, the lock image, and neither stars nor Replay.
            assertEquals(i == 1, level.findViewById(R.id.lockedimage).getVisibility() == View.VISIBLE);
            assertEquals(stars[i], ((RatingBar) level.findViewById(R.id.ratingbar)).getRating(), 0);
            assertEquals(i == 2, level.findViewById(R.id.replayBtn).getVisibility() == View.VISIBLE);
        }
        // Replay opens the third word with only its first and last letters shown: "r????t".
        row(levels, 2).findViewById(R.id.replayBtn).performClick();
        assertEquals("r????t", shownWord());
        // Start plays the newest open level, even after scrolling back to the first.
        game.getSupportFragmentManager().popBackStackImmediate();
        // Scrolls the list back to level 1, so Start is shown not to follow the scroll position.
        row(screen(HangManWordsFragment.class).findViewById(R.id.recyclerView), 0);
        start();
        assertEquals("e??????t", shownWord());
    }

    @Test
    public void backOnTheHomeAsksFirstThenCloses() {
        openGame();
        // The first back press only shows a toast and leaves the activity running.
        game.onBackPressed();
        assertEquals("Tap again to Exit", ShadowToast.getTextOfLatestToast());
        assertFalse(game.isFinishing());
        game.onBackPressed();
        assertTrue(game.isFinishing());
    }

    /**
     * Native graphics mode draws real pixels, which mark needs to tell the letter images apart.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playRevealsLettersAdvancesGallowsAndWins() {
        openGroup(0);
        start();
        View play = screen(HangManPlayFragment.class);
        // "cat": its first and last letters shown, the middle one hidden.
        RecyclerView cells = play.findViewById(R.id.recyclerViewWord);
        assertEquals(3, cells.getAdapter().getItemCount());
        assertEquals("c?t", shownWord());
        assertEquals(R.drawable.h_play_1, image(play.findViewById(R.id.hangmanAnim)));
        RecyclerView keys = play.findViewById(R.id.recyclerView);
        assertEquals(26, keys.getAdapter().getItemCount());
        assertEquals(R.drawable.alphabet_a, image(row(keys, 0).findViewById(R.id.alphabet)));
        assertEquals(R.drawable.alphabet_z, image(row(keys, 25).findViewById(R.id.alphabet)));
        // Each key bears its own letter, and the hidden cell a mark of its own.
        Set<BitSet> marks = new HashSet<>();
        // 26 key images plus the hidden cell's image must give 27 different marks, and none may be
        // empty, meaning an image with nothing drawn.
        for (int i = 0; i < 26; i++) {
            marks.add(mark(row(keys, i).findViewById(R.id.alphabet)));
        }
        marks.add(mark(row(cells, 1).findViewById(R.id.alphabet)));
        assertEquals(27, marks.size());
        assertFalse(marks.contains(new BitSet()));

        // 'z' is not in "cat": the gallows moves to h_play_2, the key turns to ic_block and is
        // disabled, and the phone vibrates for 500 ms.
        press('z');
        assertEquals(R.drawable.h_play_2, image(play.findViewById(R.id.hangmanAnim)));
        ImageView usedKey = row(keys, 25).findViewById(R.id.alphabet);
        assertEquals(R.drawable.ic_block, image(usedKey));
        assertFalse(usedKey.isEnabled());
        assertEquals(500, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // 'a' fills the only hidden cell; one wrong guess still earns 3 stars, since stars fall
        // only after the second.
        press('a');
        assertEquals("cat", shownWord());
        assertEquals(3, wonStars(), 0);
        // The won dialog must span the screen's width, with close and goHome inside it and at
        // least 32 pixels each way.
        AppRun.reachable(((DialogFragment) dialog("GameWon")).getDialog(), R.id.close, R.id.goHome);
    }

    @Test
    public void starsFallHalfAStarPerWrongGuessAfterTwoAndOnlyBetterResultsCount() throws IOException {
        openGroup(0);
        start();
        // wrong guesses -> stars: 7 -> 0.5, 2 -> 3, then 3 -> 2.5, which is not better than 3
        int[] wrong = {7, 2, 3};
        float[] stars = {0.5f, 3, 2.5f};
        String[] stored = {"0.5", "3.0", "3.0"};
        for (int round = 0; round < wrong.length; round++) {
            // goHomeFromWon returns to the word list, so each later round replays level 1 through
            // its Replay button.
            if (round > 0) {
                RecyclerView levels = screen(HangManWordsFragment.class).findViewById(R.id.recyclerView);
                row(levels, 0).findViewById(R.id.replayBtn).performClick();
            }
            for (int i = 0; i < wrong[round]; i++) {
                // None of "bdefghijk" is in "cat", so each press is a wrong guess; its nine
                // letters cover the largest round, seven.
                press("bdefghijk".charAt(i));
            }
            press('a');
            assertEquals(stars[round], wonStars(), 0);
            String want = stored[round];
            // The result is saved on another thread, so the test polls the server; in round three
            // it must stay "3.0", since 2.5 is worse.
            AppRun.until(() -> want.equals(storedOnServer("1")));
            goHomeFromWon();
        }
        RecyclerView levels = screen(HangManWordsFragment.class).findViewById(R.id.recyclerView);
        // The list keeps the best result, 3, not the latest, 2.5.
        assertEquals(3, ((RatingBar) row(levels, 0).findViewById(R.id.ratingbar)).getRating(), 0);
        // The total counts each word's best result once.
        screen(HangManWordsFragment.class).findViewById(R.id.goHome).performClick();
        screen(HangManHomeFragment.class);
        // "3.0" rather than 0.5 + 3 + 3: word 1 is counted once, with its best result.
        assertEquals("3.0", text(game, R.id.starCountTxt));
    }

    @Test
    public void allLettersWinAndTheEighthWrongLetterLosesWithReload() {
        openGroup(0);
        start();
        View play = screen(HangManPlayFragment.class);
        // A letter already shown is no wrong guess and does not win yet.
        press('c');
        assertEquals(R.drawable.h_play_1, image(play.findViewById(R.id.hangmanAnim)));
        // Seven wrong letters take the gallows from h_play_1 to h_play_8 without losing; 'j', the
        // eighth, shows h_play_9 and GameOver.
        for (char letter : "bdefghi".toCharArray()) {
            press(letter);
        }
        assertEquals(R.drawable.h_play_8, image(play.findViewById(R.id.hangmanAnim)));
        assertNull(game.getSupportFragmentManager().findFragmentByTag("GameOver"));
        press('j');
        assertEquals(R.drawable.h_play_9, image(play.findViewById(R.id.hangmanAnim)));
        Fragment over = dialog("GameOver");
        assertNull(game.getSupportFragmentManager().findFragmentByTag("GameWon"));

        // Reload starts the same word over: gallows, cells and keys as new.
        over.getView().findViewById(R.id.reload).performClick();
        // Reload's resets are posted to the main looper, so they run only once it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.h_play_1, image(play.findViewById(R.id.hangmanAnim)));
        assertEquals("c?t", shownWord());
        RecyclerView keys = play.findViewById(R.id.recyclerView);
        // Key 'j', blocked before the loss, shows its letter again; 'j' - 'a' = 9 is its position.
        assertEquals(R.drawable.alphabet_j, image(row(keys, 'j' - 'a').findViewById(R.id.alphabet)));
        press('a');
        assertEquals(3, wonStars(), 0);
    }

    @Test
    public void resultThatFailsToSendIsQueuedAndSentOnNextResume() throws IOException {
        openGroup(0);
        start();
        // The finally block puts the old address back even if a check fails, so storedOnServer and
        // the later reopen reach the server.
        String server = AppRun.networkDown();
        try {
            press('a');
            assertEquals(3, wonStars(), 0);
        } finally {
            System.setProperty("mraccentschool.server", server);
        }
        SharedPrefUnsavedResults unsaved = SharedPrefUnsavedResults.getInstance(game);
        // The unsent result is kept under word id "1", the id of "cat".
        assertEquals("3.0", unsaved.getSpecficResult("1").getHangman_result());
        // The server still reports "-1" for the word, not the won result.
        assertEquals("-1", storedOnServer("1"));

        // The student opens the game again: its resume sends the queued result.
        openGame();
        // Resume sends the queued result on another thread; its queue entry disappears once the
        // send has succeeded.
        AppRun.until(() -> unsaved.getSpecficResult("1") == null);
        assertEquals("3.0", storedOnServer("1"));
    }

    @Test
    public void groupsThatFailToLoadLeaveTheLoadingScreen() throws IOException {
        // Home is launched while the server answers, so only the game's request for its groups
        // meets the dead address.
        home = AppRun.launch();
        String server = AppRun.networkDown();
        try {
            openGame();
        } finally {
            System.setProperty("mraccentschool.server", server);
        }
        // openGame returned, so the loading screen is gone, and the group list is empty.
        assertEquals(0, ((RecyclerView) game.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void closingTheGameReleasesItsMusic() {
        home = AppRun.launch();
        home.findViewById(R.id.hangmanBtn).performClick();
        ActivityController<MainActivity> closing =
                Robolectric.buildActivity(MainActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // Reads the game's own player field; the hour-long sound from setUp keeps it playing.
        MediaPlayer music = closing.get().mp;
        assertTrue(music.isPlaying());
        // closing pauses the music first, then destroys the game
        closing.pause().stop().destroy();
        // END is the state the shadow player reaches once the player has been released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void settingsAreKeptAndObeyed() {
        openGame();
        assertTrue(game.mp.isPlaying());
        game.findViewById(R.id.setting).performClick();
        View settings = dialog("Settings").getView();
        CompoundButton music = settings.findViewById(R.id.switchmusic);
        assertTrue(music.isChecked());
        // Switching music off leaves mp null; switching it on again makes a new player, which
        // plays.
        music.performClick();
        assertNull(game.mp);
        music.performClick();
        assertTrue(game.mp.isPlaying());
        // The third click turns music off again, so all three settings end off for the checks
        // below.
        music.performClick();
        ((CompoundButton) settings.findViewById(R.id.switchsounds)).performClick();
        ((CompoundButton) settings.findViewById(R.id.switchvibration)).performClick();
        settings.findViewById(R.id.close).performClick();
        SharedPreferences prefs = game.getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", 0);
        assertFalse(prefs.getBoolean("MusicTagHG", true));
        assertFalse(prefs.getBoolean("SoundTagHG", true));
        assertFalse(prefs.getBoolean("VibrationTagHG", true));

        // Opened again, the game stays silent and a wrong letter does not vibrate.
        openGroup(0);
        assertNull(game.mp);
        start();
        press('z');
        // With vibration off, the wrong 'z' vibrates for 0 ms.
        assertEquals(0, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /** Opens the hangman game from the student's home, as the student does, and waits for the groups. */
    private void openGame() {
        if (home == null) {
            home = AppRun.launch();
        }
        home.findViewById(R.id.hangmanBtn).performClick();
        game = (MainActivity) AppRun.follow(home);
        // The loading screen turns GONE once the groups request has ended, whether it succeeded or
        // failed.
        AppRun.until(() -> game.findViewById(R.id.loadingScreen) != null
                && game.findViewById(R.id.loadingScreen).getVisibility() == View.GONE);
    }

    private void openGroup(int group) {
        openGame();
        RecyclerView groups = screen(HangManHomeFragment.class).findViewById(R.id.recyclerView);
        row(groups, group).findViewById(R.id.mainLayout).performClick();
    }

    private void start() {
        screen(HangManWordsFragment.class).findViewById(R.id.start).performClick();
    }

    /** The view of the hangman screen on top, once it is laid out. */
    private View screen(Class<? extends Fragment> type) {
        // Fragment transactions and layout finish on later looper turns, so this waits until the
        // top fragment under "hangmanfreg" has the given type, is resumed and has a width.
        AppRun.until(() -> {
            Fragment top = game.getSupportFragmentManager().findFragmentByTag("hangmanfreg");
            return type.isInstance(top) && top.isResumed() && top.getView().getWidth() > 0;
        });
        return game.getSupportFragmentManager().findFragmentByTag("hangmanfreg").getView();
    }

    private Fragment dialog(String tag) {
        // A dialog fragment is looked up by its tag and counts only once it is resumed.
        AppRun.until(() -> game.getSupportFragmentManager().findFragmentByTag(tag) != null
                && game.getSupportFragmentManager().findFragmentByTag(tag).isResumed());
        return game.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The item view at a list position, scrolled into view and bound. */
    private static View row(RecyclerView list, int position) {
        // The adapter may be set only after a server answer, and a scrolled-to row is bound only
        // after a layout pass, so both steps wait.
        AppRun.until(() -> list.getAdapter() != null);
        list.scrollToPosition(position);
        AppRun.until(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps a letter of the keypad. */
    private void press(char letter) {
        RecyclerView keys = screen(HangManPlayFragment.class).findViewById(R.id.recyclerView);
        // Keypad positions follow the alphabet: 'a' is 0 and 'z' is 25.
        row(keys, letter - 'a').findViewById(R.id.alphabet).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The word as its cells show it: each shown letter's image read back as the letter, '?' for hidden. */
    private String shownWord() {
        RecyclerView cells = screen(HangManPlayFragment.class).findViewById(R.id.recyclerViewWord);
        AppRun.until(() -> cells.getAdapter() != null);
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < cells.getAdapter().getItemCount(); i++) {
            int shown = image(row(cells, i).findViewById(R.id.alphabet));
            // Needs alphabet_a through alphabet_z to have consecutive ids: for "cat", a cell drawn
            // from alphabet_c gives 'a' + 2 = 'c'.
            word.append(shown == R.drawable.ic_question_mark ? '?' : (char) ('a' + (shown - R.drawable.alphabet_a)));
        }
        return word.toString();
    }

    /** The stars of the GameWon dialog. */
    private float wonStars() {
        return ((RatingBar) dialog("GameWon").getView().findViewById(R.id.ratingbar)).getRating();
    }

    private void goHomeFromWon() {
        dialog("GameWon").getView().findViewById(R.id.goHome).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(ImageView view) {
        assertNotNull(view.getDrawable());
        // Compares resource ids, not pixels: the shadow records the resource each drawable was
        // made from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** The pixels of the image that differ from its background, read at its top middle: its mark. */
    private static BitSet mark(ImageView view) {
        Bitmap image = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // The background colour is read from the top row but one, in the middle column.
        int background = image.getPixel(image.getWidth() / 2, 1);
        BitSet mark = new BitSet();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int pixel = image.getPixel(x, y);
                // A pixel counts only if fully opaque and unlike the background; in a
                // 100-pixel-wide image, pixel (3, 2) sets bit 2 * 100 + 3 = 203.
                mark.set(y * image.getWidth() + x, Color.alpha(pixel) == 255 && pixel != background);
            }
        }
        return mark;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static APIInterface api() {
        return APIClient.getClient().create(APIInterface.class);
    }

    private void save(String wordId, String stars) throws IOException {
        // Writes the result straight to the server, so the game finds it already stored when it
        // opens.
        api().saveHangmanResult(email, wordId, stars).execute();
    }

    private String storedOnServer(String wordId) {
        try {
            // Walks every group's words for the id; returns null when no word has it.
            for (Group group : api().getHangmanList(email).execute().body().getHangman_data()) {
                for (Word word : group.getWords_list()) {
                    if (word.getWord_id().equals(wordId)) {
                        return word.getHangman_result();
                    }
                }
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return null;
    }
}
