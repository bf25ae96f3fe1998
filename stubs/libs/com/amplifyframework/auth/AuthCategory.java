// Stand-in for Amplify's Auth category over a Cognito user pool (the sign-in service is not rebuilt). It keeps the
// accounts it is told about in the app's SharedPreferences: sign-up stores an unconfirmed account and "sends" a
// confirmation code, a password reset "sends" a reset code; a sent code is logged and kept in lastCode. Confirm,
// sign-in, reset and confirm-reset check what they are given and answer wrong input with onError. Every answer
// comes on the main looper, after the call has returned.
package com.amplifyframework.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amplifyframework.auth.cognito.AWSCognitoAuthSession;
import com.amplifyframework.auth.options.AuthSignUpOptions;
import com.amplifyframework.auth.result.AuthResetPasswordResult;
import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.auth.result.AuthSignUpResult;
import com.amplifyframework.auth.result.step.AuthNextResetPasswordStep;
import com.amplifyframework.auth.result.step.AuthNextSignUpStep;
import com.amplifyframework.auth.result.step.AuthResetPasswordStep;
import com.amplifyframework.core.Action;
import com.amplifyframework.core.Consumer;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.UUID;

public class AuthCategory {
    private static final String TAG = "AuthStandIn";
    private static final String SIGNED_IN_USER = "signedInUser";
    private static final String ACCESS_TOKEN = "accessToken";
    private static final String RESET_USER = "resetUser";

    /** The confirmation code sent last (sign-up or password reset), for a test or run to read. */
    public static volatile String lastCode;

    private SharedPreferences prefs;

    /**
     * Takes only a context and reads no configuration file, unlike Amplify, which configures the
     * category from the app's Amplify configuration.
     */
    public void configure(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("amplify_auth_standin", Context.MODE_PRIVATE);
    }

    public void signUp(String username, String password, AuthSignUpOptions options,
                       Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        answer(onError, () -> {
            // Only empty values are refused here; a Cognito user pool also checks the password
            // against its password policy.
            if (username.isEmpty() || password.isEmpty()) {
                onError.accept(new AuthException("User name and password cannot be empty."));
            } else if (exists(username)) {
                onError.accept(new AuthException("User already exists."));
            } else {
                String email = options.getUserAttributes().get("email");
                String code = sendCode(email);
                prefs.edit().putString(username + "/password", password).putString(username + "/email", email)
                        .putString(username + "/sub", UUID.randomUUID().toString())
                        .putString(username + "/signUpCode", code).apply();
                onSuccess.accept(new AuthSignUpResult(true, new AuthNextSignUpStep(delivery(email))));
            }
        });
    }

    public void confirmSignUp(String username, String confirmationCode,
                              Consumer<AuthSignUpResult> onSuccess, Consumer<AuthException> onError) {
        answer(onError, () -> {
            String code = prefs.getString(username + "/signUpCode", null);
            if (!exists(username)) {
                onError.accept(new AuthException("User does not exist."));
            } else if (code == null) {
                onError.accept(new AuthException("User is already confirmed."));
            } else if (!code.equals(confirmationCode)) {
                onError.accept(new AuthException("Invalid verification code provided, please try again."));
            } else {
                prefs.edit().remove(username + "/signUpCode").apply();
                onSuccess.accept(new AuthSignUpResult(true, new AuthNextSignUpStep(null)));
            }
        });
    }

    public void signIn(String username, String password,
                       Consumer<AuthSignInResult> onSuccess, Consumer<AuthException> onError) {
        answer(onError, () -> {
            if (!exists(username)) {
                onError.accept(new AuthException("User does not exist."));
            } else if (!password.equals(prefs.getString(username + "/password", null))) {
                onError.accept(new AuthException("Incorrect username or password."));
            } else if (prefs.contains(username + "/signUpCode")) {
                onError.accept(new AuthException("User is not confirmed."));
            } else {
                // The access token is a random UUID, not a signed JWT as Cognito issues, so it
                // cannot be decoded as one.
                prefs.edit().putString(SIGNED_IN_USER, username)
                        .putString(ACCESS_TOKEN, UUID.randomUUID().toString()).apply();
                onSuccess.accept(new AuthSignInResult(true));
            }
        });
    }

    public void resetPassword(String username,
                              Consumer<AuthResetPasswordResult> onSuccess, Consumer<AuthException> onError) {
        answer(onError, () -> {
            if (!exists(username)) {
                onError.accept(new AuthException("User does not exist."));
            } else {
                String email = prefs.getString(username + "/email", null);
                prefs.edit().putString(username + "/resetCode", sendCode(email)).putString(RESET_USER, username).apply();
                onSuccess.accept(new AuthResetPasswordResult(new AuthNextResetPasswordStep(
                        AuthResetPasswordStep.CONFIRM_RESET_PASSWORD_WITH_CODE, delivery(email))));
            }
        });
    }

    /** Sets the new password of the user whose reset was asked for last. */
    public void confirmResetPassword(String newPassword, String confirmationCode,
                                     Action onSuccess, Consumer<AuthException> onError) {
        answer(onError, () -> {
            String username = prefs.getString(RESET_USER, "");
            if (!confirmationCode.equals(prefs.getString(username + "/resetCode", null))) {
                onError.accept(new AuthException("Invalid verification code provided, please try again."));
            } else if (newPassword.isEmpty()) {
                onError.accept(new AuthException("Password cannot be empty."));
            } else {
                prefs.edit().putString(username + "/password", newPassword).remove(username + "/resetCode")
                        .remove(RESET_USER).apply();
                onSuccess.call();
            }
        });
    }

    public void fetchAuthSession(Consumer<AuthSession> onSuccess, Consumer<AuthException> onError) {
        answer(onError, () -> {
            String username = prefs.getString(SIGNED_IN_USER, null);
            onSuccess.accept(new AWSCognitoAuthSession(username != null,
                    prefs.getString(username + "/sub", null), prefs.getString(ACCESS_TOKEN, null)));
        });
    }

    /** The signed-in user, or null. */
    public AuthUser getCurrentUser() {
        String username = prefs == null ? null : prefs.getString(SIGNED_IN_USER, null);
        return username == null ? null : new AuthUser(prefs.getString(username + "/sub", null), username);
    }

    public void signOut(Action onSuccess, Consumer<AuthException> onError) {
        answer(onError, () -> {
            prefs.edit().remove(SIGNED_IN_USER).remove(ACCESS_TOKEN).apply();
            onSuccess.call();
        });
    }

    private boolean exists(String username) {
        return prefs.contains(username + "/password");
    }

    private static String sendCode(String destination) {
        String code = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
        Log.i(TAG, "Confirmation code " + code + " sent to " + destination);
        lastCode = code;
        return code;
    }

    private static AuthCodeDeliveryDetails delivery(String email) {
        return new AuthCodeDeliveryDetails(email, AuthCodeDeliveryDetails.DeliveryMedium.EMAIL);
    }

    private void answer(Consumer<AuthException> onError, Runnable work) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (prefs == null) {
                onError.accept(new AuthException("Amplify has not been configured."));
            } else {
                work.run();
            }
        });
    }
}
