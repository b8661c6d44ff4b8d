/*
 * Persists the logged-in user as a Base64 string of the serialized User under the "user" key of
 * the private "session" preferences, so the user stored by saveSession comes back from the next
 * restoreSession call.
 */
package de.tallevik.babyplaces.localstorage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.tallevik.babyplaces.model.auth.User;
import de.tallevik.babyplaces.utils.LogWrapper;

import java.io.IOException;

import net.iharder.Base64;

public class SessionStorage {

    public static User restoreSession(Context context) {
        // Null means no session: nothing stored, an empty string, or a value that can't be
        // decoded.
        User out = null;
        try {
            String itemListSerialized = context.getSharedPreferences("session", Context.MODE_PRIVATE).getString("user", null);
            if (itemListSerialized != null && !TextUtils.isEmpty(itemListSerialized)) {
                out = (User) Base64.decodeToObject(itemListSerialized);
            }
        } catch (IOException e) {
            LogWrapper.e("SessionStorage", "restoreSession", e);
        } catch (ClassNotFoundException e) {
            LogWrapper.e("SessionStorage", "restoreSession", e);
        }
        return out;
    }

    public static void saveSession(Context context, User user) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences("session", Context.MODE_PRIVATE).edit();
            // Passing null removes the key, which ends the session: restoreSession then returns
            // null.
            if (user != null) {
                editor.putString("user", Base64.encodeObject(user));
            } else {
                editor.remove("user");
            }
            editor.commit();
        } catch (IOException e) {
            LogWrapper.e("SessionStorage", "saveSession", e);
        }
    }
}
