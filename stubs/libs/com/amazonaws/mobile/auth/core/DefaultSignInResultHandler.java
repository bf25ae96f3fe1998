// Stand-in for the AWS mobile sign-in result handler base (the sign-in service is not rebuilt): told when a
// provider's sign-in succeeded or was cancelled.
package com.amazonaws.mobile.auth.core;

import android.app.Activity;

public abstract class DefaultSignInResultHandler {
    public abstract void onSuccess(Activity signInActivity, IdentityProvider identityProvider);

    public abstract boolean onCancel(Activity callingActivity);
}
