/*
 * Shows web pages in fullscreen, non-cancelable dialogs, one at a time, through the process-wide
 * instance returned by creator(). Each initView call builds a WebView dialog with the JavaScript
 * bridge attached and starts loading the URL from the bundle. If no dialog is current, the new one
 * is shown at once; otherwise it is pushed onto dialogStack. close() dismisses the current dialog
 * and shows the most recently queued one, so queued pages appear last-in, first-out.
 */
package com.prisara.union.channel.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.web.BGWebHelper;
import com.bg.sdk.common.widget.BaseView;
import com.prisara.union.channel.util.BridgeUtil;

import java.util.EmptyStackException;
import java.util.Stack;

public class ChannelActView extends BaseView {
    /**
     * Dialog currently on screen, or null when none is shown; initView and close use it to decide
     * whether to show or queue a dialog.
     */
    private Dialog dialog;
    /**
     * Dialogs waiting to be shown. add pushes onto the top and pop takes from the top, so with A
     * shown and B then C queued, closing A shows C and closing C shows B.
     */
    private final Stack<Dialog> dialogStack = new Stack<>();


    @Override
    protected void initView(Bundle bundle, BGSDKListener bgsdkListener) {
        final Activity context = BGSession.getMainActivity();
        View view = LayoutInflater.from(context).inflate(BGUIHelper.layoutID("biguo_act_view"), null);
        String url = bundle.getString("url");

        WebView webView = view.findViewById(BGUIHelper.ID("biguo_act_webview"));
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (webView.getBackground() != null) webView.getBackground().setAlpha(0);


        BGWebHelper.setUpWebConfig(webView);

        // The bridge is added before loadUrl because an added JavaScript interface only becomes
        // visible to pages loaded after the call.
        webView.addJavascriptInterface(new BridgeUtil(webView), BridgeUtil.INTERFACE_NAME);
        ChannelActDialog dialog = new ChannelActDialog(context, view, webView);

        // Loading starts even when the dialog is only queued, so a queued page is already loaded
        // when it is shown.
        webView.loadUrl(url);
        if (this.dialog == null) {
            this.dialog = dialog;
            showFullscreenDialog(this.dialog, context);
        } else {
            dialogStack.add(dialog);
        }
    }

    public void close() {
        // A second close with nothing shown is a no-op.
        if (this.dialog == null) return;

        Dialog dialog = this.dialog;
        // The field is cleared before dismissing, so the current slot is empty if the stack turns
        // out to be empty.
        this.dialog = null;

        if (dialog.isShowing()) dialog.dismiss();

        // An empty stack throws EmptyStackException, which is caught to mean no page is waiting;
        // the current dialog then stays null.
        try {
            dialog = dialogStack.pop();
            this.dialog = dialog;
            showFullscreenDialog(this.dialog, BGSession.getMainActivity());
        } catch (EmptyStackException ignored) {
        }
    }

    private class ChannelActDialog extends Dialog {
        private final WebView webView;

        public ChannelActDialog(Activity activity, View view, WebView webView) {
            super(activity, BGUIHelper.styleID("os_fullscreen_overlay_dialog"));
            this.webView = webView;
            setContentView(view);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }

        @Override
        public void onBackPressed() {
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                close();
            }
        }
    }

    /**
     * Does nothing when the dialog is already showing. The window is marked not focusable before
     * show() and made focusable again afterwards, so it is not focusable at the moment it appears
     * and still accepts touches and keys once shown; the full-screen layout is applied after
     * show() so the window has been created.
     */
    private void showFullscreenDialog(Dialog dialog, Activity activity) {
        if (dialog == null || dialog.isShowing()) return;
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            window.getDecorView().setSystemUiVisibility(getDialogSystemUiVisibility(activity));
            window.setWindowAnimations(BGUIHelper.styleID("bg_popwin_bulletin_anim_style"));
        }

        dialog.show();

        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Copies the activity's current system UI flags and adds the layout-stable, hide-navigation
     * and fullscreen layout flags. This keeps any bar-hiding state the activity already has, while
     * the dialog content lays out behind the system bars.
     */
    private int getDialogSystemUiVisibility(Activity activity) {
        int visibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        visibility |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        return visibility;
    }

    static ChannelActView instance;

    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls get the same
     * object.
     */
    public static synchronized ChannelActView creator() {
        if (instance == null)
            instance = new ChannelActView();
        return instance;
    }
}
