// Stand-in for the Google Mobile Ads SDK: full-screen ad. It never loads: loadAd is "loading" until
// onAdFailedToLoad ("No fill", code 3) is posted on the main Looper; isLoaded stays false, so show()
// has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private AdListener adListener;
    private boolean loading;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        // The load ends before the failure is reported, as the listener may start a new one.
        new Handler(Looper.getMainLooper()).post(() -> loading = false);
        LoadAdError.postNoFill(adListener);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
