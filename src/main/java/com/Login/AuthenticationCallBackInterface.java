package com.Login;

/**
 * Told by the Authenticator fetches (AuthenticatorKt) that a signed-in user was found and AppHelper refreshed.
 */
public interface AuthenticationCallBackInterface {
    default void onAuthenticatedAfterFetch() {
    }
}
