/*
 * Lazily creates one ITX3rdChannel on the first Channel() call and returns that same object on
 * every later call. Callers see it only through the ITXDefaultChannel type.
 */
package com.prisara.union.common;

import com.prisara.union.channel.ITX3rdChannel;

/**
 * Holds the channel of this build; every ITXUnionSDK call goes to it.
 */
public class ITXChannelManager {

    private static ITXChannelManager instance;

    private ITXDefaultChannel channel;

    public static ITXChannelManager getInstance() {
        if (instance == null) {
            instance = new ITXChannelManager();
        }
        return instance;
    }

    public ITXDefaultChannel Channel() {
        if (channel == null) {
            channel = new ITX3rdChannel();
        }
        return channel;
    }
}
