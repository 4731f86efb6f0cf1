/*
 * Wraps one private SharedPreferences file, app_preferences; each getter supplies a default and
 * each setter saves one key.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's stored settings and session; a missing string reads as "". */
public class PreferenceHelper {
    private final SharedPreferences preferences;

    public PreferenceHelper(Context context) {
        preferences = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after it sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public boolean getBoolean(String key) {
        // An unset key reads as false.
        return preferences.getBoolean(key, false);
    }

    public void put(String key, Boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
