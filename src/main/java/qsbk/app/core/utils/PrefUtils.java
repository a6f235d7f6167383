/*
 * Reads and writes the app's default shared preferences, resolving them on each call from the
 * context held by AppManager, which must be initialized first.
 */
package qsbk.app.core.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PrefUtils {

    private static PrefUtils sInstance;

    public static synchronized PrefUtils instance() {
        if (sInstance == null) {
            sInstance = new PrefUtils();
        }
        return sInstance;
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(AppManager.getInstance().getAppContext());
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // already sees the new value.
        getPrefs().edit().putString(key, value).apply();
    }

    public void removeKey(String key) {
        // Removing a key that is not stored has no effect.
        getPrefs().edit().remove(key).apply();
    }
}
