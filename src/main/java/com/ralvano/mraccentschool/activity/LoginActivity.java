/*
 * Runs the app's login screen: e-mail sign-in, e-mail sign-up confirmed by a mailed four-digit
 * code, Google and Facebook sign-in, and a three-step password recovery, all in one layout whose
 * sections are shown and hidden. Each login path sends a Retrofit call and turns the Gson reply
 * into text, then into an org.json object. It checks the "error" or "resp" field and passes the
 * first "login_data" entry to saveUser. saveUser fills the shared User, hands it to
 * SharedPrefManager and opens the home or tutor screen by user type. onCreate applies the stored
 * language before inflating the layout and binds every view before attaching listeners.
 */
package com.ralvano.mraccentschool.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.internal.ImageRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.fcm.MyNotificationManager;
import com.ralvano.mraccentschool.functional.APIClient;
import com.ralvano.mraccentschool.functional.APIInterface;
import com.ralvano.mraccentschool.functional.SharedPrefManager;
import com.ralvano.mraccentschool.moduleClasses.User;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Keeps view references and flow state in fields. The listeners set up in onCreate read and change
 * these fields, and the Retrofit callbacks update the same views once replies arrive.
 */
public class LoginActivity extends AppCompatActivity {

    Typeface funkyfont;
    /**
     * The builder and dialog for the referral question after a new social sign-up. The dialog's
     * own buttons read the dialog field to dismiss it, so the field is assigned before the dialog
     * is shown.
     */
    AlertDialog.Builder ConfirmationDialog;
    AlertDialog ConfirmationAlertDialog;

    private Button gobacktologinButton;
    private TextView signuptext, signintext, forgotpasswordtxt;
    private Button emailSignInButton, emailSignUpButton, discardRecoveryButton, approveRecoveryButton,
            discardsignupcode, submitsignupcode;
    /**
     * A card view acts as the Google button; its click starts the Google flow through
     * onGoogleAccountClicked.
     */
    private CardView GooglesignInButton;
    private LoginButton FacebooksignInButton;
    /**
     * The recovery fields unlock one after another: e-mail first, then the code, then the new
     * password. signupcode and refidet belong to sign-up.
     */
    private EditText emailEditText, nameEditText, passwordEditText, recoveryEmailEdit,
            recoverykeyEdit, recoverynewPasswordEdit, signupcode, refidet;
    /**
     * The name and referral rows appear only in sign-up mode.
     */
    private RelativeLayout nameLayout, refidlayout;
    /**
     * EditLayout is the sign-in/sign-up form; recoverLayout and signupcodelayout replace it during
     * recovery and sign-up code entry.
     */
    private LinearLayout EditLayout, recoverLayout, checkboxlayout;
    private CheckBox privacypolicycheckbox, termsconditioncheckbox;
    /**
     * Spinners and check marks that show progress through the recovery steps.
     */
    private ProgressBar submitcodeemailprogress, submitnewpasswordprogress;
    private ImageView submitemailcodesuccess, submitcodesuccess, recoverysuccess;

    /**
     * One User object, created in bindViews and filled by saveUser on each successful login.
     */
    private User user;

    /**
     * Request code for the Google sign-in intent. onActivityResult matches it to route the result
     * to handleSignInResult, apart from Facebook's request code.
     */
    private int RC_SIGN_IN = 1;

    /**
     * Built once in onCreate and used by the sign-in, social and sign-up calls; the send-code and
     * recovery calls build their own service.
     */
    private APIInterface apiService;
    /**
     * The four-digit sign-up code made on the device, mailed through the send-code call and
     * compared in submitsignupcode. Being static, it is shared by all instances of this activity
     * in the process and outlives a recreated activity. onForgotPasswordClicked resets it.
     */
    private static String vcode = "";
    /**
     * Start as true. Each eye toggle flips its flag before choosing the input type, so the first
     * tap runs the else branch.
     */
    private boolean passwordToggleState = true, newpasswordToggleState = true;
    /**
     * Receives Facebook login results. onActivityResult forwards only Facebook's login request
     * code to it, and the manager then calls the callback registered on the Facebook button.
     */
    private CallbackManager mCallbackManager;
    private ImageView passwordeyetoggle, newpasswordeyetoggle, submitemailcode, submitcode;
    /**
     * Toast text for most failed login replies and for a Graph reply without name or e-mail.
     */
    public final String LOGIN_ERROR_MSG = "Login failed, try again";
    private LinearLayout signupcodelayout;

