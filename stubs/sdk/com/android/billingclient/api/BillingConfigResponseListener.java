// Stand-in for Google Play Billing's BillingConfigResponseListener (not served on Maven Central).
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
