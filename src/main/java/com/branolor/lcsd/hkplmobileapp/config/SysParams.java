/*
 * Wraps one private SharedPreferences file named HKPL behind a lazily created singleton.
 * init(Context) must run first and stores the preferences in a static field; every getter and
 * setter then reads or writes that field, so calling them before init throws NullPointerException.
 * Each setter opens its own editor and commits one change.
 */
package com.branolor.lcsd.hkplmobileapp.config;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SysParams {

    private static SysParams instance = null;

    /**
     * Static, so all callers share it regardless of instance; calling init again rebinds it.
     */
    private static SharedPreferences sharedPrederences;

    public static void init(Context context) {
        sharedPrederences = context.getSharedPreferences("HKPL",
                Context.MODE_PRIVATE);
    }

    /**
     * The second null check inside the lock stops a thread that waited on the lock from creating
     * another object.
     */
    public static SysParams getInstance() {

        if (instance == null) {
            synchronized (SysParams.class) {
                if (instance == null)
                    instance = new SysParams();
            }
        }
        return instance;
    }

    /**
     * One-argument getters default to 0, 0L, null or false when the key is absent; a key stored
     * under another type makes SharedPreferences throw ClassCastException.
     */
    public int getInt(String key) {
        return sharedPrederences.getInt(key, 0);
    }

    public int getInt(String key, int defaultValue) {
        return sharedPrederences.getInt(key, defaultValue);
    }

    public float getFloat(String key) {
        return sharedPrederences.getFloat(key, 0);
    }

    public float getFloat(String key, float defaultValue) {
        return sharedPrederences.getFloat(key, defaultValue);
    }

    public long getLong(String key) {
        return sharedPrederences.getLong(key, 0L);
    }

    public long getLong(String key, long defaultValue) {
        return sharedPrederences.getLong(key, defaultValue);
    }

    public String getString(String key) {
        return sharedPrederences.getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return sharedPrederences.getString(key, defaultValue);
    }

    public boolean getBoolean(String key) {
        return sharedPrederences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sharedPrederences.getBoolean(key, defaultValue);
    }

    public void setInt(String key, int value) {
        SharedPreferences.Editor editor = sharedPrederences.edit();
        editor.putInt(key, value);
        // commit() writes to storage before returning, on the calling thread, so heavy use on the
        // UI thread blocks it.
        editor.commit();
    }

    public void setFloat(String key, float value) {
        SharedPreferences.Editor editor = sharedPrederences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    public void setLong(String key, long value) {
        SharedPreferences.Editor editor = sharedPrederences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public void setString(String key, String value) {
        SharedPreferences.Editor editor = sharedPrederences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPrederences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setSetString(String key, Set<String> value) {
        SharedPreferences.Editor editor = sharedPrederences.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public void remove(String key) {
        SharedPreferences.Editor editor = sharedPrederences.edit();
        editor.remove(key);
        editor.commit();

    }

    /**
     * Removes every key in the HKPL file, not only those set through this class.
     */
    public void clear() {
        SharedPreferences.Editor editor = sharedPrederences.edit();
        editor.clear();

        editor.commit();
    }

}
