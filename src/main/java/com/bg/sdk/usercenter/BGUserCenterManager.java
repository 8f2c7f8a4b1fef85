/*
 * Opens the H5 user center in BGActView. The url carries the router page name plus the login's
 * tx_id and token as query params.
 */
package com.bg.sdk.usercenter;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.widget.BGActView;

public class BGUserCenterManager {
    private static BGUserCenterManager instance;

    public static BGUserCenterManager getInstance() {
        if (instance == null) {
            instance = new BGUserCenterManager();
        }
        return instance;
    }

    /**
     * 打开 H5 用户中心的 router 页面（用户网页）
     */
    public void showUserCenter(String router) {
        // Needs a logged-in session, since the login info is read without a null check. The router
        // value goes into the url as given.
        String url = BGUrl.BG_URL_H5 + "?router=" + router
                + "&tx_id=" + BGSession.getLoginInfo().getUserId()
                + "&token=" + BGSession.getLoginInfo().getAuthorizeCode();
        BGActView.creator().openActUrl(url);
    }
}
