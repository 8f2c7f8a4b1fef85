// Stand-in for Firebase Analytics' FirebaseAnalytics (an AAR, not usable from Maven here): it sends
// nothing and records every event it is given, in order, for a test to read back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static final List<Map.Entry<String, Bundle>> events = Collections.synchronizedList(new ArrayList<>());
    private static FirebaseAnalytics instance;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        events.add(new AbstractMap.SimpleEntry<>(name, params));
    }

    /** The events logged so far (name, params); a test may also clear it. */
    public static List<Map.Entry<String, Bundle>> getLoggedEvents() {
        return events;
    }
}
