/*
 * Stores and reads single values in the application's default SharedPreferences, choosing the
 * typed preference call from the value's runtime class name. Writes go through apply, which
 * commits asynchronously. Reads first fetch the stored object to learn its type, then use the
 * matching typed getter. Only String, Integer, Long, Float and Boolean are handled: other types
 * are dropped on put and come back as null from find.
 */
package com.obrinor.app.cache;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrinor.app.IApplication;

/**SharePreference管理
 */
public class SPManager<T> implements IDataManager<T> {

    private SharedPreferences sp;

    public SPManager() {
        sp = PreferenceManager.getDefaultSharedPreferences(IApplication.getInstance());
    }

    @Override
    public void put(String key, T value) {
        // A null value leaves any existing entry untouched; delete is the way to remove a key.
        if(value == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        // Dispatch is by simple class name, e.g. an Integer 5 goes to putInt; unmatched types
        // still reach apply with an empty edit.
        switch (value.getClass().getSimpleName()) {
            case "String":
                editor.putString(key, (String) value);
                break;
            case "Integer":
                editor.putInt(key, (Integer) value);
                break;
            case "Long":
                editor.putLong(key, (Long) value);
                break;
            case "Float":
                editor.putFloat(key, (Float) value);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) value);
                break;
        }
        editor.apply();
    }

    @Override
    public void delete(String key) {
        sp.edit().remove(key).apply();
    }

    @Override
    public void update(String key, T value) {
        // Preferences overwrite an existing key, so update needs nothing beyond put.
        put(key, value);
    }

    @Override
    public T find(String key) {
        T value = null;
        // getAll is read only to discover the stored type; a missing key yields null, and find
        // then returns null.
        Object object = sp.getAll().get(key);
        if(object != null) {
            switch (object.getClass().getSimpleName()) {
                case "String":
                    value = (T) sp.getString(key, "");
                    break;
                case "Integer":
                    value = (T) (Integer) sp.getInt(key, 0);
                    break;
                case "Long":
                    value = (T) (Long) sp.getLong(key, 0L);
                    break;
                case "Float":
                    value = (T) (Float) sp.getFloat(key, 0f);
                    break;
                case "Boolean":
                    value = (T) (Boolean) sp.getBoolean(key, false);
                    break;
            }
        }
        return value;
    }

    @Override
    public T find(String key, Class<T> clz) {
        return null;
    }

    @Override
    public void clear() {
        sp.edit().clear().apply();
    }
}
