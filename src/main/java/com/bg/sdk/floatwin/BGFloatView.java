/*
 * Draws the floating button over the game: a square icon with a red dot, sized and placed from the
 * screen size, that opens the user center when tapped. The icon comes from the init model's
 * float_icon_url, or from a bundled drawable when that url is null or empty. iconUrl records which
 * one was last applied, so needUpdateFloatIcon can tell a caller whether the server value has
 * changed since. The default image and the red dot changes are posted to the main handler, so
 * those calls may come from any thread.
 */
package com.bg.sdk.floatwin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.common.helper.BGImageHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.usercenter.BGUserCenterManager;

/**
 * Float icon on the game screen: the server's icon (float_icon_url of the init model) or the
 * default one, a red point, and a tap opens the user center.
 */
@SuppressLint("ViewConstructor")
public class BGFloatView extends FrameLayout {
    private final ImageView ivIcon;
    private final View redPoint;
    // The icon url now shown, "" for the default icon.
    private String iconUrl;

    public BGFloatView(Activity activity) {
        super(activity);
        LayoutInflater.from(activity).inflate(BGUIHelper.layoutID("biguo_float_view"), this);
        ivIcon = findViewById(BGUIHelper.ID("bg_iv_float_icon"));
        redPoint = findViewById(BGUIHelper.ID("bg_iv_float_red"));

        // A square of 12% of the shorter screen side, at the left edge, 30% down.
        int size = Math.min(BGDeviceHelper.deviceWidth(activity), BGDeviceHelper.deviceHeight(activity)) * 12 / 100;
        setLayoutParams(new ViewGroup.LayoutParams(size, size));
        // Y is 0.3 of the full height, so 2340 gives 702 px; X stays 0.
        setY(BGDeviceHelper.deviceHeight(activity) * 0.3f);

        updateFloatIcon();
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                BGUserCenterManager.getInstance().showUserCenter("");
            }
        });
    }

    private static String serverIconUrl() {
        String url = BGSession.getInitModel().getFloat_icon_url();
        // A null url is treated as "", the same as asking for the default icon.
        return url == null ? "" : url;
    }

    public boolean needUpdateFloatIcon() {
        // iconUrl is set in the constructor, so it is never null here. For example, if a new init
        // model changes the url from "" to a link, this returns true until updateFloatIcon runs
        // again.
        return !serverIconUrl().equals(iconUrl);
    }

    /**
     * The view is changed on the main thread.
     */
    public void updateFloatIcon() {
        // Recorded before the image is set, so needUpdateFloatIcon turns false at once.
        iconUrl = serverIconUrl();
        if (iconUrl.isEmpty()) {
            BGSession.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    ivIcon.setImageResource(BGUIHelper.drawableID("ibiguo_float_icon"));
                }
            });
        } else {
            BGImageHelper.loadImage(iconUrl, ivIcon);
        }
    }

    public void showRed() {
        setRedVisibility(View.VISIBLE);
    }

    public void hideRed() {
        setRedVisibility(View.GONE);
    }

    private void setRedVisibility(final int visibility) {
        // Posts run in the order they were queued, so after mixed showRed and hideRed calls the
        // last one wins.
        BGSession.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                redPoint.setVisibility(visibility);
            }
        });
    }

    /**
     * Called once the view is removed: releases the icon.
     */
    public void onDestroy() {
        // The image stays empty until updateFloatIcon is called again.
        ivIcon.setImageDrawable(null);
    }
}
