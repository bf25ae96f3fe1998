// Stand-in for a Cognito user pool user (the sign-in service is not rebuilt): the user's id.
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUser {
    private final String userId;

    CognitoUser(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
