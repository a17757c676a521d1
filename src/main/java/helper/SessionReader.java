/*
 * Stores the signed-in user's name, uid, uzaklik and guncelleme as strings in the oturum
 * preferences. A stored name is what counts as being signed in.
 */
package helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

// The signed-in user's session, kept in SharedPreferences
public class SessionReader {
    private final SharedPreferences prefs;

    public SessionReader(Context context) {
        prefs = context.getSharedPreferences("oturum", Context.MODE_PRIVATE);
    }

    // "success" is the literal "true"/"false"; uzaklik in metres, guncelleme in milliseconds
    public HashMap<String, String> getUserDetails() {
        HashMap<String, String> user = new HashMap<String, String>();
        // Only the presence of name decides the state; other keys that are missing then come back
        // from getString's default.
        boolean loggedIn = prefs.contains("name");
        user.put("success", loggedIn ? "true" : "false");
        if (loggedIn) {
            for (String key : new String[]{"name", "uid", "uzaklik", "guncelleme"}) {
                user.put(key, prefs.getString(key, ""));
            }
        }
        return user;
    }

    public void save(String name, String uid, String uzaklik, String guncelleme) {
        prefs.edit().putString("name", name).putString("uid", uid)
                .putString("uzaklik", uzaklik).putString("guncelleme", guncelleme).commit();
    }

    public void saveSettings(String uzaklik, String minutes, String name) {
        // Minutes are turned into milliseconds: 15 gives 900000 and 45 gives 2700000. Non-numeric
        // text throws NumberFormatException, and more than 35791 minutes overflows int. Writing
        // name here also keeps the user signed in.
        prefs.edit().putString("uzaklik", uzaklik)
                .putString("guncelleme", String.valueOf(Integer.parseInt(minutes) * 60000))
                .putString("name", name).commit();
    }

    void clear() {
        // Removes every key, name included, so getUserDetails then reports "false".
        prefs.edit().clear().commit();
    }
}
