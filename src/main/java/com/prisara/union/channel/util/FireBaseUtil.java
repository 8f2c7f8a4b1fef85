/*
 * Lazily created singleton that bridges third-party sign-in to Firebase Auth and sends events to
 * Firebase Analytics. Google credentials, Facebook tokens and Apple OAuth results become an
 * AuthCredential passed to firebaseVerify. firebaseVerify links the credential to the current user
 * if there is one, and otherwise, or when linking fails, signs in. On success, handleFirebaseToken
 * fetches a fresh ID token and calls the BGSDKListener with a data map and "200"; every failure
 * path calls it with null and "500". Report helpers pick event names from reportMap with fallbacks
 * and pass them to log, which turns the data into a Bundle.
 */
package com.prisara.union.channel.util;

import android.content.Context;
import android.os.Bundle;

import androidx.credentials.Credential;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialResponse;

import com.bg.sdk.common.BGSDKListener;
import com.bg.sdk.common.helper.BGDeviceHelper;
import com.bg.sdk.login.BGLoginInfo;
import com.facebook.AccessToken;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.prisara.union.common.ITXLog;
import com.prisara.union.common.ITXSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FireBaseUtil {
    private static FireBaseUtil instance;

    private FirebaseAnalytics mFirebaseAnalytics;
    private ArrayList<Integer> levelArray = null;
    private HashMap<String, String> reportMap = new HashMap<>();

    private FireBaseUtil() {
    }

    /**
     * Created on first call; every caller afterwards shares the same reportMap, levelArray and
     * analytics instance.
     */
    public static FireBaseUtil getInstance() {
        if (instance == null) {
            instance = new FireBaseUtil();
        }
        return instance;
    }

    public void init(Context ctx) {
        // Until this runs, mFirebaseAnalytics is null and log silently discards every event.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    }

    public HashMap<String, String> getReportMap() {
        return this.reportMap;
    }

    /**
     * Replaces the map reference, not its contents; later name lookups use the new map, so it must
     * not be null.
     */
    public void setReportMap(HashMap<String, String> map) {
        this.reportMap = map;
    }

    public void setLevelArray(ArrayList<Integer> array) {
        this.levelArray = array;
    }

    public ArrayList<Integer> getLevelArray() {
        return this.levelArray;
    }

    public void handleGoogleAuth(GetCredentialResponse result, BGSDKListener listener) {
        Credential credential = result.getCredential();
        // Only a CustomCredential of the Google ID token type is accepted; any other credential
        // type reports "500" straight away.
        if (credential instanceof CustomCredential &&
                credential.getType().equals(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL)) {
            ITXLog.d("firebase try google login verification.");
            GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(((CustomCredential) credential).getData());
            // Only the Google ID token is used; the access token argument is null.
            AuthCredential firebaseCredential = GoogleAuthProvider.getCredential(googleIdTokenCredential.getIdToken(), null);
            firebaseVerify(firebaseCredential, listener);
        } else {
            ITXLog.d("firebase Credential is not of type Google ID!");
            listener.onFinish(null, "500");
        }
    }

    public void handleFacebookAuth(AccessToken token, BGSDKListener listener) {
        ITXLog.d("handleFacebookAccessToken:" + token);
        AuthCredential firebaseCredential = FacebookAuthProvider.getCredential(token.getToken());
        firebaseVerify(firebaseCredential, listener);
    }

    private void firebaseVerify(AuthCredential credential, BGSDKListener listener) {
        FirebaseAuth mAuth = FirebaseAuth.getInstance();
        // Linking attaches the new provider to the already signed-in user, who keeps the same UID.
        // If linking fails, for instance because the credential already belongs to another
        // account, a plain sign-in with the same credential is tried instead.
        if (mAuth.getCurrentUser() != null) {
            ITXLog.d("firebase linkWithCredential.");
            mAuth.getCurrentUser().linkWithCredential(credential)
                    .addOnCompleteListener(ITXSession.getMainActivity(), new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                ITXLog.d("firebase signInWithCredential:success.");
                                handleFirebaseToken(task, listener);
                            } else {
                                ITXLog.d("firebase signInWithCredential:failure. " + task.getException());
                                firebaseOriginLogin(mAuth, credential, listener);
                            }
                        }
                    });
        } else {
            firebaseOriginLogin(mAuth, credential, listener);
        }
    }

    private void firebaseOriginLogin(FirebaseAuth mAuth, AuthCredential credential, BGSDKListener listener) {
        ITXLog.d("firebase origin signIn.");
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(ITXSession.getMainActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            ITXLog.d("firebase signInWithCredential:success.");
                            handleFirebaseToken(task, listener);
                        } else {
                            ITXLog.d("firebase signInWithCredential:failure. " + task.getException());
                            listener.onFinish(null, "500");
                        }
                    }
                });
    }

    public void handleAppleAuth(BGSDKListener bgsdkListener) {
        ITXLog.d("handle Apple Login.");
        // Apple sign-in runs through Firebase's generic OAuth provider flow with the apple.com
        // provider ID, requesting the email and name scopes.
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");
        provider.setScopes(new java.util.ArrayList<java.lang.String>() {
            {
                add("email");
                add("name");
            }
        });
        FirebaseAuth.getInstance().startActivityForSignInWithProvider(
                        ITXSession.getMainActivity(),
                        provider.build())
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        ITXLog.d("Apple Login suc.");
                        // The Apple result's credential goes through firebaseVerify like the other
                        // providers, so the listener is answered through the same token path.
                        firebaseVerify(authResult.getCredential(), bgsdkListener);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        ITXLog.e("Apple Login failure: " + e.getMessage());
                        bgsdkListener.onFinish(null, "500");
                    }
                });
    }

    private void handleFirebaseToken(Task<AuthResult> task, BGSDKListener listener) {
        // Callers pass only successful tasks, so getResult does not throw here.
        FirebaseUser user = task.getResult().getUser();
        if (user != null) {
            // getIdToken(true) forces a refresh from the server instead of reusing a cached token.
            // The email entry comes from the token claims and is null when the token carries no
            // email claim.
            user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                @Override
                public void onComplete(Task<GetTokenResult> task) {
                    if (task.isSuccessful()) {
                        ITXLog.e("firebase get token suc.");
                        HashMap<String, Object> data = new HashMap<>();
                        data.put("firebase_token", task.getResult().getToken());
                        data.put("displayName", user.getDisplayName());
                        data.put("email", task.getResult().getClaims().get("email"));
                        listener.onFinish(data, "200");
                    } else {
                        listener.onFinish(null, "500");
                    }
                }
            });
        } else {
            ITXLog.e("firebase get token failure.");
            listener.onFinish(null, "500");
        }
    }


    public void initReport(String defaultEventName) {
        String eventName = reportMap.getOrDefault("app_init", defaultEventName);
        log(eventName, null);
    }

    public void sdkLogin(String defaultEventName, BGLoginInfo bgLoginInfo) {
        String eventName = reportMap.getOrDefault("login", defaultEventName);
        log(eventName, null);
    }

    public void reportData(String eventName, HashMap<String, Object> data) {
        log(eventName, data);
    }

    //purchase
    public void purchaseCompletion(String defaultEventName, HashMap<String, Object> data) {
        // Copies the af_-prefixed values into Firebase's standard purchase parameter names, so
        // data must be non-null; for example, af_price "4.99" also becomes price "4.99". The event
        // name falls back to "purchase", not to the caller's default.
        data.put("price", data.get("af_price"));
        data.put("currency", data.get("af_currency"));
        data.put("transaction_id", data.get("af_order_id"));
        String eventName = reportMap.getOrDefault("charge_completed", "purchase");
        log(eventName, data);
    }

    //firstPurchase
    public void firstPurchaseReport(String eventName, HashMap<String, Object> data) {
        // For one specific package name, the caller's event name is used as given. Every other
        // package looks up charge_first, falling back to "firstPurchase".
        if("com.briromex.google".equals(BGDeviceHelper.getPackageName(ITXSession.getMainActivity()))) {
            log(eventName, data);
        } else {
            eventName = reportMap.getOrDefault("charge_first", "firstPurchase");
            log(eventName, data);
        }
    }

    //addToPayment
    public void purchaseCallReport(String eventName, HashMap<String, Object> data) {
        // Same package split as firstPurchaseReport; other packages use charge_open, falling back
        // to "addToPayment".
        if("com.briromex.google".equals(BGDeviceHelper.getPackageName(ITXSession.getMainActivity()))) {
            log(eventName, data);
        } else {
            eventName = reportMap.getOrDefault("charge_open", "addToPayment");
            log(eventName, data);
        }
    }

    public void purchaseCancel(String defaultEventName, HashMap<String, Object> data) {
        String eventName = reportMap.getOrDefault("charge_cancel", defaultEventName);
        log(eventName, data);
    }

    public void log(String eventName, Map<String, Object> data) {
        if (data == null) {
            data = new HashMap<>();
        }

        Bundle params = new Bundle();
        // Each non-null value is stored in its string form; null values are skipped, so the key is
        // absent from the Bundle.
        Iterator<String> paramNames = data.keySet().iterator();
        while (paramNames.hasNext()) {
            String pName = paramNames.next();
            if (data.get(pName) == null) {
                continue;
            }
            params.putString(pName, data.get(pName).toString());
            try {
                // For "purchase" events, af_revenue is also parsed as a double under "value". For
                // example, "4.99" gives value 4.99 next to af_revenue "4.99", while text that
                // cannot be parsed keeps only the string form.
                if ("af_revenue".equals(pName) && "purchase".equals(eventName)) {
                    double price = Double.parseDouble(data.get(pName).toString());
                    params.putDouble("value", price);
                }
            } catch (Exception ignore) {

            }
        }

        if(mFirebaseAnalytics!=null)
            mFirebaseAnalytics.logEvent(eventName, params);
    }
}
