// Stand-in for Google Identity's GetGoogleIdOption (googleid, an AAR not usable from Maven here):
// asks the credential manager for a Google ID token for a server client id.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {
    public static final String KEY_SERVER_CLIENT_ID = "server_client_id";
    public static final String KEY_FILTER_BY_AUTHORIZED_ACCOUNTS = "filter_by_authorized_accounts";

    private GetGoogleIdOption(Bundle requestData) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, requestData);
    }

    public static class Builder {
        private final Bundle data = new Bundle();

        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            data.putBoolean(KEY_FILTER_BY_AUTHORIZED_ACCOUNTS, filter);
            return this;
        }

        // The stand-in signs in the device's first Google account and its tokens carry no nonce: nothing to keep.
        public Builder setAutoSelectEnabled(boolean autoSelect) {
            return this;
        }

        public Builder setNonce(String nonce) {
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            data.putString(KEY_SERVER_CLIENT_ID, serverClientId);
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(data);
        }
    }
}
