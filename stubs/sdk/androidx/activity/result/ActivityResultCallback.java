// Stand-in for androidx.activity's ActivityResultCallback (an AAR, not usable from Maven here).
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
