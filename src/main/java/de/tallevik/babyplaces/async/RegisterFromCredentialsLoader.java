/*
 * Registers a new account from the entered credentials on a background thread and, on success,
 * returns the same RegisterUser now holding the server token. Success needs a response with code 0
 * and a non-empty token; otherwise null is returned and the server's error text is stored for
 * getErrorMessage.
 */
package de.tallevik.babyplaces.async;

import android.content.Context;
import android.text.TextUtils;

import de.tallevik.babyplaces.model.auth.RegisterResponse;
import de.tallevik.babyplaces.model.auth.RegisterUser;
import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.utils.LogWrapper;
import de.tallevik.babyplaces.webservice.WSBabyPlaces;

public class RegisterFromCredentialsLoader extends DialogAsyncTaskLoader<User> {

	private final RegisterUser userData;
	private String errorMessage;

	
	public RegisterFromCredentialsLoader(Context context, RegisterUser userData) {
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
		RegisterResponse response = WSBabyPlaces.register(userData.getUsername(), userData.getEmail(), userData.getUsername(), userData.getUsername(), userData.getPassword());
		LogWrapper.d("Facebook", "register from Credentials: " + response);
		
		if((response != null) && (response.getUserToken() != null) && !TextUtils.isEmpty(response.getUserToken()) && (response.getCode() == 0))
		{
			userData.setToken(response.getUserToken());
			return userData;
		}
		else
		{
			
			// With no response at all the message is null, so callers must handle a null result
			// that carries no error text.
			errorMessage = (response != null) ? response.getError() : null;
			
		}
		return null;
	}


	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
