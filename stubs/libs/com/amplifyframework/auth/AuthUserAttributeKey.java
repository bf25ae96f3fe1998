// Stand-in for Amplify's user attribute names (the sign-in service is not rebuilt).
package com.amplifyframework.auth;

public class AuthUserAttributeKey {
    private final String keyString;

    private AuthUserAttributeKey(String keyString) {
        this.keyString = keyString;
    }

    public static AuthUserAttributeKey email() {
        return new AuthUserAttributeKey("email");
    }

    public String getKeyString() {
        return keyString;
    }
}
