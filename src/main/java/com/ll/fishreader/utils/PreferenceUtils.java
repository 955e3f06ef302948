/*
 * Wraps the app's single private SharedPreferences file as a lazily created shared instance with
 * typed getters and setters. Writes go through apply, which updates memory at once and disk in the
 * background, unless a commit overload asks for a synchronous write. Sets are copied in both
 * directions so the stored set is never handed out or aliased. One overload of putLong writes to a
 * different file named by the caller.
 */
package com.ll.fishreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ll.fishreader.App;

import java.util.HashSet;
import java.util.Set;

/**
 * Key-value settings kept in the app's SharedPreferences.
 */
public class PreferenceUtils {
    private static final String PREFS_NAME = "fishreader_prefs";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PreferenceUtils sInstance;
    private final SharedPreferences mPrefs;

    private PreferenceUtils(String name) {
        mPrefs = App.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance() {
        // The first check skips locking once the instance exists; the second, inside the lock,
        // stops two threads that passed the first check from both creating one.
        if (sInstance == null) {
            synchronized (PreferenceUtils.class) {
                if (sInstance == null) {
                    sInstance = new PreferenceUtils(PREFS_NAME);
                }
            }
        }
        return sInstance;
    }

    /** Returns "" when the key is absent. */
    public String getString(String key) {
        return mPrefs.getString(key, "");
    }

    public void putString(String key, String value) {
        mPrefs.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int def) {
        return mPrefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        putInt(key, value, false);
    }

    /** commit: write synchronously instead of in the background. */
    public void putInt(String key, int value, boolean commit) {
        SharedPreferences.Editor editor = mPrefs.edit().putInt(key, value);
        // commit blocks until the value is on disk; apply returns at once, and a read right after
        // still sees the new value in memory.
        if (commit) editor.commit(); else editor.apply();
    }

    public long getLong(String key, long def) {
        return mPrefs.getLong(key, def);
    }

    public void putLong(String key, long value) {
        putLong(key, value, false);
    }

    public void putLong(String key, long value, boolean commit) {
        SharedPreferences.Editor editor = mPrefs.edit().putLong(key, value);
        if (commit) editor.commit(); else editor.apply();
    }

    /** Writes to another preferences file. */
    public void putLong(String prefsName, String key, long value) {
        // Bypasses mPrefs and opens the named file on every call.
        App.getContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putLong(key, value).apply();
    }

    /** Returns a copy the caller may change; def itself is returned when the key is absent. */
    public Set<String> getStringSet(String key, Set<String> def) {
        // Reading with a null default tells an absent key apart from a stored set.
        Set<String> set = mPrefs.getStringSet(key, null);
        // The copy lets the caller change the result without touching the set SharedPreferences
        // holds.
        return set == null ? def : new HashSet<>(set);
    }

    public void putStringSet(String key, Set<String> value) {
        // A null value is passed through unchanged; any other set is copied before storing.
        mPrefs.edit().putStringSet(key, value == null ? null : new HashSet<>(value)).apply();
    }
}
