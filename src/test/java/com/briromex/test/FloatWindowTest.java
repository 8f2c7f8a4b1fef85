/*
 * Checks the float-window views the SDK adds to the game's decor view, found by the tags
 * bg_mini_game and bg_floatwin, and drives them with socket pushes from the test server. miniGame
 * builds the show_mini_gmae info from a duration and a show flag, with a page URL on the server's
 * domain. startedMiniGame drains started-for-result intents until one targets BGActivity. The last
 * test follows the float icon through red-point and icon pushes, the web user center, logout and
 * the next login.
 */
package com.briromex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.http.BGUrl;
import com.bg.sdk.common.ui.BGActivity;
import com.bg.sdk.common.websocket.BGWebSocketManager;
import com.bg.sdk.floatwin.BGFloatView;
import com.bg.sdk.floatwin.BGFloatWinManager;
import com.briromex.example.ExampleActivity;
import com.prisara.union.entity.ITXDataEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Map;

/** The float window (mini-game view and its page, float icon with its red point and icon). */
public class FloatWindowTest extends ScreenTestCase {

    private static String miniGame(String duration, String show) {
        return "{\"duration\":\"" + duration + "\",\"is_show_mini_game\":\"" + show + "\","
                + "\"url\":\"" + BGUrl.REPLACE_DOMIN + "/h5/mini\",\"msg\":\"No play time left today\"}";
    }

    /** The mini-game page the game started since the last call, or null (other starts are skipped). */
    private static ShadowActivity.IntentForResult startedMiniGame(ExampleActivity game) {
        // Each call consumes the started intents, so starts other than the mini game are dropped,
        // and a second call sees only newer ones. It returns null once the queue is empty.
        for (ShadowActivity.IntentForResult started; (started = shadowOf(game).getNextStartedActivityForResult()) != null; ) {
            if (started.intent.getComponent() != null && BGActivity.class.getName().equals(started.intent.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void miniGameViewOpensTheMiniGamePageWithItsConfig() {
        ExampleActivity game = startConnected();
        push(game.user.getUserId(), "show_mini_gmae", miniGame("300", "1"));
        View mini = game.getWindow().getDecorView().findViewWithTag("bg_mini_game");
        assertNotNull(mini);
        assertEquals(View.VISIBLE, mini.getVisibility());

        mini.performClick();
        ShadowActivity.IntentForResult started = startedMiniGame(game);
        assertNotNull(started);
        assertEquals(BGFloatWinManager.CODE_START_MINI_GAME, started.requestCode);
        // The whole config travels as one serializable map extra, with the duration kept as the
        // string 300.
        Map<?, ?> config = (Map<?, ?>) started.intent.getSerializableExtra("game_config");
        assertEquals("300", config.get("duration"));

        BGActivity page = Robolectric.buildActivity(BGActivity.class, started.intent).setup().get();
        WebView web = page.findViewById(id("bg_mini_game_webview"));
        assertEquals(BGUrl.REPLACE_DOMIN + "/h5/mini", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void miniGameWithoutPlayTimeShowsTheServerMessage() {
        ExampleActivity game = startConnected();
        push(game.user.getUserId(), "show_mini_gmae", miniGame("0", "1"));
        View mini = game.getWindow().getDecorView().findViewWithTag("bg_mini_game");
        mini.performClick();
        waitForToast("No play time left today");
        // A duration of 0 shows the server's msg and starts no page.
        assertNull(startedMiniGame(game));

        // a later push re-applies its config to the same view: not shown any more
        push(game.user.getUserId(), "show_mini_gmae", miniGame("300", "0"));
        // is_show_mini_game 0 hides the existing view instead of removing it, so the same instance
        // is still found by its tag.
        assertEquals(View.GONE, mini.getVisibility());
        assertTrue(mini == game.getWindow().getDecorView().findViewWithTag("bg_mini_game"));
    }

    @Test
    public void floatIconTakesRedPointAndIconPushesAndGoesWithLogout() {
        int welfare = count("/marketingApi/sdk/appWelfareInfo");
        ExampleActivity game = startConnected();
        String uid = game.user.getUserId();
        BGFloatView icon = game.getWindow().getDecorView().findViewWithTag("bg_floatwin");
        View red = icon.findViewById(id("bg_iv_float_red"));
        // This welfare request is made before any role is reported, and its answer keeps the red
        // point hidden.
        waitFor(() -> count("/marketingApi/sdk/appWelfareInfo") == welfare + 1); // no role yet: "0"
        assertEquals(View.GONE, red.getVisibility());

        push(uid, "addRedPoint", "{\"red_point\":\"gift\"}");
        waitFor(() -> red.getVisibility() == View.VISIBLE);
        assertTrue(BGWebSocketManager.Session.redPoints.contains("gift"));
        // redPoint replaces the whole list, so gift from the earlier push is gone.
        push(uid, "redPoint", "{\"redPointList\":[\"vip\",\"news\"]}");
        assertEquals(Arrays.asList("vip", "news"), BGWebSocketManager.Session.redPoints);

        String iconUrl = BGUrl.REPLACE_DOMIN + "/img/new_icon.png";
        push(uid, "floatIcon", "{\"float_icon_url\":\"" + iconUrl + "\"}");
        assertEquals(iconUrl, BGSession.getInitModel().getFloat_icon_url());
        waitFor(() -> !icon.needUpdateFloatIcon()); // the float window's timer takes the new icon

        icon.performClick(); // opens the web user center
        View center = waitForPopupWith("biguo_webview");
        assertTrue(shadowOf((WebView) center.findViewById(id("biguo_webview"))).getLastLoadedUrl().contains("?router=&tx_id=" + uid));
        // Once closed with back, the popup is not reused: the next click opens a new one.
        back(center); // closed with back, it opens again
        icon.performClick();
        assertNotSame(center, waitForPopupWith("biguo_webview"));

        game.report(ITXDataEntity.REPORT_ENTER_GAME, null);
        game.logout();
        waitFor(() -> game.user == null);
        // Logout removes the float icon from the decor view.
        assertNull(game.getWindow().getDecorView().findViewWithTag("bg_floatwin"));

        game.login(); // the next login, its role known: the welfare answer "1" shows the red point
        click(waitForPopupWith("os_channel_btn_login"), "os_channel_btn_login");
        // The float icon comes back with the new login, and the login makes a new view instance.
        waitFor(() -> game.user != null && game.getWindow().getDecorView().findViewWithTag("bg_floatwin") != null);
        View next = game.getWindow().getDecorView().findViewWithTag("bg_floatwin");
        waitFor(() -> next.findViewById(id("bg_iv_float_red")).getVisibility() == View.VISIBLE);
    }
}
