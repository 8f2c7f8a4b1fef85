// Stand-in for Firebase Auth's FirebaseAuth (an AAR, not usable from Maven here). It signs a user
// in with a credential: the same provider account (provider + the email its token ends in) always
// gives the same user, kept in memory; a credential can be linked to the current user unless some
// user already has it. Apple's sign-in page signs in the device's account of type APPLE_ACCOUNT_TYPE.
package com.google.firebase.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseAuth {
    public static final String APPLE_ACCOUNT_TYPE = "com.apple.id";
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

    // No browser page here: the provider (the code asks only Apple) answers for the device's account
    // with a token made from its id, the app's package and the account's email; without one the
    // person cancels the page.
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        Account[] accounts = AccountManager.get(activity).getAccountsByType(APPLE_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            return Tasks.forException(new Exception("The web operation was canceled by the user."));
        }
        return signInWithCredential(new AuthCredential(provider.providerId,
                provider.providerId + ":" + activity.getPackageName() + ":" + accounts[0].name));
    }

    synchronized Task<AuthResult> link(FirebaseUser user, AuthCredential credential) {
        if (users.containsKey(credential.key())) {
            // Firebase fails here with FirebaseAuthUserCollisionException, but this is a plain
            // Exception, so checks on that type do not match it.
            return Tasks.forException(new Exception("This credential is already associated with a user account."));
        }
        // A user may link a second account of a provider it already has here, whereas Firebase
        // refuses a provider that is already linked.
        users.put(credential.key(), user);
        return Tasks.forResult(new AuthResult(user, credential));
    }
}
