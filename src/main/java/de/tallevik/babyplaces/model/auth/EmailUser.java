/*
 * User built from an email and password given directly into the inherited fields.
 */
package de.tallevik.babyplaces.model.auth;

public class EmailUser extends User {

	private static final long serialVersionUID = 6421936337578070053L;

	public EmailUser(String email, String password) {
		this.email = email;
		this.password = password;
	}

}
