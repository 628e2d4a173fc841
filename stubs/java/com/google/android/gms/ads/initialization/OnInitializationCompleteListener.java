// Stand-in for the Google Mobile Ads SDK: told when MobileAds.initialize completes (it always does).
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
