/*
 * Checks where a launch through SplashActivity leads: with no stored user to LoginActivity, with a
 * stored student to HomeActivity holding StudentFragment in its container, and with a stored tutor
 * to TutorActivity. Every test begins from AppRun.fresh() in setUp, signs in through AppRun or
 * not, and then launches. Two tests drive SplashActivity by hand. One checks that a pause and
 * resume before the splash's delay still starts one screen and no more. The other checks that an
 * offline start starts nothing until the dialog's positive button is pressed with the network
 * back.
 */
package com.ralvano.mraccentschool;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

import com.ralvano.mraccentschool.activity.HomeActivity;
import com.ralvano.mraccentschool.activity.LoginActivity;
import com.ralvano.mraccentschool.activity.SplashActivity;
import com.ralvano.mraccentschool.activity.TutorActivity;
import com.ralvano.mraccentschool.fragment.StudentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The start's routing through SplashActivity by the stored user's type. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {
    /**
     * Runs before each test, so the route is decided by what the test itself stores and not by a
     * user an earlier test left behind.
     */
    @Before
    public void setUp() {
        AppRun.fresh();
    }

    @Test
    public void loggedOutReachesLogin() {
        assertTrue(AppRun.launch() instanceof LoginActivity);
    }

    @Test
    public void pausedSplashOpensTheNextScreenOnce() {
        // The activity is brought to resumed step by step rather than with setup(), so that a
        // pause and resume can be slipped in before the splash's delayed work runs.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).create().start().resume();
        splash.pause().resume();
        // The paused main looper's clock moves on two seconds, which runs the tasks the splash
        // posted with a delay inside that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        // The first call took the one started intent; a second null shows that the extra resume
        // did not schedule a second start.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void offlineStartIsTriedAgainWhenTheDialogCloses() {
        // The active network is kept here so it can be put back later; setting it to null makes
        // ConnectivityManager report the device as offline.
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two offline seconds the splash has started nothing and is waiting on its dialog.
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The network comes back before the click, so the retry that the dialog's button triggers
        // finds it.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRun.follow(splash) instanceof LoginActivity);
    }

    @Test
    public void storedStudentReachesHomeWithStudentFragment() {
        // The user is stored before the launch, so the splash reads it when it chooses the next
        // screen.
        AppRun.signIn("student@example.com", "student123");
        Activity shown = AppRun.launch();
        assertTrue(shown instanceof HomeActivity);
        // findFragmentById needs the support fragment manager, hence the cast to FragmentActivity.
        assertTrue(((FragmentActivity) shown).getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof StudentFragment);
    }

    @Test
    public void storedTutorReachesTutorActivity() {
        AppRun.signIn("tutor@example.com", "tutor123");
        assertTrue(AppRun.launch() instanceof TutorActivity);
    }
}
