/*
 * Shows a centered, focusable dialog with a title, text, and OK and close buttons, built from the
 * "info" map in the bundle given to BaseView.show. OK ends the view with code "200" and then, if
 * info held a non-empty url, opens it in BGActView. Close ends the view with code "-1". Either
 * path calls the listener once through BaseView.dismiss. Any earlier popup is shut with
 * closePopWin before a new one is built.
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

import java.util.Map;

/**
 * Popup message from the server ("info": title, content, optional url that the OK button opens).
 */
public class BGTipMsgView extends BaseView {
    private static BGTipMsgView instance;

    @Override
    protected void initView(Bundle bundle, BGSDKListener listener) {
        if (popupWindow != null) {
            popupWindow.closePopWin();
        }
        // The bundle must carry "info" as a Map; text() turns absent keys into "", so missing
        // values show as empty text.
        Map<String, Object> info = (Map<String, Object>) bundle.getSerializable("info");
        View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_tip_msg_view"), null);
        // Focusable, so the popup takes key input. The back key dismisses it through
        // BGPopupWindow.dismiss, which calls close and gives the listener no result.
        popupWindow = new BGPopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        ((TextView) view.findViewById(BGUIHelper.ID("bg_tv_tip_title"))).setText(text(info.get("title")));
        ((TextView) view.findViewById(BGUIHelper.ID("bg_tv_tip_content"))).setText(text(info.get("content")));
        final String url = text(info.get("url"));
        view.findViewById(BGUIHelper.ID("bg_btn_tip_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs first, so the listener gets "200" and the popup is gone before the
                // next page opens.
                dismiss(null, "200");
                // url comes from text(), so it is never null; "" means no page to open.
                if (url.length() > 0) {
                    Bundle act = new Bundle();
                    act.putString("url", url);
                    BGActView.creator().show(act, null);
                }
            }
        });
        view.findViewById(BGUIHelper.ID("bg_btn_tip_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        popupWindow.showAtLocation(Gravity.CENTER);
    }

    /**
     * Null becomes "", and any other value becomes its toString; for example, the Integer 5
     * becomes "5".
     */
    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Lazily created and synchronized, so every caller shares one instance and its popupWindow.
     */
    public static synchronized BGTipMsgView creator() {
        if (instance == null) {
            instance = new BGTipMsgView();
        }
        return instance;
    }
}
