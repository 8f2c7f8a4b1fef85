/*
 * Drives the example game through share, invite, the consent layer and the activity lifecycle. It
 * checks what reaches the game's listener, the consent manager's recorded calls and the socket
 * messages the test server received. Consent tests first make the login answer carry is_show_cmp
 * through serverAnswers, which lasts until the test ends. The helpers then recognise the layer as
 * a showing AlertDialog with a fixed message, and read socket actions from a given index on.
 */
package com.briromex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.bg.sdk.common.ui.BGActivity;
import com.briromex.example.ExampleActivity;
import com.google.gson.Gson;
import com.prisara.union.ITXUnionSDK;

import net.consentmanager.cm_sdk_android_v3.CMPManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Share, invite, the consent layer and the lifecycle forwarders. */
public class ChannelFeaturesTest extends ChannelCase {

    /** The login answers that this user must be asked for consent (is_show_cmp). */
    @SuppressWarnings("unchecked")
    private static void serverAsksForConsent() throws Exception {
        // Calls the server's own login answer and sets is_show_cmp inside its ext map. The cast
        // needs ext in that answer to be a map.
        serverAnswers("/v2/user/login", (params, own) -> {
            Map<String, Object> data = own.get();
            ((Map<String, Object>) data.get("ext")).put("is_show_cmp", "1");
            return data;
        });
    }

    private static boolean consentLayerShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Matches only a dialog that is still showing, so a dismissed layer with the same message
        // does not satisfy a later wait.
        return dialog instanceof AlertDialog && dialog.isShowing()
                && "cmp.service.example / test-cmp-id".contentEquals(shadowOf((AlertDialog) dialog).getMessage());
    }

    /** The actions of the socket messages the SDK sent since the given count. */
    private static List<String> socketActions(int from) {
        List<String> actions = new ArrayList<>();
        List<String> messages = server.socketMessages();
        // Starts at from, so messages sent before the step under test are ignored. Each message is
        // parsed as JSON, and a missing action becomes the string null through String.valueOf.
        for (String message : messages.subList(from, messages.size())) {
            actions.add(String.valueOf(new Gson().fromJson(message, Map.class).get("action")));
        }
        return actions;
    }

    @Test
    public void shareGoesThroughTheFacebookShareDialogToTheGamesListener() {
        ExampleActivity game = startGame();
        List<String> shared = new ArrayList<>();
        ITXUnionSDK.setShareListener((map, code) -> shared.add(code));
        game.share();

        waitFor(() -> shared.size() == 1);
        assertEquals("200", shared.get(0));
        assertEquals(1, af("af_share").size());
        assertEquals(1, fb("share").size());

        game.invite();
        assertEquals(1, af("af_invite").size());
        assertEquals(1, fb("invite").size());
    }

    @Test
    public void consentLayerOpensAtLoginAndOnRequestWhenTheServerAsksForIt() throws Exception {
        serverAsksForConsent();
        ExampleActivity game = startGame();
        // The login answer carries is_show_cmp, so the layer opens without the game asking.
        waitFor(ChannelFeaturesTest::consentLayerShown);
        AlertDialog layer = (AlertDialog) ShadowDialog.getLatestDialog();
        layer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> !layer.isShowing());

        game.consent();
        waitFor(ChannelFeaturesTest::consentLayerShown);
        // The request opens a new dialog, not the dismissed one shown again.
        assertTrue(ShadowDialog.getLatestDialog() != layer);
    }

    @Test
    public void noConsentLayerWhenTheServerDoesNotAsk() {
        ExampleActivity game = startGame();
        game.consent();
        game.review();
        game.extraEvent();
        ITXUnionSDK.onPause();
        waitFor(() -> true);
        // Without is_show_cmp at login, none of consent, review, extra event or pause may show an
        // AlertDialog or reach the consent manager.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof AlertDialog));
        assertTrue(CMPManager.CALLS.isEmpty());
    }

    @Test
    public void lifecycleReachesTheConsentLayerTheSocketAndTheMiniGame() throws Exception {
        serverAsksForConsent();
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity game = controller.get();
        // Waits for the login and for the server to see this user's socket. sent marks where the
        // lifecycle's messages begin.
        waitFor(() -> game.user != null && server.isConnected(game.user.getUserId()));
        int sent = server.socketMessages().size();

        controller.pause().stop();
        assertTrue(CMPManager.CALLS.contains("onApplicationPause"));
        controller.restart().resume();
        waitFor(() -> socketActions(sent).containsAll(List.of("background", "foreground")));
        // background must come before the last foreground, so pause and stop are sent before
        // restart and resume.
        assertTrue(socketActions(sent).indexOf("background") < socketActions(sent).lastIndexOf("foreground"));

        game.onConfigurationChanged(new Configuration(game.getResources().getConfiguration()));
        assertTrue(CMPManager.CALLS.contains("onApplicationResume"));

        // The mini game the server shows; its result (the play time) goes back to the server.
        assertTrue(server.push(game.user.getUserId(),
                "{\"code\":200,\"action\":\"show_mini_gmae\",\"msg\":\"\",\"info\":{\"duration\":\"300\",\"is_show_mini_game\":\"1\"}}"));
        waitFor(() -> game.getWindow().getDecorView().findViewWithTag("bg_mini_game") != null);
        View miniGame = game.getWindow().getDecorView().findViewWithTag("bg_mini_game");
        miniGame.performClick();
        ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(BGActivity.class.getName(), started.intent.getComponent().getClassName());
        int beforeResult = server.socketMessages().size();
        // The result carries 60 as a long. Gson reads JSON numbers as doubles, so it is checked
        // below as 60.0.
        shadowOf(game).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("time", 60L));
        waitFor(() -> socketActions(beforeResult).contains("playMiniGameTime"));
        // beforeResult plus the action's position among the newer messages gives its index in the
        // full list.
        String played = server.socketMessages().get(beforeResult + socketActions(beforeResult).indexOf("playMiniGameTime"));
        assertEquals(60.0, ((Map<?, ?>) new Gson().fromJson(played, Map.class).get("info")).get("time"));

        controller.pause().stop().destroy();
        assertTrue(CMPManager.CALLS.contains("onActivityDestroyed"));

        // the game's activity made again, and its login: the consent layer opens on the new one
        ExampleActivity again = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        again.login();
        waitFor(() -> again.user != null);
        again.consent();
        waitFor(ChannelFeaturesTest::consentLayerShown);
        // The layer's context must wrap the activity made again, not the destroyed one.
        assertSame(again, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}
