// Stand-in for the Facebook SDK's access token: the token login sets and logout clears.
package com.facebook;

import java.util.Collection;

public class AccessToken {
    /**
     * Held only in memory, unlike the SDK, which also caches the current token across runs.
     */
    private static AccessToken current;

    private final String token;
    public final Collection<String> permissions;

    public AccessToken(String token, Collection<String> permissions) {
        this.token = token;
        this.permissions = permissions;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
