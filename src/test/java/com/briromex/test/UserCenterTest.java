/*
 * Robolectric tests that start the example game, open its user center through game.userCenter()
 * and drive the popups by resource name. They check the requests recorded for each /v2/user
 * endpoint and the values kept in BGSPHelper. Each test first counts the earlier calls to the
 * endpoint it expects, then waits for that count to grow by exactly one, so requests left by other
 * tests don't change the result. The bind and deletion tests follow a chain of popups: the user
 * center, then bind or close account, then the channel view they type into.
 */
package com.briromex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.view.View;

import com.bg.sdk.common.helper.BGSPHelper;
import com.briromex.example.ExampleActivity;
import com.google.firebase.auth.FirebaseAuth;
import com.standin.server.StandInServer;

import org.junit.Test;

/** The user center (profile, switch account, bind, delete account) and its views' input checks. */
public class UserCenterTest extends ScreenTestCase {

    @Test
    public void userCenterShowsTheAccountAndSwitchAccountLogsOut() {
        ExampleActivity game = startGame();
        String uid = game.user.getUserId();
        // Earlier logins in the run may already have logged out, so the test compares against this
        // baseline and not against zero.
        int logouts = count("/v2/user/loginOut");

        game.userCenter();
        View profile = waitForPopupWith("os_btn_switch_account");
        assertEquals(uid, text(profile, "os_tv_info_account"));

        click(profile, "os_btn_switch_account");
        // Both conditions are polled together because clearing game.user and recording the request
        // happen asynchronously.
        waitFor(() -> game.user == null && count("/v2/user/loginOut") == logouts + 1);
        // The logout identifies the user by the game's user id, sent as tx_id.
        assertEquals(uid, lastRequest("/v2/user/loginOut").params.get("tx_id"));
        assertFalse(profile.isShown());
    }

    @Test
    public void bindAppleThroughFirebaseThenBindEmail() {
        ExampleActivity game = startGame();
        String uid = game.user.getUserId();
        // Waits until the user info is fetched and this user's bind info is saved, before opening
        // the user center.
        waitFor(() -> count("/v2/user/getInfo") > 0 && !BGSPHelper.loadCustom("bind_" + uid).isEmpty());
        int binds = count("/v2/user/bindAccount");
        shadowOf(AccountManager.get(app())).addAccount(new Account("ann@mail.example", FirebaseAuth.APPLE_ACCOUNT_TYPE));

        game.userCenter();
        click(waitForPopupWith("os_btn_binding_account"), "os_btn_binding_account");
        View bind = waitForPopupWith("os_channel_btn_binding_apple");
        click(bind, "os_channel_btn_binding_apple");
        waitFor(() -> count("/v2/user/bindAccount") == binds + 1);
        StandInServer.Request request = lastRequest("/v2/user/bindAccount");
        assertEquals("200", request.code);
        assertEquals("firebase", request.params.get("sdk_type"));
        assertEquals(uid, request.params.get("tx_id"));
        assertEquals("ann@mail.example_apple", request.params.get("firebase_email"));
        waitForToast(string("os_bind_account_ok"));
        // After the Apple bind, the Apple and Google buttons are disabled and email stays enabled.
        assertFalse(view(bind, "os_channel_btn_binding_apple").isEnabled());
        assertFalse(view(bind, "os_channel_btn_binding_gg").isEnabled());
        assertTrue(view(bind, "os_channel_btn_binding_email").isEnabled());

        click(bind, "os_channel_btn_binding_email");
        View email = waitForPopupWith("os_channel_et_email_pwd_sign");
        // The uid is part of the address, so each started game binds its own address.
        type(email, "os_channel_et_email", "player" + uid + "@mail.example");
        type(email, "os_channel_et_email_pwd", "secret12");
        type(email, "os_channel_et_email_pwd_sign", "secret12");
        click(email, "os_channel_btn_confirm");
        // The request alone is not enough: the email popup must also close before the test goes
        // on.
        waitFor(() -> lastRequest("/v2/user/bindEmail") != null && !email.isShown());
        assertEquals("player" + uid + "@mail.example", lastRequest("/v2/user/bindEmail").params.get("email"));

        // the bind info fetched again names the email, which the user center now shows
        waitFor(() -> BGSPHelper.loadCustom("bind_" + uid).contains("\"email\":\"1\""));
        game.userCenter();
        assertEquals("player" + uid + "@mail.example", text(waitForPopupWith("os_tv_info_account"), "os_tv_info_account"));
    }

    @Test
    public void deletionNeedsTheConfirmWordThenCancelsTheAccountAndLogsOut() {
        ExampleActivity game = startGame();
        String uid = game.user.getUserId();
        int cancels = count("/v2/user/cancel");
        game.userCenter();
        click(waitForPopupWith("os_btn_close_account"), "os_btn_close_account");
        View deletion = waitForPopupWith("os_channel_et_deletion");

        // "delete" is not the confirm word, so the view shows a tip, sends no cancel request and
        // stays open.
        type(deletion, "os_channel_et_deletion", "delete");
        click(deletion, "os_channel_btn_confirm");
        waitForToast(string("os_deletion_submit_tip"));
        assertEquals(cancels, count("/v2/user/cancel"));
        assertTrue(deletion.isShown());

        // The hint text wrapped in spaces must be accepted, so blanks around the confirm word may
        // not matter.
        type(deletion, "os_channel_et_deletion", " " + string("os_deletion_account_content_hint") + " ");
        click(deletion, "os_channel_btn_confirm");
        waitFor(() -> count("/v2/user/cancel") == cancels + 1 && game.user == null);
        assertEquals("200", lastRequest("/v2/user/cancel").code);
        assertEquals(uid, lastRequest("/v2/user/cancel").params.get("tx_id"));
        // After the cancel, the saved regInfo is emptied as well as game.user being cleared.
        assertEquals("", BGSPHelper.loadCustom("regInfo")); // the guest account is forgotten
        assertFalse(deletion.isShown());
    }

    @Test
    public void emailViewRejectsMismatchedPasswords() {
        ExampleActivity game = startGame();
        // bind email: the two passwords differ
        int emailBinds = count("/v2/user/bindEmail");
        game.userCenter();
        click(waitForPopupWith("os_btn_binding_account"), "os_btn_binding_account");
        click(waitForPopupWith("os_channel_btn_binding_email"), "os_channel_btn_binding_email");
        View email = waitForPopupWith("os_channel_et_email_pwd_sign");
        type(email, "os_channel_et_email", "someone@mail.example");
        type(email, "os_channel_et_email_pwd", "secret12");
        type(email, "os_channel_et_email_pwd_sign", "secret13");
        click(email, "os_channel_btn_confirm");
        // The toast must appear, and the unchanged count proves no bindEmail request was sent.
        waitForToast(string("os_email_pwd_match_error"));
        assertEquals(emailBinds, count("/v2/user/bindEmail"));
    }
}
