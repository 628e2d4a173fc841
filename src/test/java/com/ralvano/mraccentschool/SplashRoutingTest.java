package com.ralvano.mraccentschool;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;

import com.ralvano.mraccentschool.activity.HomeActivity;
import com.ralvano.mraccentschool.activity.LoginActivity;
import com.ralvano.mraccentschool.activity.TutorActivity;
import com.ralvano.mraccentschool.fragment.StudentFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start's routing through SplashActivity by the stored user's type. */
@RunWith(RobolectricTestRunner.class)
public class SplashRoutingTest {
    @Before
    public void setUp() {
        AppRun.fresh();
    }

    @Test
    public void loggedOutReachesLogin() {
        assertTrue(AppRun.launch() instanceof LoginActivity);
    }

    @Test
    public void storedStudentReachesHomeWithStudentFragment() {
        AppRun.signIn("student@example.com", "student123");
        Activity shown = AppRun.launch();
        assertTrue(shown instanceof HomeActivity);
        assertTrue(((FragmentActivity) shown).getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof StudentFragment);
    }

    @Test
    public void storedTutorReachesTutorActivity() {
        AppRun.signIn("tutor@example.com", "tutor123");
        assertTrue(AppRun.launch() instanceof TutorActivity);
    }
}
