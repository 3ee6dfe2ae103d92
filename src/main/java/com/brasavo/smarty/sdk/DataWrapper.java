/*
 * Pairs a type number with a value by wrapping an SFSDataWrapper, turning that number into and out
 * of an SFSDataType ordinal so Data and DataArray can store and return untyped elements.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.SFSDataType;
import com.smartfoxserver.v2.entities.data.SFSDataWrapper;

public class DataWrapper {

    private SFSDataWrapper sfsDataWrapper;

    public DataWrapper(int type, Object object) {
        // The type is used as an index into SFSDataType.values(), so a negative number or one not
        // below the count of constants throws ArrayIndexOutOfBoundsException.
        this.sfsDataWrapper = new SFSDataWrapper(SFSDataType.values()[type], object);
    }

    DataWrapper(SFSDataWrapper sfsDataWrapper) {
        this.sfsDataWrapper = sfsDataWrapper;
    }

    public int getType() {
        // Returns the ordinal, which matches the number given to the public constructor.
        return sfsDataWrapper.getTypeId().ordinal();
    }

    public Object getObject() {
        return sfsDataWrapper.getObject();
    }

    SFSDataWrapper getSfsDataWrapper() {
        return sfsDataWrapper;
    }
}
