// Stand-in for Amplify's next sign-up step (the sign-in service is not rebuilt): where the confirmation code went.
package com.amplifyframework.auth.result.step;

import com.amplifyframework.auth.AuthCodeDeliveryDetails;

public class AuthNextSignUpStep {
    private final AuthCodeDeliveryDetails codeDeliveryDetails;

    public AuthNextSignUpStep(AuthCodeDeliveryDetails codeDeliveryDetails) {
        this.codeDeliveryDetails = codeDeliveryDetails;
    }

    public AuthCodeDeliveryDetails getCodeDeliveryDetails() {
        return codeDeliveryDetails;
    }
}
