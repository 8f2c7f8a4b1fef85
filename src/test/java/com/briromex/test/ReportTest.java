/*
 * Drives ITXUnionSDK.reportData through the example game and checks three outputs: the quickData
 * and event-check requests the StandInServer records, and the AppsFlyer and Firebase events the
 * SDK logs. report builds a role entity with fixed server fields. start opens the game and
 * remembers its user id. sent and quickTypes then filter the recorded requests by that user and by
 * one param. Each test changes the server's answers where it needs to, sends reports, runs the
 * looper until the requests arrive, then asserts.
 */
package com.briromex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

import com.bg.sdk.common.helper.BGSPHelper;
import com.briromex.example.ExampleActivity;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.entity.ITXDataEntity;
import com.standin.server.StandInServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** reportData and its rules: event names, the server's event check and its retries. */
public class ReportTest extends ChannelCase {

    private static final String QUICK = "/v2/report/quickData";
    private static final String EVENT_CHECK = "/v2/report/osEventReport";

    /**
     * The role name and server fields are fixed. A non-null eventName is the only thing put into
     * ext, so every other report carries an empty ext map.
     */
    private static void report(String roleId, String level, int type, String eventName) {
        Map<String, Object> ext = new HashMap<>();
        if (eventName != null) {
            ext.put("event_name", eventName);
        }
        ITXUnionSDK.reportData(ITXDataEntity.create().setRoleId(roleId).setRoleName("Hero").setRoleLevel(level)
                .setServerId("s1").setServerName("Server 1").setExt(ext).setDataType(type));
    }

    /**
     * Set by start. sent compares every request against it, so start must run before sent or
     * quickTypes.
     */
    private String uid;

    private ExampleActivity start() {
        ExampleActivity game = startGame();
        uid = game.user.getUserId();
        return game;
    }

    /** The requests on that path whose param key has that value, of this test's user where they name one. */
    private List<StandInServer.Request> sent(String path, String key, String value) {
        List<StandInServer.Request> out = new ArrayList<>();
        for (StandInServer.Request request : requests(path)) {
            // The server runs for the whole test class, so requests from earlier tests stay
            // recorded. A request carrying another tx_id is dropped. A request with no tx_id is
            // kept, because getOrDefault then falls back to uid itself.
            if (uid.equals(request.params.getOrDefault("tx_id", uid)) && value.equals(request.params.get(key))) {
                out.add(request);
            }
        }
        return out;
    }

    /** The data types of the role's quickData reports, sorted. */
    private List<String> quickTypes(String roleId) {
        List<String> types = new ArrayList<>();
        for (StandInServer.Request request : sent(QUICK, "role_id", roleId)) {
            types.add(request.params.get("data_type"));
        }
        // The types are sorted so the tests can compare against a fixed list, whatever order the
        // reports reached the server in.
        Collections.sort(types);
        return types;
    }

