// Stand-in for androidx.activity's OnBackPressedCallback (an AAR, not usable from Maven here).
package androidx.activity;

public abstract class OnBackPressedCallback {

    /**
     * The enabled flag is ignored here; androidx keeps it.
     */
    public OnBackPressedCallback(boolean enabled) {
    }

    public abstract void handleOnBackPressed();
}
