/*
 * Logs a user in with email and password. On success, the token and username from the server are
 * written into the EmailUser passed in, and that same object is returned. On failure the result is
 * null, and the server's error text, if any, is kept for getErrorMessage.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;
import android.text.TextUtils;

import de.tallevik.babyplaces.model.auth.EmailUser;
import de.tallevik.babyplaces.model.auth.LoginResponse;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;

public class LoginFromCredentialsLoader extends DialogAsyncTaskLoader<User> {
	private final EmailUser userData;

	private String errorMessage;

	public LoginFromCredentialsLoader(Context context, EmailUser userData) {
		super(context);

		this.userData = userData;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		forceLoad();
	}

	@Override
	public User loadInBackground() {
		LoginResponse loginResponse = WSBabyPlaces.login(userData.getEmail(), userData.getPassword());
		LogWrapper.d("Facebook", "login from Email: " + loginResponse);

		// Success needs a response with code 0 and a non-empty token. A null response leaves
		// errorMessage unchanged.
		if (loginResponse == null || loginResponse.getToken() == null
				|| TextUtils.isEmpty(loginResponse.getToken()) || loginResponse.getCode() != 0) {
			if (loginResponse != null) {
				errorMessage = loginResponse.getError();
			}
			return null;
		}

		this.userData.setToken(loginResponse.getToken());
		this.userData.setUsername(loginResponse.getUsername());
		return this.userData;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
