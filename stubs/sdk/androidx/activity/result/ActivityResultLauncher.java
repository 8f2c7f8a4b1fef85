// Stand-in for androidx.activity's ActivityResultLauncher (an AAR, not usable from Maven here):
// starts the activity a registered contract names (see AppCompatActivity.registerForActivityResult).
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
