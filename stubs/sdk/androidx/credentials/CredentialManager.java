// Stand-in for androidx.credentials' CredentialManager (an AAR, not usable from Maven here), with
// the device's one Google account as its provider. For a Google ID option it answers a
// CustomCredential whose ID token is made from the request: "google-id-token:" + server client id.
// As on a device, an option that filters by authorized accounts gets NoCredentialException until
// the app's server client id was once granted without that filter; an empty client id gets none.
package androidx.credentials;

import android.content.Context;
import android.os.Bundle;
import android.os.CancellationSignal;

import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executor;

public class CredentialManager {
    private static final Set<String> authorizedClientIds = Collections.synchronizedSet(new HashSet<>());

    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            for (CredentialOption option : request.credentialOptions) {
                Bundle data = option.getRequestData();
                String clientId = data.getString(GetGoogleIdOption.KEY_SERVER_CLIENT_ID, "");
                if (!GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType()) || clientId.isEmpty()
                        || data.getBoolean(GetGoogleIdOption.KEY_FILTER_BY_AUTHORIZED_ACCOUNTS) && !authorizedClientIds.contains(clientId)) {
                    continue;
                }
                authorizedClientIds.add(clientId);
                Bundle credentialData = new Bundle();
                credentialData.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, "google-id-token:" + clientId);
                callback.onResult(new GetCredentialResponse(
                        new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, credentialData)));
                return;
            }
            callback.onError(new NoCredentialException("No credentials available"));
        });
    }
}
