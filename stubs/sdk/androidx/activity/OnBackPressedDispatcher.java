// Stand-in for androidx.activity's OnBackPressedDispatcher (an AAR, not usable from Maven here): it
// takes the callbacks an activity adds. Nothing dispatches to them here: the one activity that adds
// one (ChannelFeedbackActivity) handles onBackPressed itself and does not call super.
package androidx.activity;

import androidx.lifecycle.LifecycleOwner;

public class OnBackPressedDispatcher {

    /**
     * Drops the callback; androidx registers it for back presses.
     */
    public void addCallback(LifecycleOwner owner, OnBackPressedCallback callback) {
    }
}
