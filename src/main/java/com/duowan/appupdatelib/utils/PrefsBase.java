/*
 * Stores every value as a string in SharedPreferences and parses it back on read. Ints and
 * booleans therefore survive as text, and a missing or unparsable entry yields the caller's
 * default. Writes use apply, which commits asynchronously.
 */
package com.duowan.appupdatelib.utils;

import android.content.SharedPreferences;
import android.text.TextUtils;

import app.logs.LoggerProxy;

public abstract class PrefsBase {

    public final SharedPreferences preferences;

    public PrefsBase(SharedPreferences sharedPreferences) {
        this.preferences = sharedPreferences;
    }

    /**
     * An empty or absent value returns defVal; "12" returns 12, and "abc" also falls back to
     * defVal.
     */
    public int getInt(String key, int defVal) {
        final String rawValue = getString(key);
        if (TextUtils.isEmpty(rawValue)) {
            return defVal;
        } else {
            return parseIntOr(rawValue, defVal);
        }
    }

    public boolean getBoolean(String key, boolean defVal) {
        final String string = getString(key);
        if (TextUtils.isEmpty(string)) {
            return defVal;
        }
        try {
            // parseBoolean returns true only for "true", ignoring case, and returns false for any
            // other text instead of throwing.
            return Boolean.parseBoolean(string);
        } catch (Exception e) {
            LoggerProxy.INSTANCE.e("YSharedPref", "getBoolean failed to parse value for key: " + key + ", rawValue:" + string, e);
            return defVal;
        }
    }

    public void putInt(String key, int value) {
        putString2(key, String.valueOf(value));
    }

    public void clear2() {
        // Removes every key in this preferences file, not only the ones written through this
        // class.
        preferences.edit().clear().apply();
    }

    public void putBoolean(String key, boolean value) {
        putString2(key, String.valueOf(value));
    }

    public final void putString2(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public final String getString(String key) {
        // The null default makes absent keys read as null, which getInt and getBoolean treat as
        // empty.
        return preferences.getString(key, null);
    }

    public String getStringWithDefault(String key, String defV) {
        return preferences.getString(key, defV);
    }

    public int getIntOrMinusOne(String key) {
        return getInt(key, -1);
    }

    public String readString(String key) {
        return getString(key);
    }

    public void setString(String key, String value) {
        putString2(key, value);
    }

    public final int parseIntOr(String value, int defVal) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException numberFE) {
            return defVal;
        }
    }
}
