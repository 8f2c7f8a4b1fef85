/*
 * Wraps the SDK's account, payment and reporting HTTP calls behind static methods that fill a
 * parameter map and post it with BGHttp. Nearly every request starts from
 * BGParamsHelper.deviceParams() and, when a session is needed, adds the user id and authorize code
 * from BGSession as tx_id and token. Guest sign-up runs requestNewAccount and then login, which
 * stores the token and login history before telling the caller. The payment methods run in order:
 * showPayView sends the order, and getPaySign later sends the finished purchase together with its
 * local price. Results reach the caller through the listener as a response map and a status
 * string, where "200" means success.
 */
package com.prisara.union.channel.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.Purchase;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGFileHelper;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.login.BGLoginAction;
import com.bg.sdk.login.BGLoginInfo;
import com.bg.sdk.login.BGLoginInfoManager;
import com.bg.sdk.login.BGLoginListener;
import com.bg.sdk.login.BGLoginManager;
import com.bg.sdk.pay.BGOrderInfo;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportAction;
import com.google.gson.Gson;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;
import com.prisara.union.entity.ITXDataEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ChannelHttpAction {


    /**
     * Requests a new guest account, then logs in with the returned credentials using the same
     * listener, so the caller only hears the final login outcome.
     */
    public static void guestReg( final BGLoginListener listener)  {
        BGLoginAction.requestNewAccount(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String s) {


                // A status other than "200" skips login; the server "msg", when present, is
                // appended, so "500" with msg "busy" becomes "500: busy", which is both toasted
                // and passed to loginFail.
                if (s.equals("200")) {


                    String account = (String) map.get("account");
                    String password = (String) map.get("password");

                    // Keeps the credentials under "regInfo" as one "account:password" string
                    // before logging in.
                    BGSPHelper.saveCustom("regInfo", account + ":" + password);

                    ChannelHttpAction.login(account, password, listener);

                } else {
                    if (map.get("msg") != null) {
                        s = s + ": " + map.get("msg");
                    }

                    ITXLog.toast(s);
                    listener.loginFail(s);
                }
            }
        });

    }


    /**
     * 游客登录
     */
    public static void login(final String account, final String password, final BGLoginListener listener) {

        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        // Passwords of 16 characters or fewer are sent as stringToMD5(stringToMD5(p) + p); longer
        // values are sent unchanged. For example, a 10-character password is hashed and a
        // 20-character one is not.
        params.put("password", password.length() <= 16 ? BGHttp.stringToMD5(BGHttp.stringToMD5(password) + password) : password);

        // On success the token, the login history and the "type_login" marker are saved before the
        // caller's listener runs, so the caller sees a session that is already stored.
        BGLoginManager.getInstance().chLogin(params, new BGLoginListener() {
            @Override
            public void loginSuccess(BGLoginInfo bgLoginInfo) {
                BGSPHelper.saveToken(bgLoginInfo.getUserId(), bgLoginInfo.getAuthorizeCode());
                //存储登陆账号密码
                BGLoginInfoManager.saveLoginInfoHistory(account, password);
                BGSPHelper.saveCustom("type_login","token");
                listener.loginSuccess(bgLoginInfo);
            }

            @Override
            public void loginFail(String s) {
                ITXLog.e("guest ---- login failed：" + s);
                listener.loginFail(s);
            }
        });

    }


    /**
     * 获取用户绑定信息
     *
     * @param listener 回调
     */
    public static void requestBindInfo(final BGSDKListener listener) {
        // Needs a logged-in session, since the user id and authorize code are read without a null
        // check; check_bind asks about four providers as one comma-separated value.
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());          //传递token并校验
        params.put("check_bind", "facebook,google,apple,firebase"); //传递查询三方类型 ，以逗号分隔
        BGHttp.post(ChannelUrl.URL_QUERY_USER_INFO, params, false, listener);
    }

    /**
     * 绑定平台三方账号
     *
     * @param params
     * @param listener
     */
    public static void bindAccount(Map<String, String> params, final BGSDKListener listener) {
        // Without a login session the method returns without calling the listener.
        if (BGSession.getLoginInfo() == null) {
            return;
        }
        // A relative path, unlike the DOMAIN-prefixed ChannelUrl constants, passed to BGHttp.post
        // as it stands.
        String url = "/v2/user/bindAccount";
        Map<String, String> map = BGParamsHelper.deviceParams();
        // Writes tx_id and token into the caller's own map; merging it into the device map
        // afterwards lets caller values replace device values under the same key.
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());          //传递token并校验
        map.putAll(params);

        BGHttp.post(url, map, true, listener);
    }

    /**
     * 绑定邮箱
     *
     * @param email    邮箱
     * @param password 密码
     * @param listener 回调
     */
    public static void bindEmail(String email, String password, final BGSDKListener listener) {
        if (BGSession.getLoginInfo() == null) {
            return;
        }

        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        params.put("email", email);
        // The password is always double-hashed here, with no length check, unlike login.
        params.put("password", BGHttp.stringToMD5(BGHttp.stringToMD5(password) + password));


        BGHttp.post(ChannelUrl.URL_BIND_EMAIL, params, true, listener);
    }

    /**
     * 忘记密码
     *
     * @param email    邮箱
     * @param listener 回调
     */
    public static void forgetPwd(String email, final BGSDKListener listener) {
        // Needs no session; only the device parameters and the email are sent.
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("email", email);

        BGHttp.post(ChannelUrl.URL_FORGET_PWD, params, true, listener);
    }

    /**
     * 账号注销
     *
     * @param listener 回调
     */
    public static void closeAccount(BGSDKListener listener) {
        // Returns silently when nobody is logged in, so the listener is not called.
        if (BGSession.getLoginInfo() == null) {
            return;
        }
        String url = "/v2/user/cancel";
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());          //传递token并校验

        BGHttp.post(url, params, true, listener);
    }

    /**
     * 请求下单
     *
     * @param info     info
     * @param listener listener
     */
    public static void showPayView(BGOrderInfo info, final BGSDKListener listener) {

        // Reads the session without a null check, so a login must exist before an order is placed.
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("currency", info.getCurrency());
        params.put("cp_order_id", info.getTradeNo()); //游戏内订单号, eg: 1fadkfasdf
        // The money value is turned into text by string concatenation; is_vip below becomes "1" or
        // "0".
        params.put("money", info.getMoney() + "");
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        params.put("cp_notify_url", info.getNotifyUrl());
        params.put("role_id", info.getRoleId());
        params.put("role_name", info.getRoleName());
        params.put("role_level", info.getRoleLevel());
        params.put("server_key", info.getServerId());
        params.put("server_name", info.getServerName());
        params.put("product_name", info.getProductName());
        params.put("product_value", info.getProductValue());
        params.put("product_id", info.getProductId());
        params.put("is_vip", "" + (info.isVipPay() ? 1 : 0));
        params.put("custom", info.getCustom());

        // Serialises every field gathered so far, device fields included, before custom_data is
        // added, so custom_data holds all other fields but never itself.
        String json = new Gson().toJson(params);
        params.put("custom_data", json);
        BGHttp.post(ChannelUrl.URL_SAVE_PARAMS, params, false, listener);
    }

    /**
     * 获取在线商品ID
     *
     * @param listener listener
     */
    public static void getProductIds(final BGSDKListener listener) {
        if (BGSession.getLoginInfo() == null) {
            return;
        }

        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());


        BGHttp.post(ChannelUrl.URL_LIST_PRODUCTS, params, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String s) {
                // The listener is called only for status "200"; any other status ends with no
                // callback.
                if ("200".equals(s)) {
                    listener.onFinish(map, s);
                }
            }
        });
    }

    /**
     * 上传图片
     *
     * @param filePath file
     * @param listener listener
     */
    public static void uploadImg(final String filePath, final BGSDKListener listener) {
        try {
            List<File> files = new ArrayList<>();
            final File file = new File(filePath.replace("http://androidimg", ""));

            final File compressFile;
            // Sizes are compared in whole KiB: a 3,500,000-byte file gives 3417 and is sent as is,
            // while a 5,000,000-byte file gives 4882 and is recompressed.
            if (file.length() / 1024 < 4000) {
                compressFile = null;
                files.add(file);
            } else {
                // The compressed copy goes next to the source under a millisecond-timestamp .jpg
                // name, and 4,096,000 is passed as the target to qualityCompress.
                compressFile = new File(file.getParent() + File.separator + System.currentTimeMillis() + ".jpg");
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                BGFileHelper.qualityCompress(bitmap, compressFile, 4096 * 1000);
                files.add(compressFile);
            }

            Map<String, String> params = BGParamsHelper.deviceParams();
            if (!params.containsKey("fileKey")) {
                params.put("fileKey", "file");
            }
            // This last put decides the value, so fileKey is always "image" whatever deviceParams
            // held.
            params.put("fileKey", "image");

            BGHttp.post(ChannelUrl.URL_UPLOAD_IMG, params, files, false, new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> map, String s) {

                    listener.onFinish(map, s);
                    // The temporary compressed copy is deleted only after the caller's listener
                    // has run.
                    if (compressFile != null) {
                        compressFile.delete();
                    }
                }
            });

        } catch (Exception e) {
            ITXLog.e("uploadImg: " + e.getMessage());
            // Any exception while preparing the upload is reported to the listener as a null map
            // with status "500".
            listener.onFinish(null, "500");
        }
    }


    /**
     * 提交用户反馈
     *
     * @param content  content
     * @param email    email
     * @param images   images
     * @param listener listener
     */
    public static void feedback(String content, String roleId, String roleName, String roleLevel, String serverKey, String serverName, String email, Set<String> images, final BGSDKListener listener) {
        // Uses ITXSession's login entity, not BGSession, both to decide whether to send and for
        // tx_id and token.
        if (ITXSession.getLoginEntity() == null) {
            return;
        }
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("tx_id", ITXSession.getLoginEntity().getUserId());
        params.put("token", ITXSession.getLoginEntity().getAuthorizeCode());
        params.put("role_id", roleId);
        params.put("role_name", roleName);
        params.put("role_level", roleLevel);
        params.put("server_key", serverKey);
        params.put("server_name", serverName);
        params.put("email", email);
        params.put("content", content);
        // The image set is sent as one JSON array string.
        params.put("images", new Gson().toJson((images)));

        BGHttp.post(ChannelUrl.URL_REPORT_FEEDBACK, params, true, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String s) {
                listener.onFinish(map, s);
            }
        });
    }

    /**
     * 事件上报
     *
     * @param event    event
     * @param listener listener
     */
    public static void osEventReport(String event, ITXDataEntity entity, BGSDKListener listener) {
        if (BGSession.getLoginInfo() == null) {
            return;
        }
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("event_name", event);
        // Copies the role and server fields of the ITXDataEntity into a BGDataEntity, which
        // addRoleInfo then applies to the request parameters.
        BGDataEntity data = BGDataEntity.create().setRoleId(entity.getRoleId())
                .setRoleName(entity.getRoleName())
                .setRoleLevel(entity.getRoleLevel())
                .setRoleUniqueId(entity.getRoleUniqueId())
                .setServerId(entity.getServerId())
                .setServerName(entity.getServerName())
                .setServerRegion(entity.getServerRegion())
                .setServerUniqueId(entity.getServerUniqueId())
                .setServerZoneId(entity.getServerZoneId())
                .setOriginSrverId(entity.getOriginSrverId())
                .setOriginServerName(entity.getOriginServerName())
                .setExt(entity.getExt());
        BGReportAction.addRoleInfo(data, params);
        BGHttp.post(ChannelUrl.URL_REPORT_OS_EVENT, params, false, listener);
    }

    /**
     * 支付数据上报
     *
     * @param data     data
     * @param listener listener
     */
    public static void purchaseReport(String data, BGSDKListener listener) {
        // The purchase data string is sent as given; the session is read without a null check.
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("purchase_data", data);
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());

        BGHttp.post(ChannelUrl.URL_REPORT_PURCHASE_EVENT, params, false, listener);
    }

    /**
     * 向服务器发送支付订单并且验签
     *
     * @param purchase          purchase
     * @param productDetailsMap productDetailsMap
     * @param listener          listener
     */
    public static void getPaySign(Purchase purchase, Map<String, Object> productDetailsMap, final BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("purchase_data", purchase.getOriginalJson());
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());

        String obfuscatedAccountId = "";
        String obfuscatedProfileId = "";

        // The account and profile identifiers are read only when the purchase carries identifiers;
        // otherwise both stay empty and no stored price is looked up.
        AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
        if (accountIdentifiers != null) {
            obfuscatedAccountId = purchase.getAccountIdentifiers().getObfuscatedAccountId();
            obfuscatedProfileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        }

        String actualPrice = "";
        if (obfuscatedAccountId != null && !obfuscatedAccountId.isEmpty() && obfuscatedProfileId != null && !obfuscatedProfileId.isEmpty()) {
            // The saved price is found under the key "accountId_profileId" and is expected as
            // "currency_money", so "USD_4.99" gives local_currency USD and local_money 4.99.
            actualPrice = BGSPHelper.loadCustom(obfuscatedAccountId + "_" + obfuscatedProfileId);
        }

        if (!actualPrice.isEmpty()) {
            String[] split = actualPrice.split("_");
            // A stored value without an underscore adds no local price, and the product details
            // are then not consulted either.
            if (split.length >= 2) {
                params.put("local_currency", split[0]);
                params.put("local_money", split[1]);
            }
        } else {
            // Without a stored price, the details of the purchase's first product supply
            // "currency" and "amount_micros"; a failing cast is swallowed, and the request then
            // goes out without local price fields.
            if (!purchase.getProducts().isEmpty() && productDetailsMap != null && productDetailsMap.get(purchase.getProducts().get(0)) != null) {
                try {
                    Map<String, Object> pricePurchaseData = (Map) productDetailsMap.get(purchase.getProducts().get(0));
                    params.put("local_currency", String.valueOf(pricePurchaseData.get("currency")));
                    params.put("local_money", String.valueOf(pricePurchaseData.get("amount_micros")));
                } catch (Exception e) {
                }
            }
        }
        // The notify URL from the init model is used when it is non-empty; otherwise it falls back
        // to URL_NOTIFY.
        BGHttp.post(BGSession.getInitModel().getGoogle_notify_url().isEmpty() ? ChannelUrl.URL_NOTIFY : BGSession.getInitModel().getGoogle_notify_url(), params, false, listener);
    }


    /**
     * 上报弹脸数据
     *
     * @param entity   entity
     * @param listener listener
     */
    public static void faceRecharge(ITXDataEntity entity, final BGSDKListener listener) {
        Map<String, String> params = BGParamsHelper.deviceParams();
        params.put("tx_id", BGSession.getLoginInfo().getUserId());
        params.put("token", BGSession.getLoginInfo().getAuthorizeCode());
        // Each null entity field becomes "", so every key is always present in the request.
        params.put("role_id", entity.getRoleId() == null ? "" : entity.getRoleId());
        params.put("role_name", entity.getRoleName() == null ? "" : entity.getRoleName());
        params.put("role_level", entity.getRoleLevel() == null ? "" : entity.getRoleLevel());
        params.put("server_key", entity.getServerId() == null ? "" : entity.getServerId());
        params.put("server_name", entity.getServerName() == null ? "" : entity.getServerName());
        params.put("origin_srver_id", entity.getOriginSrverId() == null ? "" : entity.getOriginSrverId());
        params.put("origin_server_name", entity.getOriginServerName() == null ? "" : entity.getOriginServerName());
        params.put("server_zone_id", entity.getServerZoneId() == null ? "" : entity.getServerZoneId());
        params.put("server_unique_id", entity.getServerUniqueId() == null ? "" : entity.getServerUniqueId());
        params.put("role_unique_id", entity.getRoleUniqueId() == null ? "" : entity.getRoleUniqueId());
        params.put("server_region", entity.getServerRegion() == null ? "" : entity.getServerRegion());


        BGHttp.post(ChannelUrl.URL_REPORT_OS_FACE_RECHARGE, params, false, listener);
    }

    public static void reportActionLog(String eventName, Map<String, Object> parMap) {

        Map<String, String> tmpParams = BGParamsHelper.deviceParams();
        // tx_id and token are added only when the login entity has a non-empty user id and
        // authorize code; otherwise the log is sent anonymously.
        if (ITXSession.getLoginEntity() != null && !TextUtils.isEmpty(ITXSession.getLoginEntity().getUserId()) && !TextUtils.isEmpty(ITXSession.getLoginEntity().getAuthorizeCode())) {
            tmpParams.put("tx_id", BGSession.getLoginInfo().getUserId());
            tmpParams.put("token", BGSession.getLoginInfo().getAuthorizeCode());          //传递token并校验
        }

        tmpParams.put("log_type", "INFO");
        tmpParams.put("event", eventName);
        // Caller entries are written after log_type and event, so they can replace those and any
        // device field; values go through string concatenation, so a null value becomes "null".
        if (parMap != null) {
            Set<String> keys = parMap.keySet();
            for (String key : keys) {
                tmpParams.put(key, parMap.get(key) + "");
            }
        }
        // Written last, so create_time cannot be overridden by caller entries.
        tmpParams.put("create_time", System.currentTimeMillis() + "");  //时间戳 毫秒
        BGHttp.post(ChannelUrl.URL_REPORT_ACTION, tmpParams, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String s) {
                // The result is only logged and never passed back to a caller.
                if (s.equals("200")) {
                    ITXLog.d("AF action log report success");
                } else {
                    ITXLog.d("AF action log report failed");
                }
            }
        });
    }

    /**
     * 下载文件
     *
     * @param url
     * @param fileDir
     * @param sdkListener
     */
    public static void downloadFile(String url, String fileDir, BGSDKListener sdkListener) {
        // Passes the call straight to BGHttp.download with no session check or extra parameters.
        BGHttp.download(url, fileDir, sdkListener);
    }


    /**
     * 上传 AF 事件状态到日志服务器
     *
     * @param eventName AF事件名称
     * @param result    AF事件状态码
     * @param errorMsg  AF事件错误信息
     */
    public static void reportAFState(String eventName, int result, String errorMsg) {
        Map<String, String> tmpParams = BGParamsHelper.deviceParams();

        Map<String, String> tmpMap = new HashMap<>();
        tmpMap.put("af_event_name", eventName);
        tmpMap.put("af_event_code", result + "");
        // A null error message is sent as "".
        tmpMap.put("af_event_msg", errorMsg == null ? "" : errorMsg);


        // Any code other than 200 is sent with log_type "WARNNING", spelled as the server receives
        // it.
        tmpParams.put("log_type", result == 200 ? "INFO" : "WARNNING");
        tmpParams.put("content", new Gson().toJson(tmpMap));

        // The response is ignored on purpose by an empty listener.
        BGHttp.post(ChannelUrl.URL_REPORT_LOG, tmpParams, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String s) {

            }
        });
    }
}
