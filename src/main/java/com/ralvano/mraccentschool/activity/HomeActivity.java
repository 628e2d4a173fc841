/*
 * Runs the main screen after login: a navigation drawer whose entries swap fragments into one
 * container, a per-session and per-weekday tally of time spent in the app, and background calls
 * that sync the push token, a pending referral code and stored check-in/check-out pairs with the
 * server. onCreate applies the saved language, binds the views, shows the student fragment and
 * fills the drawer header. Each onResume records a check-in, starts the token and referral checks
 * and sends the finished time entries. Each onPause records a check-out and adds the session's
 * seconds to the current weekday's total. The Stats entry then reads those weekday totals in
 * BigComputationTask. The preference file, the TimeStatObjs and SharedPrefManager singletons, and
 * the checkinDate field are the state these paths share.
 */
package com.ralvano.mraccentschool.activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.login.LoginManager;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.dialog.HelpAndSupport;
import com.ralvano.mraccentschool.dialog.RefferalShareDialog;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.ralvano.mraccentschool.fragment.MyScoreFragment;
import com.ralvano.mraccentschool.fragment.Profile;
import com.ralvano.mraccentschool.fragment.Purchase;
import com.ralvano.mraccentschool.fragment.Settings;
import com.ralvano.mraccentschool.fragment.Stats;
import com.ralvano.mraccentschool.fragment.StudentFragment;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.functional.SharedPrefResults;
import com.ralvano.mraccentschool.functional.TimeStatObjs;
import com.ralvano.mraccentschool.moduleClasses.StatObject;
import com.ralvano.mraccentschool.moduleClasses.TimeStat;
import com.ralvano.mraccentschool.moduleClasses.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the single click listener for the nine drawer views wired in onCreate, and overrides
 * back handling so that fragments derived from BaseFragment decide what Back does.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {
    private DrawerLayout drawer;
    private LinearLayout myscores, setting, profile, stats, home, purchaselayout, suggestioncomplains, share;
    private RelativeLayout progress_bar, retry;
    private Button logout, purchaseBtn;
    private ImageView headeravatar, headerdp, premiumlogo;
    private TextView headername, poweredbytxt;
    private AlarmManager manager;
    private PendingIntent pendingIntent;
    private APIInterface apiService;
    /**
     * Moment of the latest onResume. onPause subtracts it from the current time to get the session
     * length that is added to the weekday total.
     */
    private Date checkinDate;

    static {
        // Runs once when the class loads, before any layout of this activity is inflated, so that
        // AppCompat can resolve vector drawables referenced from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so that the layout is inflated with strings and resources
        // of the saved language rather than the system one.
        setLocale();
        setContentView(R.layout.activity_home);


        apiService = APIClient.getClient().create(APIInterface.class);
        getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);

        drawer = findViewById(R.id.drawer_layout);
        NavigationView navigationView = findViewById(R.id.nav_view);
        progress_bar = findViewById(R.id.progress_bar);
        retry = findViewById(R.id.retry);
        share = findViewById(R.id.share);
        purchaseBtn = findViewById(R.id.purchaseBtn);
        home = findViewById(R.id.home);
        logout = findViewById(R.id.logout);
        stats = findViewById(R.id.stats);
        profile = findViewById(R.id.profile);
        setting = findViewById(R.id.setting);
        myscores = findViewById(R.id.myscores);
        purchaselayout = findViewById(R.id.purchaselayout);
        poweredbytxt = findViewById(R.id.poweredbytxt);
        suggestioncomplains = findViewById(R.id.suggestions);
        headername = findViewById(R.id.headername);
        headerdp = findViewById(R.id.headerdp);
        headeravatar = findViewById(R.id.headeravatar);
        premiumlogo = findViewById(R.id.premiumlogo);


        // Must follow the findViewById block, because loadStudentFragment ends by closing the
        // drawer, which needs the drawer field set.
        loadStudentFragment();


        setting.setOnClickListener(this);
        home.setOnClickListener(this);
        profile.setOnClickListener(this);
        stats.setOnClickListener(this);
        myscores.setOnClickListener(this);
        logout.setOnClickListener(this);
        purchaseBtn.setOnClickListener(this);
        suggestioncomplains.setOnClickListener(this);
        share.setOnClickListener(this);

        // LanguageCheck only writes the default tag "en" when none is stored. setLocale already
        // falls back to "en" when reading, so running this after setLocale does not change the
        // language shown.
        setHeaderDetails();
        LanguageCheck();

    }

    @Override
    public void onClick(View v) {
        // Most screen entries follow the same pattern: clear the back stack, replace the container
        // with a new fragment tagged "freg" and add that single transaction to the back stack. As
        // a result, at most one entry sits above the student fragment that loadFragment placed
        // without a back-stack entry.
        switch (v.getId()) {
            case R.id.share:
                showRefferalShareDialog();
                drawer.closeDrawer(GravityCompat.START);
                break;
            case R.id.setting:
                // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued
                // ahead of the replace below, so the new screen replaces whatever was shown with
                // nothing left underneath it on the stack.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                }
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();

                ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft.replace(R.id.container, new Settings(), "freg");
                ft.addToBackStack("freg");
                ft.commit();
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.purchaseBtn:
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                }
                FragmentManager fm1 = getSupportFragmentManager();
                FragmentTransaction ft1 = fm1.beginTransaction();
                Purchase frag = new Purchase();
                ft1.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft1.replace(R.id.container, frag, "freg");
                ft1.addToBackStack("freg");
                ft1.commit();
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.profile:
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                }
                FragmentManager fm1p = getSupportFragmentManager();
                FragmentTransaction ft1p = fm1p.beginTransaction();
                Profile fragp = new Profile();
                // Profile receives the header name view and picture view so that it can refresh
                // them itself after the user edits the profile.
                fragp.setHeaderLayout(headername, headerdp);
                ft1p.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft1p.replace(R.id.container, fragp, "freg");
                ft1p.addToBackStack("freg");
                ft1p.commit();
                drawer.closeDrawer(GravityCompat.START);
                break;

            case R.id.stats:
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                }
                // The weekly figures are read on a background thread. The Stats fragment is only
                // committed in onPostExecute, once they are ready, so nothing changes on screen
                // until then.
                new BigComputationTask().execute();

                drawer.closeDrawer(GravityCompat.START);
                break;


            case R.id.myscores:

                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                }
                fm1 = getSupportFragmentManager();
                ft1 = fm1.beginTransaction();
                MyScoreFragment fragscore = new MyScoreFragment();
                ft1.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft1.replace(R.id.container, fragscore, "freg");
                ft1.addToBackStack("freg");
                ft1.commit();
                drawer.closeDrawer(GravityCompat.START);
                break;

            // Home adds no fragment. Popping the stack reveals the student fragment, which stays
            // in the container as the base screen.
            case R.id.home:
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                }
                drawer.closeDrawer(GravityCompat.START);
                break;


            case R.id.suggestions:
                // Help and support needs a network. When offline, the drawer stays open and only
                // the no-internet dialog appears.
                if (isOnline()) {
                    drawer.closeDrawer(GravityCompat.START);
                    showSuggestionDialogue();
                } else {
                    showInternetDialogue();
                }
                break;


            case R.id.logout:

                // Logout asks for confirmation first. Yes starts the server unregister call and
                // logs out of the Facebook login manager at once, while the local session is
                // cleared only if the server's reply succeeds.
                if (isOnline()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Logout");
                    builder.setMessage("Do you want to logout?");

                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callApiForDeviceUnregister();
                            LoginManager.getInstance().logOut();

                        }
                    });

                    // The listener is empty because the dialog closes itself on a button press,
                    // and No needs no other action.
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }

                    });


