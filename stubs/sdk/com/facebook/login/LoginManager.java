// Stand-in for the Facebook SDK LoginManager: signs in the device's account of type
// FACEBOOK_ACCOUNT_TYPE (its name is the person's email) at once, with a token made from the app id,
// that account, the permissions and the time, and returns it like the Facebook login screen
// (activity result → the host's CallbackManager → the registered callback); a device without that
// account returns as a cancelled login screen.
package com.facebook.login;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class LoginManager {

    public static final String FACEBOOK_ACCOUNT_TYPE = "com.facebook.auth.login";
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;
    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    // There is one login screen here (no app or web choice).
    public LoginManager setLoginBehavior(LoginBehavior loginBehavior) {
        return this;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The permissions go unchecked here, whereas the SDK throws for publish permissions given
        // to a read-permission login.
        Account[] accounts = AccountManager.get(activity).getAccountsByType(FACEBOOK_ACCOUNT_TYPE);
        if (accounts.length == 0) {
            CallbackManagerImpl.finishWithResult(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, null);
            return;
        }
        String appId = "";
        try {
            appId = String.valueOf(activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("com.facebook.sdk.ApplicationId"));
        } catch (Exception ignored) {
        }
        // The user is the account's person for this app (an app-scoped numeric id); the token ends in the email.
        String userId = String.valueOf(Math.abs(UUID.nameUUIDFromBytes((appId + ":" + accounts[0].name).getBytes())
                .getMostSignificantBits() % 1000000000000000L));
        long time = System.currentTimeMillis();
        String token = "EAA" + UUID.nameUUIDFromBytes((appId + ":" + userId + ":" + permissions + ":" + time)
                .getBytes()).toString().replace("-", "") + ":" + accounts[0].name;
        Intent data = new Intent()
                .putExtra("access_token", token)
                .putExtra("application_id", appId)
                .putExtra("user_id", userId)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions))
                .putExtra("expires", time + TOKEN_LIFETIME);
        CallbackManagerImpl.finishWithResult(activity, CallbackManagerImpl.LOGIN_REQUEST_CODE, Activity.RESULT_OK, data);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, (resultCode, data) -> {
            // Any result other than RESULT_OK with data goes to onCancel, so onError is never
            // called here, unlike the SDK, which reports a failed login through onError.
            if (resultCode != Activity.RESULT_OK || data == null) {
                callback.onCancel();
                return;
            }
            AccessToken accessToken = new AccessToken(data.getStringExtra("access_token"),
                    data.getStringExtra("application_id"), data.getStringExtra("user_id"),
                    data.getStringArrayListExtra("permissions"), data.getLongExtra("expires", 0));
            AccessToken.setCurrentAccessToken(accessToken);
            callback.onSuccess(new LoginResult(accessToken));
            // The profile of the new token loads after the login result, as in the real SDK.
            Profile.setCurrentProfile(new Profile());
        });
    }
}
