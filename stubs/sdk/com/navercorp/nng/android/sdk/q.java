// Stand-in for a Naver NNG SDK class (obfuscated name "q"); its nested j_2 types NNGSdkState.listener.
package com.navercorp.nng.android.sdk;

public class q {

    public interface j_2 {
    }
}
