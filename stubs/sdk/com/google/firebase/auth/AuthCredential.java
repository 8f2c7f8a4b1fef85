// Stand-in for Firebase Auth's AuthCredential (an AAR, not usable from Maven here): a provider id
// and the token that provider gave.
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    String key() {
        return provider + ":" + token;
    }
}
