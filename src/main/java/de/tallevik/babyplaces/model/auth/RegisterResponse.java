package de.tallevik.babyplaces.model.auth;

import com.google.gson.annotations.SerializedName;

import de.tallevik.babyplaces.webservice.WebServiceResponseBase;

/**
 * Answer of the register call: the envelope plus the new account's session token.
 */
public class RegisterResponse extends WebServiceResponseBase {

	@SerializedName("user_token")
	private String userToken;

	public RegisterResponse() {
	}

	public String getUserToken() {
		return userToken;
	}
}
