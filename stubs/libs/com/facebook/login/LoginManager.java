// Stand-in for the Facebook Login manager (the sign-in service is not rebuilt). The login dialog is the host's
// screen: it is started for result with the action LOGIN_ACTION and request code REQUEST_CODE, and answers RESULT_OK
// with the extras "token", "userId" and optionally "expires" (epoch ms; 60 days when absent), or RESULT_CANCELED.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {
    public static final String LOGIN_ACTION = "com.facebook.LOGIN";
    public static final int REQUEST_CODE = 0xFB;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(LOGIN_ACTION)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions)), REQUEST_CODE);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE,
                (requestCode, resultCode, data) -> onActivityResult(resultCode, data, callback));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean onActivityResult(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra("token");
        String userId = data == null ? null : data.getStringExtra("userId");
        if (token == null || userId == null) {
            callback.onError(new FacebookException("The login result carries no access token."));
            return true;
        }
        long expires = data.getLongExtra("expires", System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60));
        AccessToken accessToken = new AccessToken(token, userId, new Date(expires));
        AccessToken.setCurrentAccessToken(accessToken);
        callback.onSuccess(new LoginResult(accessToken));
        return true;
    }
}
