// Stand-in for the Facebook SDK Profile: the signed-in user's profile, loaded after login.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public class Profile {

    private static Profile current;
    static final List<ProfileTracker> trackers = new ArrayList<>();

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        // Unlike the SDK, trackers are told even when the profile is unchanged.
        for (ProfileTracker tracker : new ArrayList<>(trackers)) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }
}
