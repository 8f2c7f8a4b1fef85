/*
 * Wraps PopupWindow so it always shows on the main activity's decor view and can tell the BaseView
 * that built it when it closes other than through closePopWin. The owner is captured from
 * BaseView.building during construction, so the popup must be created inside initView for the
 * owner to be set.
 */
package com.bg.sdk.common.widget;

import android.view.View;
import android.widget.PopupWindow;

import com.bg.sdk.common.BGSession;

/**
 * PopupWindow shown on the main activity's decor view.
 */
public class BGPopupWindow extends PopupWindow {
    /**
     * Field initializers run in the constructor, so this reads building while the owning view's
     * initView is running; outside build it is null.
     */
    private final BaseView owner = BaseView.building;
    private boolean closing;

    public BGPopupWindow(View contentView, int width, int height, boolean focusable) {
        this(contentView, width, height, focusable, false);
    }

    public BGPopupWindow(View contentView, int width, int height, boolean focusable, boolean outsideTouchable) {
        super(contentView, width, height, focusable);
        setOutsideTouchable(outsideTouchable);
    }

    public void showAtLocation(int gravity) {
        showAtLocation(gravity, 0, 0);
    }

    public void showAtLocation(int gravity, int x, int y) {
        showAtLocation(BGSession.getMainActivity().getWindow().getDecorView(), gravity, x, y);
    }

    public void closePopWin() {
        // The flag is up only for the length of this dismiss, so the override below treats the
        // close as the SDK's own.
        closing = true;
        dismiss();
        closing = false;
    }

    /** Dismissed other than by closePopWin (the back key): the view that owns it is told. */
    @Override
    public void dismiss() {
        // isShowing is read before super.dismiss hides the window, so a second dismiss of an
        // already hidden popup is not reported.
        boolean byPlayer = !closing && isShowing();
        super.dismiss();
        // The identity check skips a popup the owner has already replaced or dropped.
        if (byPlayer && owner != null && owner.popupWindow == this) {
            owner.close();
        }
    }
}
