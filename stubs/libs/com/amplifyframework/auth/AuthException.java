// Stand-in for Amplify's auth error (the sign-in service is not rebuilt): the message says what was wrong.
package com.amplifyframework.auth;

public class AuthException extends Exception {
    public AuthException(String message) {
        super(message);
    }
}
