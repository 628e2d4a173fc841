// Stand-in for Google Play Billing: a paid purchase. Only BillingClient.deliverTestPurchase (test code)
// ever makes one.
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String purchaseToken;

    Purchase(String orderId, String purchaseToken) {
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
