package sfs2x.client.entities.variables;

import com.smartfoxserver.v2.entities.data.ISFSArray;

/**
 * Stands in for the SmartFox client API's BaseVariable (own code written from the project's
 * callers): a name and a value of its own Java type (Boolean, Integer, String, ISFSArray, ... or
 * null).
 */
public class BaseVariable implements Variable {

    private final String name;
    private final Object value;

    public BaseVariable(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return value;
    }

    @Override
    public boolean isNull() {
        return value == null;
    }

    @Override
    public Boolean getBoolValue() {
        return (Boolean) value;
    }

    @Override
    public Integer getIntValue() {
        return (Integer) value;
    }

    @Override
    public ISFSArray getSFSArrayValue() {
        return (ISFSArray) value;
    }
}
