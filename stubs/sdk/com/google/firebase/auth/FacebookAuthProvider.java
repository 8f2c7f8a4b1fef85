// Stand-in for Firebase Auth's FacebookAuthProvider (an AAR, not usable from Maven here).
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential("facebook.com", accessToken);
    }
}
