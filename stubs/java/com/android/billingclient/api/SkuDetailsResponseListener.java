// Stand-in for Google Play Billing: hears the listing of the asked skus (always OK, one per sku).
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
