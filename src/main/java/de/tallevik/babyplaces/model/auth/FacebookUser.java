/*
 * User derived from a Facebook profile: the email and password are built from the Facebook id, and
 * the full name and username from the first and last names.
 */
package de.tallevik.babyplaces.model.auth;

import android.text.TextUtils;

import com.facebook.model.UserBasic;

import de.tallevik.babyplaces.utils.Utils;

public class FacebookUser extends User {

  private static final long serialVersionUID = -7289677047248308022L;
  private static final String FACEBOOK_PASSWORD_PREFIX = "bpp_";

  public String fbId;

  public FacebookUser(UserBasic fbUserData) {
    super();
    this.email = fbUserData.getId() + "@facebook.com";
    this.password = FACEBOOK_PASSWORD_PREFIX + fbUserData.getId();

    this.fbId = fbUserData.getId();

    StringBuilder sb = new StringBuilder();

    String first = fbUserData.getFirstName();
    String last = fbUserData.getLastName();

    if (first == null) {
      first = "";
    }
    
    if (last == null) {
      last = "";
    }
    
    // The full name uses the untrimmed parts, so null first and last names give a single space.
    setFullName(first + " " + last);
    
    first = first.trim();
    last = last.trim();

    // The username is Utils.capitalize of the first name plus the last name's initial, e.g. last
    // name "schmidt" appends " S."; an empty last name adds nothing.
    sb.append(Utils.capitalize(first));

    if (!TextUtils.isEmpty(last)) {
      sb.append(" ");
      sb.append(last.substring(0, 1).toUpperCase());
      sb.append(".");
    }

    this.username = sb.toString();
  }

  @Override
  public String toString() {
    return "FacebookUser [token=" + token + ", username=" + username + ", email=" + email
        + ", password=" + password + "]";
  }

}
