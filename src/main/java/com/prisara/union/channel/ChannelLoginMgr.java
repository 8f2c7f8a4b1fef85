/*
 * Runs the channel's login flows and Facebook sharing through static methods. Google sign-in goes
 * through the Credential Manager, Facebook through its LoginManager and Apple through
 * FireBaseUtil. Each result is then turned into a parameter map for BGLoginManager.chLogin,
 * usually by way of a Firebase id token, and a config switch lets Facebook send its own token
 * directly instead. Guest login and stored-token login fall back to the login view, and the views
 * for login and account switching are shown from here. Results pass between steps as maps plus a
 * respCode string, where "200" means success, and the static callbackManager is shared by Facebook
 * login and sharing.
 */
package com.prisara.union.channel;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGImageHelper;
import com.bg.sdk.common.helper.BGImageLruCacheHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.init.BGInitModel;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginInfo;
import com.bg.sdk.login.BGLoginListener;
import com.bg.sdk.login.BGLoginManager;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.channel.ui.ChannelLoginSwitchView;
import com.prisara.union.channel.ui.ChannelLoginView;
import com.prisara.union.channel.util.FireBaseUtil;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stateless apart from the shared callbackManager; every entry point is static and reports back
 * through the listener it is given.
 */
public class ChannelLoginMgr {

    /**
     * These values tag how a login happened: tokenLogin stores LOGIN_ORIGIN under "type", and
     * firebaseLogin switches on apple, google and facebook, which handleFirebaseLogin also appends
     * to the email.
     */
    public static final String LOGIN_ORIGIN = "token";
    public static final String LOGIN_FIREBASE = "firebase";
    public static final String LOGIN_FACEBOOK = "facebook";
    public static final String LOGIN_APPLE = "apple";
    public static final String LOGIN_GOOGLE = "google";

    /**
     * handleFacebookLogin and facebookShare register their callbacks on this field, and it is only
     * assigned in getFacebookCallbackMgr, so that method has to run before either of them.
     */
    static CallbackManager callbackManager;

    /**
     * Creates the manager lazily on the first call; later calls return the same instance, so the
     * activity and the login callbacks use one object.
     */
    public static CallbackManager getFacebookCallbackMgr(){
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }

