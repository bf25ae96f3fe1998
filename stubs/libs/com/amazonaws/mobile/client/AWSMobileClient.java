// Stand-in for the AWS mobile client's hosted sign-in UI (the sign-in service is not rebuilt): showSignIn opens the
// hosted sign-up page in the browser (the host's screen); the page's myapp:// redirect carrying a code, handed to
// handleAuthResponse, signs the user in and answers the waiting showSignIn callback. Answers come on the main looper.
package com.amazonaws.mobile.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AWSMobileClient {
    static final String HOSTED_UI = "https://hosted-ui.example/signup";
    static final String REDIRECT_URI = "myapp://callback/";

    private static final AWSMobileClient instance = new AWSMobileClient();
    private UserState userState = UserState.SIGNED_OUT;
    private Callback<UserStateDetails> waitingSignIn;

    public static AWSMobileClient getInstance() {
        return instance;
    }

    public void initialize(Context context, Callback<UserStateDetails> callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(new UserStateDetails(userState)));
    }

    public void showSignIn(Activity activity, SignInUIOptions options, Callback<UserStateDetails> callback) {
        waitingSignIn = callback;
        Uri page = Uri.parse(HOSTED_UI).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("scope", TextUtils.join(" ", options.getHostedUIOptions().getScopes()))
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
    }

    public boolean handleAuthResponse(Intent intent) {
        Uri data = intent.getData();
        if (data == null || data.getQueryParameter("code") == null) {
            return false;
        }
        userState = UserState.SIGNED_IN;
        if (waitingSignIn != null) {
            waitingSignIn.onResult(new UserStateDetails(userState));
            waitingSignIn = null;
        }
        return true;
    }
}
