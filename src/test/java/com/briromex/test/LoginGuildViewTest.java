/*
 * Robolectric tests for the login guide popup shown by BGLoginGuildView.creator(). Each test
 * starts the example game, opens the guide through showGuild, and drives it by clicking view ids.
 * Clicks reach the test server, whose request counts and last requests are checked before and
 * after each step. The outcome reaches the test only through the listener passed to show, which
 * writes the result and code fields. Tests poll code until it is set, so each flow must end by
 * calling that listener. The tests cover quick guest registration, account and phone login through
 * BGLoginView, and the protocol link.
 */
package com.briromex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.helper.BGUIHelper;
import com.bg.sdk.common.widget.BGLoginGuildView;
import com.bg.sdk.common.widget.BGLoginView;
import com.bg.sdk.login.BGLoginInfo;
import com.briromex.example.ExampleActivity;
import com.prisara.union.channel.ui.ChannelWebView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** BGLoginGuildView (quick register, user/phone login through BGLoginView, protocol page). */
public class LoginGuildViewTest extends ChannelCase {

    /**
     * Set only by the listener in showGuild, so a null code means the flow has not finished yet.
     * JUnit makes a new instance for each test, so both fields start null.
     */
    private Map<String, Object> result;
    private String code;

    /**
     * Registers the listener before show, then returns the popup the creator is displaying, so a
     * test can click inside the popup and also await the listener's code.
     */
    private PopupWindow showGuild() {
        BGLoginGuildView.creator().show(new BGSDKListener() {
            @Override
            public void onFinish(Map<String, Object> map, String c) {
                result = map;
                code = c;
            }
        });
        return shownPopup(BGLoginGuildView.creator());
    }

    @Test
    public void quickRegisterNeedsTheAgreementThenRegistersAndLogsIn() {
        startGame();
        PopupWindow guild = showGuild();
        CheckBox agree = guild.getContentView().findViewById(BGUIHelper.ID("bg_cb_protocol"));
        assertEquals(View.VISIBLE, guild.getContentView().findViewById(BGUIHelper.ID("ll_cb_protocol")).getVisibility());
        assertFalse(agree.isChecked());
        // A snapshot of the registration count taken before the first click, so the refused click
        // can be shown to send no request.
        int registered = count("/v2/user/fastAccount");

        click(guild, "bg_btn_login_quickly");
        // The toast is the only visible answer to a click made without the agreement. The test
        // waits for it before comparing the count.
        waitFor(() -> "请先阅读并同意用户协议/隐私政策~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(registered, count("/v2/user/fastAccount"));

        // The tap goes to the row around the checkbox, not to the checkbox itself, and still
        // toggles it, as the next line checks.
        click(guild, "ll_cb_protocol");
        assertTrue(agree.isChecked());
        click(guild, "bg_btn_login_quickly");
        waitFor(() -> code != null);
        assertEquals("200", code);
        assertEquals(registered + 1, count("/v2/user/fastAccount"));
        BGLoginInfo info = (BGLoginInfo) result.get("info");
        // Quick register is followed by a login, and that login request carries the new guest
        // account.
        assertEquals(info.getAccount(), lastRequest("/v2/user/login").params.get("account"));
        assertTrue(info.getAccount().startsWith("guest"));
        assertFalse(guild.isShowing());
    }

    @Test
    public void userLoginGoesThroughTheLoginViewAndPhoneLoginIsOff() {
        ExampleActivity game = startGame();
        String account = game.user.getAccount();
        // Takes the second colon-separated field of the stored regInfo value; for "a:b" that is
        // "b".
        String password = BGSPHelper.loadCustom("regInfo").split(":")[1];
        PopupWindow guild = showGuild();

        click(guild, "bg_btn_login_phone"); // is_phone_reg is 0 in the init model
        waitFor(() -> "暂不支持手机号注册".equals(ShadowToast.getTextOfLatestToast()));
        // A null popup shows that the login view was never opened.
        assertNull(popup(BGLoginView.creator()));

        click(guild, "bg_btn_login_user");
        PopupWindow login = shownPopup(BGLoginView.creator());
        int logins = count("/v2/user/login");
        edit(login, "bg_et_account").setText(account);
        click(login, "bg_btn_login");
        // An account without a password is refused locally, and the unchanged count below shows
        // that nothing reached the server.
        waitFor(() -> "Please enter the account and the password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(logins, count("/v2/user/login"));

        edit(login, "bg_et_password").setText(password);
        click(login, "bg_btn_login");
        waitFor(() -> code != null);
        assertEquals("200", code);
        assertEquals(game.user.getUserId(), ((BGLoginInfo) result.get("info")).getUserId());
        assertEquals(account, lastRequest("/v2/user/login").params.get("account"));
        assertFalse(login.isShowing());
        assertFalse(guild.isShowing());
    }

    @Test
    public void phoneLoginSendsACodeAndLogsInWithIt() {
        // Starts from the server's own init answer and only turns on is_phone_reg. This has to
        // happen before startGame so that the init request sees the change.
        serverAnswers("/v2/init/init", (params, own) -> {
            Map<String, Object> init = own.get();
            init.put("is_phone_reg", 1);
            return init;
        });
        startGame();
        PopupWindow guild = showGuild();
        click(guild, "bg_btn_login_phone");
        PopupWindow login = shownPopup(BGLoginView.creator());
        edit(login, "bg_et_account").setText("5550100");
        click(login, "bg_btn_send_code");
        // The server keeps the code it sent for each number, and the test polls until one exists.
        waitFor(() -> server.smsCode("5550100") != null);

        // Adding a leading "x" makes the code wrong whatever its value, so the server must reject
        // it with a toast.
        edit(login, "bg_et_password").setText("x" + server.smsCode("5550100"));
        click(login, "bg_btn_login");
        waitFor(() -> "wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        edit(login, "bg_et_password").setText(server.smsCode("5550100"));
        click(login, "bg_btn_login");
        waitFor(() -> code != null);
        assertEquals("200", code);
        // A phone login gets an account made of "phone_" and the number.
        assertEquals("phone_5550100", ((BGLoginInfo) result.get("info")).getAccount());
        assertFalse(guild.isShowing());
    }

    @Test
    public void protocolLinkOpensTheAgreementPage() {
        startGame();
        PopupWindow guild = showGuild();
        TextView protocol = guild.getContentView().findViewById(BGUIHelper.ID("bg_tv_protocol"));
        // The protocol text must hold exactly one ClickableSpan. Calling its onClick directly
        // plays the tap on the link.
        ClickableSpan[] links = ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        links[0].onClick(protocol);

        PopupWindow page = shownPopup(ChannelWebView.creator());
        String url = shadowOf(ChannelWebView.creator().getWebView()).getLastLoadedUrl();
        // Only the start and end of the URL are checked, so the app_name value between them is
        // left free.
        assertTrue(url, url.startsWith("https://sdk.service.example/agreement?package_name=com.briromex.google&app_name="));
        assertTrue(url, url.endsWith("&channel=os - auth-1.5.0 - 18.1.3 - 1.0.37&package_id=2001&company=Briromex&sdk_version=7.3.20"));
        assertTrue(page.isShowing());
        // The agreement page opens on top of the guide, and the guide stays open under it.
        assertTrue(guild.isShowing());
    }
}
