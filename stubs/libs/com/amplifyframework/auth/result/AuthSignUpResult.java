// Stand-in for Amplify's sign-up result (the sign-in service is not rebuilt).
package com.amplifyframework.auth.result;

import com.amplifyframework.auth.result.step.AuthNextSignUpStep;

public class AuthSignUpResult {
    private final boolean signUpComplete;
    private final AuthNextSignUpStep nextStep;

    public AuthSignUpResult(boolean signUpComplete, AuthNextSignUpStep nextStep) {
        this.signUpComplete = signUpComplete;
        this.nextStep = nextStep;
    }

    public boolean isSignUpComplete() {
        return signUpComplete;
    }

    public AuthNextSignUpStep getNextStep() {
        return nextStep;
    }
}
