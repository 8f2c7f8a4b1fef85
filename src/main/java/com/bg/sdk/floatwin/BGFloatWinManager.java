/*
 * Holds the one process-wide manager for two floating views added to the activity's decor view:
 * the main float window and the mini-game icon. Creating the singleton starts a shared Timer with
 * two repeating tasks. One refreshes the float window icon every 5 s, the other brings the window
 * to the front every 20 ms once standby is finished, and both act on the main thread through the
 * session handler. Show methods build a view once and then reuse it. Hide methods detach the view,
 * call its onDestroy and null the field, so the timer tasks and later calls treat it as gone.
 * Mini-game play time is counted down in the view and also sent over the WebSocket.
 */
package com.bg.sdk.floatwin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bg.adsdk.common.standby.BGStandbyHelper;
import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.report.BGReportAction;
import com.bg.sdk.report.BGReportManager;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class BGFloatWinManager {

    /**
     * One timer thread serves both repeating tasks for the life of the singleton; nothing here
     * cancels it.
     */
    Timer timer = new Timer();

    private static BGFloatWinManager instance;

    private BGFloatView mFloatWin;

    private View mExpendView;

    private boolean isRedEnvelopeState;

    private BGFloatView2 mMiniGameFloatView;

    /**
     * Request code passed to startActivityForResult when the mini game is opened, so the host
     * activity can match the result.
     */
    public static int CODE_START_MINI_GAME = 2888;

    private BGFloatWinManager() {
        // Starting the timers here means they run from the first getInstance call onward, before
        // any view exists.
        timerTask();
    }

    public static BGFloatWinManager getInstance() {
        if (instance == null) {
            instance = new BGFloatWinManager();
        }
        return instance;
    }

    public boolean isRedEnvelopeState() {
        return this.isRedEnvelopeState;
    }

    public void createFloatWin(Activity activity) {
        defaultFloatWin(activity);
    }

    private void defaultFloatWin(final Activity activity) {
        // Reads the session init model, which BGInitAction.requestSdkInit sets on a 200 response;
        // with is_float 0 nothing is created or shown.
        if (BGSession.getInitModel().getIs_float() == 0) {
            BGLog.d("悬浮窗--------服务端控制隐藏");
            return;
        }
        // An existing view is only made visible again, so it stays on the activity it was first
        // added to.
        if (mFloatWin != null) {
            mFloatWin.setVisibility(View.VISIBLE);
        } else {
            mFloatWin = new BGFloatView(activity);
            mFloatWin.setTag("bg_floatwin");
            ViewGroup root = ((ViewGroup) activity.getWindow().getDecorView());
            root.addView(mFloatWin);
        }
    }

    public void hideFloatWin() {
        defaultHideFloatWin();
        // The mini-game icon is hidden through the singleton, which is this same object when it
        // was obtained via getInstance.
        getInstance().hideMiniGameView();
    }

    public void defaultHideFloatWin() {
        // Each view is removed from its parent before being dropped, which needs the view to still
        // have a parent.
        if (mExpendView != null) {
            ((ViewGroup) mExpendView.getParent()).removeView(mExpendView);
            mExpendView = null;
        }

        if (mFloatWin != null) {
            ((ViewGroup) mFloatWin.getParent()).removeView(mFloatWin);
            // onDestroy runs after detaching; clearing the field then stops the timer tasks from
            // touching the view and makes the next createFloatWin build a fresh one.
            mFloatWin.onDestroy();
            mFloatWin = null;
        }
    }

    public void showMiniGameFloatView(Activity activity, Map<String, Object> config) {
        // The first call builds and attaches the icon; later calls only re-apply the new config
        // and leave the view where it is.
        if (mMiniGameFloatView == null) {
            mMiniGameFloatView = new BGFloatView2(activity, config);
            mMiniGameFloatView.setTag("bg_mini_game");
            ViewGroup root = ((ViewGroup) activity.getWindow().getDecorView());
            root.addView(mMiniGameFloatView);
        } else {
            mMiniGameFloatView.initConfig(config);
        }
    }

    /**
     * time is play time to subtract from the remaining duration; e.g. with 600 left and time 60
     * the view then holds 540, and {"action":"playMiniGameTime","info":{"time":60}} is sent to the
     * server.
     */
    public void updateMiniGameConfig(long time) {
        if (mMiniGameFloatView == null) {
            // Nothing is counted or reported while no icon is shown.
            return;
        }
        mMiniGameFloatView.updateDuration(time);

        Map param = new HashMap();
        param.put("action", "playMiniGameTime");
        HashMap info = new HashMap<>();
        info.put("time", time);
        param.put("info", info);
        BGWebSocketManager.getInstance().sendMessage(new Gson().toJson(param));
    }

    public void hideMiniGameView() {
        // Does nothing if the icon was never shown or is already hidden.
        if (mMiniGameFloatView == null) {
            return;
        }

        ((ViewGroup) mMiniGameFloatView.getParent()).removeView(mMiniGameFloatView);
        mMiniGameFloatView.onDestroy();
        mMiniGameFloatView = null;
    }


    /**
     * Schedules both repeating tasks on the shared timer; called only from the constructor.
     */
    private void timerTask() {
        updateFloatIcon();
        updateFloatPosition();
    }

    /**
     * Runs on the Timer thread, first immediately, then every 5 s; the view is checked on the main
     * thread, where hideFloatWin clears it. It acts only while the float view is shown.
     */
    private void updateFloatIcon() {
        TimerTask task = new TimerTask() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                BGSession.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (mFloatWin != null && mFloatWin.isShown()) {
                            if (mFloatWin.needUpdateFloatIcon()) {
                                mFloatWin.updateFloatIcon();
                            }
                        }
                    }
                });
            }
        };
        timer.schedule(task, 0, 5000);
    }

    /**
     * While the float window is shown, every 20 ms it posts a main-thread step that raises the
     * window above the other children of the decor view, once the standby helper reports it is
     * finished.
     */
    private void updateFloatPosition() {
        TimerTask task = new TimerTask() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                // This check runs on the timer thread; the posted step checks the field again
                // because hideFloatWin may clear it before the step runs.
                if (mFloatWin != null && mFloatWin.isShown()) {
                    BGSession.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (mFloatWin != null) {
                                if (BGStandbyHelper.getInstance().isFinishStandby()) {
                                    mFloatWin.bringToFront();
                                }
                            }
                        }
                    });
                }
            }
        };
        // The short period puts the float window back on top soon after any other view is added
        // above it.
        timer.schedule(task, 0, 20);
    }

    public void initRedPointState() {
        // Skipped when the init result says there is no red packet.
        if (BGSession.getInitModel().getHas_red_packet() == 0) return;
        Map<String, String> param = BGParamsHelper.deviceParams();
        BGReportAction.addRoleInfo(BGReportManager.getInstance().getGameRoleInfo(), param);
        // Sends device params plus role info; a 200 response whose data.red_dot.reddot_show is "1"
        // shows the red point.
        BGHttp.post("/marketingApi/sdk/appWelfareInfo", param, false, new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> data, String code) {
                if (code.equals("200")) {
                    // A missing red_dot object or a data value of another type throws inside this
                    // block and is only printed, leaving the red point unchanged.
                    try {
                        JSONObject retData = (JSONObject) data.get("data");
                        String redPoint = retData.optJSONObject("red_dot").optString("reddot_show");
                        if ("1".equals(redPoint)) {
                            showRedPoint();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void showRedPoint() {
        // Does nothing while no float window exists, so a red point found before createFloatWin is
        // not shown later.
        if (mFloatWin != null) {
            mFloatWin.showRed();
        }
    }

    public void hideRedPoint() {
        if (mFloatWin != null) {
            mFloatWin.hideRed();
        }
    }

}
