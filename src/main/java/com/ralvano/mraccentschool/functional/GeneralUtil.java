package com.ralvano.mraccentschool.functional;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.ralvano.mraccentschool.R;
import com.ralvano.mraccentschool.hangman.module.WordCharacter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the app and the hangman game: network check and dialog, native ad
 * views, YouTube ids, and the hangman letters.
 */
public class GeneralUtil {

    // The id follows "v=" (watch?v=), "youtu.be/" or "/embed/" and runs until a character that
    // cannot be in an id, such as '&', '?' or '#'.
    private static final Pattern YT_ID = Pattern.compile("(?:[?&]v=|youtu\\.be/|/embed/)([\\w-]+)");

    private static final int[] ALPHABET = {
            R.drawable.alphabet_a, R.drawable.alphabet_b, R.drawable.alphabet_c, R.drawable.alphabet_d,
            R.drawable.alphabet_e, R.drawable.alphabet_f, R.drawable.alphabet_g, R.drawable.alphabet_h,
            R.drawable.alphabet_i, R.drawable.alphabet_j, R.drawable.alphabet_k, R.drawable.alphabet_l,
            R.drawable.alphabet_m, R.drawable.alphabet_n, R.drawable.alphabet_o, R.drawable.alphabet_p,
            R.drawable.alphabet_q, R.drawable.alphabet_r, R.drawable.alphabet_s, R.drawable.alphabet_t,
            R.drawable.alphabet_u, R.drawable.alphabet_v, R.drawable.alphabet_w, R.drawable.alphabet_x,
            R.drawable.alphabet_y, R.drawable.alphabet_z};

    /**
     * Online only when a network is both connected and available; no active network is offline.
     */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnected() && netInfo.isAvailable();
    }

    /**
     * Connected through mobile data or Wi-Fi; other transports count as offline. A device without
     * one of them (a Wi-Fi-only tablet) has no info for that type.
     */
    public static boolean isMobileOrWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return (mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED);
    }

    public static void showInternetDialogue(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Your device is not connected with the internet. please reconnect and try again")
                .setPositiveButton("Ok", (dialog, which) -> {
                })
                .show();
    }

    /**
     * Fills the headline, body and call-to-action views of an ad_unified or ad_unified_small
     * layout and registers them with the ad view. A missing body or call to action is hidden.
     */
    public static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        TextView headline = adView.findViewById(R.id.ad_headline);
        TextView body = adView.findViewById(R.id.ad_body);
        Button callToAction = adView.findViewById(R.id.ad_call_to_action);

        headline.setText(nativeAd.getHeadline());
        body.setText(nativeAd.getBody());
        body.setVisibility(nativeAd.getBody() == null ? View.INVISIBLE : View.VISIBLE);
        callToAction.setText(nativeAd.getCallToAction());
        callToAction.setVisibility(nativeAd.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);

        adView.setHeadlineView(headline);
        adView.setBodyView(body);
        adView.setCallToActionView(callToAction);
        adView.setNativeAd(nativeAd);
    }

    /**
     * The video id in a watch?v=, youtu.be/ or embed/ address, e.g. "abc123" from
     * "https://youtu.be/abc123?t=5". Any other string is returned as it is, so a bare id passes
     * through.
     */
    public static String getYTVideoID(String url) {
        Matcher matcher = YT_ID.matcher(url);
        return matcher.find() ? matcher.group(1) : url;
    }

    /**
     * One hidden WordCharacter per character of word, in order. The caller reveals the first
     * and last ones.
     */
    public static List<WordCharacter> getWordCharacterList(String word) {
        List<WordCharacter> list = new ArrayList<>();
        for (char character : word.toCharArray()) {
            list.add(new WordCharacter(character, false));
        }
        return list;
    }

    /**
     * Drawable of a lower-case letter "a" to "z"; anything else gets the question-mark tile.
     */
    public static int getAlphabetDrawable(String letter) {
        if (letter.length() == 1 && letter.charAt(0) >= 'a' && letter.charAt(0) <= 'z') {
            return ALPHABET[letter.charAt(0) - 'a'];
        }
        return R.drawable.ic_question_mark;
    }
}
