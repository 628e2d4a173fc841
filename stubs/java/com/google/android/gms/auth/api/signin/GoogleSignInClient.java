// Stand-in for Google Sign-In: getSignInIntent gives a plain Intent (action ACTION_SIGN_IN) that nothing
// on the device handles; the result Intent is read by GoogleSignIn.getSignedInAccountFromIntent, like an
// account picker's answer (see GoogleSignInAccount's EXTRA_ names). signOut forgets the last account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    public void signOut() {
        GoogleSignIn.lastAccount = null;
    }
}
