/*
 * Wraps a consent-management SDK as a lazily created singleton that builds a CMPManager from the
 * cmp_id and cmp_domain channel params. On the first init it shows the consent layer when the SDK
 * judges it needed, and it forwards activity lifecycle events to the manager. init sets canShow,
 * which every other method checks before touching cmpManager. The delegate callbacks only log.
 */
package com.prisara.union.channel;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.prisara.union.common.ITXLog;

import java.util.Locale;
import java.util.Map;

import net.consentmanager.cm_sdk_android_v3.CMPManager;
import net.consentmanager.cm_sdk_android_v3.CMPManagerDelegate;
import net.consentmanager.cm_sdk_android_v3.ConsentLayerUIConfig;
import net.consentmanager.cm_sdk_android_v3.UrlConfig;

/**
 * CMP SDK
 */
public class CmpSDKMgr {

    /**
     * Created lazily by getInstance.
     */
    private static CmpSDKMgr instance;

    private CMPManagerDelegate delegate = null;

    private CMPManager cmpManager;

    /**
     * Set true at the start of init and never cleared; the other methods return early until it is
     * set.
     */
    private boolean canShow = false;

    public static CmpSDKMgr getInstance() {
        if (null == instance) {
            instance = new CmpSDKMgr();
        }
        return instance;
    }

    /**
     * 初始化
     */
    public void init( Context context ) {
        canShow = true;
        // Both ids come from channel params; they are only logged and passed to UrlConfig.
        String cmpId = BGCHParams.getParams("cmp_id");
        String cmpDomain = BGCHParams.getParams("cmp_domain");

        ITXLog.d("cmpId: " + cmpId + ", cmpDomain: " + cmpDomain);

        // The delegate doubles as an initialized marker. Later calls only log the ids and hand
        // cmpManager the given activity (a recreated one); they do not rebuild cmpManager or rerun
        // checkAndOpen.
        if (delegate != null) {
            // context must be an Activity here and below; any other Context throws
            // ClassCastException.
            cmpManager.setActivity((Activity) context);
            return;
        }
        delegate = new CMPManagerDelegate() {
            // 收到同意信息
            @Override
            public void didReceiveConsent(String s, Map<String, ?> map) {
                ITXLog.d("cmp Consent Layer successfully received consent message.");
            }

            // ConsentLayer已打开
            @Override
            public void didShowConsentLayer() {
                ITXLog.d("cmp Consent Layer open message received.");
            }

            // ConsentLayer已关闭
            @Override
            public void didCloseConsentLayer() {
                ITXLog.d("cmp Consent Layer close message received.");
            }

            // 通用错误回调
            @Override
            public void didReceiveError(String s) {
                ITXLog.d("cmp SDK error: " + s);
            }
        };

        // The third argument is the country code of the device's default locale, and the fourth is
        // the app name from the device helper.
        UrlConfig urlConfig = new UrlConfig(
                cmpId,
                cmpDomain,
                Locale.getDefault().getCountry(),
                BGDeviceHelper.getAppName(context)
        );
        ConsentLayerUIConfig.BackgroundStyle backgroundStyle =
                new ConsentLayerUIConfig.BackgroundStyle.Dimmed(Color.BLACK, 0.5F);

        // Full-screen layer over a black background dimmed to half opacity; the remaining
        // arguments are passed as given.
        ConsentLayerUIConfig consentLayerUIConfig =
                new ConsentLayerUIConfig(ConsentLayerUIConfig.Position.FULL_SCREEN,
                        backgroundStyle, 10F, true, false);

        cmpManager = CMPManager.Companion.getInstance(context, urlConfig,
                consentLayerUIConfig, delegate);

        cmpManager.setActivity((Activity) context);


        // 检查并在需要时打开 CMP 面板
        cmpManager.checkAndOpen(false, callback -> {
            if (callback == null) return null;
            ITXLog.d("cmp checkAndOpen result: " + callback.toString());
            return null;
        });
    }

    /**
     * 强制打开 CMP 界面
     */
    public void forceOpenProtocol() {
        if (!canShow) return;
        // Posted to the main handler so the layer opens on the UI thread whichever thread calls
        // this.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                cmpManager.forceOpen(false, callback -> {
                    if (callback == null) return null;
                    ITXLog.d("cmp forceOpen result: " + callback.toString());
                    return null;
                });
            }
        });
    }

    /**
     * A configuration change is forwarded as an application resume; the Configuration argument is
     * not used.
     */
    public void onConfigurationChanged( Configuration configuration ) {
        if (!canShow) return;
        cmpManager.onApplicationResume();
    }

    public void onPause( ) {
        if (!canShow) return;
        cmpManager.onApplicationPause();
    }

    /**
     * After this, a later init call hands the existing manager the new activity instead of
     * building another one.
     */
    public void onDestroy( ) {
        if (!canShow) return;
        cmpManager.onActivityDestroyed();
    }




}
