// Stand-in for Google Play Billing's BillingConfig (not served on Maven Central): the store
// country, which the billing stand-in takes from the device locale.
package com.android.billingclient.api;

public class BillingConfig {
    private final String countryCode;

    BillingConfig(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
