/*
 * Wraps one private SharedPreferences file named by NAME. Each getSession call builds a new
 * wrapper, but all of them read and write the same store. Each write is a separate edit saved with
 * apply.
 */
package io.radiobox.session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store kept on the device (SharedPreferences). A missing key reads as "", 0 or false.
 */
public class Session {
    private static final String NAME = "RadioBoxSession";
    private final SharedPreferences preferences;

    private Session(Context context) {
        // The application context is used, so a wrapper built from an activity does not keep that
        // activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static Session getSession(Context context) {
        return new Session(context);
    }

    /**
     * Needed to tell a stored "", 0 or false apart from a key that was never written.
     */
    public boolean has(String key) {
        return preferences.contains(key);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void put(String key, String value) {
        // apply makes the value readable at once and writes it to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
