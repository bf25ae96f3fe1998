// Stand-in for Amplify's next password reset step (the sign-in service is not rebuilt): the step and where the code went.
package com.amplifyframework.auth.result.step;

import com.amplifyframework.auth.AuthCodeDeliveryDetails;

public class AuthNextResetPasswordStep {
    private final AuthResetPasswordStep resetPasswordStep;
    private final AuthCodeDeliveryDetails codeDeliveryDetails;

    public AuthNextResetPasswordStep(AuthResetPasswordStep resetPasswordStep, AuthCodeDeliveryDetails codeDeliveryDetails) {
        this.resetPasswordStep = resetPasswordStep;
        this.codeDeliveryDetails = codeDeliveryDetails;
    }

    public AuthResetPasswordStep getResetPasswordStep() {
        return resetPasswordStep;
    }

    public AuthCodeDeliveryDetails getCodeDeliveryDetails() {
        return codeDeliveryDetails;
    }
}
