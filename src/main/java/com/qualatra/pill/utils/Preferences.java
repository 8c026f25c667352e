/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each setter stores its
 * single value through apply(), which updates memory at once and writes to disk in the background,
 * so a following get sees the new value.
 */
package com.qualatra.pill.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualatra.pill.R;

/**
 * Reads and writes one SharedPreferences file. Without a name it is PREFS_NAME, the file the
 * preference screens write.
 */
public class Preferences {

    private SharedPreferences sharedPreferences;

    public Preferences(Context context) {
        this(context, context.getString(R.string.PREFS_NAME));
    }

    public Preferences(Context context, String name) {
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String get(String key, String defValue) {
        return sharedPreferences.getString(key, defValue);
    }

    /**
     * The default comes back when the key is missing; a key stored under another type makes
     * getBoolean throw ClassCastException.
     */
    public boolean get(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    public void set(String key, String value) {
        sharedPreferences.edit().putString(key, value).apply();
    }

    public void set(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public void set(String key, int value) {
        sharedPreferences.edit().putInt(key, value).apply();
    }
}
