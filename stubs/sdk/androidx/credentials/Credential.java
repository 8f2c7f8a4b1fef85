// Stand-in for androidx.credentials' Credential (an AAR, not usable from Maven here): a credential
// type and its data.
package androidx.credentials;

import android.os.Bundle;

public abstract class Credential {
    private final String type;
    /**
     * No public getData here, unlike androidx.
     */
    final Bundle data;

    Credential(String type, Bundle data) {
        this.type = type;
        this.data = data;
    }

    public String getType() {
        return type;
    }
}
