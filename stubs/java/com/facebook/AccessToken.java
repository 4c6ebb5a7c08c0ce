// Stand-in for the Facebook Android SDK: the token of a signed-in Facebook user, with what the user's
// Facebook account shows (name, email, gender...), which the Graph "/me" stand-in answers from.
package com.facebook;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AccessToken {

    private static AccessToken currentAccessToken;

    private final String userId;
    private final Map<String, String> account = new LinkedHashMap<String, String>();

    /** A token of the user whose Facebook account shows these fields ("name", "email", "gender", ...). */
    public AccessToken(String userId, Map<String, String> account) {
        this.userId = userId;
        this.account.putAll(account);
    }

    /** A field of the user's account, null when the account does not show it. */
    String accountField(String name) {
        return "id".equals(name) ? userId : account.get(name);
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "{AccessToken userId:" + userId + "}";
    }
}
