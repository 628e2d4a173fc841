// Stand-in for the Google Mobile Ads SDK: ad event listener. In this stand-in no ad ever fills, so
// only onAdFailedToLoad is ever called (with code 3, "No fill.").
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdClosed() {
    }
}
