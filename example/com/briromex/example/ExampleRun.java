/*
 * Runs the example game under Robolectric against the backend stand-in. Not a test (the name does
 * not end in Test, so surefire runs it only when named):
 *   mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false -Dcalls=pay,report,usercenter
 * It starts the stand-in server on 18080/18081 (the ports ApiCfg.json names), opens SplashActivity,
 * which opens the game's MAIN activity; the game inits and logs in (the first start registers a
 * guest), then makes the calls named in -Dcalls (pay, report, usercenter, feedback, share, invite,
 * exit, logout, login, switchrole, prices, consent, review, extra, userinfo), printing what comes
 * back: the game's callbacks ("[game]"), the server's answers ("[server]") and what the screen
 * shows ("[screen]"). The pay call ends once the Google Play flow is launched: the billing
 * stand-in answers unpaid, so nothing is paid.
 */
package com.briromex.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.prisara.ad.ui.SplashActivity;
import com.prisara.union.channel.util.AFUtil;
import com.prisara.union.entity.ITXDataEntity;
import com.standin.server.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * With ExampleApplication configured, Robolectric creates that application, and so runs appInit,
 * before run() starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {

    /**
     * Shared by the whole class: it is started once before run() and stopped once after it.
     */
    private static StandInServer server;
    /**
     * These count the requests, toasts and dialogs already printed. report() prints only what lies
     * past them, then moves them forward.
     */
    private int requestsShown, toastsShown, dialogsShown;
    /**
     * The last popup printed, kept so that the same popup is not printed again.
     */
    private PopupWindow popupShown;
    /**
     * Null until the splash has started an activity. report() checks it before it reads the
     * started intents.
     */
    private ExampleActivity game;

    @BeforeClass
    public static void startServer() throws IOException {
        server = StandInServer.start(18080, 18081);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        // The device: the player granted what the SDK asks for at start; the game's launcher
        // activity is declared (as the game's own manifest would); the splash is the top of its task.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Declaring the game's activity with a MAIN/LAUNCHER filter lets the package manager
        // return it as the launcher activity, as the game's own manifest would on a device.
        ComponentName gameComponent = new ComponentName(app, ExampleActivity.class);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(gameComponent);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(gameComponent, launcher);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, SplashActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        step("open SplashActivity");
        // setup() takes the splash through create, start and resume. The wait uses peek, which
        // leaves the intent in place, and get then removes it.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(splash).getNextStartedActivity();
        print("[screen] splash opened " + (next == null ? "nothing" : next.getComponent().getClassName()));
        // If the splash opened nothing within five seconds, the run ends here.
        if (next == null) {
            return;
        }
        // The game is built from the splash's own intent, so it receives whatever extras the
        // splash put in.
        game = Robolectric.buildActivity(ExampleActivity.class, next).setup().get();
        // The wait allows up to thirty seconds for init, the posted login and, on a first start,
        // the guest registration. The server's answers are all delivered through the main looper
        // that waitFor keeps running.
        waitFor(() -> game.user != null, 30000);
        report();
        // report() runs before this check, so the requests made during init and login are printed
        // even when login failed.
        if (game.user == null) {
            print("[run] no login; stopping");
            return;
        }
        String uid = game.user.getUserId();
        // The socket is looked up by the user id that login returned. After ten seconds the run
        // goes on whether or not the socket connected.
        waitFor(() -> server.isConnected(uid), 10000);
        print("[server] socket of user " + uid + (server.isConnected(uid) ? " connected" : " not connected"));

        // The calls property defaults to empty and is split on commas; each name is trimmed,
        // lowercased and skipped if blank. Example: -Dcalls=" Pay, ,report" runs "pay" and then
        // "report".
        for (String call : System.getProperty("calls", "").split(",")) {
            call = call.trim().toLowerCase();
            if (call.isEmpty()) {
                continue;
            }
            step(call);
            doCall(call);
            // A condition that never holds makes waitFor run the looper for the full three
            // seconds. That gives each call's late answers time to arrive before report() prints
            // them.
            waitFor(() -> false, 3000);
            report();
        }
        StringBuilder actions = new StringBuilder();
        // Each socket message is parsed from JSON into a map, and its action is listed with
        // info.callback in parentheses when present. Example:
        // {"action":"a","info":{"callback":"b"}} adds " a(b)".
        for (String message : server.socketMessages()) {
            Map<?, ?> m = new Gson().fromJson(message, Map.class);
            Object info = m.get("info");
            Object callback = info instanceof Map ? ((Map<?, ?>) info).get("callback") : null;
            actions.append(' ').append(m.get("action")).append(callback != null ? "(" + callback + ")" : "");
        }
        print("[server] socket messages from the SDK:" + actions);
    }

    private void doCall(String call) {
        switch (call) {
            case "pay":
                // The createOrder handler is wrapped, not replaced: the earlier handler still
                // builds the answer, and the wrapper only prints the order id and product id from
                // it.
                StandInServer.Handler createOrder = server.handler("/v2/payment/createOrder");
                server.setHandler("/v2/payment/createOrder", (p, base) -> {
                    Map<String, Object> order = createOrder.handle(p, base);
                    print("[server] order " + order.get("order_id") + " for " + order.get("product_id"));
                    return order;
                });
                // The request count and event count are taken before pay, so the waits below look
                // only at what this call adds.
                int before = server.requests().size();
                int events = AppsFlyerLib.EVENTS.size();
                game.pay("com.briromex.google.item1", 99);
                // First waits up to ten seconds for a createOrder request after the count. Then it
                // waits up to five seconds for an AppsFlyer event added since the count whose key
                // is the one AF_REPORT_MAP gives for "charge_open".
                waitFor(() -> answered(before, "/v2/payment/createOrder"), 10000);
                // the channel reports the checkout event once the Google Play flow is launched
                boolean launched = waitFor(() -> AppsFlyerLib.EVENTS.subList(events, AppsFlyerLib.EVENTS.size()).stream()
                        .anyMatch(e -> e.getKey().equals(AFUtil.AF_REPORT_MAP.get("charge_open"))), 5000);
                report();
                print("[run] " + (launched ? "the Google Play flow is launched and waits for the player (the billing stand-in answers unpaid)"
                        : "no Google Play flow was launched"));
                break;
            case "report":
                // Only the special event carries an event name; the other four reports send an
                // empty ext.
                game.report(ITXDataEntity.REPORT_CHOOSE_SERVER, null);
                game.report(ITXDataEntity.REPORT_CREATE_ROLE, null);
                game.report(ITXDataEntity.REPORT_ENTER_GAME, null);
                game.report(ITXDataEntity.REPORT_UPDATE_ROLE, null);
                game.report(ITXDataEntity.REPORT_SPECIAL_EVENT, "tutorial_complete");
                break;
            case "usercenter":
                game.userCenter();
                break;
            case "feedback":
                game.feedback();
                break;
            case "share":
                game.share();
                break;
            case "invite":
                game.invite();
                break;
            case "exit":
                game.exit();
                print("[run] the exit dialog is left open (confirming it ends the process)");
                break;
            case "logout":
                game.logout();
                break;
            case "login":
                game.login();
                break;
            case "switchrole":
                game.switchRole();
                break;
            case "prices":
                game.prices();
                break;
            case "consent":
                game.consent();
                break;
            case "review":
                game.review();
                break;
            case "extra":
                game.extraEvent();
                break;
            case "userinfo":
                game.userInfo();
                break;
            default:
                // An unknown name is only printed; run() still waits and reports after it.
                print("[run] unknown call: " + call);
        }
    }

    /**
     * Looks only at requests recorded from index from onward and returns true at the first whose
     * path matches. Example: with from 5 and seven requests, only indexes 5 and 6 are checked.
     */
    private static boolean answered(int from, String path) {
        List<StandInServer.Request> requests = server.requests();
        for (int i = from; i < requests.size(); i++) {
            if (requests.get(i).path.equals(path)) {
                return true;
            }
        }
        return false;
    }

    /** Prints what happened since the last report: server requests, toasts, dialogs, popups, activities. */
    private void report() {
        List<StandInServer.Request> requests = server.requests();
        // The loop moves requestsShown forward as it prints, so each request is printed once
        // across all reports.
        for (; requestsShown < requests.size(); requestsShown++) {
            StandInServer.Request r = requests.get(requestsShown);
            print("[server] " + r.path + " -> " + r.code);
        }
        // Only the latest toast's text is printed. If several toasts showed since the last report,
        // the earlier ones are counted but not printed.
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            print("[screen] toast: " + ShadowToast.getTextOfLatestToast());
        }
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // A dialog that has already been dismissed is counted but not printed.
        for (; dialogsShown < dialogs.size(); dialogsShown++) {
            Dialog d = dialogs.get(dialogsShown);
            if (d.isShowing()) {
                String t = texts(d.getWindow().getDecorView());
                print("[screen] dialog " + d.getClass().getSimpleName() + ": " + (t.isEmpty() ? "(no text)" : t));
            }
        }
        // Only the latest popup is checked. It is printed once, while it is showing and differs
        // from the one printed before.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup != popupShown && popup.isShowing()) {
            popupShown = popup;
            print("[screen] popup " + popup.getClass().getSimpleName() + ": " + texts(popup.getContentView()));
        }
        if (game != null) {
            Intent started;
            // getNextStartedActivity removes each intent it returns, so the loop drains what the
            // game started since the last report. An intent with no component is shown by its
            // action.
            while ((started = shadowOf(game).getNextStartedActivity()) != null) {
                print("[screen] started " + (started.getComponent() != null ? started.getComponent().getClassName() : started.getAction())
                        + " " + started.getExtras());
            }
        }
    }

    /**
     * Collects the visible text of a view tree depth-first, each shown, non-empty TextView as
     * "[text]". Example: a dialog holding a visible title "Hi" and a hidden TextView yields
     * "[Hi]".
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            CharSequence t = ((TextView) view).getText();
            return view.isShown() && t.length() > 0 ? "[" + t + "]" : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /** Runs the main looper (posted work, HTTP callbacks) until the condition holds or time is up. */
    private static boolean waitFor(BooleanSupplier condition, long millis) {
        // The deadline is kept on the wall clock, while idleFor advances Robolectric's clock by 50
        // ms each round. The 20 ms sleep gives background threads, such as HTTP, real time to
        // answer. The condition is checked only after an idle, so even a condition that is already
        // true costs one round.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and gives up, reporting the condition as not met.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    private static void step(String name) {
        // The leading newline puts a blank line before each step's header.
        print("\n[run] ---- " + name + " ----");
    }

    private static void print(String line) {
        System.out.println(line);
    }
}
