// Stand-in for the Facebook sign-in service (no network): holds the identity that the stand-in
// login signs in as and that a Graph "me" request answers with, and the outcome of the next login.
package com.facebook;

import java.util.LinkedHashMap;
import java.util.Map;

public class FacebookStandIn {

    /** Graph "me" fields of the stand-in identity, in Graph key names; a null value is left out. */
    public static final Map<String, String> identity = new LinkedHashMap<String, String>();

    private static boolean cancelNextLogin;
    private static String failNextLogin;

    static {
        setDefaultIdentity();
    }

    /** Default identity, no next-login outcome, nobody logged in. */
    public static void reset() {
        setDefaultIdentity();
        cancelNextLogin = false;
        failNextLogin = null;
        AccessToken.setCurrentAccessToken(null);
    }

    private static void setDefaultIdentity() {
        identity.clear();
        identity.put("id", "1000001");
        identity.put("email", "anna.beispiel@example.com");
        identity.put("name", "Anna Beispiel");
        identity.put("first_name", "Anna");
        identity.put("last_name", "Beispiel");
        identity.put("link", null);
        identity.put("gender", "female");
        identity.put("locale", "de_DE");
    }

    /** The next login answers onCancel. */
    public static void cancelNextLogin() {
        cancelNextLogin = true;
        failNextLogin = null;
    }

    /** The next login answers onError(new FacebookException(message)). */
    public static void failNextLogin(String message) {
        failNextLogin = message;
        cancelNextLogin = false;
    }

    public static boolean takeCancelNextLogin() {
        boolean cancel = cancelNextLogin;
        cancelNextLogin = false;
        return cancel;
    }

    public static String takeFailNextLogin() {
        String message = failNextLogin;
        failNextLogin = null;
        return message;
    }
}
