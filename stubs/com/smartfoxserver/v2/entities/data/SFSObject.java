/*
 * Keys map to typed values in a LinkedHashMap, with a binary form of its own. Unlike SmartFox,
 * whose serializer starts an object with the SFS_OBJECT type byte and a short count, toBinary
 * writes no leading type byte and an int count. So SmartFox bytes do not read back through
 * newFromBinaryData here.
 */
package com.smartfoxserver.v2.entities.data;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the SmartFox client API's data classes (own code written from the project's
 * callers). Binary form (protocol.md): int count, then per entry the key (writeUTF) and the value.
 */
public class SFSObject implements ISFSObject {

    private final Map<String, SFSDataWrapper> entries = new LinkedHashMap<>();

    /** Reads the form toBinary writes; malformed bytes throw IllegalArgumentException. */
    public static ISFSObject newFromBinaryData(byte[] bytes) {
        try {
            return read(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Invalid SFSObject binary data", e);
        }
    }

    static SFSObject read(DataInputStream in) throws IOException {
        SFSObject object = new SFSObject();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            String key = in.readUTF();
            object.entries.put(key, SFSDataWrapper.read(in));
        }
        return object;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(entries.size());
        for (Map.Entry<String, SFSDataWrapper> entry : entries.entrySet()) {
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
    }

    @Override
    public byte[] toBinary() {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            write(new DataOutputStream(bytes));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return bytes.toByteArray();
    }

    @Override
    public String toJson() {
        StringBuilder sb = new StringBuilder();
        appendJson(sb);
        return sb.toString();
    }

    void appendJson(StringBuilder sb) {
        sb.append('{');
        String separator = "";
        for (Map.Entry<String, SFSDataWrapper> entry : entries.entrySet()) {
            sb.append(separator);
            SFSDataWrapper.appendJsonString(sb, entry.getKey());
            sb.append(':');
            entry.getValue().appendJson(sb);
            separator = ",";
        }
        sb.append('}');
    }

    @Override
    public String getDump() {
        return getDump(true);
    }

    @Override
    public String getDump(boolean format) {
        StringBuilder sb = new StringBuilder();
        appendDump(sb, format ? 0 : -1);
        return sb.toString();
    }

    void appendDump(StringBuilder sb, int indent) {
        if (indent < 0) {
            sb.append('{');
            String separator = "";
            for (Map.Entry<String, SFSDataWrapper> entry : entries.entrySet()) {
                sb.append(separator).append(entry.getKey()).append(": ");
                entry.getValue().appendDump(sb, -1);
                separator = ", ";
            }
            sb.append('}');
        } else {
            sb.append("{\n");
            for (Map.Entry<String, SFSDataWrapper> entry : entries.entrySet()) {
                sb.append("  ".repeat(indent + 1)).append(entry.getKey()).append(": ");
                entry.getValue().appendDump(sb, indent + 1);
                sb.append('\n');
            }
            sb.append("  ".repeat(indent)).append('}');
        }
    }

    @Override
    public int size() {
        return entries.size();
    }

    /** A snapshot in insertion order; later changes to this object do not show in it. */
    @Override
    public Set<String> getKeys() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(entries.keySet()));
    }

    @Override
    public boolean containsKey(String key) {
        return entries.containsKey(key);
    }

    /** False for a missing key. */
    @Override
    public boolean isNull(String key) {
        SFSDataWrapper wrapper = entries.get(key);
        return wrapper != null && wrapper.getTypeId() == SFSDataType.NULL;
    }

    @Override
    public void removeElement(String key) {
        entries.remove(key);
    }

    /** Null for a missing key. */
    @Override
    public SFSDataWrapper get(String key) {
        return entries.get(key);
    }

    @Override
    public void put(String key, SFSDataWrapper wrapper) {
        entries.put(key, wrapper);
    }

    /** A null value is stored as NULL. */
    private void set(String key, SFSDataType type, Object value) {
        // SmartFox's put methods throw IllegalArgumentException for a null value and point the
        // caller to putNull. Here a null value is stored without error, and a null key is not
        // rejected either.
        entries.put(key, new SFSDataWrapper(value == null ? SFSDataType.NULL : type, value));
    }

    /** The stored object; null when missing or NULL; ClassCastException for another type. */
    private Object value(String key, SFSDataType type) {
        SFSDataWrapper wrapper = entries.get(key);
        if (wrapper == null || wrapper.getTypeId() == SFSDataType.NULL) {
            return null;
        }
        if (wrapper.getTypeId() != type) {
            throw new ClassCastException("Key " + key + " holds " + wrapper.getTypeId() + ", not " + type);
        }
        return wrapper.getObject();
    }

    @Override
    public void putNull(String key) {
        set(key, SFSDataType.NULL, null);
    }

    @Override
    public Boolean getBool(String key) {
        return (Boolean) value(key, SFSDataType.BOOL);
    }

    @Override
    public void putBool(String key, boolean value) {
        set(key, SFSDataType.BOOL, value);
    }

    @Override
    public Byte getByte(String key) {
        return (Byte) value(key, SFSDataType.BYTE);
    }

    @Override
    public void putByte(String key, byte value) {
        set(key, SFSDataType.BYTE, value);
    }

    @Override
    public Short getShort(String key) {
        return (Short) value(key, SFSDataType.SHORT);
    }

    @Override
    public void putShort(String key, short value) {
        set(key, SFSDataType.SHORT, value);
    }

    @Override
    public Integer getInt(String key) {
        return (Integer) value(key, SFSDataType.INT);
    }

    @Override
    public void putInt(String key, int value) {
        set(key, SFSDataType.INT, value);
    }

    @Override
    public Long getLong(String key) {
        return (Long) value(key, SFSDataType.LONG);
    }

    @Override
    public void putLong(String key, long value) {
        set(key, SFSDataType.LONG, value);
    }

    @Override
    public Float getFloat(String key) {
        return (Float) value(key, SFSDataType.FLOAT);
    }

    @Override
    public void putFloat(String key, float value) {
        set(key, SFSDataType.FLOAT, value);
    }

    @Override
    public Double getDouble(String key) {
        return (Double) value(key, SFSDataType.DOUBLE);
    }

    @Override
    public void putDouble(String key, double value) {
        set(key, SFSDataType.DOUBLE, value);
    }

    @Override
    public String getUtfString(String key) {
        return (String) value(key, SFSDataType.UTF_STRING);
    }

    @Override
    public void putUtfString(String key, String value) {
        set(key, SFSDataType.UTF_STRING, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Boolean> getBoolArray(String key) {
        return (Collection<Boolean>) value(key, SFSDataType.BOOL_ARRAY);
    }

    @Override
    public void putBoolArray(String key, Collection<Boolean> value) {
        set(key, SFSDataType.BOOL_ARRAY, copy(value));
    }

    @Override
    public byte[] getByteArray(String key) {
        return (byte[]) value(key, SFSDataType.BYTE_ARRAY);
    }

    @Override
    public void putByteArray(String key, byte[] value) {
        set(key, SFSDataType.BYTE_ARRAY, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Short> getShortArray(String key) {
        return (Collection<Short>) value(key, SFSDataType.SHORT_ARRAY);
    }

    @Override
    public void putShortArray(String key, Collection<Short> value) {
        set(key, SFSDataType.SHORT_ARRAY, copy(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Integer> getIntArray(String key) {
        return (Collection<Integer>) value(key, SFSDataType.INT_ARRAY);
    }

    @Override
    public void putIntArray(String key, Collection<Integer> value) {
        set(key, SFSDataType.INT_ARRAY, copy(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Long> getLongArray(String key) {
        return (Collection<Long>) value(key, SFSDataType.LONG_ARRAY);
    }

    @Override
    public void putLongArray(String key, Collection<Long> value) {
        set(key, SFSDataType.LONG_ARRAY, copy(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Float> getFloatArray(String key) {
        return (Collection<Float>) value(key, SFSDataType.FLOAT_ARRAY);
    }

    @Override
    public void putFloatArray(String key, Collection<Float> value) {
        set(key, SFSDataType.FLOAT_ARRAY, copy(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Double> getDoubleArray(String key) {
        return (Collection<Double>) value(key, SFSDataType.DOUBLE_ARRAY);
    }

    @Override
    public void putDoubleArray(String key, Collection<Double> value) {
        set(key, SFSDataType.DOUBLE_ARRAY, copy(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<String> getUtfStringArray(String key) {
        return (Collection<String>) value(key, SFSDataType.UTF_STRING_ARRAY);
    }

    @Override
    public void putUtfStringArray(String key, Collection<String> value) {
        set(key, SFSDataType.UTF_STRING_ARRAY, copy(value));
    }

    @Override
    public ISFSArray getSFSArray(String key) {
        return (ISFSArray) value(key, SFSDataType.SFS_ARRAY);
    }

    @Override
    public void putSFSArray(String key, ISFSArray value) {
        set(key, SFSDataType.SFS_ARRAY, value);
    }

    @Override
    public ISFSObject getSFSObject(String key) {
        return (ISFSObject) value(key, SFSDataType.SFS_OBJECT);
    }

    @Override
    public void putSFSObject(String key, ISFSObject value) {
        set(key, SFSDataType.SFS_OBJECT, value);
    }

    /** Arrays are stored as a list of their own, so later changes to the caller's collection stay out. */
    static <T> ArrayList<T> copy(Collection<T> value) {
        return value == null ? null : new ArrayList<>(value);
    }
}
