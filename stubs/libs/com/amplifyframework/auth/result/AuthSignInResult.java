// Stand-in for Amplify's sign-in result (the sign-in service is not rebuilt).
package com.amplifyframework.auth.result;

public class AuthSignInResult {
    private final boolean signInComplete;

    public AuthSignInResult(boolean signInComplete) {
        this.signInComplete = signInComplete;
    }

    public boolean isSignInComplete() {
        return signInComplete;
    }
}
