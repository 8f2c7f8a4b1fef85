/*
 * Routes game and payment events to the AFUtil and FireBaseUtil reporters and, when the init
 * model's extended config sets af_event_sync to "1", also to ChannelHttpAction. initCfg reads the
 * os.conf asset into level lists and event-name maps held by AFUtil and FireBaseUtil, then
 * initializes both. initLog can replace those level lists from the server's report_cfg before
 * logging app_open. reportData reads the maps and lists that these two methods set. Repeat reports
 * of a user's first purchase, of each order and of each role level are suppressed by flags stored
 * through BGSPHelper, under keys built from user, order or role ids.
 */
package com.prisara.union.channel;

import android.content.Context;

import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.login.BGLoginInfo;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.prisara.union.channel.http.ChannelHttpAction;
import com.prisara.union.channel.util.AFUtil;
import com.prisara.union.channel.util.FireBaseUtil;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;
import com.prisara.union.entity.ITXDataEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChannelReportMgr {

    public static String TYPE_TUTORIAL = "tutorial"; // 新手教程通关

    public static String TYPE_CHARACTER = "character"; // 长成角色

    public static String TYPE_SEVEN_MISSION = "7days_mission"; // 7天目标完成

    public static String TYPE_SDK_LOGIN = "SDKLogin"; // 渠道SDK登录

    public static String TYPE_PURCHASE_FIRST = "Charge_First"; // 首次充值时
    public static String TYPE_PURCHASE_CALL = "Charge_Open"; // 充值按钮被点击时
    public static String TYPE_PURCHASE_CANCEL = "Charge_Cancel"; // 支付取消时
    public static String TYPE_PURCHASE = "purchase"; // 当充值成功时
    public static String TYPE_APP_OPEN = "app_open"; // 打开应用时


    /**
     * 解析 os.conf 配置，并初始化统计 SDK
     */
    public static void initCfg( Context context ) {
        // The asset is read through the session's application context; the context argument is
        // only passed on to AFUtil.init and FireBaseUtil init.
        try {
            InputStream inputStream = BGSession.getApplicationContext().getAssets().open("os.conf");
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder reportCfg = new StringBuilder();
            String line;
            // Lines are rejoined with newlines so the whole file reaches Gson as one JSON text.
            while ((line = reader.readLine()) != null) {
                reportCfg.append(line).append('\n');
            }
            reader.close();
            String jsonCfg = reportCfg.toString();
            // Gson decodes into a raw Map, so JSON numbers arrive as Double and nested objects as
            // maps; the level lists keep those Doubles despite the ArrayList<Integer> cast, which
            // is why reportData reparses each entry.
            Map<String, Object> jsonMap = new Gson().fromJson(jsonCfg, Map.class);

            AFUtil.AF_LEVEL_ARRAY = (ArrayList<Integer>) jsonMap.get("af_level");
            // The nested report_appsflyer object is serialized and parsed again as a HashMap,
            // giving AFUtil a map from action type (such as role_create) to event name that
            // reportData looks up.
            AFUtil.AF_REPORT_MAP = new Gson().fromJson(
                    new Gson().toJson(jsonMap.get("report_appsflyer")), HashMap.class
            );

            FireBaseUtil.getInstance().setLevelArray((ArrayList<Integer>) jsonMap.get("fb_level"));
            FireBaseUtil.getInstance().setReportMap(
                    new Gson().fromJson(
                            new Gson().toJson(jsonMap.get("report_firebase")), HashMap.class
                    )
            );

            // Both reporters are initialized after their lists and maps are assigned above.
            AFUtil.init(context, BGCHParams.getParams("af_id"));
            FireBaseUtil.getInstance().init(context);

            ITXLog.d("os.conf: " + jsonMap);
            ITXLog.d("os.report_appsflyer: " + AFUtil.AF_REPORT_MAP);
            ITXLog.d("os.report_firebase: " + FireBaseUtil.getInstance().getReportMap());
        } catch (IOException e) {
            BGLog.e("loadDomainCfg failed: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Sends one app_open event to each channel after checkCfg; initCfg is not called here, so the
     * event-name maps must come from an earlier initCfg call.
     */
    public static void initLog() {
        // 初始化打点配置
        checkCfg();
        // 构造 app_open 打点
        String eventName = TYPE_APP_OPEN;
        // af 打点
        AFUtil.initReport(eventName);
        // firebase 打点
        FireBaseUtil.getInstance().initReport(eventName);
        // custom 打点
        reportActionLog(eventName, null);
    }

    /**
     * 检查打点配置
     */
    private static void checkCfg() {
        // report_cfg may arrive as a JSON string or as an already parsed map; when it is absent,
        // the lists from os.conf stay in place.
        Object rawCfg = BGSession.getInitModel().getExtConfig().get("report_cfg");
        if (rawCfg == null) return;
        try {
            String cfgStr;
            ITXLog.d("report cfg: " + rawCfg.toString());
            LinkedTreeMap<String, Object> cfgMap;
            if (rawCfg instanceof String) {
                cfgStr = rawCfg.toString();
                cfgMap = new Gson().fromJson(cfgStr, LinkedTreeMap.class);
            } else {
                // Any non-string value is cast directly; a value of the wrong type throws
                // ClassCastException, which the catch below only logs.
                cfgMap = (LinkedTreeMap<String, Object>) rawCfg;
            }

            // Only the level lists are overridden, while the event-name maps still come from
            // os.conf; a missing key sets that list to null.
            AFUtil.AF_LEVEL_ARRAY = (ArrayList<Integer>) cfgMap.get("af_level");
            FireBaseUtil.getInstance().setLevelArray((ArrayList<Integer>) cfgMap.get("fb_level"));
        } catch (Exception e) {
            ITXLog.e("setup report cfg error: " + e.getMessage());
        }
    }

    /**
     * 登录打点
     */
    public static void sdkLoginLog( BGLoginInfo loginData ) {
        // The login info goes only to AFUtil; FireBaseUtil gets null.
        String eventName = TYPE_SDK_LOGIN;
        AFUtil.sdkLogin( eventName ,loginData );
        FireBaseUtil.getInstance().sdkLogin( eventName , null );
        reportActionLog( eventName ,null);
    }

    /**
     * 首冲时打点
     */
    public static void firstPurchaseReport(HashMap<String, Object> reportData) {
        String eventName = TYPE_PURCHASE_FIRST;
        // Without a user id, nothing is reported or stored.
        if (reportData.get("af_customer_user_id") == null) return;
        String userId = reportData.get("af_customer_user_id").toString();
        // The key is the user id followed by Charge_First, so user u7 gives u7Charge_First. The
        // flag is saved before the three reports run, so a reporter that throws still leaves the
        // user marked. reportData supplies only the id; every reporter receives null.
        String purFirst = BGSPHelper.loadCustom(userId + eventName);
        if (!purFirst.isEmpty()) return;
        // 标记用户已首冲
        BGSPHelper.saveCustom(userId + eventName, "1");
        // af 打点
        AFUtil.firstPurchaseReport(eventName, null);
        // firebase 打点
        FireBaseUtil.getInstance().firstPurchaseReport(eventName, null);
        // custom 打点
        reportActionLog(eventName, null);
    }

    /**
     * 点击支付打点
     */
    public static void purchaseCall( ) {
        // Each channel gets its own empty map rather than a shared one.
        String eventName = TYPE_PURCHASE_CALL;
        // af 打点
        AFUtil.purchaseCallReport(eventName, new HashMap<>());
        // firebase 打点
        FireBaseUtil.getInstance().purchaseCallReport(eventName, new HashMap<>());
        // custom 打点
        reportActionLog(eventName, new HashMap<>());

    }

    /**
     * 当充值成功时打点
     */
    public static void purchaseCompletion(HashMap<String, Object> reportData) {
        // Only the user id is checked; a missing af_order_id becomes the string "null" through
        // String.valueOf, and is keyed as such.
        if (reportData.get("af_customer_user_id") == null) return;
        String eventName = TYPE_PURCHASE;

        String userId = String.valueOf(reportData.get("af_customer_user_id"));
        String orderId = String.valueOf(reportData.get("af_order_id"));
        String pre = "report_";
        // User only report once
        if (!BGSPHelper.loadCustom(pre +  userId + "_" + orderId).isEmpty()) {
            return;
        }

        // af 打点
        AFUtil.purchaseCompletion(eventName, reportData);
        // firebase 打点
        FireBaseUtil.getInstance().purchaseCompletion(eventName, reportData);
        // custom 打点
        reportActionLog(eventName, reportData);

        BGSPHelper.saveCustom(pre + userId + "_" + orderId,"1");
        BGSPHelper.loadCustomOnce(orderId);
    }

    /**
     * 取消支付时打点
     */
    public static void purchaseCancel() {
        String eventName = TYPE_PURCHASE_CANCEL;
        // af 打点
        AFUtil.purchaseCancel(eventName, new HashMap<>());
        // firebase 打点
        FireBaseUtil.getInstance().purchaseCancel(eventName, new HashMap<>());
        // custom 打点
        reportActionLog(eventName, new HashMap<>());
    }

    /**
     * 上报触发动作日志，打点
     */
    public static void reportActionLog(String eventName, Map<String, Object> params) {
        // The switch is compared with the string "1", so a numeric or missing value disables the
        // HTTP report; every event method in this class ends here, so this one switch gates all
        // custom reports.
        Object switchSync = BGSession.getInitModel().getExtConfig().get("af_event_sync");
        if (!"1".equals(switchSync)) return;
        ChannelHttpAction.reportActionLog(eventName, params);
    }

    /**
     * 新埋点
     */
    public static void reportData(ITXDataEntity data) {
        // af_update acts as the "do not send" marker; each name keeps it unless a branch below
        // replaces it.
        String afName = "af_update";
        String fbName = "af_update";
        String actionType = "role_create";

        HashMap<String, Object> customData = new HashMap<>();

        // Role fields are copied only when a role id exists; the copied values may themselves be
        // null.
        if (data.getRoleId() != null) {
            customData.put("role_id", data.getRoleId());
            customData.put("role_name", data.getRoleName());
            customData.put("role_level", data.getRoleLevel());
            customData.put("server_id", data.getServerId());
            customData.put("server_name", data.getServerName());
        }

        try {
            // isX1 selects the naming scheme: for the three listed package names, level events use
            // the Lv_ and roleLevel prefixes and custom events keep their raw name.
            boolean isX1 = false;
            String pkgName = BGDeviceHelper.getPackageName(ITXSession.getMainActivity());
            if ("com.x1global.google".equals(pkgName) ||
                "com.blhx.google".equals(pkgName) ||
                "com.blhx.gw".equals(pkgName)) isX1 = true;

            if (data.getDataType() == ITXDataEntity.REPORT_CREATE_ROLE) { // role_create
                actionType = "role_create";
                // getOrDefault falls back to character when no name is mapped for role_create; if
                // the map is null the call throws, and since both names still hold af_update,
                // nothing is sent.
                afName = AFUtil.AF_REPORT_MAP.getOrDefault(actionType, TYPE_CHARACTER);
                fbName = FireBaseUtil.getInstance().getReportMap()
                        .getOrDefault(actionType, TYPE_CHARACTER);
                // af_success 用于标记为角色创建
                customData.put("af_success", "");
            } else if (data.getDataType() == ITXDataEntity.REPORT_ENTER_GAME) { // enter_game
                // This branch and choose_server set only the action type, so both names stay
                // af_update and nothing is sent; they only avoid the unknown return below.
                actionType = "enter_game";
            } else if (data.getDataType() == ITXDataEntity.REPORT_CHOOSE_SERVER) { // choose_server
                actionType = "choose_server";
            } else if (data.getDataType() == ITXDataEntity.REPORT_UPDATE_ROLE) { // role_update
                actionType = "role_update";
                // af level
                int levelVal = Integer.parseInt(data.getRoleLevel());
                String afPrefix = isX1 ? "Lv_" : "af_level_achieved_";
                String fbPrefix = isX1 ? "roleLevel" : "level_achieved_";
                // Each role reports a level once: the first matching entry with an empty flag is
                // flagged and named. Role "r1" at an entry printing as 10 gives key
                // "r1_af_level_10" and name "af_level_achieved_10" or "Lv_10". A null list throws
                // and skips the Firebase loop too. Entries are taken as whole numbers, as Gson
                // reads JSON numbers as decimals (10 as 10.0).
                for (Object level : AFUtil.AF_LEVEL_ARRAY) {
                    level = (int) Double.parseDouble(level.toString());
                    String reportKey = data.getRoleId() + "_af_level_" + level;
                    if (levelVal == Integer.parseInt(level.toString()) &&
                        BGSPHelper.loadCustom(reportKey).isEmpty()) {
                        BGSPHelper.saveCustom(reportKey, "1");
                        afName = afPrefix + level;
                        break;
                    }
                }
                // firebase level
                for (Object level : FireBaseUtil.getInstance().getLevelArray()) {
                    level = (int) Double.parseDouble(level.toString());
                    String reportKey = data.getRoleId() + "_fb_level_" + level;
                    if (levelVal == Integer.parseInt(level.toString()) &&
                        BGSPHelper.loadCustom(reportKey).isEmpty()) {
                        BGSPHelper.saveCustom(reportKey, "1");
                        fbName = fbPrefix + level;
                        break;
                    }
                }
            } else if (data.getDataType() == ITXDataEntity.REPORT_SPECIAL_EVENT) { // 事件打点
                actionType = "special_event";
                // A null ext map throws and drops the event; a missing event_name becomes the
                // string "null".
                fbName = String.valueOf(data.getExt().get("event_name")); // 获取事件名
                // 等级事件不在此处上报
                if (fbName.startsWith("roleLevel")) return;
                // The four mapped names give a fixed AFUtil name and a longer FireBaseUtil name;
                // for example, login2d sends login2d and secondDayRetention.
                switch (fbName) {
                    case "tutorial": // 新手教程
                        afName = "tutorial";
                        fbName = "tutorialComplete";
                        break;
                    case "login2d": // 2 日留存
                        afName = "login2d";
                        fbName = "secondDayRetention";
                        break;
                    case "login3d": // 3 日留存
                        fbName = "thirdDayRetention";
                        afName = "login3d";
                        break;
                    case "login7d": // 7 日留存
                        fbName = "seventhDayRetention";
                        afName = "login7d";
                        break;
                    // 以下事件不在此处上报
                    case "tutorialComplete":
                    case "secondDayRetention":
                    case "thirdDayRetention":
                    case "seventhDayRetention":
                    case "SDKLogin":
                    case "app_open":
                    case "character":
                    case "addToPayment":
                    case "inapppurchase":
                    case "firstPurchase":
                    case "Charge_Open":
                    case "purchase":
                    case "Charge_Cancel":
                    case "Charge_First":
                        return;
                    default:
                        // Unlisted names go to FireBaseUtil unchanged, while AFUtil gets them with
                        // an af_ prefix unless isX1 is set; for example, boss_kill sends
                        // af_boss_kill, or boss_kill when isX1 is set.
                        if (!isX1) {
                            afName = "af_" + fbName;
                            break;
                        }
                        afName = fbName; // 使用兜底打点
                        break;
                }
            } else {
                actionType = "unknown";
            }
        } catch (Exception ignore) {}

        // Unknown data types stop here and send nothing.
        if ("unknown".equals(actionType)) return;

        customData.put("report_type", actionType);

        // Each channel is sent to only if its name moved off the marker, so a role_update level
        // that is not listed, or is already flagged, sends nothing to that channel.
        if (!afName.equals("af_update")) {
            AFUtil.reportData(afName, customData);
        }
        if (!fbName.equals("af_update")) {
            FireBaseUtil.getInstance().reportData(fbName, customData);
        }
    }
}
