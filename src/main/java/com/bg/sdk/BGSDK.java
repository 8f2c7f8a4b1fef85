/*
 * Routes the SDK's logout to whichever channel ITXChannelManager currently holds.
 */
package com.bg.sdk;

import com.prisara.union.common.ITXChannelManager;

public class BGSDK {

    /**
     * 服务端强制下线：走渠道的登出流程
     */
    public static void loginOut() {
        ITXChannelManager.getInstance().Channel().loginOut();
    }
}
