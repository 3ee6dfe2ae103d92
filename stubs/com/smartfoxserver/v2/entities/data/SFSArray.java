/*
 * A list of typed values in add order, with a binary form of its own. Unlike SmartFox, whose
 * serializer starts an array with the SFS_ARRAY type byte and a short count, toBinary writes no
 * leading type byte and an int count. So bytes from the SmartFox serializer do not read back
 * through newFromBinaryData here.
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
import java.util.List;

/**
 * Stands in for the SmartFox client API's data classes (own code written from the project's
 * callers). Binary form (protocol.md): int count, then the values.
 */
public class SFSArray implements ISFSArray {

    private final List<SFSDataWrapper> elements = new ArrayList<>();

    /** Reads the form toBinary writes; malformed bytes throw IllegalArgumentException. */
    public static ISFSArray newFromBinaryData(byte[] bytes) {
        try {
            return read(new DataInputStream(new ByteArrayInputStream(bytes)));
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException("Invalid SFSArray binary data", e);
        }
    }

    static SFSArray read(DataInputStream in) throws IOException {
        SFSArray array = new SFSArray();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            array.elements.add(SFSDataWrapper.read(in));
        }
        return array;
    }

    void write(DataOutputStream out) throws IOException {
        out.writeInt(elements.size());
        for (SFSDataWrapper element : elements) {
            element.write(out);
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
        sb.append('[');
        String separator = "";
        for (SFSDataWrapper element : elements) {
            sb.append(separator);
            element.appendJson(sb);
            separator = ",";
        }
        sb.append(']');
    }

    @Override
    public String getDump(boolean format) {
        StringBuilder sb = new StringBuilder();
        appendDump(sb, format ? 0 : -1);
        return sb.toString();
    }

    void appendDump(StringBuilder sb, int indent) {
        if (indent < 0) {
            sb.append('[');
            String separator = "";
            for (SFSDataWrapper element : elements) {
                sb.append(separator);
                element.appendDump(sb, -1);
                separator = ", ";
            }
            sb.append(']');
        } else {
            sb.append("[\n");
            for (SFSDataWrapper element : elements) {
                sb.append("  ".repeat(indent + 1));
                element.appendDump(sb, indent + 1);
                sb.append('\n');
            }
            sb.append("  ".repeat(indent)).append(']');
        }
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public boolean isNull(int index) {
        return elements.get(index).getTypeId() == SFSDataType.NULL;
    }

    @Override
    public void removeElementAt(int index) {
        elements.remove(index);
    }

    @Override
    public SFSDataWrapper get(int index) {
        return elements.get(index);
    }

    @Override
    public void add(SFSDataWrapper wrapper) {
        elements.add(wrapper);
    }

    /** A null value is stored as NULL. */
    private void append(SFSDataType type, Object value) {
        elements.add(new SFSDataWrapper(value == null ? SFSDataType.NULL : type, value));
    }

    /** The stored object; null when NULL; ClassCastException for another type. */
    private Object value(int index, SFSDataType type) {
        SFSDataWrapper wrapper = elements.get(index);
        if (wrapper.getTypeId() == SFSDataType.NULL) {
            return null;
        }
        if (wrapper.getTypeId() != type) {
            throw new ClassCastException("Index " + index + " holds " + wrapper.getTypeId() + ", not " + type);
        }
        return wrapper.getObject();
    }

    @Override
    public void addNull() {
        append(SFSDataType.NULL, null);
    }

    @Override
    public Boolean getBool(int index) {
        return (Boolean) value(index, SFSDataType.BOOL);
    }

    @Override
    public void addBool(boolean value) {
        append(SFSDataType.BOOL, value);
    }

    @Override
    public Byte getByte(int index) {
        return (Byte) value(index, SFSDataType.BYTE);
    }

    @Override
    public Integer getUnsignedByte(int index) {
        Byte value = getByte(index);
        return value == null ? null : value & 0xFF;
    }

    @Override
    public void addByte(byte value) {
        append(SFSDataType.BYTE, value);
    }

    @Override
    public Short getShort(int index) {
        return (Short) value(index, SFSDataType.SHORT);
    }

    @Override
    public void addShort(short value) {
        append(SFSDataType.SHORT, value);
    }

    @Override
    public Integer getInt(int index) {
        return (Integer) value(index, SFSDataType.INT);
    }

    @Override
    public void addInt(int value) {
        append(SFSDataType.INT, value);
    }

    @Override
    public Long getLong(int index) {
        return (Long) value(index, SFSDataType.LONG);
    }

    @Override
    public void addLong(long value) {
        append(SFSDataType.LONG, value);
    }

    @Override
    public Float getFloat(int index) {
        return (Float) value(index, SFSDataType.FLOAT);
    }

    @Override
    public void addFloat(float value) {
        append(SFSDataType.FLOAT, value);
    }

    @Override
    public Double getDouble(int index) {
        return (Double) value(index, SFSDataType.DOUBLE);
    }

    @Override
    public void addDouble(double value) {
        append(SFSDataType.DOUBLE, value);
    }

    @Override
    public String getUtfString(int index) {
        return (String) value(index, SFSDataType.UTF_STRING);
    }

    @Override
    public void addUtfString(String value) {
        append(SFSDataType.UTF_STRING, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Boolean> getBoolArray(int index) {
        return (Collection<Boolean>) value(index, SFSDataType.BOOL_ARRAY);
    }

    @Override
    public void addBoolArray(Collection<Boolean> value) {
        append(SFSDataType.BOOL_ARRAY, SFSObject.copy(value));
    }

    @Override
    public byte[] getByteArray(int index) {
        return (byte[]) value(index, SFSDataType.BYTE_ARRAY);
    }

    @Override
    public void addByteArray(byte[] value) {
        append(SFSDataType.BYTE_ARRAY, value);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Short> getShortArray(int index) {
        return (Collection<Short>) value(index, SFSDataType.SHORT_ARRAY);
    }

    @Override
    public void addShortArray(Collection<Short> value) {
        append(SFSDataType.SHORT_ARRAY, SFSObject.copy(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Integer> getIntArray(int index) {
        return (Collection<Integer>) value(index, SFSDataType.INT_ARRAY);
    }

    @Override
    public void addIntArray(Collection<Integer> value) {
        append(SFSDataType.INT_ARRAY, SFSObject.copy(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Long> getLongArray(int index) {
        return (Collection<Long>) value(index, SFSDataType.LONG_ARRAY);
    }

    @Override
    public void addLongArray(Collection<Long> value) {
        append(SFSDataType.LONG_ARRAY, SFSObject.copy(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Float> getFloatArray(int index) {
        return (Collection<Float>) value(index, SFSDataType.FLOAT_ARRAY);
    }

    @Override
    public void addFloatArray(Collection<Float> value) {
        append(SFSDataType.FLOAT_ARRAY, SFSObject.copy(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<Double> getDoubleArray(int index) {
        return (Collection<Double>) value(index, SFSDataType.DOUBLE_ARRAY);
    }

    @Override
    public void addDoubleArray(Collection<Double> value) {
        append(SFSDataType.DOUBLE_ARRAY, SFSObject.copy(value));
    }

    @Override
    @SuppressWarnings("unchecked")
    public Collection<String> getUtfStringArray(int index) {
        return (Collection<String>) value(index, SFSDataType.UTF_STRING_ARRAY);
    }

    @Override
    public void addUtfStringArray(Collection<String> value) {
        append(SFSDataType.UTF_STRING_ARRAY, SFSObject.copy(value));
    }

    @Override
    public ISFSArray getSFSArray(int index) {
        return (ISFSArray) value(index, SFSDataType.SFS_ARRAY);
    }

    @Override
    public void addSFSArray(ISFSArray value) {
        append(SFSDataType.SFS_ARRAY, value);
    }

    @Override
    public ISFSObject getSFSObject(int index) {
        return (ISFSObject) value(index, SFSDataType.SFS_OBJECT);
    }

    @Override
    public void addSFSObject(ISFSObject value) {
        append(SFSDataType.SFS_OBJECT, value);
    }
}
