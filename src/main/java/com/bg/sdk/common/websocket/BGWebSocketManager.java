/*
 * Keeps one WebSocket connection to the SDK server and turns its pushed messages into SDK actions.
 * connect() opens the socket with login and channel values in the query string, sends device,
 * package and role data once the socket is connected, and hands each text frame to the main
 * thread. There, the frame goes to the optional external listener and the JS bridge, is parsed
 * into a BGMessage, is dispatched on its action by handleSocketMsg, and is then acknowledged by
 * socketCallback. Two self-rescheduling main-handler loops start in the constructor: a 60-second
 * ping and a 3-second reconnect check gated by dontConn. Outgoing text passes through sendMessage,
 * which turns known tab names into red-point notices.
 */
package com.bg.sdk.common.websocket;

import android.app.Activity;
import android.os.Bundle;

import com.bg.sdk.BGSDK;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGGsonUtil;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.BGUtil;
import com.bg.sdk.common.helper.BGImageHelper;
import com.bg.sdk.common.helper.BGLocationHelper;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.shortcut.BGShortcutManager;
import com.bg.sdk.common.shortcut.bean.BGShortcutModel;
import com.bg.sdk.common.web.BGJsInterface;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;
import com.neovisionaries.ws.client.WebSocketState;
import com.bg.sdk.common.widget.BGActView;
import com.bg.sdk.common.widget.BGMarqueView;
import com.bg.sdk.common.widget.BGTipMsgView;
import com.bg.sdk.floatwin.BGFloatWinManager;
import com.bg.sdk.pay.BGOrderManager;
import com.bg.sdk.report.BGDataEntity;
import com.bg.sdk.report.BGReportManager;
import com.bg.sdk.usercenter.BGUserCenterManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebSocket管理类</br>
 * 主要控制建立、关闭连接等操作，并处理消息回调事件
 *
 */
public class BGWebSocketManager {

    /**
     * Every socket comes from this factory, so each connection attempt gives up after 5000 ms.
     */
    private WebSocketFactory mWebSocketFactory;
    /**
     * Replaced on every connect() and cleared by disConnect(boolean); the reconnect check and
     * sendMessage both do nothing while it is null.
     */
    private WebSocket mWebSocket;

    /**
     * Built eagerly when the class loads, so the constructor reads BGSession's init model and main
     * handler at that point.
     */
    private static BGWebSocketManager instance = new BGWebSocketManager();
    /**
     * Delay in milliseconds between runs of checkConnect.
     */
    private final int RECONNECT_TIME = 3000;
    public SocketListener mSocketlistener;
    /**
     * When true, checkConnect stops reopening a closed socket; connect() clears it only when
     * server config allows the socket.
     */
    private boolean dontConn = false;

    /**
     * The ping and reconnect loops start here, once per process, before any socket exists, so both
     * begin doing real work only after connect() has been called.
     */
    private BGWebSocketManager() {
        mWebSocketFactory = new WebSocketFactory().setConnectionTimeout(5000);
        heart();
        checkConnect();
    }

    public void setSocketlistener(SocketListener socketListener) {
        mSocketlistener = socketListener;
    }

    public static BGWebSocketManager getInstance() {
        return instance;
    }

