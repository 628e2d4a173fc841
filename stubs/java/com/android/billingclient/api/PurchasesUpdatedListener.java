// Stand-in for Google Play Billing: hears how a billing flow ended. The stand-in only ever reports
// USER_CANCELED with null purchases; only test code hands one a paid purchase.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
