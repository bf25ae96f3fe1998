package com.Login;

import android.content.Context;

import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserPool;
import com.amplifyframework.core.Amplify;
import com.facebook.FacebookSdk;

/**
 * Who is signed in, through which provider, and the token the app's requests carry. AuthenticatorKt refreshes it
 * from whichever provider holds a signed-in user; for Google and Facebook the sub, token and email arrive later
 * through updateSignInInfo (AWSServiceKt.retrieveCognitoSubAfterSocialSignIn).
 */
public class AppHelper {

    public enum SignInIdentityProvider { Cognito, Google, Facebook }

    private static final CognitoUserPool userPool = new CognitoUserPool();
    private static volatile SignInIdentityProvider identityProvider;
    private static volatile String userIdSocialNCognito;
    private static volatile String cognitoSub;
    private static volatile String accessToken;
    private static volatile String currUser;

    /**
     * Sets up the user pool sign-in (Amplify Auth) and the Facebook SDK, which keep their state through the
     * application context.
     */
    public static void init(Context context) {
        Amplify.configure(context.getApplicationContext());
        FacebookSdk.sdkInitialize(context.getApplicationContext());
    }

    public static SignInIdentityProvider getIdentityProvider() {
        return identityProvider;
    }

    public static void setIdentityProvider(SignInIdentityProvider provider) {
        identityProvider = provider;
    }

    /** The user name for Cognito, "FB_" or "GG_" plus the provider's user id for Facebook or Google. */
    public static String getUserIdSocialNCognito() {
        return userIdSocialNCognito;
    }

    public static void setUserIdSocialNCognito(String userId) {
        userIdSocialNCognito = userId;
    }

    public static String getCognitoSub() {
        return cognitoSub;
    }

    /** The Cognito user name, or the email of a Google or Facebook user. */
    public static String getCurrUser() {
        return currUser;
    }

    public static CognitoUserPool getPool() {
        return userPool;
    }

    /** The Cognito access token, or the Google id token / Facebook access token. */
    public static String getAccessTokenString() {
        return accessToken;
    }

    public static void updateSignInInfo(String sub, String token, SignInIdentityProvider provider, String email) {
        cognitoSub = sub;
        accessToken = token;
        identityProvider = provider;
        currUser = email;
        userPool.setCurrentUser(email);
    }

    /** The message shown to the user for a failed sign-in call. */
    public static String formatException(Exception exception) {
        String message = exception.getMessage();
        return message == null || message.isEmpty() ? exception.getClass().getSimpleName() : message;
    }
}
