/*
 * Shows the user center popup, which displays the current account and offers switching account,
 * account deletion and binding. initView inflates the layout once per open popup, fills the
 * account label and then wires the buttons. Every button dismisses this popup; deletion and
 * binding then open their own views.
 */
package com.prisara.union.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.channel.ChannelProfileMgr;
import com.prisara.union.common.ITXLog;

/**
 * 用户中心
 */

public class ChannelProfileView extends ChannelBaseView {

    private TextView tvAccount;

    private Button btnLogout, btnDeletion, btnBind;

    private View imgClose;

    static ChannelProfileView instance;

    /**
     * Lazily creates one shared instance; synchronized so concurrent first callers get the same
     * object.
     */
    public static synchronized ChannelProfileView creator(){
        if (instance == null) {
            instance = new ChannelProfileView();
        }
        return instance;
    }

    @Override
    protected void initView(Bundle map, BGSDKListener listener) {
        // While a popup exists, a second call returns without rebuilding widgets or listeners.
        if (popupWindow != null) {
            ITXLog.d("user is in the ChannelProfileView, waiting...");
            return;
        }

        ITXLog.d("showUserCenter initView.");
        View view = initPopupWindow("os_channel_user_center_view");
        ITXLog.d("showUserCenter initPopupWindow.");

        // Binding must come first because initListener sets handlers on the fields filled here.
        initProfileView(view);//绑定视图
        initListener();//设置监听器
    }

    /**
     * 设置监听器
     */
    private void initListener() {
        // 用户切换登录
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logout is requested from the SDK before the popup closes.
                ITXUnionSDK.loginOut();
                dismiss();
            }
        });

        // 用户点击注销账号按钮
        btnDeletion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The popup closes before the deletion view opens, and that view is given no
                // listener.
                dismiss();
                ChannelDeletionView.creator().show(null);
            }
        });

        // 用户点击绑定
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The bind view receives this view's listener, so its result reaches the same
                // caller.
                ChannelBindView.creator().show(listener);

            }
        });

        // 关闭当前界面
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 加载视图数据
     *
     * @param view 基础View
     */
    private void initProfileView(View view) {
        tvAccount = view.findViewById(BGUIHelper.ID("os_tv_info_account"));//玩家名称

        btnBind = view.findViewById(BGUIHelper.ID("os_btn_binding_account"));//绑定按钮

        btnDeletion = view.findViewById(BGUIHelper.ID("os_btn_close_account"));//注销账号按钮

        btnLogout = view.findViewById(BGUIHelper.ID("os_btn_switch_account"));//切换玩家按钮

        imgClose = view.findViewById(BGUIHelper.ID("os_btn_close"));

        // A non-empty email is preferred as the displayed name; otherwise the session user id is
        // shown, and with no login info the label keeps its layout text.
        String email = ChannelProfileMgr.getInstance().getInfo().optString("email");
        if (!email.isEmpty()) {
            tvAccount.setText(email);
        } else if (BGSession.getLoginInfo() != null) {
            tvAccount.setText(BGSession.getLoginInfo().getUserId());
        }
    }
}
