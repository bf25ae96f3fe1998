// Stand-in for the Facebook SDK set-up (the sign-in service is not rebuilt): keeps the application context, through
// which the current access token is remembered.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
