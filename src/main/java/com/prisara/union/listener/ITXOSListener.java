package com.prisara.union.listener;

import com.bg.sdk.common.BGSDKListener;

/**
 * SDK 扩展功能接口
 */

public interface ITXOSListener {
    /**
     * 设置产品列表回调
     */
     void setProductAmount(BGSDKListener listener);
    /**
     * 获取产品列表
     */
    void getProductAmount();

    /**
     * 分享监听
     */
    void setShareListener(BGSDKListener listener);
    /**
     *邀请监听
     */
    void setInviteListener(BGSDKListener listener);
    /**
     *直接展示公告 给用户看
     */
    void showCmpProtocol();
    /**
     *展示用户反馈的界面，给用户看
     */
    void showUserFeedback();

}
