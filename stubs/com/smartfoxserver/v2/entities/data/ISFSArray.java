package com.smartfoxserver.v2.entities.data;

import java.util.Collection;

/**
 * Stands in for the SmartFox client API's data classes (own code written from the project's
 * callers). A list of typed values. A typed getter returns null for a stored NULL, throws
 * ClassCastException when the stored type is another, and IndexOutOfBoundsException for an index
 * outside 0..size-1.
 */
public interface ISFSArray {

    int size();

    boolean isNull(int index);

    void removeElementAt(int index);

    SFSDataWrapper get(int index);

    void add(SFSDataWrapper wrapper);

    void addNull();

    Boolean getBool(int index);

    void addBool(boolean value);

    Byte getByte(int index);

    /** The byte read as unsigned, 0..255. */
    Integer getUnsignedByte(int index);

    void addByte(byte value);

    Short getShort(int index);

    void addShort(short value);

    Integer getInt(int index);

    void addInt(int value);

    Long getLong(int index);

    void addLong(long value);

    Float getFloat(int index);

    void addFloat(float value);

    Double getDouble(int index);

    void addDouble(double value);

    String getUtfString(int index);

    void addUtfString(String value);

    Collection<Boolean> getBoolArray(int index);

    void addBoolArray(Collection<Boolean> value);

    byte[] getByteArray(int index);

    void addByteArray(byte[] value);

    Collection<Short> getShortArray(int index);

    void addShortArray(Collection<Short> value);

    Collection<Integer> getIntArray(int index);

    void addIntArray(Collection<Integer> value);

    Collection<Long> getLongArray(int index);

    void addLongArray(Collection<Long> value);

    Collection<Float> getFloatArray(int index);

    void addFloatArray(Collection<Float> value);

    Collection<Double> getDoubleArray(int index);

    void addDoubleArray(Collection<Double> value);

    Collection<String> getUtfStringArray(int index);

    void addUtfStringArray(Collection<String> value);

    ISFSArray getSFSArray(int index);

    void addSFSArray(ISFSArray value);

    ISFSObject getSFSObject(int index);

    void addSFSObject(ISFSObject value);

    byte[] toBinary();

    String toJson();

    /** true: multi-line, with each value's type; false: one line, values only. */
    String getDump(boolean format);
}