// Create the AlertDialog
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                } else {
                    showInternetDialogue();
                }
                break;

        }
    }


    /**
     * Shows the help dialog with a transparent window background so that its own layout supplies
     * the visible shape. The title feature is removed before create or show, since window features
     * must be requested before the content is set. On API 21 and above, create() is called
     * explicitly ahead of show().
     */
    private void showSuggestionDialogue() {

        final HelpAndSupport cdd = new HelpAndSupport(this);
        cdd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= 21) {
            cdd.create();
        }

        cdd.show();
    }

    /**
     * Same setup as the help dialog. In addition, once shown, the window width is stretched across
     * the screen.
     */
    private void showRefferalShareDialog() {
        final RefferalShareDialog cdd = new RefferalShareDialog(this);
        cdd.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        cdd.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (Build.VERSION.SDK_INT >= 21) {
            cdd.create();
        }

        cdd.show();

        // full width, height wrapping the content
        cdd.getWindow().setLayout(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
    }

    /**
     * When the activity handles a configuration change itself, the incoming configuration carries
     * the system locale, so the saved language is applied again here.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setLocale();
    }

    /**
     * Reads LanguageTag (default "en") and updates the resources only when the current locale
     * differs. For example, a stored "fr" on an English configuration sets the French locale,
     * while a stored "en" on an English configuration leaves the resources untouched.
     */
    private void setLocale() {

        Resources resources = getResources();
        Configuration config = resources.getConfiguration();

        SharedPreferences spref = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        String langTag = spref.getString("LanguageTag", "en");
        Locale myLocale = new Locale(langTag);
        if (!config.locale.equals(myLocale)) {

            config.setLocale(myLocale);
            resources.updateConfiguration(config, getResources().getDisplayMetrics());
        }

    }

    /**
     * Shows a non-cancelable progress dialog and sends the user's email to the unregister
     * endpoint. The dialog is dismissed in both callbacks, so the screen is never left blocked.
     * Only a "message" of "0" clears the SharedPrefResults data through removeFavorite, logs out
     * SharedPrefManager and finishes the activity. Any other message, an unparsable body or a
     * network failure shows "try again" and keeps the user signed in locally.
     */
    private void callApiForDeviceUnregister() {

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage(getResources().getString(R.string.please_wait));
        pd.setCancelable(false);
        pd.show();

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiService.
                UnRegisterFCMToken(SharedPrefManager.getInstance(HomeActivity.this).getUser().getEmail());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                pd.dismiss();
                try {
                    // An error status has no body: String.valueOf gives "null", which the JSON parse refuses.
                    Log.w("APICall", String.valueOf(response.body()));

                    // The Gson JsonObject's toString produces JSON text, which is re-parsed with
                    // org.json so that fields can be read with getString.
                    String responseObject = String.valueOf(response.body());


                    JSONObject jsonObject = new JSONObject(responseObject);
                    String re = jsonObject.getString("message");
                    if (re.equals("0")) {
                        new SharedPrefResults(HomeActivity.this).removeFavorite();
                        SharedPrefManager.getInstance(HomeActivity.this).logout();
                        finish();

                    } else {
                        Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();

                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();

                }


            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                pd.dismiss();
                Log.w("APICallError", t.toString());
                Toast.makeText(HomeActivity.this, HomeActivity.this.getResources().getString(R.string.try_again), Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Ensures LanguageTag exists by storing "en" the first time. An existing tag, whatever its
     * value, is never overwritten.
     */
    private void LanguageCheck() {
        SharedPreferences prefs = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        String tag = prefs.getString("LanguageTag", null);
        if (tag == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LanguageTag", "en");
            editor.apply();
        }

    }

    /**
     * Does nothing when no user is stored. A proCheck of 0 shows the purchase area and hides the
     * premium logo; any other value does the reverse. The profile image is loaded by Glide and
     * cropped to a circle in the header.
     */
    private void setHeaderDetails() {
        User us = SharedPrefManager.getInstance(this).getUser();
        if (us != null) {
            if (us.getProCheck() == 0) {
                purchaselayout.setVisibility(View.VISIBLE);
                premiumlogo.setVisibility(View.GONE);
            } else {
                purchaselayout.setVisibility(View.GONE);
                premiumlogo.setVisibility(View.VISIBLE);
            }

            headername.setText(us.getName());

            Glide.with(this)
                    .load(us.getImageUrl())
                    .apply(RequestOptions.circleCropTransform())
                    .into(headerdp);

        }
    }

    /**
     * An open drawer is closed first. Otherwise, super.onBackPressed is not called, so the
     * activity neither pops its back stack nor finishes here; that is left to the fragments.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            tellFragments();
        }

    }

    /**
     * Forwards Back to every added fragment that extends BaseFragment, in the order getFragments
     * returns them. When none is a BaseFragment, the press has no effect.
     */
    private void tellFragments() {
        List<Fragment> fragList = getSupportFragmentManager().getFragments();

        for (Fragment frag : fragList) {
            if (frag != null && (frag instanceof BaseFragment))
                ((BaseFragment) frag).onBackPressed();
        }


    }

    /**
     * Order matters: the referral and token calls start first. A check-in is then recorded and its
     * Date kept in checkinDate for onPause. The time-stat sync runs last.
     */
    @Override
    protected void onResume() {
        super.onResume();
        checkRefSubmission();
        TokenCheck();
        // "HH" is the 24-hour clock. "M" is not zero-padded.
        DateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        Date date = new Date();
        // The check-in is stored as text in the "yyyy-M-dd HH:mm:ss" pattern, the same pattern
        // onPause and onDestroy use for the matching check-out.
        TimeStatObjs.getInstance(this).addCheckin(dateFormat.format(date));
        checkinDate = date;
        TimeStatSyncCheck();
    }

    /**
     * Builds a JSON array of {check_in, check_out} objects from the unsaved entries, skipping any
     * entry that lacks either time. For example, three unsaved entries where one has no check-out
     * yield an array of two. No request is made when the list or the filtered array is empty.
     */
    private void TimeStatSyncCheck() {
        List<TimeStat> ts = TimeStatObjs.getInstance(this).getAllUnsavedResults();
        if (!ts.isEmpty()) {
            JSONArray jj = new JSONArray();
            for (TimeStat tg : ts) {
                if (tg.getCheck_in() != null && tg.getCheck_out() != null) {
                    JSONObject j = new JSONObject();
                    try {
                        j.put("check_in", tg.getCheck_in());
                        j.put("check_out", tg.getCheck_out());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    jj.put(j);
                }
            }
            if (jj.length() > 0)
                callApiForTimeStatSubmission(jj.toString());
        }
    }

    /**
     * Sends the user's email together with the stored push token. A "message" of "0" sets
     * TokenRegTag to true, which stops TokenCheck from sending it again. Any other message is
     * logged with the server's "msg". A null body and network failures change nothing, so the next
     * resume retries.
     */
    private void registerToken() {
        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiService.
                RegisterFCMToken(SharedPrefManager.getInstance(getApplicationContext()).getUser().getEmail(),
                        SharedPrefManager.getInstance(getApplicationContext()).getToken());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    Log.w("APICall", response.body().toString());

                    String responseObject = response.body().toString();

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseObject);
                        String se = jsonObject.getString("message");
                        if (se.equals("0")) {
                            SharedPreferences spref = getApplicationContext().getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
                            SharedPreferences.Editor editor = spref.edit();
                            editor.putBoolean("TokenRegTag", true);
                            editor.apply();
                        } else {
                            Log.w("LoginError", jsonObject.getString("msg"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.w("APICallError", t.toString());

            }

        });
    }

    /**
     * With a stored token, it is registered only while TokenRegTag is false. With an empty stored
     * token, the current Firebase instance token is fetched and handed to storeToken, which
     * registers it.
     */
    private void TokenCheck() {
        if (!SharedPrefManager.getInstance(this).getToken().isEmpty()) {
            SharedPreferences spref = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
            boolean tokenRegcheck = spref.getBoolean("TokenRegTag", false);
            if (tokenRegcheck == false)
                registerToken();
        } else
            storeToken(FirebaseInstanceId.getInstance().getToken());

    }

    /**
     * Saves the new token and resets TokenRegTag to false before registering. That way, a token
     * that fails to register is retried by TokenCheck on later resumes.
     */
    private void storeToken(String token) {
        SharedPrefManager.getInstance(this).setToken(token);
        SharedPreferences spref = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        SharedPreferences.Editor editor = spref.edit();
        editor.putBoolean("TokenRegTag", false);
        editor.apply();
        registerToken();

    }

    /**
     * Records the check-out and then updates the weekday total. checkDaysUpdation must run first,
     * so that a total left from an earlier week is zeroed before this session is added. For
     * example, a check-in at 10:00:00 and a pause at 10:05:30 on a Tuesday add 330 to the long
     * stored under "Tue".
     */
    @Override
    protected void onPause() {
        super.onPause();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        Date date = new Date();
        TimeStatObjs.getInstance(this).setCheckout(dateFormat.format(date));
        // The session's seconds are added to its day's total, which Stats reads.
        checkDaysUpdation();
        SharedPreferences sp = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        // Locale.ENGLISH keeps the key as "Mon" through "Sun" whatever the device language,
        // matching the keys checkDaysUpdation resets and BigComputationTask reads.
        String day = new SimpleDateFormat("EEE", Locale.ENGLISH).format(date);
        sp.edit().putLong(day, sp.getLong(day, 0) + printDifference(checkinDate, date)).apply();
    }

    /**
     * Records a check-out again on destroy. Unlike onPause, this does not add time to the weekday
     * total.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        DateFormat dateFormat = new SimpleDateFormat("yyyy-M-dd HH:mm:ss");
        Date date = new Date();
        TimeStatObjs.getInstance(this).setCheckout(dateFormat.format(date));


    }

    /**
     * Posts the JSON array text with the user's email. Only an "error" of false calls
     * TimeStatObjs.removeFavorite. If the call errors, fails or returns no body, nothing is
     * removed, and the next resume sends whatever getAllUnsavedResults then returns.
     */
    private void callApiForTimeStatSubmission(String jsonArray) {

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiService.
                SendTimeStatAPI(jsonArray,
                        SharedPrefManager.getInstance(HomeActivity.this).getUser().getEmail());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (response.body() != null) {
                    String responseObject = response.body().toString();
                    Log.w("APICall", responseObject);

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseObject);
                        boolean re = jsonObject.getBoolean("error");
                        if (!re) {
                            TimeStatObjs.getInstance(HomeActivity.this).removeFavorite();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.w("APICallError", t.toString());

            }

        });
    }

    /**
     * A referral is submitted only while NewSignUpTag is true. The stored NewSignUpValueTag is
     * sent, or "0000" when that key is absent.
     */
    private void checkRefSubmission() {
        SharedPreferences spref = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        boolean check = spref.getBoolean("NewSignUpTag", false);
        if (check) {
            String ref = spref.getString("NewSignUpValueTag", "0000");
            callApiForRefSubmission(ref);
        }

    }

    /**
     * On an "error" of false, the stored code is emptied and NewSignUpTag is cleared, so the code
     * is sent only once. In any other outcome the flag stays set, and the call repeats on every
     * resume.
     */
    private void callApiForRefSubmission(String newSignUpValueTag) {

        APIInterface apiService = APIClient.getClient().create(APIInterface.class);
        Call<JsonObject> call = apiService.
                SendRefAPI(newSignUpValueTag,
                        SharedPrefManager.getInstance(HomeActivity.this).getUser().getEmail());
        call.enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() != null) {
                    Log.w("APICall", response.body().toString());

                    String responseObject = response.body().toString();

                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(responseObject);
                        boolean se = jsonObject.getBoolean("error");
                        if (!se) {
                            SharedPreferences spref = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
                            SharedPreferences.Editor editor = spref.edit();
                            editor.putString("NewSignUpValueTag", "");
                            editor.putBoolean("NewSignUpTag", false);
                            editor.apply();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.w("APICallError", t.toString());

            }

        });
    }

    /**
     * Passes the stored user to StudentFragment as the serializable argument "user", then installs
     * it as the base screen and closes the drawer.
     */
    private void loadStudentFragment() {
        User user = SharedPrefManager.getInstance(this).getUser();
        Bundle bundle = new Bundle();
        bundle.putSerializable("user", user);
        Fragment fragment = new StudentFragment();

        fragment.setArguments(bundle);
        loadFragment(fragment);
        drawer.closeDrawer(GravityCompat.START);

    }


    /**
     * Uses the application context, so the toast does not hold a reference to this activity.
     */
    private void showToast(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns whole seconds between the two dates, truncating the millisecond remainder. For
     * example, 330999 ms gives 330. The result is negative if the end lies before the start. The
     * inputs and the millisecond difference are also printed to standard output.
     */
    public long printDifference(Date startDate, Date endDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        return different / 1000;

    }

    /**
     * Keeps one weekday total per day name. A companion key such as "MonC" remembers the calendar
     * date that total belongs to. On first use, only the date is stored. When the stored date
     * differs from today's, the date is replaced and the day's total is set to 0 before onPause
     * adds the new session. When the dates match, nothing is written.
     */
    private void checkDaysUpdation() {
        int day = -1;
        SharedPreferences sp = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        //EEE for short name
        DateFormat sdf = new SimpleDateFormat("EEE", Locale.ENGLISH);
        // The date key uses the default locale and an unpadded month, so it only needs to equal
        // itself from one call to the next. It is compared as a string, never parsed.
        DateFormat sdf1 = new SimpleDateFormat("dd/M/yyyy");
        Date date = new Date();
        String stday = sdf.format(date);
        // Locale.ENGLISH above guarantees that the short name is one of these seven labels,
        // mapping Monday to 0 through Sunday to 6.
        switch (stday) {
            case "Mon":
                day = 0;
                break;
            case "Tue":
                day = 1;
                break;
            case "Wed":
                day = 2;
                break;
            case "Thu":
                day = 3;
                break;
            case "Fri":
                day = 4;
                break;
            case "Sat":
                day = 5;
                break;
            case "Sun":
                day = 6;
                break;
        }

        // Each case applies its edits only when it changed something, so repeated pauses on the
        // same day leave the stored total alone.
        switch (day) {
            case 0:
                if (sp.getString("MonC", null) == null) {
                    editor.putString("MonC", sdf1.format(date));
                    editor.apply();
                } else if (sp.getString("MonC", null) != null) {
                    if (!sp.getString("MonC", null).equals(sdf1.format(date))) {
                        editor.putString("MonC", sdf1.format(date));
                        editor.putLong("Mon", 0);
                        editor.apply();
                    }
                }
                break;
            case 1:
                if (sp.getString("TueC", null) == null) {
                    editor.putString("TueC", sdf1.format(date));
                    editor.apply();

                } else if (sp.getString("TueC", null) != null) {
                    if (!sp.getString("TueC", null).equals(sdf1.format(date))) {
                        editor.putString("TueC", sdf1.format(date));
                        editor.putLong("Tue", 0);
                        editor.apply();

                    }
                }
                break;
            case 2:
                if (sp.getString("WedC", null) == null) {
                    editor.putString("WedC", sdf1.format(date));
                    editor.apply();

                } else if (sp.getString("WedC", null) != null) {
                    if (!sp.getString("WedC", null).equals(sdf1.format(date))) {
                        editor.putString("WedC", sdf1.format(date));
                        editor.putLong("Wed", 0);
                        editor.apply();

                    }
                }
                break;

            case 3:
                if (sp.getString("ThuC", null) == null) {
                    editor.putString("ThuC", sdf1.format(date));
                    editor.apply();

                } else if (sp.getString("ThuC", null) != null) {
                    if (!sp.getString("ThuC", null).equals(sdf1.format(date))) {
                        editor.putString("ThuC", sdf1.format(date));
                        editor.putLong("Thu", 0);
                        editor.apply();

                    }
                }
                break;
            case 4:
                if (sp.getString("FriC", null) == null) {
                    editor.putString("FriC", sdf1.format(date));
                    editor.apply();

                } else if (sp.getString("FriC", null) != null) {
                    if (!sp.getString("FriC", null).equals(sdf1.format(date))) {
                        editor.putString("FriC", sdf1.format(date));
                        editor.putLong("Fri", 0);
                        editor.apply();

                    }
                }
                break;
            case 5:
                if (sp.getString("SatC", null) == null) {
                    editor.putString("SatC", sdf1.format(date));
                    editor.apply();

                } else if (sp.getString("SatC", null) != null) {
                    if (!sp.getString("SatC", null).equals(sdf1.format(date))) {
                        editor.putString("SatC", sdf1.format(date));
                        editor.putLong("Sat", 0);
                        editor.apply();

                    }
                }
                break;
            case 6:

                if (sp.getString("SunC", null) == null) {
                    editor.putString("SunC", sdf1.format(date));
                    editor.apply();
                } else if (sp.getString("SunC", null) != null) {
                    if (!sp.getString("SunC", null).equals(sdf1.format(date))) {
                        editor.putString("SunC", sdf1.format(date));
                        editor.putLong("Sun", 0);
                        editor.apply();
                    }
                }
                break;
        }
    }

    /**
     * Online means an active network exists that reports itself both connected and available. No
     * active network gives false.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable()) {
            return true;
        } else
            return false;
    }

    /**
     * The Ok button has an empty listener; pressing it simply dismisses the dialog.
     */
    public void showInternetDialogue() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("Your device is not connected with the internet. please reconnect and try again");

        builder.setPositiveButton("Ok", (dialog, which) -> {


        });


// Create the AlertDialog
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Makes the given fragment the base screen. It clears the back stack, removes any fragment
     * still tagged "freg" in its own commit, and then replaces the container without a back-stack
     * entry. Back therefore has nothing to pop beneath it. The commits run asynchronously but in
     * the order they were made.
     */
    private void loadFragment(Fragment frag) {
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("freg");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commit();
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        ft.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        ft.replace(R.id.container, frag, "freg");
        ft.commit();
    }

    /**
     * Inner, non-static task that reads the activity's preference file and, when done, uses its
     * fragment manager to show the Stats fragment. Each instance is used for a single execute,
     * which matches the single run that AsyncTask allows.
     */
    private class BigComputationTask extends AsyncTask<Void, StatObject, StatObject> {
        private long averageValue;
        private long yesterdayValue;
        private long todayValue;
        private float max;
        private float min;
        private List<String> weekDaysFromToday = new ArrayList<>();
        private List<Long> weekDaysFromTodayValues = new ArrayList<>();
        /**
         * The week is listed twice so that walking backwards from today's name in the second copy
         * always finds the six earlier days without wrapping the index.
         */
        private String[] weekDays = {"Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};


        @Override
        protected void onPreExecute() {
        }

        @Override
        protected StatObject doInBackground(Void... params) {
            StatObject statObject = new StatObject();
            try {
                // "EEE" in English, as the day totals are stored under the short names in weekDays.
                DateFormat sdf = new SimpleDateFormat("EEE", Locale.ENGLISH);
                Date date = new Date();
                SharedPreferences sp = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
                String stday = sdf.format(date);
                boolean check = false;

                averageValue = 0;
                // Starting max and min at the opposite extremes makes the first collected value
                // set both.
                max = (float) Integer.MIN_VALUE;
                min = (float) Integer.MAX_VALUE;

                // walk backwards through two weeks, collecting the seven days ending today
                for (int cc = weekDays.length - 1; cc >= 0; cc--) {
                    if (stday.equals(weekDays[cc])) {
                        check = true;
                        // The first match is always at index 7 or above, so cc - 1 is at least 6
                        // and stays inside the array.
                        todayValue = sp.getLong(weekDays[cc], 0) / 60;
                        yesterdayValue = sp.getLong(weekDays[cc - 1], 0) / 60;
                    }
                    if (check) {
                        long value = sp.getLong(weekDays[cc], 0) / 60;

                        // averageValue ends up holding the sum of the seven minute values; no
                        // division is done in this task.
                        averageValue += value;

                        weekDaysFromToday.add(weekDays[cc]);
                        weekDaysFromTodayValues.add(value);

                        if (value > max)
                            max = value;

                        if (value < min)
                            min = value;

                    }


                    if (weekDaysFromToday.size() == 7)
                        break;


                }
                // Both lists were filled from today backwards. Reversing them gives oldest-first
                // order, ending with today, for example Thu, Fri, Sat, Sun, Mon, Tue, Wed.
                Collections.reverse(weekDaysFromToday);
                Collections.reverse(weekDaysFromTodayValues);

                statObject.setTodayValue(todayValue);
                statObject.setYesterdayValue(yesterdayValue);
                statObject.setAverageValue(averageValue);
                statObject.setMin(min);
                statObject.setMax(max);
                statObject.setWeekDaysFromToday(weekDaysFromToday);
                statObject.setWeekDaysFromTodayValues(weekDaysFromTodayValues);

            } catch (Exception e) {

            }
            return statObject;
        }

        /**
         * Runs on the main thread. The Stats fragment receives the result under "statdataobject"
         * and is added to the back stack in the same way as the other drawer screens.
         */
        @Override
        protected void onPostExecute(StatObject statObject) {
            if (statObject != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("statdataobject", statObject);
                FragmentManager fm1 = getSupportFragmentManager();
                FragmentTransaction ft1 = fm1.beginTransaction();
                Stats fragst = new Stats();
                fragst.setArguments(bundle);
                ft1.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
                ft1.replace(R.id.container, fragst, "freg");
                ft1.addToBackStack("freg");
                ft1.commit();
            }
        }
    }

}
