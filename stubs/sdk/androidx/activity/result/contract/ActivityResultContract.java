// Stand-in for androidx.activity's ActivityResultContract (an AAR, not usable from Maven here): how
// an input becomes the Intent to start and how the activity result becomes the output.
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {

    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
