package de.tallevik.babyplaces.model.auth;

import de.tallevik.babyplaces.webservice.WebServiceResponseBase;

/**
 * Answer of the login call: the envelope plus the session token and the account's username.
 */
public class LoginResponse extends WebServiceResponseBase {

	private String token;

	private String username;

	public LoginResponse() {
	}

	public String getToken() {
		return token;
	}

	public String getUsername() {
		return username;
	}
}
