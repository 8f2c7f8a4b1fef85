// Stand-in for a Naver NNG SDK class (obfuscated name "o0") that NNGSdkState creates once; nothing to set up here.
package com.navercorp.nng.android.sdk;

public class o0 {

    public o0() {
    }
}
