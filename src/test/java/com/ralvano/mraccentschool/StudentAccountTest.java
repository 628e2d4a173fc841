/*
 * Drives a signed-in student's account actions from the home drawer against the stub server: Buy
 * Pro when unpaid, when paid, and when paid while the server is unreachable and then resent; Pro
 * that arrives from the server at sign-in; sharing as plain text and by email; the help message;
 * the syncs on resume; and logout. Each test checks three things: the app's shared preferences
 * through prefs(), the server's user records read by reflection in onServer(), and the drawer's
 * views through assertPro(). Store answers are handed to the purchase fragment tagged "freg" with
 * PaidPurchase.deliver. Restarts go back through SplashActivity and wait out its delay.
 */
package com.ralvano.mraccentschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.PaidPurchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.activity.HomeActivity;
import com.ralvano.mraccentschool.activity.LoginActivity;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.functional.TimeStatObjs;
import com.ralvano.mraccentschool.moduleClasses.User;
import com.ralvano.stubserver.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.Map;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The student's account jobs from the drawer: Buy Pro, Share, Help, the resume's syncs, Logout. */
@RunWith(RobolectricTestRunner.class)
public class StudentAccountTest {
    /**
     * Each test starts from a fresh run, so purchase and sign-in state cannot carry over from one
     * test to the next.
     */
    @Before
    public void setUp() {
        AppRun.fresh();
    }

    @Test
    public void buyProUnpaidChangesNothingPaidMakesProAfterRestart() throws Exception {
        User user = AppRun.newStudent();
        Activity home = AppRun.launch();
        View purchase = openPurchase(home);
        purchase.findViewById(R.id.purchase).performClick();
        // Lets the work posted by the click finish before the checks read its outcome.
        idle();
        // the store answers unpaid: nothing saved, the drawer still offers Buy Pro
        assertEquals("", prefs().getString("PurchaseOrderID", ""));
        assertFalse(home.isFinishing());
        assertPro(home, false);

        // The paid answer goes to the open purchase screen. The home activity finishing is the
        // sign that the purchase was sent and the app is restarting.
        pay(home, "GPA.1111", "token-1");
        AppRun.until(home::isFinishing);
        assertEquals(1, onServer(user.getEmail()).get("procheck").getAsInt());
        assertEquals("GPA.1111", onServer(user.getEmail()).get("orderid").getAsString());
        // Pro shows in the drawer only after the restart through SplashActivity. Before that, the
        // same home activity still shows the state it had before the purchase.
        assertPro(restart(home), true);
    }

