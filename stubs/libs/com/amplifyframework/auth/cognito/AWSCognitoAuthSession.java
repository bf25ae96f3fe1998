// Stand-in for Amplify's Cognito auth session (the sign-in service is not rebuilt): the signed-in user's sub and
// access token (null values when no one is signed in).
package com.amplifyframework.auth.cognito;

import com.amplifyframework.auth.AuthSession;
import com.amplifyframework.auth.result.AuthSessionResult;

public class AWSCognitoAuthSession extends AuthSession {
    private final String userSub;
    private final String accessToken;

    public AWSCognitoAuthSession(boolean signedIn, String userSub, String accessToken) {
        super(signedIn);
        this.userSub = userSub;
        this.accessToken = accessToken;
    }

    public AuthSessionResult<String> getUserSub() {
        return new AuthSessionResult<>(userSub);
    }

    public AuthSessionResult<AWSCognitoUserPoolTokens> getUserPoolTokens() {
        return new AuthSessionResult<>(new AWSCognitoUserPoolTokens(accessToken));
    }
}
