/*
 * Robolectric tests of the channel login, run against the test server through ChannelCase helpers.
 * The tests cover guest registration on first start, the order of token and view logins, a bad
 * token, the social buttons, failures passed to the game listener, form mistakes, password reset
 * and the history list. Most tests begin with startGame, then log out and call game.login() again
 * to reach the ChannelLoginView popup. Results are read from the server's request log, toasts, the
 * game's user field and stored preferences. Because login is asynchronous, every check comes after
 * waitFor or shownPopup.
 */
package com.briromex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.credentials.CredentialManager;

import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.login.BGLoginInfoManager;
import com.briromex.example.ExampleActivity;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.channel.ui.ChannelForgetView;
import com.prisara.union.channel.ui.ChannelLoginSwitchView;
import com.prisara.union.channel.ui.ChannelLoginView;
import com.prisara.union.entity.ITXLoginEntity;
import com.prisara.union.listener.ITXLoginListener;
import com.standin.server.StandInServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Login and the rules under it: login order, bad token, login view forms and history. */
public class LoginTest extends ChannelCase {

    @Test
    public void firstStartRegistersGuestAndLogsIn() {
        int registered = count("/v2/user/fastAccount");
        // A snapshot of the SDKLogin action logs, so the wait below can detect a new one.
        long sdkLogins = actionLogs("SDKLogin");
        ExampleActivity game = startGame();
        ITXLoginEntity user = game.user;

        assertEquals(registered + 1, count("/v2/user/fastAccount"));
        StandInServer.Request login = lastRequest("/v2/user/login");
        assertEquals(user.getAccount(), login.params.get("account"));
        assertTrue(user.getAccount().startsWith("guest"));
        assertFalse(user.getAuthorizeCode().isEmpty());
        assertEquals("1001", user.getAdPositionId());
        assertEquals("2001", user.getPackageId());
        // The open_id extra is "oid_" followed by the user id; a user id of 7 gives "oid_7".
        assertEquals("oid_" + user.getUserId(), user.getExt().get("open_id"));
        // the account-switch tip
        PopupWindow tip = popup(ChannelLoginSwitchView.creator());
        assertTrue(tip.isShowing());
        assertTrue(text(tip, "os_channel_tv_tip_login_in").startsWith(app().getString(BGUIHelper.stringId("os_switch_text"))));
        // bind info, SDKLogin events, the socket
        waitFor(() -> byUser("/v2/user/getInfo", user) != null);
        // The bind check names every provider the SDK asks about, separated by commas.
        assertEquals("facebook,google,apple,firebase", byUser("/v2/user/getInfo", user).params.get("check_bind"));
        assertFalse(af("af_login").isEmpty());
        assertFalse(fb("login").isEmpty());
        waitFor(() -> actionLogs("SDKLogin") > sdkLogins);
        waitFor(() -> server.isConnected(user.getUserId()));
    }

    @Test
    public void loginOrderGuestThenTokenThenViewAfterLogout() {
        ExampleActivity game = startGame();
        String uid = game.user.getUserId();
        String account = game.user.getAccount();

        // later start: token login, no new registration
        int registered = count("/v2/user/fastAccount");
        // Clearing the field lets the wait below detect the login that follows.
        game.user = null;
        game.login();
        waitFor(() -> game.user != null);
        StandInServer.Request byToken = lastRequest("/v2/user/login");
        // A token login sends the user id as tx_id and no account, and it registers nothing new.
        assertEquals(uid, byToken.params.get("tx_id"));
        assertNull(byToken.params.get("account"));
        assertEquals(uid, game.user.getUserId());
        assertEquals(registered, count("/v2/user/fastAccount"));

        // after logout: the login view, filled from history
        ITXUnionSDK.loginOut();
        waitFor(() -> game.user == null);
        int logins = count("/v2/user/login");
        // After a logout, login shows the view and sends no request until its button is pressed.
        // The account field is filled from history.
        game.login();
        PopupWindow view = shownPopup(ChannelLoginView.creator());
        assertEquals(logins, count("/v2/user/login"));
        assertEquals(account, text(view, "os_channel_et_login_user"));
        click(view, "os_channel_btn_login");
        waitFor(() -> game.user != null);
        assertEquals(uid, game.user.getUserId());
        assertEquals(account, lastRequest("/v2/user/login").params.get("account"));
        assertFalse(view.isShowing());
    }

    @Test
    public void badTokenIsClearedAndTheLoginViewShown() {
        ExampleActivity game = startGame();
        // Stores a token the server rejects, so the next login gets a 401. That reply clears the
        // stored token, shows the server's message and opens the login view instead of logging in.
        BGSPHelper.saveToken(game.user.getUserId(), "expired");
        game.user = null;
        game.login();
        PopupWindow view = shownPopup(ChannelLoginView.creator());
        assertEquals("401", lastRequest("/v2/user/login").code);
        assertEquals("token has been expired.", ShadowToast.getTextOfLatestToast());
        assertNull(BGSPHelper.loadToken());
        assertNull(game.user);
        assertTrue(view.isShowing());
    }

