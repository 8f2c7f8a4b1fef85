// Stand-in for Firebase Auth's OAuthProvider (an AAR, not usable from Maven here): a provider id
// (e.g. "apple.com"); the sign-in stand-in gives every scope asked (the email).
package com.google.firebase.auth;

import java.util.List;

public class OAuthProvider {
    final String providerId;

    private OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static class Builder {
        private final String providerId;

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        public void setScopes(List<String> scopes) {
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
