package de.tallevik.babyplaces.model.auth;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The signed-in account: credentials plus the token the server issued. Java-serialised as the
 * stored session, so subclasses declare their own serialVersionUID.
 */
public abstract class User implements Serializable {

	private static final long serialVersionUID = -3580245612906329482L;

	protected String email;
	protected String password;
	protected String username;
	protected String token;
	protected String fullName;

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	/**
	 * Logged in means the server has issued a non-empty token.
	 */
	public boolean isLoggedIn() {
		return !TextUtils.isEmpty(token);
	}
}
