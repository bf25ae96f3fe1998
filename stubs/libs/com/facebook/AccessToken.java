// Stand-in for the Facebook access token (the sign-in service is not rebuilt): the token the login screen returned;
// the current one is kept in SharedPreferences through the context FacebookSdk was given (none without it).
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

public class AccessToken {
    private final String token;
    private final String userId;
    private final Date expires;

    public AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public Date getExpires() {
        return expires;
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    public static AccessToken getCurrentAccessToken() {
        SharedPreferences prefs = prefs();
        if (prefs == null || !prefs.contains("token")) {
            return null;
        }
        return new AccessToken(prefs.getString("token", null), prefs.getString("userId", null),
                new Date(prefs.getLong("expires", 0)));
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit().clear();
            if (accessToken != null) {
                editor.putString("token", accessToken.token).putString("userId", accessToken.userId)
                        .putLong("expires", accessToken.expires.getTime());
            }
            editor.apply();
        }
    }

    /**
     * Null when FacebookSdk has no context: reads then give null and writes are dropped, where the
     * Facebook SDK throws because it is not initialized.
     */
    private static SharedPreferences prefs() {
        Context context = FacebookSdk.getApplicationContext();
        return context == null ? null : context.getSharedPreferences("facebook_login_standin", Context.MODE_PRIVATE);
    }
}
