// Stand-in for androidx.appcompat's AppCompatActivity (an AAR, not usable from Maven here): an
// android.app.Activity with activity-result launchers and a back-press dispatcher (see it). A launcher
// starts its contract's Intent with startActivityForResult; onActivityResult hands the parsed
// result to the registered callback.
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.OnBackPressedDispatcher;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.List;

public class AppCompatActivity extends Activity implements LifecycleOwner {
    private static final int FIRST_REQUEST_CODE = 0xA000;

    private interface ResultHandler {
        void handle(int resultCode, Intent data);
    }

    // Index i answers request code FIRST_REQUEST_CODE + i.
    private final List<ResultHandler> resultHandlers = new ArrayList<>();
    private final OnBackPressedDispatcher onBackPressedDispatcher = new OnBackPressedDispatcher();

    /**
     * Registration is accepted at any time here, unlike androidx, which throws once the activity
     * has started.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
                                                                      ActivityResultCallback<O> callback) {
        // Request codes count up from FIRST_REQUEST_CODE, so the second launcher uses 0xA001;
        // androidx picks them at random.
        int requestCode = FIRST_REQUEST_CODE + resultHandlers.size();
        resultHandlers.add((resultCode, data) -> callback.onActivityResult(contract.parseResult(resultCode, data)));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                startActivityForResult(contract.createIntent(AppCompatActivity.this, input), requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = requestCode - FIRST_REQUEST_CODE;
        if (index >= 0 && index < resultHandlers.size()) {
            resultHandlers.get(index).handle(resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public OnBackPressedDispatcher getOnBackPressedDispatcher() {
        return onBackPressedDispatcher;
    }
}
