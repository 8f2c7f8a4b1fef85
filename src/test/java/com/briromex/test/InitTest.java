/*
 * Tests the SDK's app and main initialisation against the test server. It covers config loading
 * and tracking setup, the init request and its params, the back-off stored for each denied
 * permission, the retry after a network failure, no retry on a 503, domain choice and request
 * signing. mainInitAskingPermissions builds a bare activity and calls mainInit with a success
 * callback that sets initFinished. Tests wait on that flag, or on server request counts taken
 * before the step. asked reads permission names from the intents the activity started and consumes
 * them.
 */
package com.briromex.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.bg.sdk.common.BGCHParams;
import com.bg.sdk.common.BGSession;
import com.bg.sdk.common.helper.BGParamsHelper;
import com.bg.sdk.common.helper.BGPermissionsHelper;
import com.bg.sdk.common.helper.BGSPHelper;
import com.bg.sdk.common.http.BGHttp;
import com.bg.sdk.common.http.BGUrl;
import com.prisara.union.ITXUnionSDK;
import com.prisara.union.channel.util.AFUtil;
import com.prisara.union.channel.util.FireBaseUtil;
import com.prisara.union.common.ITXSession;
import com.standin.server.StandInServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** appInit and mainInit, and the rules of BGInitManager and BGHttp they rest on. */
public class InitTest extends SdkTestCase {

    /**
     * Set by mainInit's success callback. JUnit makes a new test instance for each test, so it
     * starts false every time.
     */
    private boolean initFinished;

    @Test
    public void appInitLoadsConfigAndStartsTracking() {
        // ran in the game's Application before this test
        assertTrue(ITXUnionSDK.isInit);
        // appInit already ran in the test application, so this test only checks its effects.
        assertSame(app(), BGSession.getApplicationContext());
        // ApiCfg.json
        assertEquals("https://sdk.service.example", BGUrl.DOMIN);
        assertEquals("http://127.0.0.1:18080", BGSession.getDomainCfg().get("replace_domain"));
        assertEquals("Briromex", BGSession.getDomainCfg().get("company"));
        // os.conf
        assertEquals("af_login", AFUtil.AF_REPORT_MAP.get("login"));
        assertEquals(Arrays.asList("10", "20", "30"), AFUtil.AF_LEVEL_ARRAY);
        assertEquals("login", FireBaseUtil.getInstance().getReportMap().get("login"));
        // AppsFlyer started with the channel's key
        assertEquals("testAfDevKey", AppsFlyerLib.SETTINGS.get("started"));
        // extend params sent with every request
        Map<String, String> params = BGParamsHelper.deviceParams();
        assertEquals("7.3.20", params.get("tx_sdk_version"));
        assertEquals("5.3", params.get("tx_casual_game_version"));
        assertFalse(params.get("appsflyer_id").isEmpty());
        // lifecycle tracking: the current activity follows created/resumed activities
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An activity created after appInit becomes the SDK's current activity through the
        // lifecycle tracking.
        assertSame(activity, ITXSession.getCurrentActivity());
        // a second appInit is a no-op
        AppsFlyerLib.SETTINGS.clear();
        ITXUnionSDK.appInit(app());
        assertNull(AppsFlyerLib.SETTINGS.get("started"));
    }

