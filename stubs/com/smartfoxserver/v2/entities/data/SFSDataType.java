package com.smartfoxserver.v2.entities.data;

/**
 * Stands in for the SmartFox client API's data classes (own code written from the project's
 * callers). The project reads these constants as ordinals, and the binary form writes the ordinal
 * as the type byte, so the order is fixed (protocol.md).
 */
public enum SFSDataType {
    NULL,
    BOOL,
    BYTE,
    SHORT,
    INT,
    LONG,
    FLOAT,
    DOUBLE,
    UTF_STRING,
    BOOL_ARRAY,
    BYTE_ARRAY,
    SHORT_ARRAY,
    INT_ARRAY,
    LONG_ARRAY,
    FLOAT_ARRAY,
    DOUBLE_ARRAY,
    UTF_STRING_ARRAY,
    SFS_ARRAY,
    SFS_OBJECT
}
