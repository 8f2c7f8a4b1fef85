/*
 * Adds helpers to SdkTestCase for finding what the screen shows. They look up views by resource
 * name through BGUIHelper, the popup window on top or the one an SDK view keeps, toasts, and the
 * messages the SDK wrote on the socket. The finders return null when nothing matches, so the
 * waiting helpers poll them through waitFor until the screen catches up. push and sent work as a
 * pair: a test sends a server message, then waits until the SDK has acknowledged it.
 */
package com.briromex.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.widget.BaseView;
import com.briromex.example.ExampleActivity;
import com.google.gson.Gson;

import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** SdkTestCase plus lookups of what the screen shows: views by resource name, the popup on top, toasts. */
public abstract class ScreenTestCase extends SdkTestCase {

    static int id(String name) {
        return BGUIHelper.ID(name);
    }

    static String string(String name) {
        return app().getString(BGUIHelper.stringId(name));
    }

    /** The content of the latest popup window while it shows, else null. */
    static View popup() {
        // Robolectric still remembers the last popup window after it is dismissed, hence the
        // isShowing check.
        PopupWindow latest = shadowOf(app()).getLatestPopupWindow();
        return latest != null && latest.isShowing() ? latest.getContentView() : null;
    }

    /** The popup window an SDK view keeps (null when it keeps none). */
    static PopupWindow popup(BaseView view) {
        try {
            // BaseView keeps its window in a private field, so the field is read by reflection. A
            // missing field becomes an AssertionError, so the test fails at this point.
            Field field = BaseView.class.getDeclaredField("popupWindow");
            field.setAccessible(true);
            return (PopupWindow) field.get(view);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static PopupWindow shownPopup(BaseView view) {
        // Polls until the view has created its window and shown it.
        waitFor(() -> popup(view) != null && popup(view).isShowing());
        return popup(view);
    }

    /** Waits until the popup on top holds a view of that name and returns the popup's content. */
    static View waitForPopupWith(String viewName) {
        waitFor(() -> popup() != null && popup().findViewById(id(viewName)) != null);
        return popup();
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T view(View root, String name) {
        // The cast is unchecked. A wrong type shows up as a ClassCastException where the caller
        // uses the result, and a missing view comes back as null.
        return (T) root.findViewById(id(name));
    }

    static void click(View root, String name) {
        view(root, name).performClick();
    }

    static void click(PopupWindow popup, String name) {
        click(popup.getContentView(), name);
    }

    static EditText edit(PopupWindow popup, String name) {
        return view(popup.getContentView(), name);
    }

    /** The player presses the back key on the popup that shows this content. */
    static void back(View content) {
        // Sends a down event then an up event, like a real key press, to the window's root view so
        // the popup's own key handling sees them.
        content.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        content.getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    static void type(View root, String name, String text) {
        ((TextView) view(root, name)).setText(text);
    }

    static String text(View root, String name) {
        return ((TextView) view(root, name)).getText().toString();
    }

    static String text(PopupWindow popup, String name) {
        return text(popup.getContentView(), name);
    }

    static void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Starts the game and waits until its socket is open. */
    static ExampleActivity startConnected() {
        ExampleActivity game = startGame();
        String uid = game.user.getUserId();
        waitFor(() -> server.isConnected(uid));
        return game;
    }

    /** Messages the SDK sent over the socket with that action (and, for "callback", info.callback). */
    static int sent(String action, String callback) {
        int n = 0;
        for (String message : server.socketMessages()) {
            // Every message is parsed again on each call. A message whose info is not a JSON
            // object never matches a callback filter.
            Map<?, ?> m = new Gson().fromJson(message, Map.class);
            Object info = m.get("info");
            if (action.equals(m.get("action")) && (callback == null
                    || info instanceof Map && callback.equals(((Map<?, ?>) info).get("callback")))) {
                n++;
            }
        }
        return n;
    }

    /** Pushes a 200 message with that action and info and waits for the SDK's acknowledgement of it. */
    static void push(String uid, String action, String infoJson) {
        // The count is taken before pushing, so the wait below ends only on a new acknowledgement,
        // not on an earlier one for the same action.
        int acks = sent("callback", action);
        // infoJson is pasted in as raw text, so it must itself be valid JSON.
        assertTrue(server.push(uid, "{\"code\":200,\"action\":\"" + action + "\",\"msg\":\"from server\",\"info\":" + infoJson + "}"));
        waitFor(() -> sent("callback", action) > acks);
    }
}
