/*
 * Wraps the application's default SharedPreferences in a lazily created, process-wide instance
 * with typed getters and setters. Every getter returns its default, and every setter does nothing,
 * when no preferences object exists. Writes go through apply, so reads in this process see them at
 * once while the disk write runs in the background. getInt, getString, getBooleanOrDefault and the
 * methods built on them convert a value stored under another type through its text. The other
 * getters let the ClassCastException through to the caller.
 */
package com.dorvarex.girgir.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tv.athena.util.AppContextHolder;

/**
 * Android偏好设置辅助类（全局生命周期）
 */
public class PreferenceHelper {
    public Context context;
    public SharedPreferences preferences;

    public volatile static PreferenceHelper instance;

    /**
     * Double-checked locking: the volatile field lets other threads see a fully built instance
     * without taking the lock.
     */
    public static PreferenceHelper getInstance() {
        if (instance == null) {
            synchronized (PreferenceHelper.class) {
                if (instance == null) {
                    instance = new PreferenceHelper();
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so extra instances can exist; each one reads the same default
     * preferences through the context from AppContextHolder.
     */
    public PreferenceHelper() {
        if (context == null) {
            context = AppContextHolder.getContext();
        }
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(context);
        }
    }

    public void putInt(String key, int data) {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, data);
        editor.apply();
    }

    public boolean getBoolean(String key) {
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean data) {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, data);
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        if (preferences == null) {
            return defaultValue;
        }
        try {
            return preferences.getInt(key, defaultValue);
        } catch (ClassCastException e) {
            try {
                // A value stored as the string "42" reads as 42, while "abc" yields defaultValue.
                return Integer.parseInt(keptAsOtherType(key));
            } catch (NumberFormatException notANumber) {
                return defaultValue;
            }
        }
    }

    public String getString(String key, String defaultValue) {
        if (preferences == null) {
            return defaultValue;
        }
        try {
            return preferences.getString(key, defaultValue);
        } catch (ClassCastException e) {
            // A stored int 5 comes back as the text "5".
            return keptAsOtherType(key);
        }
    }

    public boolean getBooleanOrDefault(String key, boolean defaultValue) {
        if (preferences == null) {
            return defaultValue;
        }
        try {
            return preferences.getBoolean(key, defaultValue);
        } catch (ClassCastException e) {
            String value = keptAsOtherType(key);
            // Only the exact texts "true" and "false" convert; "TRUE" or "1" yield defaultValue.
            return "true".equals(value) || "false".equals(value) ? Boolean.parseBoolean(value) : defaultValue;
        }
    }

    /**
     * The text of a value kept under another type than the one asked for: the config center's values
     * (AppConfigV2) are kept as text and read as the type of their default, and the other way round.
     */
    private String keptAsOtherType(String key) {
        // Reached only after a ClassCastException, so the key is present in the map.
        return String.valueOf(preferences.getAll().get(key));
    }

    public void putString(String key, String data) {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, data);
        editor.apply();
    }

    public long getLong(String key, long defaultValue) {
        if (preferences == null) {
            return defaultValue;
        }
        // Unlike getInt, there is no fallback here: a value stored under another type throws
        // ClassCastException.
        return preferences.getLong(key, defaultValue);
    }

    public int getIntOrZero(String key) {
        if (preferences == null) {
            return 0;
        }
        return preferences.getInt(key, 0);
    }

    public long getLongOrZero(String key) {
        if (preferences == null) {
            return 0;
        }
        return preferences.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        if (preferences == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public String getStringOrEmpty(String key) {
        if (preferences == null) {
            return "";
        }
        return preferences.getString(key, "");
    }

    /**
     * Same as getBooleanOrDefault, text fallback included, unlike the one-argument getBoolean.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return getBooleanOrDefault(key, defaultValue);
    }

    public String getStringOrNull(String key) {
        if (preferences == null) {
            return null;
        }
        // Goes through getString, so a value stored under another type comes back as its text.
        return getString(key, null);
    }

    public boolean contains(String key) {
        return preferences != null && preferences.contains(key);
    }
}
