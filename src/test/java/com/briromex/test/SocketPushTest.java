/*
 * Pushes server messages over the WebSocket to the connected example game and checks what each
 * action does. The effects covered are marquees and pages shown, requests to the server, reports,
 * shortcuts, location and cleared storage, plus which messages the SDK acknowledges. Most pushes
 * go through push, which waits for the acknowledgement, so the effect can be checked right after
 * it. A few tests build the message by hand to add a data field or send a non-200 code.
 * startConnected makes sure the socket is open before anything is pushed.
 */
package com.briromex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.webkit.WebView;

import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGUrl;
import com.briromex.example.ExampleActivity;
import com.prisara.union.entity.ITXDataEntity;

import org.junit.Test;

import java.io.File;

/** What the server pushes over the WebSocket, its effects and the SDK's acknowledgements. */
public class SocketPushTest extends ScreenTestCase {

    static String loadedUrl(View root, String webViewName) {
        // Robolectric's WebView shadow keeps the last URL passed to loadUrl.
        return shadowOf((WebView) view(root, webViewName)).getLastLoadedUrl();
    }

    @Test
    public void marqueePushIsShownAndAcknowledged() {
        String uid = startConnected().user.getUserId();
        int acks = sent("callback", "marquee");
        // Built by hand because the marquee text travels in a data field, which push doesn't
        // build.
        assertTrue(server.push(uid, "{\"code\":200,\"action\":\"marquee\",\"msg\":\"\",\"info\":{},"
                + "\"data\":{\"content\":\"Maintenance at 10:00\",\"url\":\"\"}}"));
        View marquee = waitForPopupWith("bg_tv_marque");
        assertEquals("Maintenance at 10:00", text(marquee, "bg_tv_marque"));
        // Expects exactly one new acknowledgement.
        waitFor(() -> sent("callback", "marquee") == acks + 1);
    }

    @Test
    public void pagePushesOpenTheirViews() {
        String uid = startConnected().user.getUserId();

        push(uid, "openWebview", "{\"url\":\"http://127.0.0.1/h5/event\"}");
        View act = waitForPopupWith("biguo_act_webview");
        assertEquals("http://127.0.0.1/h5/event", loadedUrl(act, "biguo_act_webview"));
        // a page pushed while one shows waits for it: closing the first with back opens it
        push(uid, "openWebview", "{\"url\":\"http://127.0.0.1/h5/queued\"}");
        // The second page only queues, so the same content stays on top.
        assertSame(act, popup());
        back(act);
        View queued = waitForPopupWith("biguo_act_webview");
        assertEquals("http://127.0.0.1/h5/queued", loadedUrl(queued, "biguo_act_webview"));
        back(queued); // and a page pushed after a back opens at once
        push(uid, "openWebview", "{\"url\":\"http://127.0.0.1/h5/next\"}");
        assertEquals("http://127.0.0.1/h5/next", loadedUrl(waitForPopupWith("biguo_act_webview"), "biguo_act_webview"));

        push(uid, "openPopupWindow", "{\"title\":\"Gift\",\"content\":\"A gift is waiting\"}");
        View tip = waitForPopupWith("bg_tv_tip_title");
        assertEquals("Gift", text(tip, "bg_tv_tip_title"));
        assertEquals("A gift is waiting", text(tip, "bg_tv_tip_content"));
        click(tip, "bg_btn_tip_close");

        push(uid, "openFloatPanel", "{\"router\":\"gift\"}");
        View panel = waitForPopupWith("biguo_webview");
        String url = loadedUrl(panel, "biguo_webview");
        // The panel's URL carries the router, the user id and a token as query params.
        assertTrue(url, url.contains("?router=gift&tx_id=" + uid + "&token="));
    }

    @Test
    public void accountPushesReachTheServerAndTheGame() {
        ExampleActivity game = startConnected();
        String uid = game.user.getUserId();

        int checks = count("/v2/payment/checkOrderStatus");
        push(uid, "payNotice", "{\"order_id\":\"ORD1\"}");
        // A payNotice makes the SDK check that order with the server.
        waitFor(() -> count("/v2/payment/checkOrderStatus") == checks + 1);
        assertEquals("ORD1", lastRequest("/v2/payment/checkOrderStatus").params.get("order_id"));
        // The toast shows the server's answer for the unknown order.
        waitForToast("order not found: ORD1");

        game.report(ITXDataEntity.REPORT_ENTER_GAME, null);
        // A role must be reported first, because the report push re-sends the last reported role.
        waitFor(() -> "3".equals(lastRequest("/v2/report/quickData").params.get("data_type")));
        push(uid, "report", "{\"type\":\"update\"}"); // the last role again, as an update
        waitFor(() -> "2".equals(lastRequest("/v2/report/quickData").params.get("data_type")));
        // The re-sent report still names the same role.
        assertEquals("role1", lastRequest("/v2/report/quickData").params.get("role_id"));

        int sdkData = sent("sdkData", null);
        push(uid, "getSDKInfo", "{}");
        waitFor(() -> sent("sdkData", null) == sdkData + 1);

        int logouts = count("/v2/user/loginOut");
        int logoutAcks = sent("callback", "logout");
        // Built by hand so the message carries a text; that text is what the toast below shows.
        assertTrue(server.push(uid, "{\"code\":200,\"action\":\"logout\",\"msg\":\"Logged in elsewhere\",\"info\":{}}"));
        waitFor(() -> game.user == null && count("/v2/user/loginOut") == logouts + 1);
        waitForToast("Logged in elsewhere");
        waitFor(() -> !server.isConnected(uid));
        assertEquals(logoutAcks + 1, sent("callback", "logout")); // acknowledged before the socket closed
    }

