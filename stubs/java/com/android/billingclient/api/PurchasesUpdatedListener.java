// Stand-in for Google Play Billing: hears how a billing flow ended. The stand-in only ever reports
// USER_CANCELED with null purchases, except when test code calls BillingClient.deliverTestPurchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
