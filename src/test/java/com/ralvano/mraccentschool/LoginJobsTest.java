/*
 * Drives the logged-out LoginActivity through email sign-in, email sign-up with a mailed code,
 * Google and Facebook sign-in, and password recovery, checking where each path lands. Each test
 * starts from AppRun.fresh, launches the app, fills fields by view id and clicks buttons. It then
 * reads results from three places: the activity the login screen started, the user saved by
 * SharedPrefManager, and the account as a direct API sign-in on the server returns it. Mailed
 * codes are read back from an outbox file, so sign-up and recovery finish as a user would finish
 * them, and e-mails built from System.nanoTime keep the accounts made by different tests apart.
 */
package com.ralvano.mraccentschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.activity.HomeActivity;
import com.ralvano.mraccentschool.activity.LoginActivity;
import com.ralvano.mraccentschool.activity.TutorActivity;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Sign-in, sign-up, social sign-in and password recovery from the logged-out start. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Toast text that each failed sign-in here is expected to show, whether the password is wrong
     * or the chosen account gives no e-mail.
     */
    private static final String LOGIN_ERROR = "Login failed, try again";

    @Before
    public void setUp() {
        // Starting from AppRun.fresh keeps a user saved by an earlier test out of the logged-out
        // start that login() asserts.
        AppRun.fresh();
    }

    @Test
    public void emailSignInSavesUserAndRoutesByType() {
        Activity login = login();
        // The tutor account must already exist on the server; its saved type "2" is what sends it
        // to TutorActivity rather than HomeActivity.
        signInWith(login, "tutor@example.com", "tutor123");
        assertEquals(TutorActivity.class.getName(), started(login));
        User saved = saved();
        assertEquals("tutor@example.com", saved.getEmail());
        assertEquals("2", saved.getUserType());
        assertEquals("MA English", saved.getQualification());
        // the next start goes straight to the tutor's screen
        assertTrue(AppRun.launch() instanceof TutorActivity);

        // Logging out clears the saved user, so the next launch lands on LoginActivity again for
        // the student half of the test.
        SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).logout();
        // logout's own start of LoginActivity is left out: the next start below shows it
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        login = login();
        signInWith(login, "student@example.com", "student123");
        // A type "1" user is routed to HomeActivity, the counterpart of the tutor case above.
        assertEquals(HomeActivity.class.getName(), started(login));
        assertEquals("1", saved().getUserType());
        assertTrue(AppRun.launch() instanceof HomeActivity);
    }

    @Test
    public void wrongPasswordShowsLoginErrorAndStays() {
        Activity login = login();
        signInWith(login, "student@example.com", "wrong-password");
        AppRun.until(() -> LOGIN_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        // Nothing was started and nothing was saved, so the login screen is still the one in
        // front.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SharedPrefManager.getInstance(login).isLoggedIn());
    }

    @Test
    public void emailSignUpWithMailedCodeWelcomesNewStudentHome() throws Exception {
        // A fresh referrer is made first; its refid, read from the server's sign-in reply, goes
        // into the sign-up form so the referral can be checked afterwards.
        String referrer = account();
        String refid = api().SignIn(referrer, "secret1").execute().body().getAsJsonArray("login_data")
                .get(0).getAsJsonObject().get("refid").getAsString();
        // System.nanoTime makes the address unique, so repeated runs do not collide with an
        // account that already exists.
        String email = "n" + System.nanoTime() + "@example.com";
        Activity login = login();
        fillSignUp(login, email, refid);
        check(login, R.id.termandconditioncheckbox);
        check(login, R.id.privacypolicycheckbox);
        login.findViewById(R.id.email_sign_up_button).performClick();
        // The code is copied from the mail that the sign-up click caused, just as a user would
        // copy it.
        type(login, R.id.signupcode, mailedCode(email));
        login.findViewById(R.id.submitsignupcodebtn).performClick();

        assertEquals(HomeActivity.class.getName(), started(login));
        assertEquals(email, saved().getEmail());
        assertEquals("1", saved().getUserType());
        // The title of the first posted notification is expected to be the welcome message.
        assertEquals("Welcome!", welcome());
        // Signing in on the server with the typed password returns that password, which shows the
        // account was made with the form's values.
        assertEquals("secret9", onServer(email, "secret9").get("password").getAsString());
        // the referral id reached the server: the referrer earned its gems
        assertEquals(10, onServer(referrer, "secret1").get("gems").getAsInt());
        assertTrue(AppRun.launch() instanceof HomeActivity);
    }

    @Test
    public void signUpNeedsBothCheckboxesAndTheMailedCode() throws Exception {
        String email = "c" + System.nanoTime() + "@example.com";
        Activity login = login();
        // An empty referral id is used here because only the checkboxes and the code are under
        // test.
        fillSignUp(login, email, "");
        // The code entry area must stay hidden until a sign-up click passes both checkbox checks.
        View codeLayout = login.findViewById(R.id.signupcodelayoutid);
        login.findViewById(R.id.email_sign_up_button).performClick();
        assertEquals("You must agree with terms and conditions.", ShadowToast.getTextOfLatestToast());
        check(login, R.id.termandconditioncheckbox);
        login.findViewById(R.id.email_sign_up_button).performClick();
        assertEquals("You must agree with privacy policy.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, codeLayout.getVisibility());

        check(login, R.id.privacypolicycheckbox);
        login.findViewById(R.id.email_sign_up_button).performClick();
        assertEquals(View.VISIBLE, codeLayout.getVisibility());
        // mailedCode waits for the mail; the count below splits with limit -1, so trailing empty
        // pieces are kept, and pieces minus one is the number of To: headers for this address,
        // where one mail gives two pieces and a count of 1.
        String code = mailedCode(email);
        // the refused tries sent no code: one mail only
        assertEquals(1, mail().split("To: " + email + "\n", -1).length - 1);

        EditText typed = login.findViewById(R.id.signupcode);
        // Adds one to the real code and wraps at 10000 so the wrong guess still has four digits:
        // "0042" becomes "0043" and "9999" becomes "0000".
        typed.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        login.findViewById(R.id.submitsignupcodebtn).performClick();
        assertEquals("Enter Correct Code!", String.valueOf(typed.getError()));
        // Pending main-looper work runs before the check that the wrong code started nothing.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SharedPrefManager.getInstance(login).isLoggedIn());
    }

    @Test
    public void googleNewAccountIsAskedForReferralThenHome() {
        String email = "g" + System.nanoTime() + "@example.com";
        Activity login = login();
        login.findViewById(R.id.google_sign_in_button).performClick();
        Intent picker = shadowOf(login).getNextStartedActivity();
        // The Google button must start the account picker; its result is then fed back with an
        // e-mail and a display name as extras.
        assertEquals("com.google.android.gms.auth.SIGN_IN", picker.getAction());
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                        .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Gina Google"));
        // A new Google account is asked for a referral id in a dialog, and the refidetD field
        // tells that dialog apart from any dialog shown before it.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.refidetD) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Declining the referral with noD still finishes sign-up and goes home.
        ask.findViewById(R.id.noD).performClick();

        assertEquals(HomeActivity.class.getName(), started(login));
        assertFalse(ask.isShowing());
        // The saved name comes from the picker's display-name extra.
        assertEquals("Gina Google", saved().getName());
        assertEquals(email, saved().getEmail());
        assertEquals("Welcome!", welcome());
    }

    @Test
    public void facebookKnownTutorReachesTutorWithOwnRecord() {
        Activity login = login();
        // an account that shares no e-mail is told it can't sign in
        login.findViewById(R.id.facebook_sign_in_button).performClick();
        // This first picker result carries a user id and a name but no e-mail extra.
        Intent picker = shadowOf(login).getNextStartedActivity();
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-2").putExtra(LoginManager.EXTRA_NAME, "No Mail"));
        AppRun.until(() -> LOGIN_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        // A second attempt on the same screen, this time with the tutor's e-mail, must still work
        // after the refused one.
        login.findViewById(R.id.facebook_sign_in_button).performClick();
        picker = shadowOf(login).getNextStartedActivity();
        assertEquals(LoginManager.ACTION_LOGIN, picker.getAction());
        shadowOf(login).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .putExtra(LoginManager.EXTRA_USER_ID, "fb-1").putExtra(LoginManager.EXTRA_NAME, "Tutor")
                .putExtra(LoginManager.EXTRA_EMAIL, "tutor@example.com"));

        // a known account is not asked for a referral id
        assertEquals(TutorActivity.class.getName(), started(login));
        User saved = saved();
        assertEquals("tutor@example.com", saved.getEmail());
        // The saved refid and qualification match the tutor's existing record rather than values
        // for a new account.
        assertEquals("1001", saved.getRefid());
        assertEquals("MA English", saved.getQualification());
    }

    @Test
    public void passwordRecoveryWithMailedCodeChangesPassword() throws Exception {
        String email = account();
        Activity login = login();
        recover(login, email, "fresh5");
        // recoverysuccess becomes visible once the server has accepted the code and the new
        // password.
        AppRun.until(() -> login.findViewById(R.id.recoverysuccess).getVisibility() == View.VISIBLE);

        login.findViewById(R.id.gobacktologin).performClick();
        signInWith(login, email, "secret1");
        // The old password is now refused and starts nothing.
        AppRun.until(() -> LOGIN_ERROR.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        signInWith(login, email, "fresh5");
        assertEquals(HomeActivity.class.getName(), started(login));
    }

    @Test
    public void recoveryRefusesWrongCodeAndShortPassword() throws Exception {
        String email = account();
        Activity login = login();
        startRecovery(login, email);
        String code = mailedCode(email);
        EditText codeEdit = login.findViewById(R.id.recoverycode);
        EditText newPassword = login.findViewById(R.id.newpassword);
        // A two-digit code is refused on the device, and the password field stays disabled.
        codeEdit.setText("12");
        login.findViewById(R.id.submitcode).performClick();
        assertEquals("Enter Correct Code!", String.valueOf(codeEdit.getError()));
        assertFalse(newPassword.isEnabled());

        // The server, not the device, checks the code, when the new password is sent.
        codeEdit.setText(String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        login.findViewById(R.id.submitcode).performClick();
        // Any four-digit code enables the password field; the wrong one is only caught by the
        // server further down.
        assertTrue(newPassword.isEnabled());
        newPassword.setText("abcd");
        login.findViewById(R.id.recoverbtn).performClick();
        // Four characters is one short of the five that the message names.
        assertEquals("Password too short, enter minimum 5 characters!", String.valueOf(newPassword.getError()));
        newPassword.setText("fresh5");
        login.findViewById(R.id.recoverbtn).performClick();
        // After the server refuses the code, the code field is enabled again with the same error,
        // so it can be corrected.
        AppRun.until(codeEdit::isEnabled);
        assertEquals("Enter Correct Code!", String.valueOf(codeEdit.getError()));
        // The password on the server is still the original one.
        assertEquals("secret1", onServer(email, "secret1").get("password").getAsString());
        codeEdit.setText(code);
        // a request lost on the network can be sent again
        String server = AppRun.networkDown();
        login.findViewById(R.id.recoverbtn).performClick();
        AppRun.until(() -> "Network problem, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        // The button is enabled again after the network failure, so the same request can be
        // repeated.
        assertTrue(login.findViewById(R.id.recoverbtn).isEnabled());
        // Writes back the server address that networkDown returned, so the retry below reaches the
        // server.
        System.setProperty("mraccentschool.server", server);
        login.findViewById(R.id.recoverbtn).performClick();
        AppRun.until(() -> login.findViewById(R.id.recoverysuccess).getVisibility() == View.VISIBLE);
        assertEquals("fresh5", onServer(email, "fresh5").get("password").getAsString());
    }

    @Test
    public void recoveryOfUnknownEmailCanBeTriedAgain() throws Exception {
        String unknown = "nobody" + System.nanoTime() + "@example.com";
        Activity login = login();
        recover(login, unknown, "fresh5");
        AppRun.until(() -> "Email is not registered!".equals(ShadowToast.getTextOfLatestToast()));
        // discardbtn is expected to close the recovery form after the refusal.
        login.findViewById(R.id.discardbtn).performClick();
        // the form starts again at the e-mail
        login.findViewById(R.id.forgaotpassword).performClick();
        assertTrue(login.findViewById(R.id.recoveryemail).isEnabled());
        assertFalse(login.findViewById(R.id.recoverycode).isEnabled());
        assertFalse(login.findViewById(R.id.newpassword).isEnabled());
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPages() {
        Activity login = login();
        // The links sit on the sign-up form, so that form is opened first.
        login.findViewById(R.id.signuptext).performClick();
        login.findViewById(R.id.temrsconditions).performClick();
        Intent terms = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // The data string doubles as the failure message, so a wrong link shows in the report.
        assertTrue(terms.getDataString(), terms.getDataString().endsWith("/terms_and_conditions.html"));
        login.findViewById(R.id.privacypolicy).performClick();
        Intent privacy = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString(), privacy.getDataString().endsWith("/privacy_policy.html"));
    }

    /**
     * Launches the app and asserts that it opens on LoginActivity, which only holds when no user
     * is saved.
     */
    private static Activity login() {
        Activity login = AppRun.launch();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void check(Activity activity, int id) {
        ((CheckBox) activity.findViewById(id)).setChecked(true);
    }

    /**
     * Types into the email and password fields and clicks sign-in; the result arrives
     * asynchronously, so callers then wait through started or a toast check.
     */
    private static void signInWith(Activity login, String email, String password) {
        type(login, R.id.email, email);
        type(login, R.id.password, password);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    /**
     * Opens the sign-up form through signuptext and fills it; the fixed password "secret9" is the
     * one the first sign-up test later checks on the server.
     */
    private static void fillSignUp(Activity login, String email, String refid) {
        login.findViewById(R.id.signuptext).performClick();
        type(login, R.id.name, "Nina New");
        type(login, R.id.email, email);
        type(login, R.id.password, "secret9");
        type(login, R.id.refidet, refid);
    }

    // Forgot password, then the e-mail's code is asked for and mailed.
    private static void startRecovery(Activity login, String email) {
        login.findViewById(R.id.forgaotpassword).performClick();
        type(login, R.id.recoveryemail, email);
        login.findViewById(R.id.submitemailcode).performClick();
        // submitemailcodesuccess shows once the server has accepted the e-mail, and only then is a
        // code expected in the outbox.
        AppRun.until(() -> login.findViewById(R.id.submitemailcodesuccess).getVisibility() == View.VISIBLE);
    }

    // The mailed code, then the new password, sent for recovery.
    private static void recover(Activity login, String email, String password) throws Exception {
        startRecovery(login, email);
        type(login, R.id.recoverycode, mailedCode(email));
        login.findViewById(R.id.submitcode).performClick();
        type(login, R.id.newpassword, password);
        login.findViewById(R.id.recoverbtn).performClick();
    }

    // The class name of the activity that the given one started, once it did.
    private static String started(Activity from) {
        // peek leaves the intent queued, so the wait does not consume it; get then removes it, so
        // a later call sees the next started activity.
        AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static User saved() {
        // Reads the user from SharedPrefManager for the application context, the same store the
        // login screen writes to.
        return SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).getUser();
    }

    private static String welcome() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Takes the first notification posted; get(0) throws IndexOutOfBoundsException when none
        // was posted.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        return shown.extras.getString(Notification.EXTRA_TITLE);
    }

    private static APIInterface api() {
        return APIClient.getClient().create(APIInterface.class);
    }

    // A new account on the server, not signed in on the device; its password is "secret1".
    private static String account() throws Exception {
        String email = "a" + System.nanoTime() + "@example.com";
        // The sign-up reply is not checked here; a failure would show later, when the account is
        // signed in.
        api().SignUp("Ann Account", email, "secret1", "").execute();
        return email;
    }

    private static JsonObject onServer(String email, String password) throws Exception {
        // Signs in directly on the server and returns the first login_data entry, which carries
        // the password, gems and refid checked above.
        return api().SignIn(email, password).execute().body().getAsJsonArray("login_data").get(0).getAsJsonObject();
    }

    private static String mail() throws Exception {
        Path outbox = Paths.get(System.getProperty("stubserver.outbox", "target/stubserver-outbox.txt"));
        // A missing outbox reads as an empty string, so mailedCode keeps waiting instead of
        // failing on a file error.
        return Files.exists(outbox) ? new String(Files.readAllBytes(outbox), StandardCharsets.UTF_8) : "";
    }

    // The code in the latest mail to this address, read from the server's outbox as the user reads mail.
    private static String mailedCode(String email) throws Exception {
        // Matches a To: line for this exact address, one whole line after it, and then the line
        // that holds "security code is" and four digits; Pattern.quote keeps the dots in the
        // address from acting as wildcards.
        Pattern code = Pattern.compile("To: " + Pattern.quote(email) + "\n[^\n]*\n[^\n]*security code is (\\d{4})");
        AppRun.until(() -> {
            try {
                return code.matcher(mail()).find();
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so read errors are wrapped and fail
                // the test.
                throw new AssertionError(e);
            }
        });
        Matcher last = code.matcher(mail());
        String found = null;
        // Every match is walked and the last one kept, so after several mails to the same address
        // the newest code is returned.
        while (last.find()) {
            found = last.group(1);
        }
        return found;
    }
}
