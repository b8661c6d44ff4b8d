/*
 * Signs a Facebook user in to the server, and registers an account when the login fails. Either
 * way, the token obtained is written into the FacebookUser passed in and that object is returned.
 * When both calls fail, the result is null and the register call's error text, if any, is kept for
 * getErrorMessage.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;
import android.text.TextUtils;

import de.tallevik.babyplaces.model.auth.FacebookUser;
import de.tallevik.babyplaces.model.auth.LoginResponse;
import de.tallevik.babyplaces.model.auth.RegisterResponse;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;

public class LoginOrRegisterFromFacebookLoader extends DialogAsyncTaskLoader<User> {
	private final FacebookUser userData;

	private String errorMessage;

	public LoginOrRegisterFromFacebookLoader(Context context, FacebookUser userData) {
		super(context);

		this.userData = userData;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();

		forceLoad();
	}

	/* This method tries to login using facebook email address + password. If this fails, a new
	* account will be registered for this email address.
	 */
	@Override
	public User loadInBackground() {
		LoginResponse loginResponse = WSBabyPlaces.login(userData.getEmail(), userData.getPassword());
		LogWrapper.d("Facebook", "login from Facebook: " + loginResponse);

		// This uses the same success test as the email login: a response with code 0 and a
		// non-empty token.
		if (loginResponse == null || loginResponse.getToken() == null
				|| TextUtils.isEmpty(loginResponse.getToken()) || loginResponse.getCode() != 0) {
			// The first register argument is the Facebook id prefixed with "fb_id_"; the other
			// fields come from userData.
			final RegisterResponse registerResponse = WSBabyPlaces.register(
					"fb_id_" + userData.fbId,
					userData.getEmail(),
					userData.getFullName(),
					userData.getUsername(),
					userData.getPassword());
			LogWrapper.d("Facebook", "register from Facebook: " + registerResponse);

			if (registerResponse == null || registerResponse.getUserToken() == null
					|| TextUtils.isEmpty(registerResponse.getUserToken())
					|| registerResponse.getCode() != 0) {
				if (registerResponse != null) {
					errorMessage = registerResponse.getError();
				}

				return null;
			} else {
				this.userData.setToken(registerResponse.getUserToken());
			}
		} else {
			// Only the token is set here; unlike the email login, the username is left as it was.
			this.userData.setToken(loginResponse.getToken());
		}

		return this.userData;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
