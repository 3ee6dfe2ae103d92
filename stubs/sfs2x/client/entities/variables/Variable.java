package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;

/**
 * Stands in for the SmartFox client API's Variable (own code written from the project's callers):
 * what room, user and buddy variables share. A typed getter returns null for a null value and
 * throws ClassCastException for a value of another type.
 */
public interface Variable {

    String getName();

    Object getValue();

    boolean isNull();

    Boolean getBoolValue();

    Integer getIntValue();

    ISFSArray getSFSArrayValue();
}
