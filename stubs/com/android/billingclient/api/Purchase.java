package com.android.billingclient.api;

/** Stand-in for Play Billing's Purchase; the stand-in BillingClient never makes one. */
public class Purchase {
    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
