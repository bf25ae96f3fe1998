// Stand-in for the Cognito user pool client (the sign-in service is not rebuilt): hands out users by id; the
// current user is the one the app last reported signed in (null id when no one is).
package com.amazonaws.mobileconnectors.cognitoidentityprovider;

public class CognitoUserPool {
    private String currentUserId;

    public CognitoUser getCurrentUser() {
        return new CognitoUser(currentUserId);
    }

    public CognitoUser getUser(String userId) {
        return new CognitoUser(userId);
    }

    public void setCurrentUser(String userId) {
        currentUserId = userId;
    }
}
