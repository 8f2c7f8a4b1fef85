/*
 * Shows web pages in full-screen popups inside a single shared instance. initView builds a popup
 * holding a transparent WebView and loads the bundle's "url" into it. If no popup is showing, the
 * new one is shown at once; otherwise it waits on a stack. close() dismisses the current popup and
 * shows the most recently queued one, if any.
 */
package com.bg.sdk.common.widget;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bg.sdk.common.BGLog;
import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGWebHelper;

import java.util.EmptyStackException;
import java.util.Stack;

public class BGActView extends BaseView {
	static BGActView instance;

	/**
	 * This opens the URL in ChannelWebView, not in this view. Any exception is only printed.
	 */
	public void openActUrl(final String url) {
		BGLog.e("openActUrl: " + url);
		try {
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			com.prisara.union.channel.ui.ChannelWebView.creator().show(bundle, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Popups built while another was already on screen. Because this is a stack, close() brings
	 * back the latest queued page first, not the earliest.
	 */
	private final Stack<BGPopupWindow> popupWindowStack = new Stack<>();

	@Override
	protected void initView(Bundle data, final BGSDKListener listener) {
		View view = LayoutInflater.from(BGSession.getMainActivity()).inflate(BGUIHelper.layoutID("biguo_act_view"), null);
		BGPopupWindow tmpPopupWindow = new BGPopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true, false);
		String actUrl = data.getString("url");
		WebView webView = view.findViewById(BGUIHelper.ID("biguo_act_webview"));
		webView.setBackgroundColor(android.graphics.Color.TRANSPARENT);        // 设置背景色
		// Background colour and alpha are both cleared so the page's own transparent areas show
		// what lies beneath the popup.
		webView.getBackground().setAlpha(0);
		BGWebHelper.setUpWebConfig(webView);
		webView.loadUrl(actUrl);

		// popupWindow is the inherited current popup; null means nothing is showing, so this page
		// takes the screen instead of waiting.
		if (popupWindow == null) {
			popupWindow = tmpPopupWindow;
			popupWindow.showAtLocation(Gravity.CENTER);
		} else {
			popupWindowStack.add(tmpPopupWindow);
		}
	}

	public void close() {
		if (popupWindow == null) return;
		popupWindow.closePopWin();
		// Cleared before popping, so when the stack is empty and pop throws, no current popup is
		// left and the next initView shows straight away.
		popupWindow = null;
		try {
			popupWindow = popupWindowStack.pop();
			popupWindow.showAtLocation(Gravity.CENTER);
		} catch (EmptyStackException ignored) {
		}
	}

	/**
	 * Lazily creates the one shared instance; synchronized so concurrent first calls cannot create
	 * two.
	 */
	public static synchronized BGActView creator() {
		if (instance == null) {
			instance = new BGActView();
		}
		return instance;
	}
}
