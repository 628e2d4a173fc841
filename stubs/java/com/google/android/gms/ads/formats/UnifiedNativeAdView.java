// Stand-in for the Google Mobile Ads SDK: the frame that shows a native ad. It is a plain FrameLayout
// that layouts can hold; the asset views and the ad handed to it are not kept, since no ad ever fills
// (there are no clicks or impressions to track).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class UnifiedNativeAdView extends FrameLayout {
    public UnifiedNativeAdView(Context context) {
        super(context);
    }

    public UnifiedNativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View headlineView) {
    }

    public void setBodyView(View bodyView) {
    }

    public void setCallToActionView(View callToActionView) {
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
