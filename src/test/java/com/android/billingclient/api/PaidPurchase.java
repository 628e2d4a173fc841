package com.android.billingclient.api;

import java.util.Collections;

/** Test helper: a paid purchase, handed to a purchase screen's own listener as the store would. */
public final class PaidPurchase {
    private PaidPurchase() {
    }

    public static void deliver(PurchasesUpdatedListener listener, String orderId, String purchaseToken) {
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase(orderId, purchaseToken)));
    }
}
