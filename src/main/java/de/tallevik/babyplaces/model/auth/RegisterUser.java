/*
 * User built from a username, email and password; its token and full name start null, so
 * isLoggedIn is false.
 */
package de.tallevik.babyplaces.model.auth;

public class RegisterUser extends User {

	private static final long serialVersionUID = 2873516649812213307L;

	public RegisterUser(String username, String email, String password) {
		this.username = username;
		this.email = email;
		this.password = password;
	}

}
