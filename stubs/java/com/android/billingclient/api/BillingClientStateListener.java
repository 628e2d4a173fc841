// Stand-in for Google Play Billing: told when the (store-less) connection is set up; it always is, OK.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
