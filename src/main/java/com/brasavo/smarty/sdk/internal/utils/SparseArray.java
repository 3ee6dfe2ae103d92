package com.brasavo.smarty.sdk.internal.utils;

import java.util.Arrays;

/**
 * Map from int keys to objects, kept sorted by key. Index-based access (valueAt) walks the
 * entries in ascending key order.
 */
public class SparseArray<T> {
    private int[] keys = new int[8];
    private Object[] values = new Object[8];
    private int size;

    /**
     * Returns the value mapped to the key, or null if there is none.
     */
    @SuppressWarnings("unchecked")
    public T get(int key) {
        int index = Arrays.binarySearch(keys, 0, size, key);
        return index >= 0 ? (T) values[index] : null;
    }

    /**
     * Adds a mapping, replacing the previous value of the key if there was one.
     */
    public void put(int key, T value) {
        int index = Arrays.binarySearch(keys, 0, size, key);
        if (index >= 0) {
            values[index] = value;
            return;
        }
        index = -index - 1;
        if (size == keys.length) {
            keys = Arrays.copyOf(keys, size * 2);
            values = Arrays.copyOf(values, size * 2);
        }
        System.arraycopy(keys, index, keys, index + 1, size - index);
        System.arraycopy(values, index, values, index + 1, size - index);
        keys[index] = key;
        values[index] = value;
        size++;
    }

    /**
     * Removes the mapping of the key, if any.
     */
    public void remove(int key) {
        int index = Arrays.binarySearch(keys, 0, size, key);
        if (index >= 0) {
            System.arraycopy(keys, index + 1, keys, index, size - index - 1);
            System.arraycopy(values, index + 1, values, index, size - index - 1);
            size--;
            values[size] = null;
        }
    }

    public int size() {
        return size;
    }

    /**
     * Value of the index-th mapping, 0 <= index < size().
     */
    @SuppressWarnings("unchecked")
    public T valueAt(int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return (T) values[index];
    }

    public void clear() {
        Arrays.fill(values, 0, size, null);
        size = 0;
    }
}
