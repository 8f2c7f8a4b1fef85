// Stand-in for the Naver NNG SDK (Naver Game lounge) load listener.
package com.navercorp.nng.android.sdk;

public interface NNGCallbackListener {

    void onSdkDidLoaded();

    void onSdkDidUnloaded();

    void onCallInGameMenuCode(String pageCode);
}
