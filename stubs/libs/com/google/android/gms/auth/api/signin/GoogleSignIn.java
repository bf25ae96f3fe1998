// Stand-in for Google Sign-In (the sign-in service is not rebuilt). The account picker is the host's screen: it is
// started with GoogleSignInClient.getSignInIntent() and answers with an Intent whose extras "id", "email" and
// "idToken" carry the account (no "id": cancelled). The account signed in last is kept in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static Context appContext;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String id = data == null ? null : data.getStringExtra("id");
        if (id == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(id, data.getStringExtra("email"), data.getStringExtra("idToken"));
        remember(appContext, account);
        return Tasks.forResult(account);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String id = prefs.getString("id", null);
        return id == null ? null : new GoogleSignInAccount(id, prefs.getString("email", null), prefs.getString("idToken", null));
    }

    static void remember(Context context, GoogleSignInAccount account) {
        SharedPreferences.Editor editor = prefs(context).edit().clear();
        if (account != null) {
            editor.putString("id", account.getId()).putString("email", account.getEmail())
                    .putString("idToken", account.getIdToken());
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("google_sign_in_standin", Context.MODE_PRIVATE);
    }
}
