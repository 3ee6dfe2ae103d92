/*
 * Key-value store. Typed reads take a default value. Writes go through a chained Editor that is
 * finished with either commit, which returns a boolean, or apply.
 */
package com.brasavo.smarty.sdk.internal.utils;

public interface DataStore {

    String getString(String key, String defValue);

    boolean getBoolean(String key, boolean defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    boolean contains(String key);

    Editor edit();

    interface Editor {

        Editor putString(String key, String value);

        Editor putBoolean(String key, boolean value);

        Editor putInt(String key, int value);

        Editor putLong(String key, long value);

        Editor remove(String key);

        Editor clear();

        boolean commit();

        void apply();
    }
}