    @Test
    public void loginViewOffersGuestGoogleFacebookApple() {
        ExampleActivity game = startGame();
        String guest = game.user.getUserId();
        String google = CredentialManager.GOOGLE_ACCOUNT_TYPE;
        // each row: the button, and the one account the device holds (as its owner put it there)
        String[][] buttons = {{"os_channel_btn_guest", null, null, null}, {"os_btn_google_login", "google", google, "ann@mail.example"},
                {"os_btn_facebook_login", "facebook", LoginManager.FACEBOOK_ACCOUNT_TYPE, "ann@mail.example"},
                {"os_btn_apple_login", "apple", FirebaseAuth.APPLE_ACCOUNT_TYPE, "ann@mail.example"},
                // a second device, logged out: Bob's Google account on it, then Ann's
                {"os_btn_google_login", "google", google, "bob@mail.example"}, {"os_btn_google_login", "google", google, "ann@mail.example"}};
        // Maps each provider account key to the first user id it logged in as.
        Map<String, String> users = new HashMap<>();
        // Each pass leaves exactly one device account of the row's type, or none for guest. It
        // then logs out, opens the view and taps the row's button. Columns: button id, provider
        // tag, account type, account name.
        for (String[] button : buttons) {
            shadowOf(AccountManager.get(app())).removeAllAccounts();
            if (button[2] != null) {
                shadowOf(AccountManager.get(app())).addAccount(new Account(button[3], button[2]));
            }
            ITXUnionSDK.loginOut();
            waitFor(() -> game.user == null);
            game.login();
            click(shownPopup(ChannelLoginView.creator()), button[0]);
            waitFor(() -> game.user != null);
            StandInServer.Request login = lastRequest("/v2/user/login");
            // The guest button logs back into the guest made at start.
            if (button[1] == null) {
                assertEquals(guest, game.user.getUserId());
            } else {
                // Every social login goes through Firebase, with an email of name plus "_" plus
                // provider and an account of "firebase_" plus that email.
                assertEquals("firebase", login.params.get("sdk_type"));
                assertEquals(button[3] + "_" + button[1], login.params.get("firebase_email"));
                assertEquals("firebase_" + login.params.get("firebase_email"), game.user.getAccount());
                // the same account of a provider gets the same user on every device
                assertEquals(users.computeIfAbsent(button[3] + "_" + button[1], k -> game.user.getUserId()), game.user.getUserId());
            }
            // After each successful login the view is closed.
            assertFalse(popup(ChannelLoginView.creator()) != null);
        }
        // Four distinct keys (three providers for one name, Google for the other) must give four
        // different users.
        assertEquals(4, new HashSet<>(users.values()).size()); // and each account its own

        // no account of the provider on the device (its page is cancelled): no login, the game's
        // listener hears of the failure, the login view stays
        shadowOf(AccountManager.get(app())).removeAllAccounts();
        // With no device account and no earlier Facebook token, every provider's sign-in ends
        // cancelled.
        AccessToken.setCurrentAccessToken(null); // nor the Facebook login of before
        ITXUnionSDK.loginOut();
        waitFor(() -> game.user == null);
        List<String> failed = new ArrayList<>();
        ITXUnionSDK.login(failures(failed));
        int logins = count("/v2/user/login");
        String[] social = {"os_btn_apple_login", "os_btn_google_login", "os_btn_facebook_login"};
        for (int i = 0; i < social.length; i++) {
            click(shownPopup(ChannelLoginView.creator()), social[i]);
            // A copy of i for the lambda, which can only capture effectively final variables.
            // After tap n the wait is for n failures.
            int tried = i + 1;
            waitFor(() -> failed.size() == tried);
        }
        assertEquals(logins, count("/v2/user/login"));
        assertNull(game.user);
        assertTrue(popup(ChannelLoginView.creator()).isShowing());
    }

    @Test
    public void failedFirstGuestLoginReachesTheGame() {
        // Every registration now fails with a 500. The activity is built directly with the
        // permissions granted first, so its own login meets the failure.
        serverAnswers("/v2/user/fastAccount", (params, own) -> {
            throw serverError("500");
        });
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(ExampleActivity.class).setup();
        // The toast joins the error code and the server's message.
        waitForToast("500: test: server error 500"); // the game's own login
        List<String> failed = new ArrayList<>();
        ITXUnionSDK.login(failures(failed));
        waitFor(() -> failed.size() == 1);
        assertEquals("500: test: server error 500", failed.get(0));

        // registered, but its login fails
        serverAnswers("/v2/user/fastAccount", (params, own) -> own.get());
        serverAnswers("/v2/user/login", (params, own) -> {
            throw serverError("503");
        });
        ITXUnionSDK.login(failures(failed));
        waitFor(() -> failed.size() == 2);
        assertEquals("503: test: server error 503", failed.get(1));
        // The registration info is stored even though the login after it failed.
        assertFalse(BGSPHelper.loadCustom("regInfo").isEmpty());
    }

