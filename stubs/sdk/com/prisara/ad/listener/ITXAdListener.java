// Stand-in for the ad SDK listener: ad events by code (see ITXAdUnionSDK).
package com.prisara.ad.listener;

public interface ITXAdListener {

    void onAdEvent(int code, String msg);
}
