// Stand-in for Firebase Auth's FirebaseAuth (an AAR, not usable from Maven here). It signs a user
// in with a credential: the same credential (provider + token) always gives the same user, kept in
// memory; a credential can be linked to the current user unless some user already has it.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    private static FirebaseAuth instance;

    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = users.get(credential.key());
        if (user == null) {
            user = new FirebaseUser(this, credential);
            users.put(credential.key(), user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult(user, credential));
    }

    // No browser page here: the provider answers with a token made from its id and the app's package.
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return signInWithCredential(new AuthCredential(provider.providerId,
                provider.providerId + ":" + activity.getPackageName()));
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (users.containsKey(credential.key())) {
            return Tasks.forException(new Exception("This credential is already associated with a user account."));
        }
        users.put(credential.key(), user);
        return Tasks.forResult(new AuthResult(user, credential));
    }
}
