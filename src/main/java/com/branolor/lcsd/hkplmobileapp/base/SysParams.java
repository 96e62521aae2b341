/*
 * Wraps one private SharedPreferences file named HKPL behind typed getters and setters. The file
 * handle lives in a static field that init fills, so init must run before any other call, or every
 * method dereferences null. getInstance only returns a lazily created access object that holds no
 * data of its own. Getters without a default return 0, null or false for absent keys, and every
 * write commits synchronously.
 */
package com.branolor.lcsd.hkplmobileapp.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class SysParams {
    private static SysParams instance = null;
    /**
     * Shared by all callers; calling init again rebinds it, using the given context only to open
     * the file.
     */
    private static SharedPreferences sharedPrederences;

    public static void init(Context context) {
        sharedPrederences = context.getSharedPreferences("HKPL", Context.MODE_PRIVATE);
    }


    /**
     * Independent of init: getting a non-null instance does not mean the preferences have been
     * opened.
     */
    public static SysParams getInstance() {
        if (instance == null) {
            synchronized (SysParams.class) {
                if (instance == null) {
                    instance = new SysParams();
                }
            }
        }
        return instance;
    }

    public int getInt(String key){
        // An absent key yields 0, which looks the same as a stored 0; use the overload with a
        // default to tell them apart.
        return sharedPrederences.getInt(key,0);
    }

    public int getInt(String key, int def){
        return sharedPrederences.getInt(key,def);
    }

    public float getFloat(String key) {
        return sharedPrederences.getFloat(key, 0);
    }

    public float getFloat(String key, float def) {
        return sharedPrederences.getFloat(key, def);
    }

    public long getLong(String key){
        return sharedPrederences.getLong(key,0);
    }

    public long getLong(String key, long def){
        return sharedPrederences.getLong(key,def);
    }

    public String getString(String key){
        return sharedPrederences.getString(key,null);
    }

    public String getString(String key, String def){
        return sharedPrederences.getString(key,def);
    }

    public boolean getBoolean(String key){
        return sharedPrederences.getBoolean(key,false);
    }

    public boolean getBoolean(String key, boolean def){
        return sharedPrederences.getBoolean(key,def);
    }

    public void setInt(String key, int value){
        SharedPreferences.Editor it = sharedPrederences.edit();
        it.putInt(key,value);
        // commit writes to storage before returning, blocking the calling thread; its success flag
        // is discarded.
        it.commit();
    }

    public void setFloat(String key, float value) {
        SharedPreferences.Editor it = sharedPrederences.edit();
        it.putFloat(key, value);
        it.commit();
    }

    public void setLong(String key, long value){
        SharedPreferences.Editor it = sharedPrederences.edit();
        it.putLong(key,value);
        it.commit();
    }

    public void setString(String key, String value){
        SharedPreferences.Editor it = sharedPrederences.edit();
        it.putString(key,value);
        it.commit();
    }

    public void setBoolean(String key, boolean value){
        SharedPreferences.Editor it = sharedPrederences.edit();
        it.putBoolean(key,value);
        it.commit();
    }

    /**
     * Stores the set under key; no getter in this class reads a set back, so callers must use
     * SharedPreferences directly.
     */
    public void setSetString(String key, Set<String> value){
        SharedPreferences.Editor it = sharedPrederences.edit();
        it.putStringSet(key,value);
        it.commit();
    }

    public void remove(String key) {
        SharedPreferences.Editor e = sharedPrederences.edit();
        e.remove(key);
        e.commit();
    }

    /**
     * Removes every key in the HKPL file in one synchronous commit.
     */
    public void clear() {
        SharedPreferences.Editor e = sharedPrederences.edit();
        e.clear();
        e.commit();
    }
}
