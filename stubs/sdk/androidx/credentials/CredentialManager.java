// Stand-in for androidx.credentials' CredentialManager (an AAR, not usable from Maven here): it signs
// in the device's account of type GOOGLE_ACCOUNT_TYPE (its name is the person's email). For a Google
// ID option it answers a CustomCredential whose ID token is made from the request and that account:
// "google-id-token:" + server client id + ":" + email. As on a device, an option that filters by
// authorized accounts gets NoCredentialException until that account once granted the app's server
// client id without that filter; an empty client id, or a device without that account, gets none.
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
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
    public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
    private static final Set<String> authorizedGrants = Collections.synchronizedSet(new HashSet<>());

    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    /**
     * The cancellation signal is ignored; in androidx, cancelling it stops the request.
     */
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
                                   Executor executor,
                                   CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        executor.execute(() -> {
            Account[] accounts = AccountManager.get(context).getAccountsByType(GOOGLE_ACCOUNT_TYPE);
            for (CredentialOption option : request.credentialOptions) {
                Bundle data = option.getRequestData();
                String clientId = data.getString(GetGoogleIdOption.KEY_SERVER_CLIENT_ID, "");
                // Only the device's first account of this type is ever used; a real device lets
                // the person choose among accounts.
                String grant = clientId + ":" + (accounts.length == 0 ? "" : accounts[0].name);
                if (!GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType()) || clientId.isEmpty()
                        || accounts.length == 0 || data.getBoolean(GetGoogleIdOption.KEY_FILTER_BY_AUTHORIZED_ACCOUNTS) && !authorizedGrants.contains(grant)) {
                    continue;
                }
                authorizedGrants.add(grant);
                Bundle credentialData = new Bundle();
                // The token is plain text, not the signed JWT that Google issues.
                credentialData.putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, "google-id-token:" + grant);
                callback.onResult(new GetCredentialResponse(
                        new CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, credentialData)));
                return;
            }
            callback.onError(new NoCredentialException("No credentials available"));
        });
    }
}
