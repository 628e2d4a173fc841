// Stand-in for the Google Mobile Ads SDK: banner sizes (only the standard banner is used). Since no ad
// ever fills, the size changes nothing on screen.
package com.google.android.gms.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
