package com.Dortetec;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.amazonaws.mobile.auth.core.DefaultSignInResultHandler;
import com.amazonaws.mobile.auth.core.IdentityProvider;

/**
 * Sign-in handler triggered by successful sign-in
 */
public class SignInHandler extends DefaultSignInResultHandler {
  private static final String LOG_TAG = SignInHandler.class.getSimpleName();

  /**
   * Performs application-specific tasks when the provider successfully signs in.
   * @param signInActivity The sign-in activity.
   * @param identityProvider The provider used for sign-in.
   */
  @Override
  public void onSuccess(final Activity signInActivity, final IdentityProvider identityProvider) {

    // Log the sign-in for debuggability
    if (identityProvider != null) {
      // Logging and the toast need a non-null provider. The move to ZonesActivity happens either
      // way, and CLEAR_TOP removes activities stacked above an existing ZonesActivity.
      Log.d(LOG_TAG, String.format("User sign-in with %s provider succeeded",
          identityProvider.getDisplayName()));

      Toast.makeText(signInActivity, String.format(signInActivity.getString(R.string.sign_in_succeeded_message_format),
          identityProvider.getDisplayName()), Toast.LENGTH_LONG).show();
    }

  // Move the user to next activity screen
    signInActivity.startActivity(new Intent(signInActivity, ZonesActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
  }

  @Override
  public boolean onCancel(final Activity callingActivity) {
    return true;
  }
}
