/*
 * Adapts Android SharedPreferences to the DataStore interface. Reads go straight to the
 * preferences. edit wraps a fresh SharedPreferences.Editor, forwarding put, remove and clear calls
 * and returning the wrapper for chaining. Changes reach storage only through commit or apply.
 */
package com.brasavo.smarty.sdk.internal.utils;

import android.content.SharedPreferences;

public class SharedPreferencesDataStore implements DataStore {
    /**
     * Each edit call yields its own editor, and its changes are invisible to reads until committed
     * or applied.
     */
    private static class Editor implements DataStore.Editor {
        private SharedPreferences.Editor editor;

        public Editor(SharedPreferences.Editor editor) {
            this.editor = editor;
        }

        @Override
        public DataStore.Editor putString(String key, String value) {
            editor.putString(key, value);
            return this;
        }

        @Override
        public DataStore.Editor putInt(String key, int value) {
            editor.putInt(key, value);
            return this;
        }

        @Override
        public DataStore.Editor putLong(String key, long value) {
            editor.putLong(key, value);
            return this;
        }

        @Override
        public DataStore.Editor putBoolean(String key, boolean value) {
            editor.putBoolean(key, value);
            return this;
        }

        @Override
        public DataStore.Editor remove(String key) {
            editor.remove(key);
            return this;
        }

        @Override
        public DataStore.Editor clear() {
            // SharedPreferences performs clear before any puts at commit time, whatever order the
            // calls were made in.
            editor.clear();
            return this;
        }

        @Override
        public boolean commit() {
            // This writes synchronously and returns whether the write succeeded.
            return editor.commit();
        }

        @Override
        public void apply() {
            // This updates the in-memory values at once and writes to disk in the background,
            // reporting no result.
            editor.apply();
        }
    }

    private SharedPreferences sharedPreferences;

    public SharedPreferencesDataStore(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public String getString(String key, String defValue) {
        // defValue is returned when the key is absent. A value stored under another type makes the
        // typed getters throw ClassCastException.
        return sharedPreferences.getString(key, defValue);
    }

    @Override
    public int getInt(String key, int defValue) {
        return sharedPreferences.getInt(key, defValue);
    }

    @Override
    public long getLong(String key, long defValue) {
        return sharedPreferences.getLong(key, defValue);
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return sharedPreferences.getBoolean(key, defValue);
    }

    @Override
    public boolean contains(String key) {
        return sharedPreferences.contains(key);
    }

    @Override
    public Editor edit() {
        return new Editor(sharedPreferences.edit());
    }
}
