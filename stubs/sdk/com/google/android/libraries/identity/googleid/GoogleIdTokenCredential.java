// Stand-in for Google Identity's GoogleIdTokenCredential (googleid, an AAR not usable from Maven
// here): the Google ID token carried in a CustomCredential's data.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {
    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    public static final String BUNDLE_KEY_ID_TOKEN =
            "com.google.android.libraries.identity.googleid.BUNDLE_KEY_ID_TOKEN";

    private GoogleIdTokenCredential(Bundle data) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        // Nothing is checked here, so a missing token gives null later, whereas the library's
        // createFrom throws.
        return new GoogleIdTokenCredential(data);
    }

    public String getIdToken() {
        return getData().getString(BUNDLE_KEY_ID_TOKEN);
    }
}