    @Test
    public void failedPurchaseSendOffersResendThatWorks() throws Exception {
        User user = AppRun.newStudent();
        Activity home = AppRun.launch();
        View purchase = openPurchase(home);
        purchase.findViewById(R.id.purchase).performClick();
        idle();
        // networkDown returns the previous server setting. The finally block writes it back, so
        // the resend and every later test reach the server again.
        String server = AppRun.networkDown();
        try {
            pay(home, "GPA.2222", "token-2");
            // The resend layout becoming visible is how the failed send shows on the purchase
            // screen.
            AppRun.until(() -> purchase.findViewById(R.id.submitserverLayout).getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("mraccentschool.server", server);
        }
        assertEquals(View.GONE, purchase.findViewById(R.id.purchaselayout).getVisibility());
        // The server's record is unchanged: procheck stays 0 because the purchase never arrived.
        assertEquals(0, onServer(user.getEmail()).get("procheck").getAsInt());

        // the unsent purchase is kept: Buy Pro opened again offers the resend
        View again = openPurchase(home);
        // A visible resend layout on a freshly opened screen shows that the paid but unsent
        // purchase was kept on the device.
        assertEquals(View.VISIBLE, again.findViewById(R.id.submitserverLayout).getVisibility());
        again.findViewById(R.id.save).performClick();
        AppRun.until(home::isFinishing);
        assertEquals(1, onServer(user.getEmail()).get("procheck").getAsInt());
        // PurchaseSubmitted is set only once the resend has reached the server.
        assertTrue(prefs().getBoolean("PurchaseSubmitted", false));
        assertPro(restart(home), true);
    }

    @Test
    public void proFromServerShowsInDrawerAtSignIn() throws Exception {
        User user = AppRun.newStudent();
        // The purchase is saved straight through the API before sign-in, so the Pro state can only
        // come from the server's record that sign-in returns.
        api().SavePurchase(user.getEmail(), "GPA.3333", "token-3").execute();
        AppRun.signIn(user.getEmail(), "secret1");
        assertPro(AppRun.launch(), true);
    }

    @Test
    public void shareSendsNameAndReferralId() {
        User user = AppRun.newStudent();
        Activity home = AppRun.launch();
        // Share opens a dialog. Its plain-text button starts a chooser, and chosen() unwraps the
        // Intent inside it.
        home.findViewById(R.id.share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sendPlainTextBtn).performClick();
        Intent send = chosen(home);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text is passed as the failure message, so a failing run shows what was actually
        // sent.
        assertTrue(text, text.contains(user.getName()) && text.contains(user.getRefid()));
    }

    @Test
    public void shareByEmailNeedsValidAddress() {
        User user = AppRun.newStudent();
        Activity home = AppRun.launch();
        home.findViewById(R.id.share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        EditText email = share.findViewById(R.id.emailEt);
        // An empty field and then a malformed address each set an error on the field and start
        // nothing; only the third, valid address reaches the chooser.
        email.setText("");
        share.findViewById(R.id.sendEmailBtn).performClick();
        assertEquals("Type Recipient Email ID", String.valueOf(email.getError()));
        email.setText("not an address");
        share.findViewById(R.id.sendEmailBtn).performClick();
        assertEquals("Type Valid Email ID", String.valueOf(email.getError()));
        assertNull(shadowOf(home).getNextStartedActivity());

        email.setText("friend@example.com");
        share.findViewById(R.id.sendEmailBtn).performClick();
        Intent send = chosen(home);
        // EXTRA_EMAIL holds an array of recipients; the typed address is its first entry.
        assertEquals("friend@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The body is a Spanned built from markup, so its image and link spans can be read
        // directly.
        Spanned body = (Spanned) send.getCharSequenceExtra(Intent.EXTRA_TEXT);
        assertTrue(body.toString(), body.toString().contains(user.getName()) && body.toString().contains(user.getRefid()));
        // the logo comes from the server that the setting names
        String logo = body.getSpans(0, body.length(), ImageSpan.class)[0].getSource();
        // The logo's source must begin with APIClient.getBaseUrl(), so it follows the server
        // setting rather than a fixed host.
        assertTrue(logo, logo.startsWith(APIClient.getBaseUrl()));
        // the install link is a link of the body
        assertEquals("https://play.google.com/store/apps/details?id=com.ralvano.mraccentschool",
                body.getSpans(0, body.length(), URLSpan.class)[2].getURL());
    }

    @Test
    public void helpMessageReachesOutboxAndEmptyIsRefused() throws Exception {
        User user = AppRun.newStudent();
        // A temp file is named through the stubserver.outbox property, and the stub server writes
        // the help mail there. The finally block clears the property so other tests write no mail
        // into it.
        Path outbox = Files.createTempFile("outbox", ".txt");
        System.setProperty("stubserver.outbox", outbox.toString());
        try {
            Activity home = AppRun.launch();
            home.findViewById(R.id.suggestions).performClick();
            Dialog help = ShadowDialog.getLatestDialog();
            EditText msg = help.findViewById(R.id.msgbox);
            // The first submit has an empty box, and it must only set the type_something error.
            help.findViewById(R.id.submitbtn).performClick();
            assertEquals(home.getString(R.string.type_something), String.valueOf(msg.getError()));

            msg.setText("The vowels lesson has no sound");
            help.findViewById(R.id.submitbtn).performClick();
            // The response view becoming visible marks the end of the send.
            AppRun.until(() -> help.findViewById(R.id.response).getVisibility() == View.VISIBLE);
            String mail = new String(Files.readAllBytes(outbox), StandardCharsets.UTF_8);
            assertTrue(mail, mail.contains("The vowels lesson has no sound") && mail.contains(user.getEmail()));
            // the empty try sent nothing
            assertEquals(mail.indexOf("Subject:"), mail.lastIndexOf("Subject:"));
        } finally {
            System.clearProperty("stubserver.outbox");
        }
    }

    @Test
    public void resumeSendsReferralRegistersTokenOnceAndUploadsSessions() throws Exception {
        // a zone where it is 15:xx now, so a 12-hour stamp would read 03:xx
        TimeZone zone = TimeZone.getDefault();
        // The offset makes local time 15:xx. With UTC at 20:xx, floorMod(15 - 20, 24) is 19, which
        // is over 12, so the zone is -5 hours. With UTC at 03:xx it is +12 hours. Offsets
        // therefore stay between -11 and +12 hours.
        int offset = Math.floorMod(15 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        // A SimpleTimeZone offset is in milliseconds, 3600000 to the hour.
        TimeZone.setDefault(new SimpleTimeZone((offset > 12 ? offset - 24 : offset) * 3600000, "Afternoon"));
        try {
            sessionsOnThe24HourClock();
        } finally {
            // The default zone is process-wide, so it is restored even when the test fails.
            TimeZone.setDefault(zone);
        }
    }

    private void sessionsOnThe24HourClock() throws Exception {
        // Taken before anything else runs: the uploaded check-in must not be earlier than this
        // instant, allowing for the second that a stamp drops.
        long start = System.currentTimeMillis();
        // nanoTime makes the addresses unique, so these sign-ups cannot meet a record the server
        // already holds.
        String referrer = "r" + System.nanoTime() + "@example.com";
        // The referral id comes from the referrer's own sign-up answer, the first entry of
        // login_data.
        String refid = api().SignUp("Referrer", referrer, "secret1", "").execute().body()
                .getAsJsonArray("login_data").get(0).getAsJsonObject().get("refid").getAsString();
        String email = "g" + System.nanoTime() + "@example.com";

        // a new Google account signs up and gives the referral id when asked
        Activity login = AppRun.launch();
        login.findViewById(R.id.google_sign_in_button).performClick();
        // The Google sign-in result is delivered by hand, carrying the new account's email and
        // display name.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignInAccount.EXTRA_EMAIL, email)
                        .putExtra(GoogleSignInAccount.EXTRA_DISPLAY_NAME, "Newcomer"));
        // Waits until the latest dialog is the one asking for a referral id, which appears only
        // after the new account is signed up.
        AppRun.until(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.refidetD) != null);
        Dialog ask = ShadowDialog.getLatestDialog();
        ((EditText) ask.findViewById(R.id.refidetD)).setText(refid);
        ask.findViewById(R.id.yesD).performClick();
        // HomeActivity is built from the intent the login screen started, so it receives what
        // login passed on.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(login).getNextStartedActivity()).setup();

        // NewSignUpTag is cleared once the referral has been sent, and TokenRegTag is set once the
        // token is registered. Both must hold before the server is checked.
        AppRun.until(() -> !prefs().getBoolean("NewSignUpTag", true) && prefs().getBoolean("TokenRegTag", false));
        // The referrer's record shows the 10 gems granted for the referral.
        assertEquals(10, onServer(referrer).get("gems").getAsInt());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), onServer(email).get("token").getAsString());

        // a registered token is not sent again; the finished session is
        onServer(email).remove("token");
        // The token was removed from the server's record above, so a second registration on this
        // resume would put it back. Its absence at the end shows it was sent only once. The pause
        // ends a session, and the resume uploads it.
        home.pause().resume();
        // Waits for both the upload on the server and a local store holding exactly one unsaved
        // session.
        AppRun.until(() -> onServer(email).has("time_stats")
                && TimeStatObjs.getInstance(home.get()).getAllUnsavedResults().size() == 1);
        JsonArray sessions = onServer(email).getAsJsonArray("time_stats");
        assertEquals(1, sessions.size());
        // The pattern uses HH, the 24-hour clock. In the 15:xx zone, a 12-hour stamp would parse
        // as 03:xx, about twelve hours before start, and the bound below would fail.
        SimpleDateFormat stamp = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        long checkIn = stamp.parse(sessions.get(0).getAsJsonObject().get("check_in").getAsString()).getTime();
        long checkOut = stamp.parse(sessions.get(0).getAsJsonObject().get("check_out").getAsString()).getTime();
        // One second of slack, because the stamps carry whole seconds while start has
        // milliseconds.
        assertTrue(start - 1000 <= checkIn && checkIn <= checkOut && checkOut <= System.currentTimeMillis());
        assertFalse(onServer(email).has("token"));
    }

