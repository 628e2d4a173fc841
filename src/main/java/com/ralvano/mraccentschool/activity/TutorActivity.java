/*
 * Hosts the tutor's main screen, a navigation drawer whose items swap fragments into
 * containerTutor, open dialogs, share a referral message or log out. onCreate applies the saved
 * language before inflating the layout, wires the drawer items to onClick, fills the drawer header
 * from the stored user and installs the main fragment. The main fragment sits at the base with no
 * back-stack entry, and loadFragment clears the stack before pushing a screen, so it leaves at
 * most one entry and popping everything uncovers the main fragment. Back presses close an open
 * drawer first and otherwise go to BaseFragment instances.
 */
package com.ralvano.mraccentschool.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.dialog.HelpAndSupport;
import com.ralvano.mraccentschool.hangman.fragment.BaseFragment;
import com.ralvano.mraccentschool.fragment.ProfileTutor;
import com.ralvano.mraccentschool.fragment.Settings;
import com.ralvano.mraccentschool.fragment.TutorMainFregment;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.User;

import java.util.List;
import java.util.Locale;

public class TutorActivity extends AppCompatActivity implements View.OnClickListener {

    private DrawerLayout drawer;
    private LinearLayout home,profile,setting,share,suggestioncomplains;
    private Button logout;
    private APIInterface apiService;
    private TextView headername, poweredbytxt;
    private ImageView headerdp, headeravatar;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }
    /**
     * The one main fragment instance for this activity, installed by loadMainFragment under the
     * "freg" tag.
     */
    private TutorMainFregment mainFragment = new TutorMainFregment();
    /**
     * Static, so the flag is shared by all instances and can be set from other classes without a
     * reference to the activity.
     */
    public static boolean assinmentFetchRequired = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before setContentView so the layout's strings inflate in the stored language.
        setLocale();
        setContentView(R.layout.activity_tutor);
        apiService = APIClient.getClient().create(APIInterface.class);
        String lang = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE).getString("LanguageTag", "en");

        drawer = findViewById(R.id.drawer_layout);
        share = (LinearLayout) findViewById(R.id.share);
        home = (LinearLayout) findViewById(R.id.home);
        logout = (Button) findViewById(R.id.logout);
        profile = (LinearLayout) findViewById(R.id.profile);
        setting = (LinearLayout) findViewById(R.id.setting);
        poweredbytxt = (TextView) findViewById(R.id.poweredbytxt);
        suggestioncomplains = findViewById(R.id.suggestions);
        headername = (TextView) findViewById(R.id.headername);
        headerdp = findViewById(R.id.headerdp);
        headeravatar = findViewById(R.id.headeravatar);
        setting.setOnClickListener(this);
        home.setOnClickListener(this);
        profile.setOnClickListener(this);
        logout.setOnClickListener(this);
        suggestioncomplains.setOnClickListener(this);
        share.setOnClickListener(this);
        setHeaderDetails();
        // setLocale already falls back to "en" when the key is absent, so running LanguageCheck
        // after it does not change the locale chosen here.
        LanguageCheck();
        loadMainFragment();

    }

    private void setHeaderDetails() {
        // getUser may return null when nothing is stored, and the header then keeps its layout
        // defaults.
        User u = SharedPrefManager.getInstance(this).getUser();
        if (u != null){
            headername.setText(u.getName());
            Glide.with(this).load(u.getImageUrl()).apply(RequestOptions.circleCropTransform()).into(headerdp);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home:
                // A null name with POP_BACK_STACK_INCLUSIVE drops every entry, which uncovers the
                // main fragment because it was never added to the back stack.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0){
                    getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }

                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.logout:
                // Logout is offered only when a network is available. Offline, the no-internet
                // dialog is shown and the user stays signed in.
                if (isOnline()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("Logout");
                    builder.setMessage("Do you want to logout?");
                    builder.setPositiveButton("Yes", (dialog, which) -> {
                        SharedPrefManager.getInstance(TutorActivity.this).logout();
                        // Closes this activity once the stored session has been handed to
                        // SharedPrefManager.logout.
                        finish();
                    });
                    builder.setNegativeButton("No", (dialog, which) -> {
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                } else {
                    showInternetDialogue();
                }
                break;
            case R.id.profile:
                ProfileTutor profile = new ProfileTutor();
                // Gives the fragment references to the drawer header's name and picture views.
                profile.setHeaderLayout(headername, headerdp);
                loadFragment(profile);
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.setting:
                loadFragment(new Settings());
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.share:
                showShareDialog();
                drawer.closeDrawer(Gravity.START);
                break;
            case R.id.suggestions:
                if (isOnline()) {
                    drawer.closeDrawer(Gravity.START);
                    showSuggestionDialogue();
                } else {
                    showInternetDialogue();
                }
        }
    }

    private void showSuggestionDialogue() {
        HelpAndSupport helpDialog = new HelpAndSupport(TutorActivity.this);
        helpDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature has to run before the dialog's content is created, so it comes
        // before create and show.
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            helpDialog.create();
        }
        helpDialog.show();
    }

    private void showShareDialog() {
        // Requires a stored user, because getUser is dereferenced here without the null check that
        // setHeaderDetails uses.
        String referrelID = SharedPrefManager.getInstance(this).getUser().getRefid();
        String message = "Hey! I'm " + SharedPrefManager.getInstance(this).getUser().getName() + ". Check out this amazing app at: play.google.com/store/apps/details?id=com.ralvano.mraccentschool " +
                "\nAnd use this referral number while signup:" + referrelID;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, message);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Referral");
        sendIntent.setType("text/plain");
        // createChooser makes the system show the app picker every time instead of using a saved
        // default.
        startActivity(Intent.createChooser(sendIntent, "Mr.Accent School"));
    }

    //check internet avaibility
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and the first check turns
        // that into false.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
    }
    public void showInternetDialogue(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("No Internet Connection");
        builder.setMessage("Your device is not connected with the internet. please reconnect and try again");
        builder.setPositiveButton("Ok", (dialog, which) -> {
        });
        AlertDialog alert = builder.create();
        alert.show();
    }
    private void loadMainFragment() {
        // Clears any stacked screens and removes a fragment already tagged "freg" before the main
        // fragment goes in.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("freg");
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        // The drawer is handed over before the commit, so the main fragment holds it by the time
        // the transaction runs.
        mainFragment.setDrawerLayout(drawer);
        // Not added to the back stack, so this fragment is the base that a full pop returns to.
        fragmentTransaction.replace(R.id.containerTutor, mainFragment, "freg");
        fragmentTransaction.commit();
    }

    private void loadFragment(Fragment fragment) {
        // Clearing first keeps a single entry. For example, opening Settings from Profile replaces
        // Profile instead of stacking on top of it.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);//Clear backstack

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit);
        fragmentTransaction.replace(R.id.containerTutor, fragment, "freg");
        fragmentTransaction.addToBackStack("freg");
        fragmentTransaction.commit();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored language so it overrides the locale that arrives in the new
        // configuration.
        setLocale();
    }

    private void setLocale() {
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();
        SharedPreferences sharedPreferences = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        String languageTag = sharedPreferences.getString("LanguageTag", "en");
        Locale locale = new Locale(languageTag);
        // Updates resources only when the configuration locale is not equal to the one built from
        // the tag. Locale equality also compares country, so a tag of "en" differs from an en_US
        // configuration.
        if (!configuration.locale.equals(locale)) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, getResources().getDisplayMetrics());
        }
    }

    private void LanguageCheck() {
        SharedPreferences prefs = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        String lang = prefs.getString("LanguageTag", null);
        // Writes "en" only when the key is absent, so an existing choice is never overwritten.
        // apply saves asynchronously.
        if (lang == null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("LanguageTag", "en");
            editor.apply();
        }
    }
    @Override
    public void onBackPressed() {
        // An open drawer takes the back press, and only a closed drawer passes it on to the
        // fragments.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
            return ;
        }
        // super.onBackPressed is not called, so the activity itself neither pops the back stack
        // nor finishes here. That is left to the fragments.
        tellFragments();
    }

    /**
     * Tells all added fragments about the back press event.
     **/
    private void tellFragments() {
        // getFragments lists the fragments currently added to this manager, and each BaseFragment
        // among them receives the event.
        List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment f : fragmentList) {
            if (f instanceof BaseFragment && f != null)
                ((BaseFragment) f).onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
 private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }
}
