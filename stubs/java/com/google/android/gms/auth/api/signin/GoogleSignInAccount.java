// Stand-in for Google Sign-In: the signed-in account, read from the sign-in result Intent's extras
// EXTRA_DISPLAY_NAME, EXTRA_EMAIL and EXTRA_PHOTO_URL (tests put these on the answer to the
// "com.google.android.gms.auth.SIGN_IN" Intent; without EXTRA_EMAIL the sign-in is cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

public class GoogleSignInAccount {
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.DISPLAY_NAME";
    public static final String EXTRA_EMAIL = "com.google.android.gms.auth.EMAIL";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.PHOTO_URL";

    private final String displayName;
    private final String email;
    private final Uri photoUrl;

    GoogleSignInAccount(Intent data) {
        displayName = data.getStringExtra(EXTRA_DISPLAY_NAME);
        email = data.getStringExtra(EXTRA_EMAIL);
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        photoUrl = photo == null ? null : Uri.parse(photo);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