    @Test
    public void devicePushesActOnShortcutsLocationAndStorage() throws Exception {
        String uid = startConnected().user.getUserId();
        ShortcutManager shortcuts = app().getSystemService(ShortcutManager.class);

        push(uid, "quickApp", "{\"id\":\"shop\",\"name\":\"Shop\",\"url\":\"http://127.0.0.1/h5/shop\","
                + "\"icon\":\"" + BGUrl.REPLACE_DOMIN + "/img/shop.png\"}");
        waitFor(() -> !shortcuts.getPinnedShortcuts().isEmpty());
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals("shop", pinned.getId());
        assertEquals("Shop", pinned.getShortLabel());
        assertEquals("http://127.0.0.1/h5/shop", pinned.getIntent().getStringExtra("url"));

        int menuResults = sent("callback", "quickMenu");
        // a list with a removal, and an icon that fails to download: both additions are made
        push(uid, "quickMenu", "{\"list\":[{\"operation\":\"1\",\"id\":\"gift\",\"name\":\"Gift\",\"url\":\"u1\","
                + "\"icon\":\"" + BGUrl.REPLACE_DOMIN + "/img/gift.png\"},{\"operation\":\"0\",\"id\":\"old\"},"
                + "{\"operation\":\"1\",\"id\":\"news\",\"name\":\"News\",\"url\":\"u2\",\"icon\":\"http://127.0.0.1:" + freePort() + "/n.png\"}]}");
        // The first list counts three results, and the gift removal in the second list brings two
        // more.
        waitFor(() -> shortcuts.getDynamicShortcuts().size() == 2 && sent("callback", "quickMenu") == menuResults + 3);
        push(uid, "quickMenu", "{\"list\":[{\"operation\":\"0\",\"id\":\"gift\"}]}");
        waitFor(() -> shortcuts.getDynamicShortcuts().size() == 1 && sent("callback", "quickMenu") == menuResults + 5);
        // Only news remains, and removing old, which was never added, changes nothing.
        assertEquals("news", shortcuts.getDynamicShortcuts().get(0).getId());

        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        // Both providers get the same fix, so whichever one the SDK reads yields 48.5.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        push(uid, "location", "{\"type\":\"1\"}");
        // push returns only after the acknowledgement, so by now type 1 has stored the latitude
        // and started location updates.
        assertEquals("48.5", BGParamsHelper.deviceParams().get("latitude"));
        assertFalse(shadowOf(locations).getLocationUpdateListeners().isEmpty());
        push(uid, "location", "{\"type\":\"0\"}");
        // Type 0 removes the update listener again.
        assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());

        File cached = new File(app().getCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        push(uid, "clear", "{\"type\":\"cache\"}");
        // Clearing the cache deletes files in the cache directory but leaves stored values such as
        // regInfo.
        assertFalse(cached.exists());
        assertFalse(BGSPHelper.loadCustom("regInfo").isEmpty());
        push(uid, "clear", "{\"type\":\"data\"}");
        // Clearing data removes the stored values as well.
        assertEquals("", BGSPHelper.loadCustom("regInfo"));
    }

    @Test
    public void pingsAreNotAcknowledgedAndNon200PushesAreIgnored() {
        String uid = startConnected().user.getUserId();
        int pingAcks = sent("callback", "ping");
        // The ping isn't waited on here; the marquee wait below covers it.
        assertTrue(server.push(uid, "{\"code\":200,\"action\":\"ping\",\"info\":{}}"));
        int acks = sent("callback", "marquee");
        assertTrue(server.push(uid, "{\"code\":500,\"action\":\"marquee\",\"info\":{},\"data\":{\"content\":\"Ignored\",\"url\":\"\"}}"));
        waitFor(() -> sent("callback", "marquee") == acks + 1); // handled in order, after the ping
        // Messages are handled in order, so the ping was handled before the marquee's
        // acknowledgement, yet it got no acknowledgement of its own.
        assertEquals(pingAcks, sent("callback", "ping"));
        View shown = popup();
        // The non-200 marquee was acknowledged, yet no marquee is shown.
        assertTrue(shown == null || shown.findViewById(id("bg_tv_marque")) == null);
    }
}
