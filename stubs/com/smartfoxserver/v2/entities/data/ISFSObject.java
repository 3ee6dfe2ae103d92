package com.smartfoxserver.v2.entities.data;

import java.util.Collection;
import java.util.Set;

/**
 * Stands in for the SmartFox client API's data classes (own code written from the project's
 * callers). Keys map to typed values, in insertion order. A typed getter returns null for a
 * missing key or a stored NULL, and throws ClassCastException when the stored type is another.
 */
public interface ISFSObject {

    int size();

    Set<String> getKeys();

    boolean containsKey(String key);

    boolean isNull(String key);

    void removeElement(String key);

    SFSDataWrapper get(String key);

    void put(String key, SFSDataWrapper wrapper);

    void putNull(String key);

    Boolean getBool(String key);

    void putBool(String key, boolean value);

    Byte getByte(String key);

    void putByte(String key, byte value);

    Short getShort(String key);

    void putShort(String key, short value);

    Integer getInt(String key);

    void putInt(String key, int value);

    Long getLong(String key);

    void putLong(String key, long value);

    Float getFloat(String key);

    void putFloat(String key, float value);

    Double getDouble(String key);

    void putDouble(String key, double value);

    String getUtfString(String key);

    void putUtfString(String key, String value);

    Collection<Boolean> getBoolArray(String key);

    void putBoolArray(String key, Collection<Boolean> value);

    byte[] getByteArray(String key);

    void putByteArray(String key, byte[] value);

    Collection<Short> getShortArray(String key);

    void putShortArray(String key, Collection<Short> value);

    Collection<Integer> getIntArray(String key);

    void putIntArray(String key, Collection<Integer> value);

    Collection<Long> getLongArray(String key);

    void putLongArray(String key, Collection<Long> value);

    Collection<Float> getFloatArray(String key);

    void putFloatArray(String key, Collection<Float> value);

    Collection<Double> getDoubleArray(String key);

    void putDoubleArray(String key, Collection<Double> value);

    Collection<String> getUtfStringArray(String key);

    void putUtfStringArray(String key, Collection<String> value);

    ISFSArray getSFSArray(String key);

    void putSFSArray(String key, ISFSArray value);

    ISFSObject getSFSObject(String key);

    void putSFSObject(String key, ISFSObject value);

    byte[] toBinary();

    String toJson();

    /** Same as getDump(true). */
    String getDump();

    /** true: multi-line, with each value's type; false: one line, values only. */
    String getDump(boolean format);
}