    /**
     * setLocale runs before setContentView so inflated text uses the stored language. bindViews
     * must run before the listeners below, which read the bound fields when clicked. Every
     * listener is attached once here; the network calls start only from those listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLocale();
        setContentView(R.layout.activity_login);

        // The SDK is initialised and the callback manager created before the Facebook button
        // registers its callback below.
        FacebookSdk.sdkInitialize(this);
        apiService = APIClient.getClient().create(APIInterface.class);
        // Loaded here but applied nowhere in the shown methods, since setFonts is empty.
        funkyfont = ResourcesCompat.getFont(this, R.font.funky_font);

        mCallbackManager = CallbackManager.Factory.create();

        bindViews();

        setFonts();

        //Setting Listeners to Buttons and TextViews

        GooglesignInButton.setOnClickListener(v -> {
            // Google sign-in needs a network. When offline, only the dialog is shown and no
            // sign-in intent starts.
            if (isOnline()) {
                onGoogleAccountClicked();
            } else {
                showInternetDialogue();
            }
        });

        // Asks for e-mail and public profile. The Graph callback reads "email" with getString, so
        // a grant without an e-mail makes that call throw and the login fail.
        FacebooksignInButton.setReadPermissions(Arrays.asList("email", "public_profile"));
        FacebooksignInButton.registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult loginResult) {

                // On Facebook success, a Graph "me" request fetches name and e-mail using the new
                // access token. Its callback builds the picture address and registers the user
                // through callApiForSocialReg.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A failed request gives no object.
                                if (object == null) {
                                    showToast(LOGIN_ERROR_MSG);
                                    return;
                                }
                                try {
                                    // The picture address comes from the account id at 500 by 500.
                                    // optString gives "" for a missing id instead of throwing, so
                                    // only a missing name or e-mail can end the attempt here.
                                    Uri uri = ImageRequest.getProfilePictureUri(object.optString("id"), 500, 500);
                                    String photoUrl = uri.toString();
                                    callApiForSocialReg(
                                            object.getString("name"),
                                            object.getString("email"),
                                            photoUrl
                                    );
                                } catch (JSONException e) {
                                    // The account shares no e-mail: it can't sign in.
                                    e.printStackTrace();
                                    showToast(LOGIN_ERROR_MSG);
                                }

                            }
                        });
                // Limits the reply to the name and e-mail fields that the callback reads.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "name,email");
                request.setParameters(parameters);
                // The request runs asynchronously; onSuccess returns at once, and onCompleted runs
                // when the reply arrives.
                request.executeAsync();
            }

            // Cancel and error only log. No toast is shown and no state changes, so the button can
            // be tapped again.
            @Override
            public void onCancel() {
                Log.w("fbbbbbb", "canceled");
            }

            @Override
            public void onError(FacebookException e) {
                Log.w("fbbbbbb", "error" + e.toString());
            }
        });

        // The checks stop at the first problem: empty e-mail, then address format, then empty
        // password. With a valid e-mail and an empty password, only the password field gets an
        // error.
        emailSignInButton.setOnClickListener(view -> {
            if (TextUtils.isEmpty(emailEditText.getText().toString())) {
                emailEditText.setError("Type your Email ID");

            } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
                emailEditText.setError("Type Valid Email ID");
            } else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                passwordEditText.setError("Type your Password");
            } else {
                // The network check comes after validation, so a bad field is marked even when
                // offline.
                if (isOnline()) {
                    callApiForSignIn(
                            emailEditText.getText().toString(),
                            passwordEditText.getText().toString()
                    );
                } else {
                    showInternetDialogue();
                }
            }
        });
        // Sign-up checks name first, then the same e-mail and password rules as sign-in, then both
        // agreement boxes. The boxes report by toast instead of a field error.
        emailSignUpButton.setOnClickListener(view -> {
            if (TextUtils.isEmpty(nameEditText.getText().toString())) {
                nameEditText.setError("Type your Name");
            } else if (TextUtils.isEmpty(emailEditText.getText().toString())) {
                emailEditText.setError("Type your Email ID");
            } else if (!Patterns.EMAIL_ADDRESS.matcher(emailEditText.getText().toString()).matches()) {
                emailEditText.setError("Type Valid Email ID");
            } else if (TextUtils.isEmpty(passwordEditText.getText().toString())) {
                passwordEditText.setError("Type your Password");
            } else if (!termsconditioncheckbox.isChecked()) {
                Toast.makeText(LoginActivity.this, "You must agree with terms and conditions.", Toast.LENGTH_SHORT).show();
            } else if (!privacypolicycheckbox.isChecked()) {
                Toast.makeText(LoginActivity.this, "You must agree with privacy policy.", Toast.LENGTH_SHORT).show();
            } else {
                if (isOnline()) {
                    // The form switches to code entry at once. callApiForSendsignupCode switches
                    // back if the code can't be sent.
                    EditLayout.setVisibility(View.GONE);
                    signupcodelayout.setVisibility(View.VISIBLE);
                    // Draws a number from 0 to 9999 and pads it to four digits, so 42 becomes
                    // "0042" and every code has exactly four characters.
                    vcode = String.format("%04d", new SecureRandom().nextInt(10000));
                    // The code goes to the server with the e-mail so that it can be mailed. The
                    // match is checked here in submitsignupcode, not by the server.
                    callApiForSendsignupCode("User", emailEditText.getText().toString(), vcode);
                } else {
                    showInternetDialogue();
                }
            }
        });
        // The two text links swap the form between sign-in and sign-up modes. Both modes share the
        // e-mail and password fields, so typed text is kept.
        signintext.setOnClickListener(view -> onSignInTextClicked());
        signuptext.setOnClickListener(view -> onSignUpTextClicked());
        forgotpasswordtxt.setOnClickListener(view -> onForgotPasswordClicked());

        // Stores "en" only when no language tag exists yet, so the stored value matches the
        // fallback that setLocale already used.
        SharedPreferences preferences = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        if (preferences.getString("LanguageTag", null) == null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LanguageTag", "en");
            editor.apply();
        }


        // The terms and privacy links open their pages with ACTION_VIEW. The check boxes are
        // separate and must still be ticked.
        findViewById(R.id.temrsconditions).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://school.example/api/terms_and_conditions.html"));
            startActivity(intent);
        });
        findViewById(R.id.privacypolicy).setOnClickListener(view -> {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://school.example/api/privacy_policy.html"));
            startActivity(intent);
        });
        // Flips the flag and sets the matching input type and eye icon. setSelection puts the
        // caret back at the end of the text after the input type changes.
        passwordeyetoggle.setOnClickListener(view -> {
            passwordToggleState = !passwordToggleState;
            if (passwordToggleState) {
                passwordEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEditText.setSelection(passwordEditText.getText().length());
                passwordeyetoggle.setImageResource(R.drawable.ic_eyeopen);
            } else {
                passwordEditText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                passwordEditText.setSelection(passwordEditText.getText().length());
                passwordeyetoggle.setImageResource(R.drawable.ic_eyeclosed);
            }
        });
        // Same toggle for the recovery password field, driven by its own flag.
        newpasswordeyetoggle.setOnClickListener(view -> {
            newpasswordToggleState = !newpasswordToggleState;
            if (newpasswordToggleState) {
                recoverynewPasswordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                recoverynewPasswordEdit.setSelection(recoverynewPasswordEdit.getText().length());
                newpasswordeyetoggle.setImageResource(R.drawable.ic_eyeopen);
            } else {
                recoverynewPasswordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                recoverynewPasswordEdit.setSelection(recoverynewPasswordEdit.getText().length());
                newpasswordeyetoggle.setImageResource(R.drawable.ic_eyeclosed);
            }
        });

        // Shows the send arrow only while the e-mail field has text. The address format is checked
        // only when the arrow is tapped.
        recoveryEmailEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(recoveryEmailEdit.getText().toString())) {
                    submitemailcode.setVisibility(View.GONE);
                } else {
                    submitemailcode.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Shows the code's submit arrow only while the code field has text.
        recoverykeyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(recoverykeyEdit.getText().toString())) {
                    submitcode.setVisibility(View.GONE);
                } else {
                    submitcode.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The approve button is enabled and given its active background only while a new password
        // is typed. Its click still checks the length.
        recoverynewPasswordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(recoverynewPasswordEdit.getText().toString())) {
                    newpasswordeyetoggle.setVisibility(View.GONE);
                    approveRecoveryButton.setEnabled(false);
                    approveRecoveryButton.setBackgroundResource(R.drawable.button_1_selected);
                } else {
                    newpasswordeyetoggle.setVisibility(View.VISIBLE);
                    approveRecoveryButton.setEnabled(true);
                    approveRecoveryButton.setBackgroundResource(R.drawable.approve);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Recovery step one: validates the e-mail, then asks the server to mail a code.
        // callApiForSendCode locks the e-mail field until the reply arrives.
        submitemailcode.setOnClickListener(view -> {
            if (TextUtils.isEmpty(recoveryEmailEdit.getText().toString())) {
                recoveryEmailEdit.requestFocus();
                recoveryEmailEdit.setError("Enter your E-mail");
            } else if (!Patterns.EMAIL_ADDRESS.matcher(recoveryEmailEdit.getText().toString()).matches()) {
                recoveryEmailEdit.requestFocus();
                recoveryEmailEdit.setError("Enter valid E-mail");
            } else {
                // No code is sent: the server makes the recovery code, mails it and checks it.
                callApiForSendCode("User", recoveryEmailEdit.getText().toString(), null);
            }
        });
        submitcode.setOnClickListener(view -> {
            if (TextUtils.isEmpty(recoverykeyEdit.getText().toString())) {
                recoverykeyEdit.requestFocus();
                recoverykeyEdit.setError("Enter Code!");
            } else {
                // The server checks the code with the new password; here it only has to be 4 digits.
                if (recoverykeyEdit.getText().toString().matches("\\d{4}")) {
                    // Example: "1234" passes, locks the code field and opens the new-password
                    // field. "123" or "12a4" gets the error, because matches() needs the whole
                    // text to be four digits.
                    recoverykeyEdit.setEnabled(false);
                    submitcode.setVisibility(View.GONE);
                    recoverynewPasswordEdit.setEnabled(true);
                    recoverynewPasswordEdit.requestFocus();
                    submitcodesuccess.setVisibility(View.VISIBLE);
                } else {
                    recoverykeyEdit.requestFocus();
                    recoverykeyEdit.setError("Enter Correct Code!");
                }
            }
        });
        // The discard button and the back-to-login button, shown after a successful reset, both
        // only hide the recovery section. The fields stay as they are until
        // onForgotPasswordClicked resets them.
        discardRecoveryButton.setOnClickListener(view -> onForgotPasswordDiscard());
        gobacktologinButton.setOnClickListener(view -> onForgotPasswordDiscard());
        approveRecoveryButton.setOnClickListener(view -> {
            if (TextUtils.isEmpty(recoverynewPasswordEdit.getText().toString())) {
                recoverynewPasswordEdit.requestFocus();
                recoverynewPasswordEdit.setError("Enter new password!");
            } else {
                // At least five characters are required: "abcd" is rejected, while "abcde" is sent
                // with the e-mail from step one.
                if (recoverynewPasswordEdit.getText().toString().length() < 5) {
                    recoverynewPasswordEdit.requestFocus();
                    recoverynewPasswordEdit.setError("Password too short, enter minimum 5 characters!");
                } else {
                    callApiForPasswordRecovery(recoverynewPasswordEdit.getText().toString(),
                            recoveryEmailEdit.getText().toString());
                }
            }
        });

        // Going back from code entry keeps the typed form and vcode. A later sign-up tap draws a
        // new code and sends it.
        discardsignupcode.setOnClickListener(view -> {
            signupcodelayout.setVisibility(View.GONE);
            EditLayout.setVisibility(View.VISIBLE);
        });

        submitsignupcode.setOnClickListener(view -> {
            if (TextUtils.isEmpty(signupcode.getText().toString())) {
                signupcode.requestFocus();
                signupcode.setError("Enter Code!");
            } else {
                // The comparison is exact string equality with the padded code, so "42" does not
                // match "0042".
                if (signupcode.getText().toString().equals(vcode)) {
                    // The referral id is sent as typed and may be empty.
                    callApiForSingUp(
                            nameEditText.getText().toString(),
                            emailEditText.getText().toString(),
                            passwordEditText.getText().toString(),
                            refidet.getText().toString()
                    );
                } else {
                    signupcode.requestFocus();
                    signupcode.setError("Enter Correct Code!");
                }
            }
        });

    }

    /**
     * Sign-in mode hides the name row, the referral row and the agreement boxes, and shows the
     * forgot-password link. onSignUpTextClicked is its mirror.
     */
    private void onSignInTextClicked() {
        emailEditText.requestFocus();

        signuptext.setVisibility(View.VISIBLE);
        signintext.setVisibility(View.GONE);
        emailSignInButton.setVisibility(View.VISIBLE);
        emailSignUpButton.setVisibility(View.GONE);
        nameLayout.setVisibility(View.GONE);
        refidlayout.setVisibility(View.GONE);
        forgotpasswordtxt.setVisibility(View.VISIBLE);
        checkboxlayout.setVisibility(View.GONE);
    }

