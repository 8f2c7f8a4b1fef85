// Stand-in for the Naver NNG SDK community user entity (type of NNGSdkState.user; no member used).
package com.navercorp.nng.android.sdk.api.entity.community;

public class SimpleUser {
}
