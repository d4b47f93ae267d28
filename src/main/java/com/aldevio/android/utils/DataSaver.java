/*
 * Process-wide key-value store over the private SharedPreferences file "data_saver", reached
 * through a single static instance. save writes each value as its toString text, or removes the
 * key when the value is null. load returns the stored value, or "" when the key is absent.
 */
package com.aldevio.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataSaver {

    private static final String PREFS_NAME = "data_saver";
    private static DataSaver sInstance;

    private final SharedPreferences mPrefs;

    private DataSaver(Context context) {
        mPrefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Called by MainApplication.onCreate: a new store for the new application. */
    static void create(Context context) {
        // Replaces any existing instance, unlike getInstance, which creates one only when none
        // exists.
        sInstance = new DataSaver(context);
    }

    public static DataSaver getInstance(Context context) {
        if (sInstance == null)
            sInstance = new DataSaver(context);
        return sInstance;
    }

    public Object load(String key) {
        Object value = mPrefs.getAll().get(key);
        return value == null ? "" : value;
    }

    public void save(String key, Object value) {
        SharedPreferences.Editor editor = mPrefs.edit();
        if (value == null)
            editor.remove(key);
        else
            editor.putString(key, value.toString());
        editor.apply();
    }
}
