/*
 * Holds a type and its value, and unlike SmartFox's wrapper, which only holds the pair, it also
 * carries this stub's serialization, dump and JSON text. write and read agree through the ordinal
 * type byte, and elementType maps each array type to the type of its elements.
 */
package com.smartfoxserver.v2.entities.data;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the SmartFox client API's data classes (own code written from the project's
 * callers). One typed value: the type and the object that holds it (Boolean, Byte, Short, Integer,
 * Long, Float, Double, String, byte[], a Collection of the element type for the other arrays,
 * ISFSArray, ISFSObject, or null for NULL). Also writes and reads the value's binary form
 * (protocol.md), its dump and its JSON text.
 */
public class SFSDataWrapper {

    private final SFSDataType typeId;
    private final Object object;

    public SFSDataWrapper(SFSDataType typeId, Object object) {
        this.typeId = typeId;
        this.object = object;
    }

    public SFSDataType getTypeId() {
        return typeId;
    }

    public Object getObject() {
        return object;
    }

    /** The type byte (the ordinal), then the payload. */
    void write(DataOutputStream out) throws IOException {
        out.writeByte(typeId.ordinal());
        switch (typeId) {
            case SFS_ARRAY -> ((SFSArray) object).write(out);
            case SFS_OBJECT -> ((SFSObject) object).write(out);
            case BYTE_ARRAY -> {
                byte[] bytes = (byte[]) object;
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            case BOOL_ARRAY, SHORT_ARRAY, INT_ARRAY, LONG_ARRAY, FLOAT_ARRAY, DOUBLE_ARRAY, UTF_STRING_ARRAY -> {
                Collection<?> elements = (Collection<?>) object;
                // Array counts go out as an int here, where SmartFox's serializer writes a short.
                out.writeInt(elements.size());
                for (Object element : elements) {
                    writeSingle(out, elementType(typeId), element);
                }
            }
            default -> writeSingle(out, typeId, object);
        }
    }

    static SFSDataWrapper read(DataInputStream in) throws IOException {
        SFSDataType type = SFSDataType.values()[in.readUnsignedByte()];
        Object value;
        switch (type) {
            case SFS_ARRAY -> value = SFSArray.read(in);
            case SFS_OBJECT -> value = SFSObject.read(in);
            case BYTE_ARRAY -> {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                value = bytes;
            }
            case BOOL_ARRAY, SHORT_ARRAY, INT_ARRAY, LONG_ARRAY, FLOAT_ARRAY, DOUBLE_ARRAY, UTF_STRING_ARRAY -> {
                int count = in.readInt();
                List<Object> elements = new ArrayList<>(count);
                for (int i = 0; i < count; i++) {
                    elements.add(readSingle(in, elementType(type)));
                }
                value = elements;
            }
            default -> value = readSingle(in, type);
        }
        return new SFSDataWrapper(type, value);
    }

    /** BOOL_ARRAY..UTF_STRING_ARRAY sit 8 places after BOOL..UTF_STRING. */
    private static SFSDataType elementType(SFSDataType arrayType) {
        return SFSDataType.values()[arrayType.ordinal() - 8];
    }

    private static void writeSingle(DataOutputStream out, SFSDataType type, Object value) throws IOException {
        switch (type) {
            case NULL -> { }
            case BOOL -> out.writeBoolean((Boolean) value);
            case BYTE -> out.writeByte((Byte) value);
            case SHORT -> out.writeShort((Short) value);
            case INT -> out.writeInt((Integer) value);
            case LONG -> out.writeLong((Long) value);
            case FLOAT -> out.writeFloat((Float) value);
            case DOUBLE -> out.writeDouble((Double) value);
            // A UTF_STRING length goes out as an int here, unlike SmartFox's serializer, which
            // writes it as a short and keeps int lengths for its TEXT type.
            case UTF_STRING -> {
                byte[] bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
                out.writeInt(bytes.length);
                out.write(bytes);
            }
            default -> throw new IllegalArgumentException("Not a single value type: " + type);
        }
    }

    private static Object readSingle(DataInputStream in, SFSDataType type) throws IOException {
        return switch (type) {
            case NULL -> null;
            case BOOL -> in.readBoolean();
            case BYTE -> in.readByte();
            case SHORT -> in.readShort();
            case INT -> in.readInt();
            case LONG -> in.readLong();
            case FLOAT -> in.readFloat();
            case DOUBLE -> in.readDouble();
            case UTF_STRING -> {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                yield new String(bytes, StandardCharsets.UTF_8);
            }
            default -> throw new IOException("Not a single value type: " + type);
        };
    }

    /** indent < 0: one line without types; otherwise multi-line at that depth, with types. */
    void appendDump(StringBuilder sb, int indent) {
        if (indent >= 0) {
            sb.append('(').append(typeId.name().toLowerCase(Locale.ROOT)).append(") ");
        }
        switch (typeId) {
            case SFS_ARRAY -> ((SFSArray) object).appendDump(sb, indent);
            case SFS_OBJECT -> ((SFSObject) object).appendDump(sb, indent);
            case BYTE_ARRAY -> sb.append(Arrays.toString((byte[]) object));
            default -> sb.append(object);
        }
    }

    void appendJson(StringBuilder sb) {
        switch (typeId) {
            case SFS_ARRAY -> ((SFSArray) object).appendJson(sb);
            case SFS_OBJECT -> ((SFSObject) object).appendJson(sb);
            case BYTE_ARRAY -> sb.append(Arrays.toString((byte[]) object));
            case UTF_STRING -> appendJsonString(sb, (String) object);
            case UTF_STRING_ARRAY -> {
                sb.append('[');
                String separator = "";
                for (Object element : (Collection<?>) object) {
                    sb.append(separator);
                    appendJsonString(sb, (String) element);
                    separator = ",";
                }
                sb.append(']');
            }
            // null, booleans, numbers and collections of them print as JSON already
            default -> sb.append(object);
        }
    }

    static void appendJsonString(StringBuilder sb, String s) {
        sb.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
