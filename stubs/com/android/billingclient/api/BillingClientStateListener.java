// Stand-in for Play Billing's BillingClientStateListener: told when the stand-in client is set up.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult result);

    void onBillingServiceDisconnected();
}
