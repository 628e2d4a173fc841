// Stand-in for the Facebook SDK: no Facebook app or site exists. Logging in starts a plain Intent
// (action ACTION_LOGIN, request code CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode())
// that nothing handles; its result is read like an account picker's answer: the extras EXTRA_USER_ID,
// EXTRA_NAME and EXTRA_EMAIL give the account (onSuccess), and without EXTRA_USER_ID the login is
// cancelled (onCancel). Nothing is kept between logins, so logOut has nothing to clear.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.LOGIN";
    public static final String EXTRA_USER_ID = "com.facebook.USER_ID";
    public static final String EXTRA_NAME = "com.facebook.NAME";
    public static final String EXTRA_EMAIL = "com.facebook.EMAIL";

    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(ACTION_LOGIN),
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode());
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), (resultCode, data) -> {
                    String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
                    if (userId == null) {
                        callback.onCancel();
                    } else {
                        callback.onSuccess(new LoginResult(new AccessToken(userId,
                                data.getStringExtra(EXTRA_NAME), data.getStringExtra(EXTRA_EMAIL))));
                    }
                    return true;
                });
    }

    public void logOut() {
    }
}
