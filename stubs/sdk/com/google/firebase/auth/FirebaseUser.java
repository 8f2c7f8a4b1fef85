// Stand-in for Firebase Auth's FirebaseUser (an AAR, not usable from Maven here). The uid and the
// email are those of the first credential the user signed in with; the id token is "firebase-" +
// uid, the same for the same user on every call (nothing signs it here), its claims the uid and email.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser {
    private final FirebaseAuth auth;
    private final String uid;
    private final String email;

    FirebaseUser(FirebaseAuth auth, AuthCredential credential) {
        this.auth = auth;
        this.email = credential.email();
        this.uid = UUID.nameUUIDFromBytes(credential.key().getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").substring(0, 28);
    }

    // The stand-in providers give no profile name.
    public String getDisplayName() {
        return null;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        Map<String, Object> claims = new HashMap<>();
        claims.put("user_id", uid);
        claims.put("email", email);
        return Tasks.forResult(new GetTokenResult("firebase-" + uid, claims));
    }

    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return auth.link(this, credential);
    }
}