    /**
     * Sign-up mode shows the extra rows and boxes and moves focus to the name field.
     */
    private void onSignUpTextClicked() {
        nameEditText.requestFocus();

        signuptext.setVisibility(View.GONE);
        signintext.setVisibility(View.VISIBLE);
        emailSignInButton.setVisibility(View.GONE);
        emailSignUpButton.setVisibility(View.VISIBLE);
        nameLayout.setVisibility(View.VISIBLE);
        refidlayout.setVisibility(View.VISIBLE);
        forgotpasswordtxt.setVisibility(View.GONE);
        checkboxlayout.setVisibility(View.VISIBLE);
    }

    private void setFonts() {
    }

    //Binding Views
    private void bindViews() {

        refidet = findViewById(R.id.refidet);
        signupcodelayout = findViewById(R.id.signupcodelayoutid);
        signupcode = findViewById(R.id.signupcode);
        discardsignupcode = findViewById(R.id.discardsignupcodebtn);
        submitsignupcode = findViewById(R.id.submitsignupcodebtn);
        GooglesignInButton = findViewById(R.id.google_sign_in_button);
        FacebooksignInButton = findViewById(R.id.facebook_sign_in_button);
        emailSignInButton = findViewById(R.id.email_sign_in_button);
        emailSignUpButton = findViewById(R.id.email_sign_up_button);
        signintext = findViewById(R.id.signintext);
        signuptext = findViewById(R.id.signuptext);
        forgotpasswordtxt = findViewById(R.id.forgaotpassword);
        emailEditText = findViewById(R.id.email);
        nameEditText = findViewById(R.id.name);
        passwordEditText = findViewById(R.id.password);
        nameLayout = findViewById(R.id.namelayout);
        refidlayout = findViewById(R.id.refidlayout);
        checkboxlayout = findViewById(R.id.checkboxlayout);
        privacypolicycheckbox = findViewById(R.id.privacypolicycheckbox);
        termsconditioncheckbox = findViewById(R.id.termandconditioncheckbox);
        passwordeyetoggle = findViewById(R.id.passwordeyetoggle);

        newpasswordeyetoggle = findViewById(R.id.newpasswordeyetoggle);
        recoveryEmailEdit = findViewById(R.id.recoveryemail);
        submitemailcode = findViewById(R.id.submitemailcode);
        recoverykeyEdit = findViewById(R.id.recoverycode);
        submitcode = findViewById(R.id.submitcode);
        recoverynewPasswordEdit = findViewById(R.id.newpassword);
        discardRecoveryButton = findViewById(R.id.discardbtn);
        approveRecoveryButton = findViewById(R.id.recoverbtn);
        recoverLayout = findViewById(R.id.recoverylayoutid);
        EditLayout = findViewById(R.id.editlayoutid);
        submitcodeemailprogress = findViewById(R.id.submitemailcodeprogress);
        submitnewpasswordprogress = findViewById(R.id.submitnewpasswordprogress);
        submitemailcodesuccess = findViewById(R.id.submitemailcodesuccess);
        submitcodesuccess = findViewById(R.id.submitcodesuccess);
        recoverysuccess = findViewById(R.id.recoverysuccess);
        gobacktologinButton = findViewById(R.id.gobacktologin);

        // A fresh User for this screen; saveUser fills it on a successful login.
        user = new User();


    }