    /**
     * Google sign-in is first tried with filterByAuthorizedAccounts set to true, which offers only
     * accounts that have already authorized the app; the error path may then retry once with the
     * filter off.
     */
    public static void handleGoogleLogin(String client_id, boolean filterByAuthorizedAccounts, BGSDKListener listener) {
        Activity mainActivity = ITXSession.getMainActivity();

        // Auto-select lets the Credential Manager sign in without a picker when a single matching
        // account qualifies.
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(filterByAuthorizedAccounts)
                .setAutoSelectEnabled(true)
                .setNonce("")
                .setServerClientId(client_id)
                .build();

        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        CredentialManager credentialManager = CredentialManager.create(mainActivity);

        // The callback is posted to the main thread, as the Firebase steps after it are.
        credentialManager.getCredentialAsync(mainActivity, request, new CancellationSignal(), BGSession.getMainHandler()::post, new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
            @Override
            public void onResult(GetCredentialResponse result) {
                ITXLog.d("Google Login suc: "+result.getCredential());
                // FireBaseUtil turns the Google credential into a Firebase sign-in and reports to
                // the same listener, so the caller's "200" or failure comes from there.
                FireBaseUtil.getInstance().handleGoogleAuth(result, listener);
            }

            @Override
            public void onError(GetCredentialException e) {
                ITXLog.e("Google Login onError: "+e.getMessage());
                // Example: a first call with the filter on finds no credential, so it calls itself
                // with false; if that also fails, the filter is false, so this branch is skipped
                // and the listener gets "500". The recursion therefore goes at most one level
                // deep.
                if (e instanceof NoCredentialException && filterByAuthorizedAccounts){
                    ITXLog.d("Google try to login by new account.");
                    handleGoogleLogin(client_id, false, listener);
                } else {
                    listener.onFinish(null, "500");
                }
            }
        });
    }

    /**
     * A cached, unexpired access token together with a loaded profile skips the Facebook login UI
     * and goes straight to the token step.
     */
    public static void handleFacebookLogin(BGSDKListener listener) {
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (Profile.getCurrentProfile() != null && current != null && !current.isExpired()){
            ITXLog.d("facebook login suc. accessToken is valid.");
            handleFacebookToken(listener,current);
            return;
        }

        // The login result only arrives once the activity's result is passed to callbackManager.
        // The callback is registered right after the login is launched, and that result comes back
        // later, after this method has returned.
        LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK).logInWithReadPermissions(ITXSession.getMainActivity(), Arrays.asList("public_profile", "email"));
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                ITXLog.d("facebook login suc.");
                AccessToken accessToken = loginResult.getAccessToken();
                // Right after login the Facebook profile may not be loaded yet, so the tracker
                // waits for the first profile change. It stops itself so the token step runs only
                // once.
                if (Profile.getCurrentProfile() == null) {
                    ProfileTracker profileTracker = new ProfileTracker() {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                            stopTracking();
                            ITXLog.d("facebook get profile suc.");
                            handleFacebookToken(listener,accessToken);
                        }
                    };
                    ITXLog.d("facebook profile isTracking ? "+profileTracker.isTracking());
                } else {
                    handleFacebookToken(listener,accessToken);
                }
            }

            @Override
            public void onCancel() {
                ITXLog.e("facebook login onCancel.");
                listener.onFinish(null, "500");
            }

            @Override
            public void onError(FacebookException error) {
                ITXLog.e("facebook login failed: "+error.getMessage());
                error.printStackTrace();
                listener.onFinish(null, "500");
            }
        });
    }

    /**
     * Either hands back the raw Facebook id and token with "200", or signs in to Firebase and,
     * after the id token refresh succeeds, adds displayName to the map FireBaseUtil returned.
     */
    private static void handleFacebookToken(BGSDKListener listener, AccessToken accessToken){
        // facebookLogin repeats this exact condition to decide which keys the map holds, so the
        // two checks must change together. Otherwise it would look for facebook_token in a
        // Firebase map, or for firebase_token in a raw Facebook map.
        if ("1816488".equals(BGCHParams.getParams("TX_PACKAGE_ID"))
                || (BGSession.getInitModel().getExtConfig()!=null && "1".equals(BGSession.getInitModel().getExtConfig().get("is_swh_facebook")))){
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("facebook_id",accessToken.getUserId());
            hashMap.put("facebook_token", accessToken.getToken());
            listener.onFinish(hashMap,"200");
        }else {
            FireBaseUtil.getInstance().handleFacebookAuth(accessToken, new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> bgRespMap, String respCode) {
                    if ("200".equals(respCode)){
                        // This reads the Firebase user that handleFacebookAuth just signed in, and
                        // its display name is captured before the token refresh.
                        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
                        String displayName = currentUser.getDisplayName();
                        // Forces a fresh Firebase id token; a failed refresh is a failed login.
                        currentUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                            @Override
                            public void onComplete(Task<GetTokenResult> task) {
                                if (task.isSuccessful()){
                                    ITXLog.d("firebase login suc.");
                                    // The map from handleFacebookAuth is changed in place and
                                    // passed on, so its keys reach facebookLogin and then
                                    // handleFirebaseLogin.
                                    bgRespMap.put("displayName",displayName);
                                    listener.onFinish(bgRespMap,"200");
                                } else {
                                    listener.onFinish(null, "500");
                                }
                            }
                        });
                    }else {
                        // On Firebase failure the user sees a toast and the listener gets the failure.
                        ITXLog.toast(ITXSession.getCurrentActivity().getString(BGUIHelper.stringId("os_login_firebase_failure")));
                        listener.onFinish(null, respCode);
                    }
                }
            });
        }
    }

    /**
     * Apple sign-in is done entirely by FireBaseUtil, whose map and respCode go straight to the
     * listener.
     */
    public static void handleAppleLogin(BGSDKListener listener) {
        FireBaseUtil.getInstance().handleAppleAuth(listener);
    }

    /**
     * Guest login: when no "regInfo" is stored, a new guest is registered. Otherwise the stored
     * value is split on ":" and, when it yields exactly two parts, they are used as the pair for
     * login; for example "abc:xyz" becomes login("abc", "xyz").
     */
    public static void guestLogin(BGLoginListener listener) {
        String regInfo = BGSPHelper.loadCustom("regInfo");
        if (regInfo.isEmpty()) {
            ChannelHttpAction.guestReg(listener);
        } else {
            String[] split = regInfo.split(":");
            if (split.length == 2) {
                ChannelHttpAction.login(split[0],split[1],listener);
            }
        }
    }

    /**
     * Logs in with the stored token pair when its first entry is non-empty, and shows the login
     * view when there is none.
     */
    public static void tokenLogin(BGSDKListener listener) {
        String[] tokens = BGSPHelper.loadToken();
        if (tokens != null && tokens.length > 0 && !tokens[0].isEmpty()) {
            BGLoginAction.requestTokenLogin(tokens[0], tokens[1], new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> bgRespMap, String respCode) {
                    Object info = bgRespMap.get("info");
                    // The response counts as a success only when "info" holds a BGLoginInfo; any
                    // other result is treated as an expired token, which is cleared before the
                    // login view is shown.
                    if (info instanceof BGLoginInfo){
                        BGLoginInfo loginInfo = (BGLoginInfo)info;
                        String userId = loginInfo.getUserId();
                        String authorizeCode = loginInfo.getAuthorizeCode();
                        loginInfo.setAdPositionId(BGCHParams.getParams("TX_AD_POSITION_ID"));
                        loginInfo.setPackageId(BGCHParams.getParams("TX_PACKAGE_ID"));
                        // The userId and authorizeCode returned are saved again, so the next
                        // tokenLogin sends the latest pair.
                        BGSPHelper.saveToken(userId,authorizeCode);
                        bgRespMap.put("type",LOGIN_ORIGIN);
                        listener.onFinish(bgRespMap,null);
                    }else {
                        BGLog.toast("token has been expired.");
                        BGSPHelper.clearToken();
                        showLoginView(listener);
                    }
                }
            });
        } else {
            ChannelLoginMgr.showLoginView(listener);
        }
    }

    /**
     * Only apple, google and facebook start a login; any other value, including LOGIN_FIREBASE or
     * LOGIN_ORIGIN, does nothing and leaves the listener uncalled.
     */
    public static void firebaseLogin(String loginType, BGLoginListener listener){
        switch (loginType){
            case LOGIN_APPLE:
                appleLogin(listener);
                break;
            case LOGIN_GOOGLE:
                googleLogin(listener);
                break;
            case LOGIN_FACEBOOK:
                facebookLogin(listener);
                break;
        }
    }

    /**
     * On "200" the Firebase map goes on to the channel login tagged "apple"; on any other code,
     * loginFail gets that code unchanged.
     */
    private static void appleLogin(BGLoginListener listener){
        ChannelLoginMgr.handleAppleLogin(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> bgRespMap, String respCode) {
                if ("200".equals(respCode)){
                    handleFirebaseLogin(bgRespMap,LOGIN_APPLE,listener);
                } else {
                    listener.loginFail(respCode);
                }
            }
        });
    }

    /**
     * A non-"200" code fails the login at once. The package/config switch then sends either the
     * raw Facebook id and token with sdk_type "facebook", or the Firebase token through
     * handleFirebaseLogin.
     */
    private static void facebookLogin(BGLoginListener listener){
        ChannelLoginMgr.handleFacebookLogin(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> bgRespMap, String respCode) {
                if (!"200".equals(respCode)){
                    listener.loginFail(respCode);
                    return;
                }
                if ("1816488".equals(BGCHParams.getParams("TX_PACKAGE_ID"))
                        || (BGSession.getInitModel().getExtConfig()!=null && "1".equals(BGSession.getInitModel().getExtConfig().get("is_swh_facebook")))){
                    Object token = bgRespMap.get("facebook_token");
                    if (token == null){
                        ITXLog.e("facebook login: cannot find token!");
                        return;
                    }
                    String facebookToken = String.valueOf(token);
                    HashMap<String, String> paramMap = new HashMap<>();
                    paramMap.put("facebook_id",String.valueOf(bgRespMap.get("facebook_id")));
                    paramMap.put("facebook_token", facebookToken);
                    paramMap.put("sdk_type","facebook");
                    BGLoginManager.getInstance().chLogin(paramMap, listener);
                }else {
                    handleFirebaseLogin(bgRespMap, LOGIN_FACEBOOK, listener);
                }
            }
        });
    }
    /**
     * The Google server client id comes from the channel params key "client_id", and the first
     * attempt always filters by authorized accounts.
     */
    private static void googleLogin(BGLoginListener listener){
        ChannelLoginMgr.handleGoogleLogin(BGCHParams.getParams("client_id"), true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> bgRespMap, String respCode) {
                if ("200".equals(respCode)){
                    handleFirebaseLogin(bgRespMap,LOGIN_GOOGLE,listener);
                } else {
                    listener.loginFail(respCode);
                }
            }
        });
    }

    /**
     * Builds the Firebase channel login from the map FireBaseUtil produced, which must carry
     * "firebase_token"; without it, the method logs and returns.
     */
    private static void handleFirebaseLogin(Map<String, Object> bgRespMap, String type, BGLoginListener listener){
        Object firebase_token = bgRespMap.get("firebase_token");
        if (firebase_token == null){
            ITXLog.e("firebase login: cannot find token!");
            return;
        }
        String displayName = String.valueOf(bgRespMap.get("displayName"));
        String email = bgRespMap.get("email")+"_"+type;
        HashMap<String, String> paramMap = new HashMap<>();
        paramMap.put("firebase_id_token",firebase_token.toString());
        paramMap.put("firebase_email",email);
        paramMap.put("sdk_type","firebase");
        BGLoginManager.getInstance().chLogin(paramMap, listener);
    }

    /**
     * Fetches bind info for the user, then shows the account switch view. Any result other than
     * "200" also opens the user center before the result reaches the listener, which may be null.
     */
    public static void showSwitchAccountTips(BGLoginInfo loginInfo, BGSDKListener listener) {
        ChannelProfileMgr.getInstance().getBindInfo(loginInfo.getUserId());
        Bundle bundle = new Bundle();
        ChannelLoginSwitchView.creator().show(bundle, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> bgRespMap, String respCode) {
                if (!"200".equals(respCode)){
                    ChannelProfileMgr.getInstance().showUserCenterView();
                }
                if (listener != null) {
                    listener.onFinish(bgRespMap, respCode);
                }
            }
        });
    }

    /**
     * Each call passes a new, empty Bundle, so the login view gets no arguments from here.
     */
    public static void showLoginView(BGSDKListener listener){
        Bundle bundle = new Bundle();
        ChannelLoginView.creator().show(bundle, listener);
    }

    public static void hideLoginView(){
        ChannelLoginView.creator().hideLoginView();
    }

    /**
     * Sharing registers on the shared callbackManager, so its result also arrives through the
     * activity's result forwarding. Only a success reaches the listener; cancel and error are just
     * logged.
     */
    public static void facebookShare(BGSDKListener listener){
        ShareDialog shareDialog = new ShareDialog(BGSession.getMainActivity());
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                ITXLog.e("分享成功: "+result.getPostId());
                if (listener!=null) {
                    listener.onFinish(null, "200");
                }
            }

            @Override
            public void onCancel() {
                ITXLog.e("取消分享");
            }

            @Override
            public void onError(FacebookException error) {
                ITXLog.e("分享失败："+error.getMessage());
                error.printStackTrace();
            }
        });
        // Nothing is shared when the dialog cannot show link content. After that, the init model's
        // ac_way picks the content: "1" shares ac_lk as a downloaded photo, "2" shares it as a
        // link, and any other value shares nothing.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            BGInitModel initModel = BGSession.getInitModel();
            if ("1".equals(initModel.getAc_way())){
                BGImageHelper.downloadImage(BGSession.getInitModel().getAc_lk(), new BGSDKListener() {
                    @Override
                    public void onFinish(Map<String, Object> bgRespMap, String respCode) {
                        // The downloaded image is looked up in the in-memory LRU cache using the
                        // "file_path" the download reported, rather than read from disk.
                        Bitmap bitmapFromMemory = BGImageLruCacheHelper.getInstance().getBitmapFromMemory(bgRespMap.get("file_path").toString());
                        SharePhoto photo = new SharePhoto.Builder()
                                .setBitmap(bitmapFromMemory)
                                .build();

                        SharePhotoContent content = new SharePhotoContent.Builder()
                                .addPhoto(photo)
                                .build();

                        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
                    }
                });
            }else if ("2".equals(initModel.getAc_way())){
                // With ac_way "2", ac_lk is taken as a URL and shared as link content.
                Uri uri = Uri.parse(BGSession.getInitModel().getAc_lk());
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setContentUrl(uri)
                        .build();

                shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
            }
        }
    }
    public static void facebookInvite(BGSDKListener listener){

    }

    public static void reviewApp(boolean isFacebook,BGSDKListener listener){

    }
}