    @Test
    public void roleDataAndEventsAreReportedAndEnterGameShowsTheRechargeBanner() {
        ExampleActivity game = start();
        game.report(ITXDataEntity.REPORT_CHOOSE_SERVER, null);
        game.report(ITXDataEntity.REPORT_CREATE_ROLE, null);
        game.report(ITXDataEntity.REPORT_ENTER_GAME, null);
        game.report(ITXDataEntity.REPORT_UPDATE_ROLE, null);
        game.report(ITXDataEntity.REPORT_SPECIAL_EVENT, "tutorial_complete");

        // Waits on the server side and the AppsFlyer side together, since each arrives on its own.
        waitFor(() -> quickTypes("role1").size() == 5 && af("af_tutorial_complete").size() == 1);
        // Five reports of role1 give five quickData requests, each with its own data type.
        assertEquals(List.of("1", "2", "3", "4", "9"), quickTypes("role1"));
        assertEquals("role1", sent(EVENT_CHECK, "event_name", "tutorial_complete").get(0).params.get("role_id"));
        assertTrue(af("af_complete_registration").stream().anyMatch(created -> "role_create".equals(created.get("report_type"))));
        assertEquals(1, fb("sign_up").size());
        assertEquals(1, af("af_level_achieved_10").size());
        assertEquals("role1", af("af_level_achieved_10").get(0).get("role_id"));
        assertEquals(1, fb("tutorial_complete").size());

        // enter game: the server's face-recharge banner, which opens its link
        assertEquals("role1", lastRequest("/v2/popup/faceRecharge").params.get("role_id"));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog banner = ShadowDialog.getLatestDialog();
        ImageView image = banner.findViewById(app().getResources().getIdentifier("os_channel_banner_image", "id", app().getPackageName()));
        assertNotNull(image.getDrawable());
        // Empties Robolectric's queue of started activities, so the getNextStartedActivity after
        // the click returns the banner's link and not an earlier intent.
        while (shadowOf(game).getNextStartedActivity() != null) {
            // what the game started before (the permission request)
        }
        image.performClick();
        Intent link = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The URL is also the failure message, so a mismatch shows which link was actually opened.
        assertTrue(link.getDataString(), link.getDataString().endsWith("/h5/recharge?role_id=role1"));
        // Clicking the image also dismisses the banner.
        assertFalse(banner.isShowing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void levelEventsFollowTheServersReportCfgOncePerRoleAndLevel() {
        // the server's levels as JSON numbers (Gson reads them as 5.0, 10.0, 20.0)
        serverAnswers("/v2/init/init", (params, own) -> {
            // own.get() yields the server's usual init answer, which is then changed in place.
            Map<String, Object> data = own.get();
            ((Map<String, Object>) data.get("extConfig")).put("report_cfg", "{\"af_level\":[5,10,20],\"fb_level\":[5,10,20]}");
            return data;
        });
        start();
        report("r1", "10", ITXDataEntity.REPORT_UPDATE_ROLE, null);
        report("r1", "10", ITXDataEntity.REPORT_UPDATE_ROLE, null);
        report("r2", "10", ITXDataEntity.REPORT_UPDATE_ROLE, null);
        report("r1", "5", ITXDataEntity.REPORT_UPDATE_ROLE, null);
        report("r1", "30", ITXDataEntity.REPORT_UPDATE_ROLE, null); // in os.conf, not in the server's report_cfg
        report("r1", "11", ITXDataEntity.REPORT_UPDATE_ROLE, null);
        // r1 sent five updates and r2 one, each a quickData request. The level events are checked
        // only once all six have reached the server.
        waitFor(() -> quickTypes("r1").size() == 5 && quickTypes("r2").size() == 1);

        // Level 10 was reported twice for r1 and once for r2, yet only two events exist. The
        // repeat for r1 is dropped, while r2 counts on its own.
        assertEquals(2, af("af_level_achieved_10").size());
        assertEquals(2, fb("level_achieved_10").size());
        assertEquals("r2", fb("level_achieved_10").get(1).getString("role_id"));
        assertEquals(1, af("af_level_achieved_5").size());
        assertEquals(1, fb("level_achieved_5").size());
        // Levels 30 and 11 are not in the configured list, so they log nothing. Since 30 is in
        // os.conf, this shows that report_cfg replaces that list rather than adding to it.
        assertEquals(0, af("af_level_achieved_30").size() + af("af_level_achieved_11").size());
        assertEquals(0, fb("level_achieved_30").size() + fb("level_achieved_11").size());
        // The once-per-role-and-level mark is stored through BGSPHelper under the role id, the
        // platform and the level.
        assertEquals("1", BGSPHelper.loadCustom("r1_af_level_10"));
    }

    @Test
    public void levelEventsFollowOsConfWithoutReportCfg() throws Exception {
        serverAnswers("/v2/init/init", (params, own) -> {
            Map<String, Object> data = own.get();
            ((Map<?, ?>) data.get("extConfig")).remove("report_cfg");
            return data;
        });
        start();
        report("r1", "5", ITXDataEntity.REPORT_UPDATE_ROLE, null);
        report("r1", "30", ITXDataEntity.REPORT_UPDATE_ROLE, null);
        waitFor(() -> quickTypes("r1").size() == 2);

        // Without report_cfg the levels come from os.conf, which here holds 30 but not 5.
        assertEquals(0, af("af_level_achieved_5").size());
        assertEquals(1, af("af_level_achieved_30").size());
        assertEquals(1, fb("level_achieved_30").size());
    }

    @Test
    public void specialEventNamesAndTheServersEventCheck() {
        start();
        report("e1", "10", ITXDataEntity.REPORT_SPECIAL_EVENT, "tutorial");
        report("e1", "10", ITXDataEntity.REPORT_SPECIAL_EVENT, "login2d");
        report("e1", "10", ITXDataEntity.REPORT_SPECIAL_EVENT, "boss_kill");
        report("e1", "10", ITXDataEntity.REPORT_SPECIAL_EVENT, "purchase"); // reported to the server only
        waitFor(() -> quickTypes("e1").size() == 4);
        report("e1", "10", ITXDataEntity.REPORT_SPECIAL_EVENT, "tutorial"); // the server says it was counted already
        // The repeated tutorial still goes to the event check, making five checks in all. It gives
        // neither a quickData request nor a second event.
        waitFor(() -> sent(EVENT_CHECK, "role_id", "e1").size() == 5);
        // This report takes no event check. Once its request arrives, the test can be sure the
        // repeated tutorial added nothing.
        report("e1", "10", ITXDataEntity.REPORT_CHOOSE_SERVER, null);
        waitFor(() -> quickTypes("e1").size() == 5);

        // One choose-server report and four special ones; the repeated tutorial is missing.
        assertEquals(List.of("4", "9", "9", "9", "9"), quickTypes("e1"));
        // tutorial and login2d keep their names on AppsFlyer but become other names on Firebase.
        // Other names get an af_ prefix on AppsFlyer and keep the plain name on Firebase.
        assertEquals(1, af("tutorial").size());
        assertEquals(1, fb("tutorialComplete").size());
        assertEquals(1, af("login2d").size());
        assertEquals(1, fb("secondDayRetention").size());
        assertEquals(1, af("af_boss_kill").size());
        assertEquals("special_event", af("af_boss_kill").get(0).get("report_type"));
        assertEquals(1, fb("boss_kill").size());
        assertEquals(0, af("af_purchase").size() + fb("purchase").size());
    }

    @Test
    public void eventCheckFailureIsRetriedTwiceFiveSecondsApartThenReportedAnyway() throws Exception {
        start();
        // Set after start, so init and login still get normal answers. Every event check from here
        // on fails.
        serverAnswers(EVENT_CHECK, (params, own) -> {
            throw serverError("500");
        });
        report("e2", "10", ITXDataEntity.REPORT_SPECIAL_EVENT, "boss_kill");

        // The stored boss_kill value is the test's marker that the first check has run and failed.
        waitFor(() -> "2".equals(BGSPHelper.loadCustom("boss_kill")));
        // idleFor advances the main looper's clock. At 4.9 s no retry has been sent yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(1, sent(EVENT_CHECK, "role_id", "e2").size());
        // Reaching 5 s sends the first retry.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        waitFor(() -> "3".equals(BGSPHelper.loadCustom("boss_kill")));
        // After two failed attempts the event is still held back.
        assertEquals(0, af("af_boss_kill").size());
        // Another 5 s sends the second retry. After it also fails, the event is logged anyway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> af("af_boss_kill").size() == 1);
        assertEquals(3, sent(EVENT_CHECK, "role_id", "e2").size());
        waitFor(() -> quickTypes("e2").size() == 1);
        // The quickData request still carries the event name inside its ext.
        assertEquals("9", sent(QUICK, "role_id", "e2").get(0).params.get("data_type"));
        assertTrue(sent(QUICK, "role_id", "e2").get(0).params.get("ext").contains("boss_kill"));
    }

    @Test
    public void loadingCompletedSkipsTheEventCheck() {
        start();
        report("e3", "10", ITXDataEntity.REPORT_SPECIAL_EVENT, "loading_completed");

        waitFor(() -> quickTypes("e3").size() == 1);
        // loading_completed gets its own data type and skips the event check, yet both platforms
        // still log it.
        assertEquals(List.of("14"), quickTypes("e3"));
        assertEquals(0, sent(EVENT_CHECK, "event_name", "loading_completed").size());
        assertEquals(1, af("af_loading_completed").size());
        assertEquals(1, fb("loading_completed").size());
    }
}
