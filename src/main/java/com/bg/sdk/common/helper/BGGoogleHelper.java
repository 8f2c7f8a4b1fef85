/*
 * Checks whether the Play Billing client class can be loaded by name; no instance is created and
 * nothing is initialized.
 */
package com.bg.sdk.common.helper;

public class BGGoogleHelper {

    /**
     * An overseas (Google Play) game: Google Play Billing is part of the app.
     */
    public static boolean isOSGame() {
        try {
            Class.forName("com.android.billingclient.api.BillingClient");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
