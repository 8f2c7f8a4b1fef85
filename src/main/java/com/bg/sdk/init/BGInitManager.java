/*
 * Runs SDK initialization as a chain: sdkInit asks for phone and storage permissions, then starts
 * location, then bgSDKinit fetches the OAID once and posts the init request. The singleton holds
 * the chain's state. isRequest makes the permission prompt happen only on the first call,
 * isInitMsa makes the OAID lookup happen once, and isInit blocks a second init request until a
 * failure or resetSDK clears it. Failed init requests other than code 503-01 are retried after 5 s
 * through sdkInit with the saved listener. loadDomainCfg reads server domains from a bundled asset
 * into the session and BGUrl.
 */
package com.bg.sdk.init;

import android.Manifest;
import android.app.Activity;
import android.widget.Toast;

import com.bg.sdk.check.BGCheckManager;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGUtil;
import com.bg.sdk.common.helper.BGGoogleHelper;
import com.bg.sdk.common.helper.BGLocationHelper;
import com.bg.sdk.common.helper.BGPermissionsHelper;
import com.bg.sdk.common.helper.BGSDCardHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.oaid.OaidHelper;
import com.bg.sdk.floatwin.BGFloatWinManager;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BGInitManager {

    private static BGInitManager instance;

    /**
     * Kept so retries and the finished init reach the last listener passed to sdkInit.
     */
    private BGInitListener initListener;

    private boolean isRequest = false;

    /**
     * Permissions still awaiting a result; location and init start when it becomes empty.
     */
    private List<String> mPermissions = new ArrayList<>();

    /**
     * Set before the init request goes out, so another call during the request sends nothing.
     */
    public boolean isInit = false;

    private boolean isInitMsa = false;

    private BGInitManager() {
    }

    public static BGInitManager getInstance() {
        if (instance == null) {
            instance = new BGInitManager();
        }
        return instance;
    }

    public void sdkInit(final BGInitListener listener) {
        this.initListener = listener;

        // Only the first call with a main activity goes through the permission prompt; later calls
        // and retries skip straight to location and init.
        if (!isRequest) {
            isRequest = true;
            if (BGSession.getMainActivity() != null) {
                BGLog.e("BGSDK正在申请电话和存储权限！");
                final String permissionLimit = BGCHParams.getParams("permission_limit");
                // permission_limit "-1" asks for nothing, "1" asks only for permissions not
                // refused in the last 48 hours, and any other value asks for both.
                if (!"-1".equals(permissionLimit)) {
                    if ("1".equals(permissionLimit)) {
                        adjustPermissionLimited(Manifest.permission.READ_PHONE_STATE);
                        adjustPermissionLimited(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        mPermissions.add(Manifest.permission.READ_PHONE_STATE);
                        mPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
                try {
                    new BGPermissionsHelper.Builder()
                            .with(BGSession.getMainActivity())
                            .need(mPermissions)
                            .onSubscribe(new BGPermissionsHelper.BGPermissionListener() {
                                @Override
                                public void onResult(boolean isSuccess, String permission) {
                                    // With the limit on, a refusal stores the current time under
                                    // the permission name, and adjustPermissionLimited reads it on
                                    // later launches.
                                    if (!isSuccess && "1".equals(permissionLimit)) {
                                        BGSPHelper.saveCustom(permission, System.currentTimeMillis() + "");
                                    }
                                    // Location and init start only after the last requested
                                    // permission has reported.
                                    mPermissions.remove(permission);
                                    if (mPermissions.isEmpty()) {
                                        BGLocationHelper.getInstance().start(BGSession.getApplicationContext(), new BGSDKListener() {
                                            @Override
                                            public void onFinish(Map<String, Object> data, String code) {
                                                bgSDKinit();
                                            }
                                        });
                                    }
                                }
                            })
                            .creator()
                            .request();
                } catch (Exception e) {
                    // If building or sending the permission request throws, init goes ahead at
                    // once without starting location.
                    BGLog.e(e.toString());
                    e.printStackTrace();
                    bgSDKinit();
                }
                // Returning here keeps the location-and-init start below from also running on this
                // path.
                return;
            }
        }
        BGSession.setIsDealPermission(true);
        BGLog.e("已拥有电话权限申请！开始初始化！");
        BGLocationHelper.getInstance().start(BGSession.getApplicationContext(), new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                bgSDKinit();
            }
        });
    }

    /**
     * Adds the permission unless it was refused less than 48 hours ago; e.g. a refusal stored 50
     * hours back gives 180,000,000 ms, above the 172,800,000 ms limit, so it is asked again.
     */
    private void adjustPermissionLimited(String permission) {
        if ("".equals(BGSPHelper.loadCustom(permission))) {
            mPermissions.add(permission);
        } else {
            // A stored value that isn't a number makes parseLong throw here.
            long last = Long.parseLong(BGSPHelper.loadCustom(permission));
            if (System.currentTimeMillis() - last > 1000L * 60 * 60 * 48) {
                mPermissions.add(permission);
            }
        }
    }

    private void bgSDKinit() {
        // The first call fetches the OAID and re-enters this method from its callback; isInitMsa
        // is set before re-entry, so the second pass goes on to the init request.
        if (!isInitMsa) {
            OaidHelper.getOAID(BGSession.getMainActivity(), new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> data, String code) {
                    isInitMsa = true;
                    if (data != null)
                        BGSession.setOaidInfo(data);
                    bgSDKinit();
                }
            });
            return;
        }
        // Stops a second init request while one is running or already succeeded.
        if (isInit) return;
        BGSession.setIsDealPermission(true);
        this.isInit = true;
        BGInitAction.requestSdkInit(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                if (code.equals("200")) {
                    // 首次打开游戏的标志
                    String firstOpenFlag = BGSPHelper.loadCustom("is_first_open_app");
                    // An empty stored flag means this is the first successful init on the device
                    // and it becomes "yes"; any later successful init writes "no".
                    if (firstOpenFlag.length() == 0) {
                        BGSPHelper.saveCustom("is_first_open_app", "yes");
                    } else {
                        BGSPHelper.saveCustom("is_first_open_app", "no");
                    }
                    //oppo等6.0以上渠道判断是否拥有悬浮窗权限
                    BGCheckManager.getInstance().checkFloatOppo();

                    BGUtil.checkPermission(null);

                    // Both branches report success; only the non-OS case also runs the
                    // forced-update check first.
                    if (BGGoogleHelper.isOSGame()) {
                        initListener.initFinish(null);
                    } else {
                        checkAppUpdate();
                        initListener.initFinish(null);
                    }
                } else {
                    String msg = data.get("msg").toString();
                    // The failure text is code:msg, with msg replaced by a fixed network hint for
                    // code 0-01.
                    String showMsg = code + ":" + msg;
                    if ("0-01".equals(code)) {
                        showMsg = code + ":" + "网络连接失败,正在重新初始化,若多次失败,请尝试切换网络";
                    }
                    // The toast is shown only when the channel param named in this check is empty.
                    if (BGCHParams.getParams("com.facebook.sdk.ApplicationId").isEmpty()) {
                        BGLog.toast(showMsg, Toast.LENGTH_SHORT);
                    }
                    // 503-01 is reported as a crash and not retried; every other failure clears
                    // isInit and calls sdkInit again after 5 s, which skips the prompt because
                    // isRequest stays true.
                    if ("503-01".equals(code)) {
                        Exception e = new Exception("参数异常: " + msg);
                        BGUtil.formatCrashMsgAndReport(e, "EXCEPTION");
                    } else {
                        BGSession.getMainHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isInit = false;
                                sdkInit(initListener);
                            }
                        }, 5000L);
                    }
                }
            }
        });
    }

    private void checkAppUpdate() {
        // Passes no callback, so the only visible result is the update dialog when the update is
        // forced.
        BGInitAction.requestForceUpdate("init", null);
    }

    @Deprecated
    public void onRequestPermissionsResult(final Activity activity, int requestCode, String[] permissions, int[] grantResults) {

        // Only request code 1180 is handled; each returned permission leaves the pending list
        // whether or not it was granted.
        if (requestCode != 1180) {
            return;
        }
        // 处理回调的权限
        for (String per : permissions) {
            mPermissions.remove(per);
            BGSession.setIsDealPermission(true);
            BGLog.e("已处理权限：" + per);
            if (Manifest.permission.ACCESS_FINE_LOCATION.equals(per)) {
                BGLog.e("已申请过定位权限，下次启动不再处理");
                // Saved so later launches know location was already asked for.
                BGSPHelper.saveCustom("is_apply_location", "1");
            }
        }
    }

    public void resetSDK() {
        // Clearing isInit lets the next sdkInit send the init request again; the OAID stays
        // fetched.
        isInit = false;
        BGFloatWinManager.getInstance().hideFloatWin();
    }

    public void loadDomainCfg() {
        // try-with-resources closes the reader and asset stream even on failure; only IOException
        // is caught, so a JSON parse error from Gson reaches the caller.
        try (InputStream open = BGSession.getApplicationContext().getAssets().open("ApiCfg.json");
             BufferedReader reader = new BufferedReader(new InputStreamReader(open))) {
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // readLine strips line ends, so they are added back.
                result.append(line).append('\n');
            }
            String content = result.toString();
            Gson gson = new Gson();
            Map cfg = gson.fromJson(content, Map.class);
            // Entries merge into the session map, so keys missing from the file keep their earlier
            // session values, but each BGUrl field below is overwritten and becomes null when its
            // key is absent.
            BGSession.getDomainCfg().putAll(cfg);

            BGUrl.DOMIN = (String) BGSession.getDomainCfg().get("domain");
            BGUrl.DOMAIN_BACKUP = (String) BGSession.getDomainCfg().get("backup_domain");
            BGUrl.DOMAIN_REPORT = (String) BGSession.getDomainCfg().get("report_domain");
            BGUrl.DOMAIN_MKAPI = (String) BGSession.getDomainCfg().get("mkapi_domain");
            BGUrl.BG_URL_SOCKET = (String) BGSession.getDomainCfg().get("url_socket");
            BGUrl.BG_URL_H5 = (String) BGSession.getDomainCfg().get("url_h5");
            BGUrl.URL_USER_AGREEMENT = (String) BGSession.getDomainCfg().get("url_user_agreement");
            BGUrl.URL_ADDICTION = (String) BGSession.getDomainCfg().get("url_addiction");
            BGUrl.REPLACE_DOMIN = (String) BGSession.getDomainCfg().get("replace_domain");
            // sdk_name is applied only when present; otherwise the existing name stays.
            if (BGSession.getDomainCfg().get("sdk_name") != null) {
                BGSDCardHelper.SDK_NAME = (String) BGSession.getDomainCfg().get("sdk_name");
            }
        } catch (IOException e) {
            BGLog.e("loadDomainCfg failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

}
