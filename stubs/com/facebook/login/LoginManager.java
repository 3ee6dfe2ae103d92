// Stands in for the Facebook SDK (com.facebook.login.LoginManager): sign-in answers with the
// account registered through com.facebook.FacebookAccount, or is cancelled when there is none.
// No activity is started and no network call made; the result reaches the registered callback
// on the main looper, as the SDK's does after its login activity returns.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAccount;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            String userId = FacebookAccount.registeredId();
            if (userId == null) {
                if (callback != null) {
                    callback.onCancel();
                }
                return;
            }
            AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), userId);
            AccessToken.setCurrentAccessToken(accessToken);
            if (callback != null) {
                callback.onSuccess(new LoginResult(accessToken));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
