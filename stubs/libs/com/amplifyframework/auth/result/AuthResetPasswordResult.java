// Stand-in for Amplify's password reset result (the sign-in service is not rebuilt).
package com.amplifyframework.auth.result;

import com.amplifyframework.auth.result.step.AuthNextResetPasswordStep;

public class AuthResetPasswordResult {
    private final AuthNextResetPasswordStep nextStep;

    public AuthResetPasswordResult(AuthNextResetPasswordStep nextStep) {
        this.nextStep = nextStep;
    }

    public AuthNextResetPasswordStep getNextStep() {
        return nextStep;
    }
}
