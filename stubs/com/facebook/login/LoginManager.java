// Stand-in for the Facebook SDK 4.x LoginManager (no network, no login screen): a login answers
// later on the main thread, as the real one does after onActivityResult, signing in as the
// identity in FacebookStandIn, or cancelling or failing when FacebookStandIn says so.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookStandIn;

import java.util.Collection;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(60);
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The CallbackManager is ignored and the callback is kept here, where the SDK delivers the
     * result through CallbackManager.onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The activity and permissions are ignored and no login screen opens; a success gets a token
     * that lasts a fixed 60 days.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> loginCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String failure = FacebookStandIn.takeFailNextLogin();
                if (FacebookStandIn.takeCancelNextLogin()) {
                    if (loginCallback != null) {
                        loginCallback.onCancel();
                    }
                } else if (failure != null) {
                    if (loginCallback != null) {
                        loginCallback.onError(new FacebookException(failure));
                    }
                } else {
                    AccessToken token = new AccessToken(new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
                    AccessToken.setCurrentAccessToken(token);
                    if (loginCallback != null) {
                        loginCallback.onSuccess(new LoginResult(token));
                    }
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
