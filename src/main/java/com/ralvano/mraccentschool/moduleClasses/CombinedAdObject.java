/*
 * Holds a native ad and a banner ad view together so both can be passed around as one value; after
 * the empty constructor, either one stays null until it is set.
 */
package com.ralvano.mraccentschool.moduleClasses;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class CombinedAdObject {

    private UnifiedNativeAd nativeAd;
    private AdView bannerAd;

    public CombinedAdObject() {
    }

    public CombinedAdObject(UnifiedNativeAd nativeAd, AdView bannerAd) {
        this.nativeAd = nativeAd;
        this.bannerAd = bannerAd;
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    public AdView getBannerAd() {
        return bannerAd;
    }

    public void setBannerAd(AdView bannerAd) {
        this.bannerAd = bannerAd;
    }
}
