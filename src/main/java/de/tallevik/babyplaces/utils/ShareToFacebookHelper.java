/*
 * Wraps the Facebook SDK for login, access-token upkeep and posting to the user's feed. A cached
 * AccessToken starts as the SDK's current token and is overwritten by an AccessTokenTracker on
 * each change and by asynchronous refresh callbacks. login registers a callback with the
 * CallbackManager and starts the login flow, so the hosting activity has to pass its results
 * through onActivityResult for that callback to run. wallPost sends a POST to me/feed with the
 * token the caller passes in.
 */
package de.tallevik.babyplaces.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.util.Arrays;

/**
 * Utility class for handling everything required for interacting
 * with Facebook.
 */
public class ShareToFacebookHelper {
	private AccessToken mAccessToken;
	private final CallbackManager callbackManager;
	private String[] mPermissions;
	
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the activity result to the CallbackManager, which delivers the login outcome to
		// the callback registered in login.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	public ShareToFacebookHelper(Context context, String[] permissions) {
		// The tracker is not stored. Its callback replaces mAccessToken whenever the SDK reports a
		// new current token, which also overwrites a value set through setAccessToken.
		new AccessTokenTracker() {
		     @Override
		     protected void onCurrentAccessTokenChanged(
		             AccessToken oldAccessToken,
		             AccessToken currentAccessToken) {
		        // Set the access token using 
		    	// currentAccessToken when it's loaded or set.
		    	mAccessToken = currentAccessToken;
		     }
		};
		mAccessToken = AccessToken.getCurrentAccessToken();
		callbackManager = CallbackManager.Factory.create();
		mPermissions = permissions;
	}
	
	/**
	 * Starts an asynchronous refresh only when a cached token exists and is expired; a null token
	 * is left alone.
	 */
	public void extendAccessTokenIfNeeded() {
		// Current Access Token
		if (mAccessToken != null && mAccessToken.isExpired()) {
			// Refresh the Current Access Token
			AccessToken.AccessTokenRefreshCallback callback = new AccessToken.AccessTokenRefreshCallback() {
				@Override
				public void OnTokenRefreshed(AccessToken accessToken) {
					mAccessToken = accessToken;
				}
				@Override
				public void OnTokenRefreshFailed(FacebookException exception) {
				}
			};
			// The refresh returns at once. mAccessToken is replaced later only on success, and a
			// failure leaves the expired token cached.
			AccessToken.refreshCurrentAccessTokenAsync(callback);
		}else {
			// In this branch the expiry condition is already false, so getAccessToken returns the
			// cached field unchanged.
			mAccessToken = getAccessToken();
		}
	}

	/**
	 * Returns the cached token immediately, so while a refresh it starts is still running, the
	 * caller gets the expired token, or null if none is cached.
	 */
	public AccessToken getAccessToken() {
		// Current Access Token
		if (mAccessToken != null && mAccessToken.isExpired()) {
			// Refresh the Current Access Token
			AccessToken.AccessTokenRefreshCallback callback = new AccessToken.AccessTokenRefreshCallback() {
				@Override
				public void OnTokenRefreshed(AccessToken accessToken) {
					mAccessToken = accessToken;
				}
				@Override
				public void OnTokenRefreshFailed(FacebookException exception) {
				}
			};
			AccessToken.refreshCurrentAccessTokenAsync(callback);
		}
		return mAccessToken;
	}
	
	public void logout() {
		LoginManager.getInstance().logOut();
	}
	
	public boolean login(Activity activity, final FacebookCallback facebookCallback) {
		LoginManager.getInstance().registerCallback(callbackManager, facebookCallback);
		// The method returns true regardless of the login outcome, which arrives later through the
		// registered callback.
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(mPermissions));
		return true;
	}
	
	public void wallPost(AccessToken accessToken, GraphRequest.GraphJSONObjectCallback graphCallback, String name, String caption, String description, String message, String link, String picture){
		Bundle params = new Bundle();
		if (name != null) {
			params.putString("name", name);
		}
		if (caption != null) {
			params.putString("caption", caption);
		}
		if (description != null) {
			params.putString("description", description);
		}
		if (message != null) {
			params.putString("message", message);
		}
		if (link != null) {
			params.putString("link", link);
		}
		if (picture != null) {
			params.putString("picture", picture);
		}
		
		// A me request is built only to bind the token and callback. Its path and method are then
		// switched to a POST on me/feed, with only the non-null fields as parameters, and the
		// response reaches graphCallback asynchronously.
		GraphRequest request = GraphRequest.newMeRequest(accessToken, graphCallback);
		request.setParameters(params);
		request.setGraphPath("me/feed");
		request.setHttpMethod(HttpMethod.POST);
		request.executeAsync();
	}
	
	public void setAccessToken(AccessToken token) {
		this.mAccessToken = token;
	}
	
}