    @Test
    public void mainInitAsksInitAndSetsUpTheChannel() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.5);
        fix.setLongitude(2.25);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        // Both providers return the same fix, so either lookup yields 48.5 and 2.25.
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        int inits = count("/v2/init/init");
        long appOpens = actionLogs("app_open");

        Activity activity = mainInitAskingPermissions();
        waitFor(() -> initFinished);

        assertSame(activity, BGSession.getMainActivity());
        assertEquals(inits + 1, count("/v2/init/init"));
        StandInServer.Request init = lastRequest("/v2/init/init");
        // Granted permissions are sent by bare name, joined with commas, in the order asked.
        assertEquals("READ_PHONE_STATE,WRITE_EXTERNAL_STORAGE,ACCESS_FINE_LOCATION", init.params.get("main_permission"));
        assertEquals("48.5", init.params.get("latitude"));
        assertEquals("2.25", init.params.get("longitude"));
        assertEquals("", init.params.get("oaid")); // no OAID provider on this device
        // the init model
        assertEquals(1, BGSession.getInitModel().getIs_connect_socket());
        assertEquals("1", BGSession.getInitModel().getExtConfig().get("af_event_sync"));
        // the channel's setup: billing connected (its config gives cmp_region), app_open events
        waitFor(() -> BGParamsHelper.deviceParams().containsKey("cmp_region"));
        assertFalse(af("af_app_init").isEmpty());
        assertFalse(fb("app_init").isEmpty());
        waitFor(() -> actionLogs("app_open") > appOpens);
    }

    @Test
    public void permissionLimitBacksOffFor48Hours() {
        long now = System.currentTimeMillis();
        String phone = Manifest.permission.READ_PHONE_STATE;
        String storage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Denials are kept as millisecond times under the permission's name. 1 h ago is within the
        // 48 h window, and 49 h ago is beyond it.
        BGSPHelper.saveCustom(phone, String.valueOf(now - 3600 * 1000L));       // denied 1 h ago: not asked
        BGSPHelper.saveCustom(storage, String.valueOf(now - 49 * 3600 * 1000L)); // denied 49 h ago: asked again
        int inits = count("/v2/init/init");

        Activity activity = mainInitAskingPermissions();
        // The system permission request shows up as a started activity, so this waits until the
        // permission fragment has asked.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Collections.singletonList(storage), asked(activity));
        // No init request yet, because init holds until the permission answer arrives.
        assertEquals(inits, count("/v2/init/init")); // init waits for the answer
        // queued meanwhile: a request whose activity is gone (a detached fragment's) is dropped
        new BGPermissionsHelper.Builder().with(new Fragment()).need(phone).creator();

        // the player denies: the denial time is kept, and init goes on without the permission
        Fragment fragment = activity.getFragmentManager().findFragmentByTag("PermissionFragment");
        // Answering denied for storage stores now as its denial time and lets init go on without
        // it.
        fragment.onRequestPermissionsResult(1, new String[]{storage}, new int[]{PackageManager.PERMISSION_DENIED});
        waitFor(() -> initFinished);
        List<String> granted = new ArrayList<>(); // and a later request still runs
        shadowOf(app()).grantPermissions(phone);
        // The permission is already granted, so onSubscribe reports it before request returns, and
        // granted can be checked straight away.
        new BGPermissionsHelper.Builder().with(activity).need(phone).onSubscribe((ok, name) -> granted.add(name)).creator().request();
        assertEquals(Collections.singletonList(phone), granted);
        // The denial renewed storage's time, while phone's older time stays as saved.
        assertTrue(Long.parseLong(BGSPHelper.loadCustom(storage)) >= now);
        assertEquals(String.valueOf(now - 3600 * 1000L), BGSPHelper.loadCustom(phone));
        assertEquals(inits + 1, count("/v2/init/init"));
        // Nothing was granted, so main_permission is empty.
        assertEquals("", lastRequest("/v2/init/init").params.get("main_permission"));
    }

    @Test
    public void permissionsDeniedWithin48HoursAreNotAskedAndInitStillRuns() {
        long now = System.currentTimeMillis();
        BGSPHelper.saveCustom(Manifest.permission.READ_PHONE_STATE, String.valueOf(now - 1000));
        // 1 s and 47 h ago both fall inside 48 h, so neither is asked. Only location is asked, and
        // only after init.
        BGSPHelper.saveCustom(Manifest.permission.WRITE_EXTERNAL_STORAGE, String.valueOf(now - 47 * 3600 * 1000L));
        int inits = count("/v2/init/init");

        Activity activity = mainInitAskingPermissions();
        waitFor(() -> initFinished);
        assertEquals(Collections.singletonList(Manifest.permission.ACCESS_FINE_LOCATION), asked(activity)); // asked after init
        assertEquals(inits + 1, count("/v2/init/init"));
    }

    @Test
    public void permissionLimitMinusOneAsksNothing() {
        // -1 turns asking off entirely, yet init still runs.
        setPermissionLimit("-1");
        int inits = count("/v2/init/init");
        Activity activity = mainInitAskingPermissions();
        waitFor(() -> initFinished);
        assertEquals(Collections.emptyList(), asked(activity));
        assertEquals(inits + 1, count("/v2/init/init"));
    }

    @Test
    public void permissionLimitOtherThanOneAsksBothDespiteRecentDenials() {
        // A limit of 0 ignores stored denials: phone, denied just now, is asked along with
        // storage.
        setPermissionLimit("0");
        BGSPHelper.saveCustom(Manifest.permission.READ_PHONE_STATE, String.valueOf(System.currentTimeMillis()));
        Activity activity = mainInitAskingPermissions();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE), asked(activity));
    }

    @Test
    public void initFailureRetriesAfterFiveSecondsAndReportsTheError() throws Exception {
        String serverUrl = BGUrl.REPLACE_DOMIN;
        // A free port with nothing listening makes the init request fail to connect.
        BGUrl.REPLACE_DOMIN = "http://127.0.0.1:" + freePort(); // nothing listens there
        int inits = count("/v2/init/init");
        int logs = count("/v2/report/log");

        mainInit();
        // The failed request is stored under request_error before any retry.
        waitFor(() -> BGSPHelper.loadCustom("request_error").contains("/v2/init/init"));
        assertFalse(initFinished);
        assertEquals(inits, count("/v2/init/init"));

        // the network is back: the retry after 5 s inits, and the stored error is reported once
        BGUrl.REPLACE_DOMIN = serverUrl;
        // After 4 s of main-looper time no retry has run. The fifth second below triggers it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        waitFor(() -> true);
        assertEquals(inits, count("/v2/init/init"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> initFinished);
        assertEquals(inits + 1, count("/v2/init/init"));
        // The stored error is posted to /v2/report/log and then cleared.
        waitFor(() -> count("/v2/report/log") > logs && BGSPHelper.loadCustom("request_error").isEmpty());
        // the AppsFlyer init log may reach the server after it
        assertTrue(requests("/v2/report/log").stream().skip(logs).anyMatch(r -> r.params.get("content").contains("/v2/init/init")));
    }

    @Test
    public void init503IsReportedAndNotRetried() throws Exception {
        List<String> paths = Collections.synchronizedList(new ArrayList<>());
        List<String> bodies = Collections.synchronizedList(new ArrayList<>());
        // Port 0 lets the system pick a free port. This server answers every path with HTTP 503
        // and a maintenance body, and records each path and body.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", exchange -> {
            paths.add(exchange.getRequestURI().getPath());
            bodies.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] body = "{\"code\":\"503\",\"msg\":\"maintenance\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(503, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        down.start();
        try {
            BGUrl.REPLACE_DOMIN = "http://127.0.0.1:" + down.getAddress().getPort();
            mainInit();
            // The 503 is reported through /v2/report/log, carrying the server's msg.
            waitFor(() -> paths.contains("/v2/report/log"));
            assertEquals("/v2/init/init", paths.get(0));
            assertTrue(bodies.get(paths.indexOf("/v2/report/log")).contains("maintenance"));
            // 30 s of looper time, well past the 5 s retry delay, still leaves a single init
            // request.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
            waitFor(() -> true);
            assertEquals(1, Collections.frequency(paths, "/v2/init/init"));
            assertFalse(initFinished);
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            down.stop(0);
        }
    }

    @Test
    public void checkUrlDomainPicksTheDomainAndReplacesIt() {
        BGUrl.DOMIN = "https://api.example";
        BGUrl.DOMAIN_BACKUP = "https://backup.example";
        BGUrl.DOMAIN_REPORT = "https://report.example";
        BGUrl.DOMAIN_MKAPI = "https://mk.example";
        // With no replace domain set, paths go to the configured domains: plain paths to DOMIN,
        // report paths to DOMAIN_REPORT, marketingApi to DOMAIN_MKAPI.
        BGUrl.REPLACE_DOMIN = "";
        assertEquals("https://api.example/v2/user/login", BGHttp.checkUrlDomain("/v2/user/login"));
        assertEquals("https://report.example/v2/report/log", BGHttp.checkUrlDomain("/v2/report/log"));
        assertEquals("https://mk.example/marketingApi/sdk/appWelfareInfo", BGHttp.checkUrlDomain("/marketingApi/sdk/appWelfareInfo"));
        // A full URL is left unchanged.
        assertEquals("https://pay.example/notify", BGHttp.checkUrlDomain("https://pay.example/notify"));
    }

    @Test
    public void requestsAreSignedOverAllTheirParams() {
        // the server rejects a bad sign with 403; values with non-ASCII and reserved characters and a null one
        Map<String, String> params = BGParamsHelper.deviceParams();
        // A space, non-ASCII characters and &, = and ? must survive encoding and signing, and the
        // server must receive the value as written.
        params.put("account", "名前 a&b=c?");
        params.put("password", "x");
        // A null value must not break signing.
        params.put("nothing", null);
        String[] code = {null};
        BGHttp.post("/v2/user/login", params, false, (map, c) -> code[0] = c);
        waitFor(() -> code[0] != null);
        // 404, not the 403 a bad sign gets, so the sign was accepted.
        assertEquals("404", code[0]);
        assertEquals("名前 a&b=c?", lastRequest("/v2/user/login").params.get("account"));
    }

    // ---- helpers ----

    /** mainInit from a bare activity; the phone and storage permissions granted unless the test is about them. */
    private Activity mainInit() {
        // Grants phone and storage, so at most location is left to ask.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return mainInitAskingPermissions();
    }

    private Activity mainInitAskingPermissions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The success callback sets initFinished, and the failure callback does nothing.
        ITXUnionSDK.mainInit(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, result -> initFinished = true, result -> {
        });
        return activity;
    }

    /** The permissions asked for through the system dialog (fragment requests) since the last call. */
    private static List<String> asked(Activity activity) {
        List<String> names = new ArrayList<>();
        Intent intent;
        // Each started intent is consumed, so a later call returns only newer requests.
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            names.addAll(Arrays.asList(intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
        }
        return names;
    }

    private static void setPermissionLimit(String value) {
        // Edits the permission_limit meta-data in the installed package info. The assert confirms
        // BGCHParams reads the new value.
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName())
                .applicationInfo.metaData.putString("permission_limit", value);
        assertEquals(value, BGCHParams.getParams("permission_limit"));
    }
}
