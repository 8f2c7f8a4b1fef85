// Stand-in for androidx.lifecycle's LifecycleOwner (an AAR, not usable from Maven here): only marks
// what owns back-press callbacks (AppCompatActivity); no Lifecycle is tracked here.
package androidx.lifecycle;

public interface LifecycleOwner {
}
