// Stand-in for the Facebook SDK LoginBehavior.
package com.facebook.login;

public enum LoginBehavior {
    /**
     * The SDK's enum has further constants.
     */
    NATIVE_WITH_FALLBACK
}
