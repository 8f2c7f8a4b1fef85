// Stand-in for the Facebook SDK ProfileTracker: told when the current profile changes, tracking from creation.
package com.facebook;

public abstract class ProfileTracker {

    public ProfileTracker() {
        Profile.trackers.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void stopTracking() {
        Profile.trackers.remove(this);
    }

    public boolean isTracking() {
        return Profile.trackers.contains(this);
    }
}
