/*
 * Popup that links the logged-in account to Apple, Google, Facebook or email sign-in, opened
 * through creator(). Each third-party button runs that provider's login through ChannelLoginMgr,
 * and on success handleBindInfo sends the returned token to the server. Bind state is kept per
 * user as a JSON map in BGSPHelper under "bind_" plus the user id. updateUIStatus reads that map
 * to disable the buttons of sign-ins that are already bound. The email button and the close button
 * hand over to ChannelEmailView and the user center.
 */
package com.prisara.union.channel.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.google.gson.Gson;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.prisara.union.channel.ChannelLoginMgr;
import com.prisara.union.channel.ChannelProfileMgr;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.util.HashMap;
import java.util.Map;

public class ChannelBindView extends ChannelBaseView {

    private Button btnBindEmail, btnBindFB, btnBindGG, btnBindApple;
    private View imgClose;

    @Override
    protected void initView(Bundle bundle, BGSDKListener bgsdkListener) {
        // A non-null popupWindow means the popup is already open, so the repeated request is
        // ignored.
        if (popupWindow != null) {
            ITXLog.d("user is in the ChannelBindView, waiting...");
            return;
        }
        View view = initPopupWindow("os_channel_bind_view");
        initBindView(view);
        initListener();
    }

    private void initListener() {
        btnBindApple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelLoginMgr.handleAppleLogin(new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> bundle, String flag) {
                        // Only the flag "200" continues to the server bind; anything else shows
                        // the provider-specific failure toast.
                        if ("200".equals(flag)) {
                            handleBindInfo(bundle, "apple");
                        } else {
                            ITXLog.toast(ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_bind_failure_apple")));
                        }
                    }
                });
            }
        });
        btnBindGG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelLoginMgr.handleGoogleLogin(BGCHParams.getParams("client_id"), true, new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> bundle, String flag) {
                        if ("200".equals(flag)) {
                            handleBindInfo(bundle, "google");
                        } else {
                            ITXLog.toast(ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_bind_failure_google")));
                        }
                    }
                });
            }
        });
        btnBindFB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelLoginMgr.handleFacebookLogin(new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> bundle, String flag) {
                        if ("200".equals(flag)) {
                            handleBindInfo(bundle, "facebook");
                        } else {
                            ITXLog.toast(ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_bind_failure_facebook")));
                        }
                    }
                });
            }
        });
        btnBindEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is dismissed before the email view opens, so only one of the two is on
                // screen.
                dismiss();
                ChannelEmailView.creator().show(null);
            }
        });
        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                ChannelProfileMgr.getInstance().showUserCenterView();
            }
        });
    }

    private void handleBindInfo(Map<String, Object> bundle, String thirdName) {
        Object token = bundle.get("firebase_token");
        if (token == null) {
            ITXLog.e("firebase login: cannot find token!");
            return;
        }
        String email = bundle.get("email") + "_" + thirdName;
        Map<String, String> params = new HashMap<>();
        params.put("firebase_id_token", token.toString());
        params.put("firebase_email", email);
        params.put("sdk_type", "firebase");
        ChannelHttpAction.bindAccount(params, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> bundle, String flag) {
                if ("200".equals(flag)) {
                    ITXLog.toast(ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_bind_account_ok")));
                    // On success the stored map is read, or started empty if nothing is saved. An
                    // email entry is ensured, and firebase is set to "1", the value that marks
                    // every third-party provider as bound.
                    String bindString = BGSPHelper.loadCustom("bind_" + BGSession.getLoginInfo().getUserId());
                    Map<String, String> map = bindString.isEmpty() ? new HashMap<String, String>() :
                            new Gson().fromJson(bindString, Map.class);
                    if (map.get("email") == null) map.put("email", "");
                    map.put("firebase", "1");
                    BGSPHelper.saveCustom("bind_" + ITXSession.getLoginEntity().getUserId(), new Gson().toJson(map));
                    // Refreshes the buttons so the newly bound providers are disabled at once.
                    updateUIStatus();
                } else {
                    ITXLog.toast(String.valueOf(bundle.get("msg")));
                }
            }
        });
    }

    private void initBindView(View view) {
        btnBindEmail = view.findViewById(BGUIHelper.ID("os_channel_btn_binding_email"));
        btnBindFB = view.findViewById(BGUIHelper.ID("os_channel_btn_binding_fb"));
        btnBindGG = view.findViewById(BGUIHelper.ID("os_channel_btn_binding_gg"));
        btnBindApple = view.findViewById(BGUIHelper.ID("os_channel_btn_binding_apple"));
        imgClose = view.findViewById(BGUIHelper.ID("os_btn_close"));

        updateUIStatus();
    }

    /**
     * The email button stays enabled only while the stored email is empty. All three third-party
     * buttons share the single firebase entry, so binding any one provider disables all three. A
     * missing or unparsable record, or a missing key, throws inside the try and leaves the buttons
     * unchanged.
     */
    private void updateUIStatus() {
        try {
            String info = BGSPHelper.loadCustom("bind_" + BGSession.getLoginInfo().getUserId());
            Map<String, String> map = new Gson().fromJson(info, Map.class);
            modifyState(btnBindEmail, map.get("email").isEmpty());
            boolean fb = map.get("firebase").isEmpty();
            modifyState(btnBindFB, fb);
            modifyState(btnBindGG, fb);
            modifyState(btnBindApple, fb);
        } catch (Exception ignored) {
        }
    }

    /**
     * If Firebase already reports a signed-in user, the three third-party buttons are disabled
     * regardless of the stored record.
     */
    private void adjustFirebaseUser() {
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            modifyState(btnBindFB, false);
            modifyState(btnBindGG, false);
            modifyState(btnBindApple, false);
        }
    }

    /**
     * Disabling also replaces the label with the bound text. Enabling leaves the current label as
     * it is.
     */
    private void modifyState(Button button, boolean able) {
        String text = ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_bind_account_ok"));
        button.setEnabled(able);
        if (!able) button.setText(text);
    }

    /**
     * Lazily creates the single shared instance; synchronized so concurrent first calls get the
     * same object.
     */
    public static synchronized ChannelBindView creator() {
        if (instance == null)
            instance = new ChannelBindView();
        return instance;
    }

    static ChannelBindView instance;
}
