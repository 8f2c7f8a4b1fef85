/*
 * Passes straight through to BGCHParams; no key is stored or derived in this class.
 */
package com.bg.sdk.common.helper;

import com.bg.sdk.common.BGCHParams;

public class BGSecureHelper {

    /**
     * The app key from the manifest meta-data "itx_key" ("" when none is set); BGHttp adds it to
     * the params before it signs them.
     */
    public static String getKey() {
        return BGCHParams.getParams("itx_key");
    }
}
