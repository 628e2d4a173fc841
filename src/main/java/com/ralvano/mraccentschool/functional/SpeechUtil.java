package com.ralvano.mraccentschool.functional;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Helpers for the speech layer.
 */
public class SpeechUtil {

    /**
     * Opens the Google app's page in the Play Store, which provides speech recognition.
     */
    public static void redirectUserToGoogleAppOnPlayStore(Context context) {
        context.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=com.google.android.googlequicksearchbox")));
    }
}
