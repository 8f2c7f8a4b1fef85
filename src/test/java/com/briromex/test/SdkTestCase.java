/*
 * Prepares every test. Robolectric builds GameApplication, which first resets the SDK's statics
 * and then points the SDK's URLs at the StandInServer that startServer opened for the class.
 * startGame opens the main activity, and waitFor runs the main looper while background work
 * finishes. The query helpers read back what the server recorded and what the AppsFlyer and
 * Firebase classes logged. The snapshot of statics is taken on the first reset and reused for
 * every later one.
 */
package com.briromex.test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.bg.sdk.common.http.BGUrl;
import com.briromex.example.ExampleActivity;
import com.briromex.example.ExampleApplication;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.standin.server.StandInServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Base of the SDK tests: the example game (its Application and main activity) against the backend
 * stand-in on free ports. The SDK keeps its state in statics, as on a device one process runs one
 * game; before each test's Application starts, every static of the SDK and the stand-ins is put
 * back to what it held when the process started.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = SdkTestCase.GameApplication.class)
public abstract class SdkTestCase {

    /**
     * One server serves each test class, so its recorded requests and socket messages accumulate
     * across that class's tests.
     */
    protected static StandInServer server;
    private static int httpPort, wsPort;
    /**
     * Maps each static field of the SDK classes to its value at class load, with Maps and
     * Collections stored as copies.
     */
    private static Map<Field, Object> initialStatics;

    /** The example game's Application, with the SDK's statics reset first and the server on this test's ports. */
    public static class GameApplication extends ExampleApplication {
        @Override
        public void onCreate() {
            // The reset runs before super.onCreate so the example application starts from
            // load-time statics. The URLs are set after it, because the reset put them back to
            // their load-time values.
            resetStatics();
            super.onCreate();
            BGUrl.REPLACE_DOMIN = "http://127.0.0.1:" + httpPort;
            BGUrl.BG_URL_SOCKET = "ws://127.0.0.1:" + wsPort;
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        httpPort = freePort();
        wsPort = freePort();
        server = StandInServer.start(httpPort, wsPort);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static int freePort() throws Exception {
        // Port 0 lets the system pick a free port. The socket is closed at once so the server can
        // bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Opens the game's main activity (permissions granted) and waits until init and the login it starts finished. */
    protected static ExampleActivity startGame() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The two permissions are granted first so the activity finds them held. setup runs
        // create, start and resume.
        ExampleActivity game = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Returns only once the game holds a user.
        waitFor(() -> game.user != null);
        return game;
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The limit is wall-clock time, counting both looper work and the sleeps.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // Runs every task due on the main looper. The 20 ms sleep then gives background
            // threads time to post theirs.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle, so tasks posted by whatever made the condition true also run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The requests the server answered on that path, oldest first. */
    protected static List<StandInServer.Request> requests(String path) {
        List<StandInServer.Request> out = new ArrayList<>();
        for (StandInServer.Request request : server.requests()) {
            if (request.path.equals(path)) {
                out.add(request);
            }
        }
        return out;
    }

    /** The last request the server answered on that path, or null. */
    protected static StandInServer.Request lastRequest(String path) {
        List<StandInServer.Request> found = requests(path);
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    protected static int count(String path) {
        return requests(path).size();
    }

    /** The SDK's action logs of that event the server received. */
    protected static long actionLogs(String event) {
        return requests("/v2/report/actionLog").stream().filter(r -> event.equals(r.params.get("event"))).count();
    }

    /** AppsFlyer events logged under that name, oldest first (their values). */
    protected static List<Map<String, Object>> af(String name) {
        List<Map<String, Object>> out = new ArrayList<>();
        // Loops over a copy of the list, so events appended during the loop don't disturb it.
        for (Map.Entry<String, Map<String, Object>> event : new ArrayList<>(AppsFlyerLib.EVENTS)) {
            if (event.getKey().equals(name)) {
                out.add(event.getValue());
            }
        }
        return out;
    }

    /** Firebase Analytics events logged under that name, oldest first (their params). */
    protected static List<Bundle> fb(String name) {
        List<Bundle> out = new ArrayList<>();
        for (Map.Entry<String, Bundle> event : new ArrayList<>(FirebaseAnalytics.getLoggedEvents())) {
            if (event.getKey().equals(name)) {
                out.add(event.getValue());
            }
        }
        return out;
    }

    private static void resetStatics() {
        try {
            // The first call only takes the snapshot, since nothing has changed yet.
            if (initialStatics == null) {
                initialStatics = new HashMap<>();
                for (Class<?> type : sdkClasses()) {
                    for (Field field : type.getDeclaredFields()) {
                        if (Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                            field.setAccessible(true);
                            Object value = field.get(null);
                            // Copies are stored because the live Map or Collection is the object
                            // the SDK changes later; storing it directly would make the snapshot
                            // follow those changes.
                            initialStatics.put(field, value instanceof Map ? new HashMap<>((Map<?, ?>) value)
                                    : value instanceof Collection ? new ArrayList<>((Collection<?>) value) : value);
                        }
                    }
                }
                return;
            }
            // Every later application start puts the snapshot back.
            for (Map.Entry<Field, Object> entry : initialStatics.entrySet()) {
                restore(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static void restore(Field field, Object initial) throws Exception {
        Object now = field.get(null);
        // Maps and Collections are refilled in place. This works for final fields too, and code
        // holding the object sees the reset content.
        if (now instanceof Map && initial instanceof Map) {
            ((Map<Object, Object>) now).clear();
            ((Map<Object, Object>) now).putAll((Map<?, ?>) initial);
        } else if (now instanceof Collection && initial instanceof Collection) {
            ((Collection<Object>) now).clear();
            ((Collection<Object>) now).addAll((Collection<?>) initial);
        } else if (Modifier.isFinal(field.getModifiers())) {
            // Any other final field can't be set, so it keeps its current value.
            return;
        } else if (initial != null && !(initial instanceof String) && !(initial instanceof Number)
                && !(initial instanceof Boolean) && hasNoArgConstructor(initial.getClass())) {
            // an object made when the class loaded (e.g. an eager singleton): a fresh one
            Constructor<?> constructor = initial.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            // A fresh instance drops whatever state the old one gathered in earlier tests.
            field.set(null, constructor.newInstance());
        } else {
            // Strings, numbers, booleans, null and objects without a no-arg constructor get the
            // snapshot value itself.
            field.set(null, initial);
        }
    }

    private static boolean hasNoArgConstructor(Class<?> type) {
        try {
            type.getDeclaredConstructor();
            return true;
        } catch (NoSuchMethodException e) {
            return false;
        }
    }

    /** The classes of the SDK and of the stand-ins of outside SDKs (target/classes), R classes left out. */
    private static List<Class<?>> sdkClasses() throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root where target/classes lies.
        Path root = Paths.get("target", "classes");
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString();
                // Skips non-class files, and R with its inner classes.
                if (!name.endsWith(".class") || name.matches(".*/R(\\$.*)?\\.class")) {
                    continue;
                }
                // Drops ".class" (six characters) and turns the path into a binary class name;
                // inner classes keep their $.
                name = name.substring(0, name.length() - 6).replace(File.separatorChar, '.');
                // Passing true runs the static initializers now, so the snapshot holds load-time
                // values.
                classes.add(Class.forName(name, true, SdkTestCase.class.getClassLoader()));
            }
        }
        return classes;
    }
}
