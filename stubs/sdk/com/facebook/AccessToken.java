// Stand-in for the Facebook SDK access token (com.facebook.AccessToken): the token the login stand-in made.
package com.facebook;

import java.util.Collection;

public class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String applicationId;
    private final String userId;
    private final Collection<String> permissions;
    private final long expires;

    public AccessToken(String token, String applicationId, String userId, Collection<String> permissions, long expires) {
        this.token = token;
        this.applicationId = applicationId;
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    /**
     * The token is kept only in memory here, so a new process starts with none, while the Facebook
     * SDK restores its saved token.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "{AccessToken app:" + applicationId + " user:" + userId + " permissions:" + permissions + "}";
    }
}
