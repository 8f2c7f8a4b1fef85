/*
 * Shows a semi-transparent floating icon for the mini game, sized from the shorter screen side and
 * placed near the right edge. initConfig copies the configuration map, and that copy then drives
 * the view. Its "duration" value decides whether a tap opens the mini-game activity or toasts the
 * "msg" text, and it also picks which of two icons is shown. updateDuration subtracts elapsed time
 * from "duration" in the copy and re-runs updateFloatIcon. So initConfig must have run with a
 * "duration" entry before either update method is called.
 */
package com.bg.sdk.floatwin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGImageHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.ui.BGActivity;
import com.prisara.union.common.ITXSession;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 小游戏菜单悬浮窗
 */
@SuppressLint("AppCompatCustomView")
public class BGFloatView2 extends ImageView {

    private int screenWidth;// 屏幕宽
    private int screenHeight;// 屏幕高

    /**
     * Set only by updateFloatIcon, from "duration" being above zero; the click listener reads it
     * to choose between opening the game and showing the message.
     */
    private boolean canEntryMiniGame = false;
    private boolean canShowMiniGame = false;
    /**
     * When present, index 0 is the icon used while play time remains and index 1 the one used
     * after it runs out, so the array needs at least two entries.
     */
    private String[] iconUrls = null;

    //小游戏配置
    private HashMap<String, Object> configMap;

    private Timer timer = null;

    public void updateDuration(long time) {
        // Stored values are strings; e.g. a duration of "600" with time 120 becomes "480". The
        // result can reach zero or below, which switches the icon and turns entry off.
        long duration = Long.parseLong(configMap.get("duration").toString()) - time;
        configMap.put("duration", duration + "");

        updateFloatIcon();
    }

    public void initConfig(Map<String, Object> configMap) {
        if (configMap == null) return;

        // The entries are copied into a new map, so the duration countdown changes only this
        // view's own map.
        this.configMap = new HashMap<>(configMap);

        //小游戏图标
        try {
            // A value of another type makes the cast throw; the exception is printed and iconUrls
            // keeps its previous value.
            iconUrls = (String[]) this.configMap.get("icon_url");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //小游戏是否展示可以玩，1：展示，0：不展示
        canShowMiniGame = "1".equals(this.configMap.get("is_show_mini_game"));

        updateFloatIcon();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public BGFloatView2(final Activity activity, Map<String, Object> configMap) {
        super(activity);

        setAlpha(0.8f);

        // Sizes use the shorter side so they don't change with orientation; e.g. w = 1080 gives a
        // 167 by 135 pixel view, with integer division.
        int w = Math.min(BGDeviceHelper.deviceWidth(activity), BGDeviceHelper.deviceHeight(activity));
        setLayoutParams(new ViewGroup.LayoutParams(w * 155 / 1000, w * 125 / 1000));

        // 获取屏幕宽高
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // The decor view's size is read once at construction; the start position is 80% across and
        // 44.6% down of that size.
        screenWidth = decorView.getWidth();
        screenHeight = decorView.getHeight();

        setX((float) (screenWidth * 0.8));
        setY((float) (screenHeight * 0.446));

        initConfig(configMap);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entry starts BGActivity with the whole config map as the "game_config" extra,
                // and the result comes back to the activity under
                // BGFloatWinManager.CODE_START_MINI_GAME.
                if (canEntryMiniGame) {
                    Intent intent = new Intent(ITXSession.getCurrentActivity(), BGActivity.class);
                    intent.putExtra("game_config", BGFloatView2.this.configMap);
                    activity.startActivityForResult(intent, BGFloatWinManager.CODE_START_MINI_GAME);
                    activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else if (BGFloatView2.this.configMap.get("msg") != null) {
                    BGLog.toast(BGFloatView2.this.configMap.get("msg").toString());
                }
            }
        });
    }

    /**
     * Hides the view when showing is off, then picks the icon by remaining duration: a bundled
     * drawable when no URLs were given, otherwise the image loaded from the matching URL.
     */
    public void updateFloatIcon() {
        if (!canShowMiniGame)
            setVisibility(GONE);

        // Parsed as an int here, so the stored duration must be a whole number that fits in an
        // int; "0" or any negative value means no entry.
        canEntryMiniGame = Integer.parseInt(configMap.get("duration").toString()) > 0;//是否可以直接进入小游戏
        if (canEntryMiniGame) {
            if (iconUrls == null) {
                setImageResource(BGUIHelper.drawableID("ibiguo_minigame_icon_1"));
            } else {
                BGImageHelper.loadImage(iconUrls[0], BGFloatView2.this);
            }
        } else {
            if (iconUrls == null) {
                setImageResource(BGUIHelper.drawableID("ibiguo_minigame_icon_2"));
            } else {
                BGImageHelper.loadImage(iconUrls[1], BGFloatView2.this);
            }
        }
    }

    /**
     * Stops and releases the timer if one is set; because the field is then cleared, a second call
     * does nothing.
     */
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}
