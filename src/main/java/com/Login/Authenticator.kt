package com.Login

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.amplifyframework.auth.cognito.AWSCognitoAuthSession
import com.amplifyframework.core.Action
import com.amplifyframework.core.Amplify
import com.amplifyframework.core.Consumer
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignIn

private const val TAG = "SSSS Authenticator"

/**
 * Refreshes AppHelper from whichever provider holds a signed-in user (Facebook, then Google, then Cognito), then
 * calls back on the UI thread. No call back when no one is signed in.
 */
fun fetchAuthStatusFromAllProviders(activity: Activity, callback: AuthenticationCallBackInterface) {
    AppHelper.init(activity.applicationContext)
    val facebookToken = AccessToken.getCurrentAccessToken()
    if (facebookToken != null && !facebookToken.isExpired) {
        AppHelper.setUserIdSocialNCognito("FB_" + facebookToken.userId)
        AppHelper.setIdentityProvider(AppHelper.SignInIdentityProvider.Facebook)
        retrieveCognitoSubAfterSocialSignIn(facebookToken.token, "facebook")
        onUiThread { callback.onAuthenticatedAfterFetch() }
    } else if (!fetchGoogleAuthStatus(activity, callback)) {
        fetchCongitoAuthStatus(callback)
    }
}

/**
 * Refreshes AppHelper from the Cognito user pool session (after a Cognito sign-in).
 */
fun fetchCongitoAuthStatus(callback: AuthenticationCallBackInterface) {
    Amplify.Auth.fetchAuthSession(
            Consumer { session ->
                val user = Amplify.Auth.currentUser
                if (session.isSignedIn && user != null) {
                    val cognitoSession = session as AWSCognitoAuthSession
                    AppHelper.setUserIdSocialNCognito(user.username)
                    AppHelper.updateSignInInfo(cognitoSession.userSub.value, cognitoSession.userPoolTokens.value?.accessToken,
                            AppHelper.SignInIdentityProvider.Cognito, user.username)
                    onUiThread { callback.onAuthenticatedAfterFetch() }
                }
            },
            Consumer { Log.e(TAG, "fetchCongitoAuthStatus: " + it.message) })
}

/**
 * Refreshes AppHelper from the Google account signed in last (after a Google sign-in).
 */
fun <T> fetchGoogleAuthStatus(activity: T) where T : Activity, T : AuthenticationCallBackInterface {
    fetchGoogleAuthStatus(activity, activity)
}

private fun fetchGoogleAuthStatus(activity: Activity, callback: AuthenticationCallBackInterface): Boolean {
    val account = GoogleSignIn.getLastSignedInAccount(activity) ?: return false
    val idToken = account.idToken
    if (idToken == null) {
        Log.e(TAG, "fetchGoogleAuthStatus: the Google account carries no id token")
        return false
    }
    AppHelper.setUserIdSocialNCognito("GG_" + account.id)
    AppHelper.setIdentityProvider(AppHelper.SignInIdentityProvider.Google)
    retrieveCognitoSubAfterSocialSignIn(idToken, "google")
    onUiThread { callback.onAuthenticatedAfterFetch() }
    return true
}

/**
 * Signs out of the Cognito user pool and clears AppHelper.
 */
fun signOutCognito() {
    Amplify.Auth.signOut(Action { Log.d(TAG, "signOutCognito: signed out") },
            Consumer { Log.e(TAG, "signOutCognito: " + it.message) })
    AppHelper.setIdentityProvider(null)
    AppHelper.setUserIdSocialNCognito(null)
    AppHelper.updateSignInInfo(null, null, null, null)
}

private fun onUiThread(block: () -> Unit) {
    Handler(Looper.getMainLooper()).post { block() }
}
