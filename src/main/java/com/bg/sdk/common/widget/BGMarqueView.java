/*
 * Shows a server notice as one scrolling line in a non-focusable popup across the top of the main
 * activity's decor view. BaseView.show passes the bundle ("content", "url", "type") to initView on
 * the main thread. initView first closes any popup still open, then builds a new one. When "type"
 * is true and url is non-empty, the text becomes a link that opens BGActView and then ends the
 * view. Both that tap and the close button go through dismiss(), so the listener given to show
 * gets onFinish(null, "-1").
 */
package com.bg.sdk.common.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;

/**
 * Scrolling notice from the server at the top of the screen. When "type" is set, a tap on the
 * text opens "url". A new notice replaces the shown one.
 */
public class BGMarqueView extends BaseView {
    /**
     * Single shared view returned by creator; its popupWindow field carries over from one show to
     * the next.
     */
    private static BGMarqueView instance;

    @Override
    protected void initView(Bundle bundle, BGSDKListener listener) {
        // closePopWin sets the closing flag, so shutting the old popup reaches neither owner.close
        // nor the listener.
        if (popupWindow != null) {
            popupWindow.closePopWin();
        }
        View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_marque_view"), null);
        // Full width, height wrapping the text, and not focusable, so the game window keeps key
        // input while the notice scrolls.
        popupWindow = new BGPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);

        TextView tvContent = view.findViewById(BGUIHelper.ID("bg_tv_marque"));
        tvContent.setText(bundle.getString("content"));
        // A marquee only scrolls while its TextView is selected.
        tvContent.setSelected(true);
        final String url = bundle.getString("url");
        // A missing "type" reads as false, and a null or empty url leaves the text without a click
        // handler.
        if (bundle.getBoolean("type") && url != null && url.length() > 0) {
            tvContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle act = new Bundle();
                    act.putString("url", url);
                    // The page opens with no listener of its own; dismiss then ends this notice
                    // and reports code "-1".
                    BGActView.creator().show(act, null);
                    dismiss();
                }
            });
        }
        view.findViewById(BGUIHelper.ID("bg_btn_marque_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow.showAtLocation(Gravity.TOP);
    }

    /**
     * Lazily created and synchronized, so callers on any thread get the same instance.
     */
    public static synchronized BGMarqueView creator() {
        if (instance == null) {
            instance = new BGMarqueView();
        }
        return instance;
    }
}
