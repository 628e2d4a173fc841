/*
 * Holds the signed-in user's profile fields, token, gem count, pro flag and referral count as
 * separate keys in the same preferences file that the list classes use. userLogin writes the
 * profile, getUser rebuilds a User from those keys with defaults, and isLoggedIn treats a stored
 * username as being signed in. logout clears the entire file, which also erases the email list,
 * exam results and quiz results kept by the other classes under the same file name, and then opens
 * LoginActivity.
 */
package com.ralvano.mraccentschool.functional;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralvano.mraccentschool.activity.LoginActivity;
import com.ralvano.mraccentschool.moduleClasses.User;

public class SharedPrefManager {

    private static final String SHARED_PREF_NAME = "simplifiedcodingsharedprefMrAccentSchoolV36";
    private static final String KEY_USERNAME = "keyusername";
    private static final String KEY_EMAIL = "keyemail";
    private static final String KEY_LOGINTYPE = "keylogintype";
    private static final String KEY_PASSWORD = "keypassword";
    private static final String KEY_IMG = "keyimg";
    private static final String KEY_GEMS = "keygems";
    private static final String KEY_PROCHECK = "keyprocheck";
    private static final String KEY_TOKEN = "keytoken";
    private static final String KEY_ABOUTME = "keyaboutme";
    private static final String KEY_REFID = "keyrefid";
    private static final String KEY_QUAL = "keyqualification";
    private static final String KEY_USERTYPE = "keyusertype";
    private static final String KEY_REFCOUNT= "keyrefcount";





    /**
     * Both fields are static, so the context from the first getInstance call is the one used by
     * every later call.
     */
    private static SharedPrefManager mInstance;
    private static Context mCtx;

    private SharedPrefManager(Context context) {
        mCtx = context;
    }

    // mInstance is needed as there is a Singleton pattern
    public static synchronized SharedPrefManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new SharedPrefManager(context);
        }
        return mInstance;
    }

    /**
     * The token and the referral count are not written here; setToken and setRefCount keep them.
     * On Android, putString with a null value removes the key, so a user with a null name leaves
     * isLoggedIn false.
     */
    public void userLogin(User user) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);


        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString(KEY_USERNAME, user.getName());
        editor.putString(KEY_EMAIL, user.getEmail());
        editor.putString(KEY_IMG, user.getImageUrl());
        editor.putString(KEY_LOGINTYPE, user.getLoginType());
        editor.putString(KEY_USERTYPE, user.getUserType());
        editor.putString(KEY_PASSWORD, user.getPassword());
        editor.putInt(KEY_GEMS, user.getGems());
        editor.putInt(KEY_PROCHECK, user.getProCheck());
        editor.putString(KEY_ABOUTME, user.getAboutme());
        editor.putString(KEY_REFID, user.getRefid());
        editor.putString(KEY_QUAL, user.getQualification());

        editor.apply();

    }
    /**
     * Adds a change to the stored value instead of replacing it: a stored 10 plus gems 5 gives 15,
     * and a negative value lowers the count. The same edit also sets GemUpdateCheck to false.
     */
    public void setuserGems(int gems) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editorUser = sharedPreferences.edit();
        int previousGems = sharedPreferences.getInt(KEY_GEMS, 0);
        previousGems += gems;
        editorUser.putInt(KEY_GEMS, previousGems);
        editorUser.putBoolean("GemUpdateCheck", false);

        editorUser.apply();

    }

    public void setRefCount(int ref) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        SharedPreferences.Editor editorUser = sharedPreferences.edit();
        editorUser.putInt(KEY_REFCOUNT, ref);
        editorUser.apply();

    }

    public int getRefCount() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        return sharedPreferences.getInt(KEY_REFCOUNT, 0);
    }


    public void setToken(String token) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(KEY_TOKEN, token);

        editor.apply();

    }

    /**
     * Returns an empty string when no token has been set.
     */
    public String getToken() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_TOKEN, "");
    }

    public int getProCheck() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(KEY_PROCHECK,0);
    }

    public void setProCheck(int proCheck) {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(KEY_PROCHECK, proCheck);

        editor.apply();
    }


    /**
     * Only the username key is checked, so the other fields may be missing.
     */
    public boolean isLoggedIn() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        return sharedPreferences.getString(KEY_USERNAME, null) != null;
    }

    /**
     * The argument order must match the User constructor. The defaults are user type "1", gems 0,
     * pro 0, and an empty string for about-me, ref id and qualification; the other fields default
     * to null.
     */
    public User getUser() {


        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);

        return new User(


                sharedPreferences.getString(KEY_USERNAME, null),
                sharedPreferences.getString(KEY_EMAIL, null),
                sharedPreferences.getString(KEY_IMG, null),
                sharedPreferences.getString(KEY_LOGINTYPE, null),
                sharedPreferences.getString(KEY_USERTYPE, "1"),
                sharedPreferences.getString(KEY_PASSWORD, null),

                sharedPreferences.getInt(KEY_GEMS, 0),
                sharedPreferences.getString(KEY_ABOUTME, ""),
                sharedPreferences.getString(KEY_REFID, ""),
                sharedPreferences.getString(KEY_QUAL, ""),

                sharedPreferences.getInt(KEY_PROCHECK, 0)

        );
    }

    /**
     * clear removes every key in the file, including those of the other preference classes.
     * FLAG_ACTIVITY_NEW_TASK is added because mCtx may not be an activity context.
     */
    public void logout() {
        SharedPreferences sharedPreferences = mCtx.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        Intent intent = new Intent(mCtx, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mCtx.startActivity(intent);
    }


}
