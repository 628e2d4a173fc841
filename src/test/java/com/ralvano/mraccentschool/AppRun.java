package com.ralvano.mraccentschool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.activity.SplashActivity;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.User;
import com.ralvano.stubserver.StubServer;

import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test helper: the replacement server, the main looper, and the app started from its launcher. */
public final class AppRun {
    // the replacement server's address and the client of the unanswering one, while it is up
    private static String served;
    private static OkHttpClient hungClient;

    private AppRun() {
    }

    /**
     * Starts the replacement server on a free port and points the app's server setting at it, and
     * forgets the app's singletons, which would keep the previous test's Context: a fresh install.
     */
    public static void fresh() {
        System.setProperty("mraccentschool.server", "http://127.0.0.1:" + StubServer.start(0) + "/");
        String[] singletons = {"functional.SharedPrefManager", "functional.ChallengeTrophiesPref",
                "functional.SharedPrefQuizResult", "functional.Speech", "functional.RefEmailsPref",
                "functional.ResultsPref", "functional.TimeStatObjs",
                "hangman.functional.SharedPrefUnsavedResults"};
        try {
            for (String name : singletons) {
                for (Field field : Class.forName("com.ralvano.mraccentschool." + name).getDeclaredFields()) {
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())
                            && !field.getType().isPrimitive()) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Points the app's server setting where nothing listens, as when the network fails; returns the old one. */
    public static String networkDown() {
        String server = APIClient.getBaseUrl();
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("mraccentschool.server", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return server;
    }

    /** The server answers every request with an HTTP error status (an unknown path), so no body comes; returns the old setting. */
    public static String serverErrors() {
        String server = APIClient.getBaseUrl();
        System.setProperty("mraccentschool.server", server + "gone/");
        return server;
    }

    /** Signs in through the replacement server and stores the user as LoginActivity does. */
    public static User signIn(String email, String password) {
        try {
            JsonObject reply = APIClient.getClient().create(APIInterface.class).SignIn(email, password)
                    .execute().body();
            JsonObject data = reply.getAsJsonArray("login_data").get(0).getAsJsonObject();
            User user = new User(data.get("name").getAsString(), email, data.get("imgurl").getAsString(),
                    "email", data.get("type").getAsString(), password, data.get("gems").getAsInt(),
                    data.get("aboutme").getAsString(), data.get("refid").getAsString(),
                    data.get("qualificationn").getAsString(), data.get("procheck").getAsInt());
            SharedPrefManager.getInstance(RuntimeEnvironment.getApplication()).userLogin(user);
            return user;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A new student, signed up on the replacement server and signed in: tests may change it. */
    public static User newStudent() {
        String email = "s" + System.nanoTime() + "@example.com";
        try {
            APIClient.getClient().create(APIInterface.class).SignUp("New Student", email, "secret1", "")
                    .execute();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return signIn(email, "secret1");
    }

    /** Runs the main looper until the condition holds: server answers arrive from other threads. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the next activity that the given one asked for, as the system would. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " started nothing");
        }
        try {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, next).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The recognizer hears the user: it reports it is ready, then its candidates, best first. */
    public static void hear(String... candidates) {
        shadowOf(Looper.getMainLooper()).idle();
        SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
        shadowOf(recognizer).triggerOnReadyForSpeech(new Bundle());
        shadowOf(recognizer).triggerOnRmsChanged(6f);
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(Arrays.asList(candidates)));
        shadowOf(recognizer).triggerOnPartialResults(results);
        shadowOf(recognizer).triggerOnEndOfSpeech();
        shadowOf(recognizer).triggerOnResults(results);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A form's fields from keys and values in turn, as the API's @FieldMap calls take them. */
    public static Map<String, String> params(String... keysAndValues) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    /** The dialog spans the screen's width, and each control lies inside its window, big enough to use. */
    public static void reachable(Dialog dialog, int... controls) {
        View window = dialog.getWindow().getDecorView();
        assertEquals(window.getResources().getDisplayMetrics().widthPixels, window.getWidth());
        int[] corner = new int[2];
        window.getLocationOnScreen(corner);
        for (int id : controls) {
            View control = window.findViewById(id);
            int[] at = new int[2];
            control.getLocationOnScreen(at);
            String name = window.getResources().getResourceEntryName(id);
            assertTrue(name + " too small", control.getWidth() >= 32 && control.getHeight() >= 32);
            assertTrue(name + " outside", at[0] >= corner[0] && at[1] >= corner[1]
                    && at[0] + control.getWidth() <= corner[0] + window.getWidth()
                    && at[1] + control.getHeight() <= corner[1] + window.getHeight());
        }
    }

    /** Points the app at a server that takes its requests and answers none, until {@link #fail} closes it. */
    public static ServerSocket unanswering() throws IOException {
        ServerSocket hung = new ServerSocket(0);
        served = System.getProperty("mraccentschool.server");
        System.setProperty("mraccentschool.server", "http://127.0.0.1:" + hung.getLocalPort() + "/");
        hungClient = (OkHttpClient) APIClient.getClient().callFactory();
        return hung;
    }

    /** Closes the unanswering server and waits until the requests left on it have failed; the app is pointed back. */
    public static void fail(ServerSocket hung) {
        try {
            hung.close();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        System.setProperty("mraccentschool.server", served);
        until(() -> hungClient.dispatcher().runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The launcher's activity, waited out: the screen that the splash hands over to. */
    public static Activity launch() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return follow(splash);
    }
}