    @Test
    public void logoutUnregistersClearsAndReturnsToLogin() throws Exception {
        User user = AppRun.newStudent();
        Activity home = AppRun.launch();
        // Waits until the launch has registered a token, so logout has one to remove.
        AppRun.until(() -> onServer(user.getEmail()).has("token"));
        // a server error keeps the user signed in and asks to try again
        String server = AppRun.serverErrors();
        home.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The try_again toast marks the failed logout. The user stays signed in and the home
        // screen stays open.
        AppRun.until(() -> home.getString(R.string.try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(SharedPrefManager.getInstance(home).isLoggedIn());
        assertFalse(home.isFinishing());

        // With the server answering normally again, the second logout goes through.
        System.setProperty("mraccentschool.server", server);
        home.findViewById(R.id.logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.until(home::isFinishing);

        assertFalse(onServer(user.getEmail()).has("token"));
        assertFalse(SharedPrefManager.getInstance(home).isLoggedIn());
        assertNull(prefs().getString("keyemail", null));
        // After logout, getToken gives back "" rather than the token that was registered.
        assertEquals("", SharedPrefManager.getInstance(home).getToken());
        // Logout starts the login screen; the Intent is taken from the application's shadow.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // A new launch also lands on the login screen, so nothing signed in survived the logout.
        assertTrue(AppRun.launch() instanceof LoginActivity);
    }

    /**
     * A client is created on each call, from whatever APIClient.getClient() returns at that
     * moment.
     */
    private static APIInterface api() {
        return APIClient.getClient().create(APIInterface.class);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE. The file name must match the one the app writes for
        // these keys to be seen.
        return RuntimeEnvironment.getApplication()
                .getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", 0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user's record as the replacement server keeps it (token and time stats have no reader). */
    @SuppressWarnings("unchecked")
    private static JsonObject onServer(String email) {
        try {
            // The stub server's static users map is read by reflection. The JsonObject returned is
            // the server's own record, so remove("token") changes what the server holds; an
            // unknown email gives null.
            Field users = StubServer.class.getDeclaredField("users");
            users.setAccessible(true);
            return ((Map<String, JsonObject>) users.get(null)).get(email);
        } catch (ReflectiveOperationException e) {
            // A reflection failure becomes an AssertionError, so the test fails instead of going
            // on with no record.
            throw new AssertionError(e);
        }
    }

    /** Buy Pro in the drawer; the Purchase screen's view. */
    private static View openPurchase(Activity home) {
        // Buy Pro replaces the screen with the purchase fragment tagged "freg". idle lets the
        // transaction run before the fragment is looked up.
        home.findViewById(R.id.purchaseBtn).performClick();
        idle();
        return ((FragmentActivity) home).getSupportFragmentManager().findFragmentByTag("freg").getView();
    }

    /** The store's paid answer, heard by the open purchase screen. */
    private static void pay(Activity home, String orderId, String purchaseToken) {
        // The purchase fragment itself is the PurchasesUpdatedListener, so the paid answer reaches
        // the screen that is open.
        PaidPurchase.deliver((PurchasesUpdatedListener) ((FragmentActivity) home).getSupportFragmentManager()
                .findFragmentByTag("freg"), orderId, purchaseToken);
    }

    /** The drawer's Buy Pro entry and premium logo; the screen holds another "purchaselayout". */
    private static void assertPro(Activity home, boolean pro) {
        View drawer = home.findViewById(R.id.nav_view);
        // The lookup starts from nav_view, so the drawer's purchaselayout is found and not the
        // purchase screen's own view of that id.
        assertEquals(pro ? View.GONE : View.VISIBLE, drawer.findViewById(R.id.purchaselayout).getVisibility());
        assertEquals(pro ? View.VISIBLE : View.GONE, drawer.findViewById(R.id.premiumlogo).getVisibility());
    }

    /** The app's restart through SplashActivity, waited out. */
    private static Activity restart(Activity from) {
        // The first follow reaches SplashActivity. The two-second wait lets its delayed start run,
        // and the second follow reaches the screen it chose.
        Activity splash = AppRun.follow(from);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return AppRun.follow(splash);
    }

    /** The Intent offered in the chooser that the activity started. */
    private static Intent chosen(Activity from) {
        // The activity starts a chooser, which wraps the real Intent in EXTRA_INTENT. A missing
        // wrapped Intent fails at once.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send);
        return send;
    }
}
