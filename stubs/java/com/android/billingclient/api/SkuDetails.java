// Stand-in for Google Play Billing: a product listing. With no store, every product is listed at the
// one price LISTED_PRICE.
package com.android.billingclient.api;

public class SkuDetails {
    public static final String LISTED_PRICE = "$4.99";

    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return LISTED_PRICE;
    }
}