    /**
     * True when Google has a cached account from an earlier sign-in. onGoogleAccountClicked uses
     * it to sign out before a new sign-in.
     */
    private boolean isGoogleSignedIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        return account != null;
    }

    private boolean isFacebookSignedIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        return account != null;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Re-applies the stored language after each configuration change that reaches this activity.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLocale();
    }

    //Change Locale
    private void setLocale() {
        // Reads the tag from preferences, falling back to "en". The resources are updated only
        // when the current locale differs, so repeated calls with the same tag change nothing.
        Resources resources = getResources();
        Configuration configuration = resources.getConfiguration();

        SharedPreferences preferences = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        String languageTag = preferences.getString("LanguageTag", "en");

        Locale locale = new Locale(languageTag);
        if (!configuration.locale.equals(locale)) {
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, null);
        }
    }

    /**
     * Facebook's login request code goes to the callback manager, which runs the registered
     * FacebookCallback. RC_SIGN_IN goes to the Google handler. Any other code reaches only the
     * superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }

        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInClient.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }
    }

    /**
     * getResult throws ApiException when the sign-in failed or was cancelled. updateUI(null) then
     * does nothing, so the screen stays as it was.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);

            updateUI(account);

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w("gmailauth", "signInResult:failed code=" + e.getStatusCode());
            updateUI(null);
        }
    }

    /**
     * Only a non-null account is registered. String.valueOf turns a missing photo into the text
     * "null", and that text is sent as the image address.
     */
    private void updateUI(GoogleSignInAccount account) {
        if (account != null) {
            String photoUrl = String.valueOf(account.getPhotoUrl());
            callApiForSocialReg(
                    account.getDisplayName(),
                    account.getEmail(),
                    photoUrl
            );
        }
    }

    /**
     * Fills the one User object, saves it through SharedPrefManager, finishes this activity and
     * opens the screen for the user type. Type "1" opens HomeActivity, "2" opens TutorActivity,
     * and any other type opens nothing.
     */
    private void saveUser(
            final String name,
            final String email,
            final String imgurl,
            final String logintype,
            final String type,
            final String password,
            final int gems,
            final String aboutme,
            final String refid,
            final String qualification,
            final int procheck) {

        user.setEmail(email);
        user.setName(name);
        user.setImageUrl(imgurl);
        user.setLoginType(logintype);
        user.setUserType(type);
        user.setPassword(password);
        user.setGems(gems);
        user.setAboutme(aboutme);
        user.setRefid(refid);
        user.setProCheck(procheck);
        user.setQualification(qualification);

        SharedPrefManager.getInstance(this).userLogin(user);
        // finish() only schedules the close, so the preference write and the activity start below
        // still run.
        finish();

        // Sets GemUpdateCheck to true in the preferences file on each login.
        SharedPreferences preferences = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("GemUpdateCheck", true);
        editor.apply();

        if (user.getUserType().equals("1")) {
            Intent intent = new Intent(this, HomeActivity.class);
            // SINGLE_TOP reuses the target activity if it is already at the top of the task,
            // instead of creating another instance.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else if (user.getUserType().equals("2")) {
            Intent intent = new Intent(this, TutorActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }

    }


    /**
     * Resets the recovery form to step one each time it is opened: empty fields, only the e-mail
     * editable, and every spinner and check mark hidden. It also clears vcode, so a sign-up code
     * drawn earlier no longer matches a typed code.
     */
    public void onForgotPasswordClicked() {
        recoverLayout.setVisibility(View.VISIBLE);
        EditLayout.setVisibility(View.GONE);
        recoveryEmailEdit.setText("");
        recoverykeyEdit.setText("");
        recoverynewPasswordEdit.setText("");
        // An earlier attempt leaves these disabled: the form starts again at the e-mail.
        recoveryEmailEdit.setEnabled(true);
        recoverykeyEdit.setEnabled(false);
        recoverynewPasswordEdit.setEnabled(false);
        discardRecoveryButton.setEnabled(true);
        discardRecoveryButton.setBackgroundResource(R.drawable.discard);

        submitcode.setVisibility(View.GONE);
        submitemailcode.setVisibility(View.GONE);
        newpasswordeyetoggle.setVisibility(View.GONE);
        submitcodeemailprogress.setVisibility(View.GONE);
        submitnewpasswordprogress.setVisibility(View.GONE);
        submitemailcodesuccess.setVisibility(View.GONE);
        submitcodesuccess.setVisibility(View.GONE);
        recoverysuccess.setVisibility(View.GONE);

        gobacktologinButton.setVisibility(View.GONE);

        vcode = "";


    }

    /**
     * Only swaps the sections; the recovery fields keep their state until the next
     * onForgotPasswordClicked.
     */
    public void onForgotPasswordDiscard() {
        recoverLayout.setVisibility(View.GONE);
        EditLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the e-mail scope, since callApiForSocialReg needs the account's e-mail. A cached
     * account is signed out first, then the sign-in intent starts with RC_SIGN_IN, and its result
     * comes back through onActivityResult.
     */
    public void onGoogleAccountClicked() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        if(isGoogleSignedIn()) {
            mGoogleSignInClient.signOut();

        }

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();

        startActivityForResult(signInIntent, RC_SIGN_IN);

    }

    /**
     * Shows a non-cancelable dialog until the reply arrives. Success needs "error" to be false and
     * a non-empty e-mail in the first login_data entry; a missing key or an empty array throws
     * JSONException and ends in the error toast.
     */
    private void callApiForSignIn(String email, String password) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Connecting...");
        dialog.setCancelable(false);
        dialog.show();
        apiService.SignIn(email, password).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                // A null body, as with a non-2xx status, gives the error toast and ends any
                // Facebook session.
                if (response.body() != null) {
                    String temp = response.body().toString();
                    try {
                        JSONObject jsonObject = new JSONObject(temp);
                        if (!jsonObject.getBoolean("error")) {

                            JSONObject loginData = jsonObject.getJSONArray("login_data").getJSONObject(0);
                            // org.json's getString returns the text "null" for a JSON null, so
                            // both "null" and "" count as no account.
                            if (!loginData.getString("email").equals("null") && !loginData.getString("email").isEmpty()) {
                                showToast("Login Successful");
                                // The login type is recorded as "email". Every other value is
                                // copied from the server row, including the server key spelled
                                // "qualificationn".
                                saveUser(
                                        loginData.getString("name"),
                                        loginData.getString("email"),
                                        loginData.getString("imgurl"),
                                        "email",
                                        loginData.getString("type"),
                                        loginData.getString("password"),
                                        loginData.getInt("gems"),
                                        loginData.getString("aboutme"),
                                        loginData.getString("refid"),
                                        loginData.getString("qualificationn"),
                                        loginData.getInt("procheck")
                                );
                                LoginManager.getInstance().logOut();
                            } else {
                                showToast(LOGIN_ERROR_MSG);
                                LoginManager.getInstance().logOut();
                            }
                        } else {
                            // An "error" reply shows the generic toast; the server's own "msg"
                            // goes only to the log.
                            showToast(LOGIN_ERROR_MSG);
                            Log.w("LoginError", jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(LOGIN_ERROR_MSG);
                    }
                } else {
                    LoginManager.getInstance().logOut();
                    showToast(LOGIN_ERROR_MSG);
                }
            }

            // A network failure only closes the dialog and logs. No toast is shown, and the form
            // stays as typed.
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                Log.w("APICallError", t.toString());
            }
        });

    }

    /**
     * Registers or logs in a Google or Facebook account by name, e-mail and picture. The reply is
     * checked like the sign-in reply, except that a "newsignup" flag of true first asks for a
     * referral id.
     */
    private void callApiForSocialReg(String name, String email, String imgurl) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Connecting...");
        dialog.setCancelable(false);
        dialog.show();
        apiService.socialRegistration(name, email, imgurl).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                String temp = response.body() != null ? response.body().toString() : null;
                if (temp != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(temp);
                        if (!jsonObject.getBoolean("error")) {

                            // A missing or false "newsignup" goes straight to socialLoginDone;
                            // only a true flag shows the referral dialog.
                            if(jsonObject.has("newsignup")){
                                if(jsonObject.getBoolean("newsignup")) {

                                    // The dialog can't be cancelled, and both buttons capture the
                                    // reply object, so the login completes only after a choice is
                                    // made.
                                    ConfirmationDialog = new AlertDialog.Builder(LoginActivity.this);
                                    View customdialog = LayoutInflater.from(LoginActivity.this).inflate(R.layout.dialogue_askref, null);
                                    EditText refetD = customdialog.findViewById(R.id.refidetD);
                                    Button yesButton = customdialog.findViewById(R.id.yesD);
                                    Button noButton = customdialog.findViewById(R.id.noD);
                                    yesButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // "Yes" needs a referral id. It posts the welcome
                                            // notification, completes the login, then stores the
                                            // id and NewSignUpTag in the preferences file.
                                            if(refetD.getText().toString().isEmpty()) {
                                                refetD.setError("Empty");
                                            }
                                            else{
                                                MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());
                                                mNotificationManager.showSmallNotification(
                                                        "Welcome!",
                                                        "Thanks for joining us. You have successfully signed up.",
                                                        new Intent(getApplicationContext(), HomeActivity.class));
                                                // socialLoginDone finishes the activity, but this
                                                // listener keeps running, so the preferences are
                                                // still written and the dialog dismissed.
                                                socialLoginDone(jsonObject);

                                                SharedPreferences preferences = getSharedPreferences("simplifiedcodingsharedprefMrAccentSchoolV36", MODE_PRIVATE);
                                                SharedPreferences.Editor editor = preferences.edit();
                                                editor.putString("NewSignUpValueTag", refetD.getText().toString());
                                                editor.putBoolean("NewSignUpTag", true);
                                                editor.apply();

                                                ConfirmationAlertDialog.dismiss();
                                            }
                                        }
                                    });
                                    noButton.setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            // "No" skips the referral id and stores nothing extra,
                                            // but still completes the login and posts the welcome
                                            // notification.
                                            socialLoginDone(jsonObject);
                                            MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());
                                            mNotificationManager.showSmallNotification(
                                                    "Welcome!",
                                                    "Thanks for joining us. You have successfully signed up.",
                                                    new Intent(getApplicationContext(), HomeActivity.class));
                                            ConfirmationAlertDialog.dismiss();
                                        }
                                    });
                                    ConfirmationDialog.setView(customdialog);
                                    ConfirmationAlertDialog = ConfirmationDialog.create();
                                    ConfirmationAlertDialog.setCancelable(false);
                                    // The transparent window background leaves only the custom
                                    // layout visible.
                                    ConfirmationAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                                    ConfirmationAlertDialog.show();
                                }else {
                                    socialLoginDone(jsonObject);
                                }
                            }else{
                                socialLoginDone(jsonObject);
                            }



                        } else {
                            showToast(LOGIN_ERROR_MSG);
                            Log.w("LoginError", jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(LOGIN_ERROR_MSG);
                    }
                } else {
                    // A null body ends any Facebook session and shows the generic toast.
                    LoginManager.getInstance().logOut();
                    showToast(LOGIN_ERROR_MSG);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // As in sign-in, a network failure only closes the dialog and logs.
                dialog.dismiss();
                Log.w("APICallError", t.toString());
            }
        });
    }

    /**
     * The same success check and save as the sign-in reply. Every social outcome that logs in goes
     * through here, so the three branches above share one save path.
     */
    private void socialLoginDone(JSONObject jsonObject){
        try {
            JSONObject loginData = jsonObject.getJSONArray("login_data").getJSONObject(0);
            if (!loginData.getString("email").equals("null") && !loginData.getString("email").isEmpty()) {
                showToast("Login Successful");
                saveUser(
                        loginData.getString("name"),
                        loginData.getString("email"),
                        loginData.getString("imgurl"),
                        "email",
                        loginData.getString("type"),
                        loginData.getString("password"),
                        loginData.getInt("gems"),
                        loginData.getString("aboutme"),
                        loginData.getString("refid"),
                        loginData.getString("qualificationn"),
                        loginData.getInt("procheck")
                );
                LoginManager.getInstance().logOut();
            } else {
                showToast(LOGIN_ERROR_MSG);
                LoginManager.getInstance().logOut();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(LOGIN_ERROR_MSG);
        }
    }

    /**
     * Creates the account once the mailed code has matched. On success it posts the welcome
     * notification, saves the user with an empty qualification and shows the server's message. On
     * an "error" reply it clears the code and returns to the form, with the message on the e-mail
     * field.
     */
    private void callApiForSingUp(String name, String email, String password, String refid) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Connecting...");
        dialog.setCancelable(false);
        dialog.show();
        apiService.SignUp(name, email, password, refid).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                String temp = response.body() != null ? response.body().toString() : null;
                if (temp != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(temp);
                        // The welcome notification is posted before the e-mail check below, so it
                        // appears even when that check fails.
                        if (!jsonObject.getBoolean("error")) {

                            MyNotificationManager mNotificationManager = new MyNotificationManager(getApplicationContext());
                            mNotificationManager.showSmallNotification(
                                    "Welcome!",
                                    "Thanks for joining us. You have successfully signed up.",
                                    new Intent(getApplicationContext(), HomeActivity.class));

                            JSONObject loginData = jsonObject.getJSONArray("login_data").getJSONObject(0);
                            if (!loginData.getString("email").equals("null") && !loginData.getString("email").isEmpty()) {

                                saveUser(
                                        loginData.getString("name"),
                                        loginData.getString("email"),
                                        loginData.getString("imgurl"),
                                        "email",
                                        loginData.getString("type"),
                                        loginData.getString("password"),
                                        loginData.getInt("gems"),
                                        loginData.getString("aboutme"),
                                        loginData.getString("refid"),
                                        "",
                                        loginData.getInt("procheck"));
                                LoginManager.getInstance().logOut();
                            } else {
                                showToast(LOGIN_ERROR_MSG);
                                LoginManager.getInstance().logOut();
                            }
                            // The server message is shown after saveUser, which has already asked
                            // for this activity to finish.
                            Toast.makeText(LoginActivity.this, jsonObject.getString("msg"), Toast.LENGTH_LONG).show();
                        } else {
                            // The code field is emptied and the form shown again so the e-mail can
                            // be corrected. A new tap on sign up draws a new code.
                            signupcode.setText("");
                            signupcodelayout.setVisibility(View.GONE);
                            EditLayout.setVisibility(View.VISIBLE);
                            emailEditText.setError(jsonObject.getString("msg"));
                            emailEditText.requestFocus();
                            showToast(jsonObject.getString("msg"));
                            Log.w("LoginError", jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // JSON errors, empty bodies and network failures all mark the e-mail field
                        // with "Try again!" and leave the code entry on screen.
                        e.printStackTrace();
                        emailEditText.setError("Try again!");
                        emailEditText.requestFocus();
                    }
                } else {
                    LoginManager.getInstance().logOut();
                    emailEditText.setError("Try again!");
                    emailEditText.requestFocus();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                dialog.dismiss();
                Log.w("APICallError", t.toString());
                emailEditText.setError("Try again!");
                emailEditText.requestFocus();
            }
        });
    }

    /**
     * Shows a long toast, used for the login results.
     */
    private void showToast(String msg) {

        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Recovery step one. It hides the send arrow, shows a spinner and locks the e-mail field while
     * it waits. A "resp" of "1" unlocks the code field. Any other value, or a network failure,
     * restores the arrow and the field so the e-mail can be sent again.
     */
    private void callApiForSendCode(String type, String email, String code) {
        submitemailcode.setVisibility(View.GONE);
        submitcodeemailprogress.setVisibility(View.VISIBLE);
        recoveryEmailEdit.setEnabled(false);
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        service.APItoSendCode(type, email, code).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    Log.w("APICall", response.body().toString());
                    String temp = response.body().toString();
                    JSONObject jsonObject = new JSONObject(temp);
                    if (jsonObject.getString("resp").equals("1")) {
                        submitemailcode.setVisibility(View.GONE);
                        submitcodeemailprogress.setVisibility(View.GONE);
                        recoverykeyEdit.setEnabled(true);
                        recoverykeyEdit.requestFocus();
                        submitemailcodesuccess.setVisibility(View.VISIBLE);
                        Toast.makeText(LoginActivity.this, "4 digit token sent on your E-mail", Toast.LENGTH_LONG).show();
                    } else {
                        submitemailcode.setVisibility(View.VISIBLE);
                        submitcodeemailprogress.setVisibility(View.GONE);
                        recoveryEmailEdit.setEnabled(true);
                        Toast.makeText(LoginActivity.this, "Network problem, Please try again", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.w("APICallError", t.toString());

                submitemailcode.setVisibility(View.VISIBLE);
                submitcodeemailprogress.setVisibility(View.GONE);
                recoveryEmailEdit.setEnabled(true);
                Toast.makeText(LoginActivity.this, "Network problem, Please try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Sends the device-made sign-up code and the e-mail behind a non-cancelable dialog. A "resp"
     * of "1" keeps code entry on screen; any other value, a parse error or a network failure
     * returns to the form.
     */
    private void callApiForSendsignupCode(String type, String email, String code) {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage("Sending Verification Code...");
        dialog.setCancelable(false);
        dialog.show();
        APIInterface service = APIClient.getClient().create(APIInterface.class);
        service.APItoSendCode(type, email, code).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                dialog.dismiss();
                try {
                    Log.w("APICall", response.body().toString());
                    String temp = response.body().toString();
                    JSONObject jsonObject = new JSONObject(temp);
                    if (jsonObject.getString("resp").equals("1")) {
                        EditLayout.setVisibility(View.GONE);
                        signupcodelayout.setVisibility(View.VISIBLE);
                        Toast.makeText(LoginActivity.this, "4 digit token sent on your E-mail", Toast.LENGTH_LONG).show();
                    } else {
                        EditLayout.setVisibility(View.VISIBLE);
                        signupcodelayout.setVisibility(View.GONE);
                        Toast.makeText(LoginActivity.this, "Network problem, Please try again", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    EditLayout.setVisibility(View.VISIBLE);
                    signupcodelayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.w("APICallError", t.toString());
                dialog.dismiss();
                EditLayout.setVisibility(View.VISIBLE);
                signupcodelayout.setVisibility(View.GONE);
                Toast.makeText(LoginActivity.this, "Network problem, Please try again", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Final recovery step. It locks the new-password form and both buttons, then sends the e-mail,
     * the typed code and the new password; the server checks the code. The "resp" field selects
     * the result: "1" success, "3" wrong code, "0" failure, "2" unknown e-mail.
     */
    private void callApiForPasswordRecovery(String newPassword, String email) {
        recoverynewPasswordEdit.setEnabled(false);
        submitnewpasswordprogress.setVisibility(View.VISIBLE);
        newpasswordeyetoggle.setVisibility(View.GONE);
        approveRecoveryButton.setEnabled(false);
        discardRecoveryButton.setEnabled(false);
        approveRecoveryButton.setBackgroundResource(R.drawable.button_1_selected);
        discardRecoveryButton.setBackgroundResource(R.drawable.button_1_selected);

        APIInterface service = APIClient.getClient().create(APIInterface.class);
        // The code is read from its field at call time; the field was locked after passing the
        // four-digit check.
        service.APIPasswordRecovery(email, recoverykeyEdit.getText().toString(), newPassword).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    Log.w("APICall", response.body().toString());
                    String temp = response.body().toString();
                    if (temp != null && !temp.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(temp);
                        switch (jsonObject.getString("resp")) {
                            // On success every control stays locked. Only the back-to-login button
                            // appears, and it hides the recovery section.
                            case "1":
                                Toast.makeText(LoginActivity.this, "Password recovered successfully!", Toast.LENGTH_LONG).show();
                                recoverysuccess.setVisibility(View.VISIBLE);
                                recoverynewPasswordEdit.setEnabled(false);
                                submitnewpasswordprogress.setVisibility(View.GONE);
                                newpasswordeyetoggle.setVisibility(View.GONE);
                                approveRecoveryButton.setEnabled(false);
                                discardRecoveryButton.setEnabled(false);
                                approveRecoveryButton.setBackgroundResource(R.drawable.button_1_selected);
                                discardRecoveryButton.setBackgroundResource(R.drawable.button_1_selected);
                                gobacktologinButton.setVisibility(View.VISIBLE);

                                break;
                            // With no break, "3" also runs the "0" branch. After the code field
                            // reopens, the failure toast is shown and the password form unlocked,
                            // so both can be typed again.
                            case "3":
                                // The code is not the one that the server mailed: it can be typed again.
                                submitcodesuccess.setVisibility(View.GONE);
                                recoverykeyEdit.setEnabled(true);
                                recoverykeyEdit.setError("Enter Correct Code!");
                            case "0":
                                Toast.makeText(LoginActivity.this, "Updation failed!", Toast.LENGTH_LONG).show();
                                enableNewPasswordForm();

                                break;
                            // An unknown e-mail unlocks the password form, but the e-mail field
                            // stays locked; the form starts over only through
                            // onForgotPasswordClicked.
                            case "2":
                                Toast.makeText(LoginActivity.this, "Email is not registered!", Toast.LENGTH_LONG).show();
                                enableNewPasswordForm();

                                break;

                        }
                    } else {
                        showToast("Error!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("Error!");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // A network failure unlocks the password form so that the same request can be sent
                // again.
                Log.w("APICallError", t.toString());

                Toast.makeText(LoginActivity.this, "Network problem, Please try again", Toast.LENGTH_LONG).show();
                enableNewPasswordForm();
            }
        });
    }

    // The new password can be typed and sent again.
    private void enableNewPasswordForm() {
        // Undoes the locking done at the start of callApiForPasswordRecovery and restores the
        // active button backgrounds.
        recoverynewPasswordEdit.setEnabled(true);
        submitnewpasswordprogress.setVisibility(View.GONE);
        newpasswordeyetoggle.setVisibility(View.VISIBLE);
        approveRecoveryButton.setEnabled(true);
        discardRecoveryButton.setEnabled(true);
        approveRecoveryButton.setBackgroundResource(R.drawable.approve);
        discardRecoveryButton.setBackgroundResource(R.drawable.discard);
    }

    /**
     * Needs an active network that reports both connected and available. With no active network,
     * getActiveNetworkInfo returns null and this returns false.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
    }

    /**
     * Shown when a network check fails. The Ok button only closes the dialog, and the user has to
     * tap the action again.
     */
    public void showInternetDialogue() {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);

        builder.setTitle("Logout").setMessage("Your device is not connected with the internet. please reconnect and try again").setPositiveButton("Ok", (dialog, which) -> {

        });
        builder.create();
        builder.show();

    }
}
