// Stand-in for the Facebook SDK 4.x AccessToken (no network): the current token is kept in memory,
// a refresh answers with it, and trackers hear of every change.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public final class AccessToken {

    public interface AccessTokenRefreshCallback {
        void OnTokenRefreshed(AccessToken accessToken);

        void OnTokenRefreshFailed(FacebookException exception);
    }

    private static AccessToken currentAccessToken;

    private final Date expires;

    public AccessToken(Date expires) {
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken oldAccessToken = currentAccessToken;
        currentAccessToken = accessToken;
        if (oldAccessToken != accessToken) {
            AccessTokenTracker.notifyChanged(oldAccessToken, accessToken);
        }
    }

    /**
     * No request is made: the refresh answers later on the main thread with the unchanged current
     * token, where the SDK fetches a new token from the server.
     */
    public static void refreshCurrentAccessTokenAsync(final AccessTokenRefreshCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AccessToken accessToken = currentAccessToken;
                if (accessToken != null) {
                    callback.OnTokenRefreshed(accessToken);
                } else {
                    callback.OnTokenRefreshFailed(new FacebookException("No current access token to refresh"));
                }
            }
        });
    }

    public boolean isExpired() {
        return new Date().after(expires);
    }
}
