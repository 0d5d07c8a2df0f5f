package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for Play Billing's BillingClient (the 1.x API that the app calls is not served): no
 * store is reached, and every answer says that billing is unavailable, so nothing is ever bought.
 */
public class BillingClient {

    public static class BillingResponse {
        public static final int OK = 0;
        public static final int BILLING_UNAVAILABLE = 3;
    }

    public static class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static class SkuType {
        public static final String SUBS = "subs";
    }

    public static class Builder {
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(BillingResponse.BILLING_UNAVAILABLE);
    }

    public int isFeatureSupported(String feature) {
        return BillingResponse.BILLING_UNAVAILABLE;
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        return BillingResponse.BILLING_UNAVAILABLE;
    }
}
