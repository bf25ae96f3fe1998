// Stand-in for the Cognito user pool tokens of an Amplify session (the sign-in service is not rebuilt).
package com.amplifyframework.auth.cognito;

public class AWSCognitoUserPoolTokens {
    private final String accessToken;

    public AWSCognitoUserPoolTokens(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
