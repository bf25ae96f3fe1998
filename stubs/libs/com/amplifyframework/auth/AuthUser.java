// Stand-in for Amplify's signed-in user (the sign-in service is not rebuilt): the user's sub and user name.
package com.amplifyframework.auth;

public class AuthUser {
    private final String userId;
    private final String username;

    public AuthUser(String userId, String username) {
        this.userId = userId;
        this.username = username;
    }

    public String getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }
}
