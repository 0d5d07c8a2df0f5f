package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Play Billing's purchase listener; the stand-in BillingClient never calls it. */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
}