    @Test
    public void loginViewFormMistakesAndForgetPassword() {
        ExampleActivity game = startGame();
        ITXUnionSDK.loginOut();
        waitFor(() -> game.user == null);
        game.login();
        PopupWindow view = shownPopup(ChannelLoginView.creator());
        int logins = count("/v2/user/login");

        // empty password: nothing sent
        edit(view, "os_channel_et_login_password").setText("");
        click(view, "os_channel_btn_login");
        waitFor(() -> true);
        // An empty password is refused locally with the SDK's own string.
        assertEquals(app().getString(BGUIHelper.stringId("os_login_empty_account_or_pwd")), ShadowToast.getTextOfLatestToast());
        assertEquals(logins, count("/v2/user/login"));

        // wrong password: the server's message, the view stays
        edit(view, "os_channel_et_login_password").setText("wrong-one");
        click(view, "os_channel_btn_login");
        // The server's reply comes after the request, so the test waits for the request before
        // waiting for the toast.
        waitFor(() -> count("/v2/user/login") == logins + 1);
        waitFor(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view.isShowing());
        assertNull(game.user);

        // forget password: the email form, then the reset request
        click(view, "os_channel_et_forget");
        PopupWindow forget = shownPopup(ChannelForgetView.creator());
        // The reset form replaces the login view.
        assertFalse(view.isShowing());
        edit(forget, "os_channel_et_forget_email").setText("not-an-email");
        click(forget, "os_channel_btn_confirm");
        waitFor(() -> true);
        // A malformed email is refused before any request.
        assertEquals(app().getString(BGUIHelper.stringId("os_email_format_error")), ShadowToast.getTextOfLatestToast());
        edit(forget, "os_channel_et_forget_email").setText("nobody@mail.example");
        int resets = count("/v2/user/forgetEmailPassword");
        click(forget, "os_channel_btn_confirm");
        waitFor(() -> count("/v2/user/forgetEmailPassword") == resets + 1);
        assertEquals("nobody@mail.example", lastRequest("/v2/user/forgetEmailPassword").params.get("email"));
        // The server's message comes back as a toast.
        waitFor(() -> "email not bound".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void loginHistoryListPicksAndDeletesEntries() {
        ExampleActivity game = startGame();
        String guest = game.user.getAccount();
        BGLoginInfoManager.saveLoginInfoHistory("other_account", "pw-other");
        // A saved entry goes first in history, and each entry is a map keyed by account.
        assertEquals("other_account", BGLoginInfoManager.loadAccountHistory().get(0).keySet().iterator().next());
        ITXUnionSDK.loginOut();
        waitFor(() -> game.user == null);
        game.login();
        PopupWindow view = shownPopup(ChannelLoginView.creator());
        // The form is filled with the newest entry.
        assertEquals("other_account", text(view, "os_channel_et_login_user"));

        // the list: newest first; picking the guest fills the form
        ListView list = view.getContentView().findViewById(BGUIHelper.ID("os_channel_lv_history"));
        view.getContentView().findViewById(BGUIHelper.ID("os_channel_iv_more")).performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Two entries, newest first: the saved one at 0 and the guest at 1.
        assertEquals(2, list.getAdapter().getCount());
        View guestRow = list.getAdapter().getView(1, null, list);
        assertEquals(guest, ((TextView) guestRow.findViewById(BGUIHelper.ID("bg_tv_account"))).getText().toString());
        // Picking a row fills the account field and hides the list.
        guestRow.performClick();
        assertEquals(guest, text(view, "os_channel_et_login_user"));
        assertEquals(View.GONE, list.getVisibility());

        // deleting the other entry asks first, then removes it from the list and the store
        View otherRow = list.getAdapter().getView(0, null, list);
        // The delete icon opens a confirm dialog, and only its positive button removes the entry,
        // from the adapter and from the store alike.
        otherRow.findViewById(BGUIHelper.ID("bg_img_account_del")).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(1, BGLoginInfoManager.loadAccountHistory().size());
        assertTrue(BGLoginInfoManager.loadAccountHistory().get(0).containsKey(guest));

        // The form keeps the picked guest, so the login uses it.
        click(view, "os_channel_btn_login");
        waitFor(() -> game.user != null);
        assertEquals(guest, game.user.getAccount());
    }

    // ---- helpers ----

    /** A game's login listener that keeps the failures it hears of. */
    static ITXLoginListener failures(List<String> failed) {
        // Ignores successes and adds each failure message in arrival order, so a list's size
        // counts the failures heard.
        return new ITXLoginListener() {
            @Override
            public void loginSuccess(ITXLoginEntity entity) {
            }

            @Override
            public void loginFail(String msg) {
                failed.add(msg);
            }
        };
    }

    /**
     * Scans every recorded request and keeps the last one matching both path and tx_id. It returns
     * null when none matches.
     */
    static StandInServer.Request byUser(String path, ITXLoginEntity user) {
        StandInServer.Request found = null;
        for (StandInServer.Request r : server.requests()) {
            if (r.path.equals(path) && user.getUserId().equals(r.params.get("tx_id"))) {
                found = r;
            }
        }
        return found;
    }
}