    /**
     * 连接WebSocket
     */
    public void connect() {
        // A config value other than 1 also sets dontConn, which keeps the reconnect check from
        // retrying later.
        if (BGSession.getInitModel().getIs_connect_socket() != 1) {
            BGLog.d("server config: do not connect socket.");
            dontConn = true;
            return;
        }
        try {
            dontConn = false;
            // The query string carries the user id, auth code and account from the current login,
            // so connect() is meant to run after login has filled BGSession.
            String suffix = "?tx_id=" + BGSession.getLoginInfo().getUserId()
                    + "&token=" + BGSession.getLoginInfo().getAuthorizeCode()
                    + "&account=" + BGSession.getLoginInfo().getAccount()
                    + "&ad_position_id=" + BGCHParams.getParams("TX_AD_POSITION_ID")
                    + "&package_id=" + BGCHParams.getParams("TX_PACKAGE_ID")
                    + "&tx_sdk_version=" + BGParamsHelper.getSDKVersion();

            String url = BGUrl.BG_URL_SOCKET + suffix;
            // Each call builds a new socket with its own adapter; the previous socket reference is
            // simply overwritten.
            mWebSocket = mWebSocketFactory.createSocket(url);

            BGWebSocketAdapter adapter = new BGWebSocketAdapter() {
                @Override
                public void onConnected(WebSocket websocket, Map<String, List<String>> headers) {
                    super.onConnected(websocket, headers);
                    // SDK data goes out at once on every connect, including reconnects, so the
                    // server always has the current device and role info.
                    sendSDKData();
                    BGJsInterface.onSocketConnect();
                }

                @Override
                public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) {
                    super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                    BGJsInterface.onSocketDisConnect();
                }

                @Override
                public void onTextMessage(WebSocket websocket, String msg) {
                    super.onTextMessage(websocket, msg);
                    // Frames arrive on the library's thread; posting moves UI work, such as the
                    // views and shortcut calls below, onto the main thread.
                    BGSession.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (mSocketlistener != null) {
                                    mSocketlistener.onTextMessage(websocket, msg);
                                }
                                BGJsInterface.onSocketReceive(msg);

                                BGGsonUtil gson = new BGGsonUtil();
                                BGMessage message = gson.fromJson(msg, BGMessage.class);
                                // handleSocketMsg must run before socketCallback, because
                                // socketCallback rewrites the message's action to "callback". If
                                // handling throws, no reply is sent and the raw frame is stored
                                // for the crash report.
                                handleSocketMsg(message, msg);
                                socketCallback(message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                BGParamsHelper.addTempParams("socket_msg", msg);
                                BGUtil.formatCrashMsgAndReport(new Exception("处理socket消息异常", e), "ERROR");
                            }
                        }
                    });
                }
            };
            mWebSocket.addListener(adapter);
            mWebSocket.connectAsynchronously();
        } catch (IOException ioe) {
            ioe.printStackTrace();
            BGLog.e("socket异常：" + ioe.toString());
        }
    }

    /**
     * 收到服务器推送的消息后，回复给服务器消息
     *
     * @param message
     */
    private synchronized void socketCallback(BGMessage message) {
        // Reply rule: every parsed message except pings is echoed back, even ones handleSocketMsg
        // ignored for a non-200 code or the login action.
        if (message == null || "ping".equals(message.getAction())) {
            return;
        }

        // The received info map is reused for the reply, for example {action:"payNotice",
        // info:{order_id:X}} is sent back as {action:"callback", info:{order_id:X,
        // callback:"payNotice"}}.
        Map<String, Object> info = message.getInfo();
        info.put("callback", message.getAction());
        message.setInfo(info);
        message.setAction("callback");
        Gson gson = new Gson();
        sendMessage(gson.toJson(message));
    }

    /**
     * Splits the flat device map into two groups: ten package and version keys go under "package"
     * and the remaining keys under "devices". Keys missing from the device map become null entries
     * in the package group.
     */
    private void putExtentParams(Map<String, Object> info) {
        Map<String, String> allDevices = BGParamsHelper.deviceParams();
        try {
            Map<String, String> packageInfo = new HashMap<>();
            packageInfo.put("ad_position_id", allDevices.get("ad_position_id"));
            packageInfo.put("package_id", allDevices.get("package_id"));
            packageInfo.put("package_name", allDevices.get("package_name"));
            packageInfo.put("package_version", allDevices.get("package_version"));
            packageInfo.put("version_code", allDevices.get("version_code"));
            packageInfo.put("version_name", allDevices.get("version_name"));
            packageInfo.put("tx_sdk_version", allDevices.get("tx_sdk_version"));
            packageInfo.put("tx_ad_sdk_version", allDevices.get("tx_ad_sdk_version"));
            packageInfo.put("ch_sdk_version", allDevices.get("ch_sdk_version"));
            packageInfo.put("tx_casual_game_version", allDevices.get("tx_casual_game_version"));
            allDevices.remove("ad_position_id");
            allDevices.remove("package_id");
            allDevices.remove("package_name");
            allDevices.remove("package_version");
            allDevices.remove("version_code");
            allDevices.remove("version_name");
            allDevices.remove("tx_sdk_version");
            allDevices.remove("tx_ad_sdk_version");
            allDevices.remove("ch_sdk_version");
            allDevices.remove("tx_casual_game_version");
            info.put("package", packageInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Outside the try so "devices" is always added, even if building the package group failed
        // partway through.
        info.put("devices", allDevices);
        Gson gson = new Gson();
        try {
            BGDataEntity roleData = BGReportManager.getInstance().getGameRoleInfo();
            if (roleData != null) {
                // The Gson round trip turns the role entity into a JSON tree so it nests as an
                // object in the outgoing message instead of as a quoted string.
                info.put("role", gson.fromJson(gson.toJson(roleData), JsonObject.class));
            }
        } catch (Exception e) {
            // 转换失败时以JSON字符串形式发送角色信息
            info.put("role", gson.toJson(BGReportManager.getInstance().getGameRoleInfo()));
        }
    }

    /**
     * Dispatches a parsed message on its action. It throws JSONException only from the quickApp
     * branch; other failures, such as a missing key read with toString(), also reach the caller's
     * catch, which reports them.
     */
    private void handleSocketMsg(BGMessage message, String msg) throws JSONException {

        if (message == null) {
            return;
        }

        // Only code 200 messages are acted on, and login messages are ignored here.
        if (message.getCode() != 200) {
            return;
        }

        if (message.getAction().equals("login")) {
            return;
        }

        // A message with a data block is always shown as a marquee and never reaches the action
        // dispatch below. The "type" flag is true only when jump_type prints as the text "1".
        if (message.getData() != null) {
            Map<String, Object> info = message.getInfo();
            Bundle msgData = new Bundle();
            msgData.putString("content", message.getData().getContent());
            msgData.putString("url", message.getData().getUrl());
            msgData.putBoolean("type", "1".equals(String.valueOf(info.get("jump_type"))));
            BGMarqueView.creator().show(msgData, null);
            return;
        }
        String action = message.getAction();
        Map<String, Object> info = message.getInfo();
        if ("redPoint".equals(action)) {
            // An empty info map keeps the previous red-point list; otherwise the shared list is
            // replaced as a whole.
            if (info.size() > 0)
                Session.redPoints = (List<String>) info.get("redPointList");
        } else if ("getSDKInfo".equals(action)) {
            sendSDKData();
        } else if ("logout".equals(action)) {//注销
            BGLog.toast(message.getMsg());
            BGSDK.loginOut();
        } else if ("floatIcon".equals(action)) {
            if (info.get("float_icon_url") != null) {
                BGSession.getInitModel().setFloat_icon_url(info.get("float_icon_url").toString());
            } else {
                BGSession.getInitModel().setFloat_icon_url(null);
            }
        } else if ("addRedPoint".equals(action)) {//添加一个红点

            BGJsInterface.addFloatWinRedPoint(info.get("red_point").toString());

        } else if ("quickApp".equals(action)) {
            BGLog.e(message.getMsg());
            // The raw frame is parsed again with org.json so the "info" object can be read as JSON
            // text and mapped straight onto BGShortcutModel.
            JSONObject msgJson = new JSONObject(msg);
            BGGsonUtil gson = new BGGsonUtil();
            BGShortcutModel model = gson.fromJson(msgJson.get("info").toString(), BGShortcutModel.class);
            if (model != null) {
                BGShortcutManager.requestAddShortcut(model);
            }
        } else if ("quickMenu".equals(action)) {

            // Reports each shortcut result back to the server as a "callback" message; resultCode
            // must be numeric text, because it becomes the message code.
            BGSDKListener shortcutListener = new BGSDKListener() {
                @Override
                public void onFinish(Map<String, Object> map, String resultCode) {
                    BGMessage message = new BGMessage();
                    message.setAction("callback");
                    message.setCode(Integer.parseInt(resultCode));
                    message.setInfo(map);
                    sendMessage(new Gson().toJson(message));
                }
            };
            // Each entry is a Gson map; operation "1" adds or updates a shortcut with a downloaded
            // icon, and any other value removes the shortcut by id right away.
            final ArrayList list = (ArrayList) info.get("list");
            final ArrayList pathList = new ArrayList<JSONObject>();
            // A one-element array serves as a mutable counter, because the download callback can
            // only capture effectively final locals.
            final int[] additions = {0};

            for (Object o : list) {
                final JSONObject object = new JSONObject((LinkedTreeMap) o);
                if ("1".equals(object.get("operation"))) {
                    additions[0]++;
                    BGImageHelper.downloadImage(object.getString("icon"), new BGSDKListener() {
                        @Override
                        public void onFinish(Map<String, Object> map, String resultCode) {
                            try {
                                String iconPath = map.get("file_path").toString();
                                object.put("iconPath", iconPath);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            pathList.add(object);

                            // The update runs once every addition of the list has its download
                            // back; an addition whose icon failed gets the app icon.
                            if (pathList.size() == additions[0]) {
                                BGShortcutManager.updateShortCuts(pathList, shortcutListener);
                            }
                        }
                    });
                } else {
                    BGShortcutManager.removeShortCut(object.getString("id"), shortcutListener);
                }
            }
        } else if ("location".equals(action)) {
            // Any type other than "1", including a missing one, stops location tracking.
            if ("1".equals(info.get("type"))) {
                BGLocationHelper.getInstance().start(BGSession.getApplicationContext().getApplicationContext(), false, null);
            } else {
                BGLocationHelper.getInstance().stop();
            }
        } else if ("hardCoreFloatIcon".equals(action)) {
            // Looks up the extension class by name at run time; any failure, such as the class
            // being absent, is only logged, and the ack is still sent.
            try {
                // 扩展SDK可能未接入，通过反射调用
                Object[] method_params = {info.get("router")};
                Class<?> cl = Class.forName("com.prisara.extend.common.ITXFloatWindowManager");
                Object ob = cl.getMethod("getInstance").invoke(null);
                Method mth = cl.getMethod("showTipView", String.class);
                mth.invoke(ob, method_params);
            } catch (Exception e) {
                BGLog.e("did not find extend sdk method, please check app has switch extend sdk: " + e.getMessage());
                e.printStackTrace();
            }

        } else if ("openWebview".equals(action)) {
            final Object url = info.get("url");
            if (url != null) {
                // Already on the main thread, so this post only delays showing the view until the
                // current message has been handled.
                BGSession.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        Bundle msg = new Bundle();
                        msg.putString("url", url.toString());
                        BGActView.creator().show(msg, null);
                    }
                });
            }

        } else if ("payNotice".equals(action)) {
            // A message without order_id fails here, so it is neither dealt with nor acknowledged.
            String orderId = info.get("order_id").toString();
            BGOrderManager.getInstance().dealOrder(orderId);
        } else if ("taskAchieve".equals(action)) {
            String url = info.get("url").toString();
            Bundle act = new Bundle();
            act.putString("url", url);
            BGActView.creator().show(act, null);
        } else if ("clear".equals(action)) {
            Object type = info.get("type");
            if (type != null) {
                // The two checks are independent; a type matching neither clears nothing.
                if ("cache".equals(type.toString())) {
                    BGUtil.clearCache();
                }

                if ("data".equals(type.toString())) {
                    BGUtil.clearData();
                }
            }

        } else if ("openPopupWindow".equals(action)) {

            // Copied into a HashMap because Bundle.putSerializable needs a Serializable, and the
            // info map is only typed as Map.
            HashMap<String, Object> usemap = new HashMap<>(info);

            Bundle tip = new Bundle();
            tip.putSerializable("info", usemap);
            BGTipMsgView.creator().show(tip ,null);
        } else if ("openFloatPanel".equals(action)) {
            try {
                Object router = info.get("router");
                // An empty or missing router leaves the user center closed.
                if (router != null && router.toString().length() > 0) {
                    BGUserCenterManager.getInstance().showUserCenter(router.toString());
                }
            } catch (Exception e) {
                BGLog.e(e.getMessage());
                e.printStackTrace();
            }

        } else if ("report".equals(action)) {
            try {
                // A missing type throws inside the try and is only logged.
                if ("update".equals(info.get("type").toString())) {
                    BGReportManager.getInstance().reportData(BGReportManager.getInstance().getGameRoleInfo().setDataType(2));
                }
            } catch (Exception e) {
                BGLog.e(e.getMessage());
                e.printStackTrace();
            }
        } else if ("show_mini_gmae".equals(action)) {
            Activity activity = BGSession.getMainActivity();
            BGFloatWinManager.getInstance().showMiniGameFloatView(activity,  info);
        }
    }

    /**
     * 定时器检测连接状态，如果意外断开则进行重连
     */
    private void checkConnect() {
        // A reconnect happens only after a first connect() created a socket, dontConn is false,
        // and the socket is CLOSED; the check then reschedules itself every time, whatever the
        // outcome.
        if (mWebSocket != null && !dontConn) {
            if (mWebSocket.getState() == WebSocketState.CLOSED) {
                connect();
            }
        }
        BGSession.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkConnect();
            }
        }, RECONNECT_TIME);
    }

    /**
     * 断开WebSocket连接
     */
    public void disconnect() {
        if (mWebSocket != null) {
            // Setting dontConn first keeps the reconnect check from reopening the socket that is
            // being closed.
            dontConn = true;
            mWebSocket.disconnect();
        }
    }

    /**
     * 强制断开WebSocket连接
     */
    public void disConnect(boolean isGoToAuth) {
        // Clears the reference without touching dontConn, so the reconnect check has nothing to
        // reopen until connect() is called again.
        if (mWebSocket != null) {
            mWebSocket.disconnect();
            mWebSocket = null;
        }
    }

    /**
     * 发送消息
     *
     * @param msg
     */
    public void sendMessage(String msg) {
        // With no socket the message is dropped silently, and a send failure is only logged.
        try {
            if (mWebSocket != null) {
                // Tab names such as "Vip" are not sent as text; they are replaced by a
                // redPointTouch message, so this returns before sendText.
                if (notifySocket(msg)) {
                    return;
                }
                mWebSocket.sendText(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();

            BGLog.d("错误5001：" + e.toString());
        }
    }

    /*
     *
     * 功能：心跳包
     *
     * */
    private void heart() {
        // Read only when each ping is due; if the socket is disabled at that moment the loop
        // returns without rescheduling and no more pings are ever sent.
        if (BGSession.getInitModel().getIs_connect_socket() != 1) {
            return;
        }
        BGMessage message = new BGMessage();
        message.setAction("ping");
        Gson gson = new Gson();
        // Pings sent before connect() are dropped by sendMessage, but the loop keeps running.
        String msg = gson.toJson(message, BGMessage.class);
        sendMessage(msg);
        BGLog.d("发送心跳包");
        BGSession.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                heart();
            }
        }, 60000);
    }

    /**
     * 通知服务器已点击了红点
     *
     * @param msg
     */
    public boolean notifySocket(String msg) {
        // Maps a tab name to a red-point key, for example "Message" gives "news". Unknown text,
        // including any JSON payload, maps to nothing and returns false, so the caller sends it
        // unchanged.
        if (msg == null) {
            return false;
        }
        String point = "";
        switch (msg) {
            case "Game":
                point = "game";
                break;
            case "Find":
                point = "find";
                break;
            case "Message":
                point = "news";
                break;
            case "Center":
                point = "user";
                break;
            case "Vip":
                point = "vip";
                break;
            case "Gift":
                point = "gift_package";
                break;
            case "Question":
                point = "customer";
                break;
        }

        if (!point.isEmpty()) {
            // clickPoint sends JSON, which matches no tab name here, so this cannot loop back into
            // another red-point notice.
            getInstance().clickPoint(point);
            return true;
        }
        return false;
    }

    /**
     * 通知服务器已点击了红点
     *
     * @param point
     */
    public void clickPoint(String point) {
        BGMessage message = new BGMessage();
        message.setAction("redPointTouch");
        Gson gson = new Gson();
        String json = gson.toJson(message, BGMessage.class);
        try {
            // red_point is added at the top level of the serialized message rather than inside
            // info.
            JSONObject obj = new JSONObject(json);
            obj.put("red_point", point);
            sendMessage(obj.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sent on every connect and on a getSDKInfo request; info holds the package, devices and role
     * data plus the current tx_id and token. Any failure is swallowed, so nothing is sent.
     */
    public void sendSDKData() {
        try {
            BGMessage message = new BGMessage();
            message.setAction("sdkData");
            Map<String, Object> info = new HashMap<>();
            putExtentParams(info);
            info.put("tx_id", BGSession.getLoginInfo().getUserId());
            info.put("token", BGSession.getLoginInfo().getAuthorizeCode());
            message.setInfo(info);
            Gson gson = new Gson();
            sendMessage(gson.toJson(message, BGMessage.class));
        } catch (Exception e) {

        }

    }

    /**
     * 向服务器发送消息
     */
    public void send(String msg) {
        try {
            BGMessage message = new BGMessage();
            // Maps "pay" to showPayView; any other text leaves the action unset, and the message
            // is still sent. A null msg throws in the switch and is reported as a warning.
            switch (msg) {
                case "pay":
                    message.setAction("showPayView");
                    break;
                case "background":
                    message.setAction("background");
                    break;
                case "foreground":
                    message.setAction("foreground");
                    break;
            }

            Gson gson = new Gson();
            sendMessage(gson.toJson(message, BGMessage.class));

        } catch (Exception e) {
            BGLog.e("send socket msg error.");
            e.printStackTrace();
            BGUtil.formatCrashMsgAndReport(e, "WARNNING");
        }
    }


    /**
     * Holds process-wide state shared with other SDK code.
     */
    public static class Session {

        /**
         * Replaced as a whole by redPoint messages rather than updated item by item.
         */
        public static List<String> redPoints = new ArrayList<>();
    }

    /**
     * 注册当收到消息事件后的回调接口
     */
    public interface SocketListener {

        /**
         * socket消息回调
         *
         * @param ws   webSocket
         * @param text 服务器推送的消息
         */
        void onTextMessage(WebSocket ws, String text);
    }
}
