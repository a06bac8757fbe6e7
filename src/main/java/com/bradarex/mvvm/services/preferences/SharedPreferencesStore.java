/*
 * Reads and writes Android SharedPreferences, opening the named file in private mode from the
 * stored context on every call. Each write commits synchronously and returns whether it was
 * stored. Each read returns the given default when the key is absent. The context is the only
 * state kept.
 */
package com.bradarex.mvvm.services.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.bradarex.mvvm.services.PreferenceStore;

public class SharedPreferencesStore implements PreferenceStore {

    private final Context context;

    public SharedPreferencesStore(Context context) {
        this.context=context;
    }

    private SharedPreferences.Editor editorFor(String file){
        SharedPreferences preferences=preferencesFor(file);
        return preferences.edit();
    }

    @Override
    public boolean putBoolean(String file, String key, boolean value) {
        SharedPreferences.Editor editor=editorFor(file);
        editor.putBoolean(key,value);
        // commit writes synchronously and returns false if the change could not be stored.
        return editor.commit();
    }

    @Override
    public boolean remove(String file, String key) {
        SharedPreferences.Editor editor=editorFor(file);
        editor.remove(key);
        return editor.commit();
    }

    @Override
    public boolean containsKey(String file, String key) {
        SharedPreferences preferences=preferencesFor(file);
        return  preferences.contains(key);
    }

    @Override
    public boolean putString(String file, String key, String value) {
        SharedPreferences.Editor editor=editorFor(file);
        editor.putString(key,value);
        return editor.commit();
    }

    @Override
    public boolean putInt(String file, String key, int value) {
        SharedPreferences.Editor editor=editorFor(file);
        editor.putInt(key,value);
        return editor.commit();
    }

    @Override
    public boolean putLong(String file, String key, Long value) {
        SharedPreferences.Editor editor=editorFor(file);
        // The boxed Long is unboxed, so passing null throws NullPointerException.
        editor.putLong(key,value);
        return editor.commit();
    }

    @Override
    public boolean getBoolean(String file, String key, boolean defValue) {
        SharedPreferences preferences=preferencesFor(file);
        return preferences.getBoolean(key, defValue);
    }

    @Override
    public String getString(String file, String key, String defValue) {
        SharedPreferences preferences=preferencesFor(file);
        return preferences.getString(key, defValue);
    }

    @Override
    public int getInt(String file, String key, int defValue) {
        SharedPreferences preferences=preferencesFor(file);
        return preferences.getInt(key, defValue);
    }

    @Override
    public Long getLong(String file, String key, Long defValue) {
        SharedPreferences preferences=preferencesFor(file);
        // defValue is unboxed, so a null default throws NullPointerException even when the key
        // exists.
        return preferences.getLong(key, defValue);
    }

    @Override
    public void clearPreferences(String file) {
        SharedPreferences.Editor editor=preferencesFor(file).edit();
        // The commit result is discarded, so a caller cannot tell whether clearing succeeded.
        editor.clear().commit();
    }

    private SharedPreferences preferencesFor(String file){

        // MODE_PRIVATE limits the file to this app.
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

}
