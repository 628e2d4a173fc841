// Stand-in for the Google Mobile Ads SDK: a native ad. No ad ever fills, so no instance is ever made and
// OnUnifiedNativeAdLoadedListener is never called; the class only gives the members callers name.
package com.google.android.gms.ads.formats;

public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract void destroy();

    public interface OnUnifiedNativeAdLoadedListener {
        void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd);
    }
}
