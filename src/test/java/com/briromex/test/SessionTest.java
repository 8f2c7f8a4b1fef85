/*
 * Covers the session calls of ITXUnionSDK on the example game: logout and what it clears, the
 * switch-role and exit callbacks, the cached user info and the extra params. Each test starts the
 * game through startGame. It then asserts on the SDK's stored state, the server's recorded
 * requests and the popups shown.
 */
package com.briromex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.PopupWindow;

import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGSPHelper;
import com.briromex.example.ExampleActivity;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.channel.ui.ChannelExitView;
import com.standin.server.StandInServer;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** loginOut, switchRole, exit, getITXUserInfo and getITXParams. */
public class SessionTest extends ScreenTestCase {

    @Test
    public void loginOutEndsTheSession() {
        ExampleActivity game = startGame();
        String uid = game.user.getUserId();
        // Waits for the socket and the user info first, so the checks below show both ending
        // rather than never having started.
        waitFor(() -> server.isConnected(uid) && ITXUnionSDK.getITXUserInfo().optString("tx_id").equals(uid));

        ITXUnionSDK.loginOut();
        waitFor(() -> game.user == null); // the game's logout listener
        StandInServer.Request logout = lastRequest("/v2/user/loginOut");
        assertEquals(uid, logout.params.get("tx_id"));
        assertEquals("200", logout.code);
        // The session, the token and the login type are all cleared; loadCustom returns "" for the
        // removed entry.
        assertNull(BGSession.getLoginInfo());
        assertNull(BGSPHelper.loadToken());
        assertEquals("", BGSPHelper.loadCustom("type_login"));
        assertEquals("", ITXUnionSDK.getITXUserInfo().optString("tx_id"));
        // The socket closes after the logout, not within it.
        waitFor(() -> !server.isConnected(uid));
    }

    @Test
    public void switchRoleTellsTheGame() {
        startGame();
        List<Object> calls = new ArrayList<>();
        ITXUnionSDK.initSwitchRole(calls::add);
        ITXUnionSDK.switchRole();
        // The listener has already run by the time switchRole returns, since nothing is waited on.
        assertEquals(1, calls.size());
    }

    @Test
    public void exitShowsTheConfirmDialogAndCancelKeepsPlaying() {
        ExampleActivity game = startGame();
        List<Object> exits = new ArrayList<>();
        ITXUnionSDK.exit(exits::add);
        PopupWindow dialog = shownPopup(ChannelExitView.creator());
        assertNotNull(dialog.getContentView().findViewById(com.bg.sdk.common.helper.BGUIHelper.ID("os_channel_exit_btn_confirm")));
        click(dialog, "os_channel_exit_btn_cancel");
        // A condition that is already true just runs the looper once more, which lets the
        // dismissal finish.
        waitFor(() -> true);
        assertFalse(dialog.isShowing());
        // After cancel the exit view no longer keeps a popup.
        assertNull(popup(ChannelExitView.creator()));
        assertTrue(exits.isEmpty());
        assertFalse(game.isFinishing());
        assertNotNull(game.user);
    }

    @Test
    public void userInfoIsTheBindInfoTheServerReturned() throws Exception {
        ExampleActivity game = startGame();
        String uid = game.user.getUserId();
        waitFor(() -> ITXUnionSDK.getITXUserInfo().optString("tx_id").equals(uid));
        JSONObject info = ITXUnionSDK.getITXUserInfo();
        assertEquals(game.user.getAccount(), info.optString("account"));
        assertEquals("0", info.optString("is_bind_firebase"));
        assertEquals("0", info.optString("is_bind_facebook"));
        // The cached bind info holds "" for each unbound type, which getITXUserInfo reports as
        // "0".
        JSONObject cached = new JSONObject(BGSPHelper.loadCustom("bind_" + uid)); // "1" bound, "" not
        assertEquals("", cached.getString("firebase"));
        assertEquals("", cached.getString("email"));

        Map<String, String> params = ITXUnionSDK.getITXParams();
        assertEquals("1001", params.get("ad_position_id"));
        assertEquals("2001", params.get("package_id"));
        // Exactly the two configured params come back, and nothing else.
        assertEquals(2, params.size());
    }
}
