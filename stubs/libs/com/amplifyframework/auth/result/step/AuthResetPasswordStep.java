// Stand-in for Amplify's password reset steps (the sign-in service is not rebuilt).
package com.amplifyframework.auth.result.step;

public enum AuthResetPasswordStep {
    CONFIRM_RESET_PASSWORD_WITH_CODE, DONE
}
