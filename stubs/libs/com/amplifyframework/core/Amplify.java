// Stand-in for Amplify's entry point (the sign-in service is not rebuilt): its Auth category, which keeps its
// accounts through the context given to configure.
package com.amplifyframework.core;

import android.content.Context;

import com.amplifyframework.auth.AuthCategory;

public final class Amplify {
    public static final AuthCategory Auth = new AuthCategory();

    public static void configure(Context context) {
        Auth.configure(context);
    }
}
