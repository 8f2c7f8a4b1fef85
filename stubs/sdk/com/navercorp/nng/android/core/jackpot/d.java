// Stand-in for a Naver NNG SDK class (obfuscated name "d") whose nested enum JackpotMap maps.
package com.navercorp.nng.android.core.jackpot;

public class d {

    public enum c_2 {
        a, b
    }
}
