// Stand-in for the Google Mobile Ads SDK: the status MobileAds.initialize hands over; it carries nothing.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
