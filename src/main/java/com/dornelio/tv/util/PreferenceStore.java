/*
 * Reads and writes string and int values in one named private preferences file.
 */
package com.dornelio.tv.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small wrapper over one private SharedPreferences file; writes are applied asynchronously.
 */
public class PreferenceStore {
    private SharedPreferences preferences;

    public PreferenceStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        // Returns defValue when the key is absent.
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // sees the new value but a crash before the write may lose it.
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }
}
