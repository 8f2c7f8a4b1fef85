// Stand-in for Firebase Auth's AuthCredential (an AAR, not usable from Maven here): a provider id
// and the token that provider gave. The stand-in providers' tokens end in ":" + the email of the
// account signed in (the real Firebase reads it from the token or the provider's profile).
package com.google.firebase.auth;

public class AuthCredential {
    final String provider;
    final String token;

    AuthCredential(String provider, String token) {
        this.provider = provider;
        this.token = token;
    }

    String email() {
        return token.substring(token.lastIndexOf(':') + 1);
    }

    String key() {
        return provider + ":" + email();
    }
}
