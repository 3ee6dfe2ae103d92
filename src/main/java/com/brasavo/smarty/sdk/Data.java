/*
 * Wraps a SmartFoxServer ISFSObject as a keyed map of typed values. Each put stores a value under
 * a string key, and a null argument stores an explicit null element instead of removing the key.
 * Each typed getter returns null both for a missing key and for a stored null. Nested values come
 * back as new Data or DataArray wrappers. Java serialization carries the wrapped object as a
 * length-prefixed binary blob, and createFromData copies through that same binary form.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSObject;
import com.smartfoxserver.v2.entities.data.SFSObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.Set;

public class Data implements Serializable {

    /**
     * Fixes the serialized form of this class; changing it makes streams written earlier fail to
     * read back.
     */
    private static final long serialVersionUID = 1122304L;

    /**
     * getElementType returns an SFSDataType ordinal, so callers can compare its result with these
     * numbers only while each constant equals the ordinal of the matching type.
     */
    public final static int ELEMENT_TYPE_NULL = 0;
    public final static int ELEMENT_TYPE_BOOL = 1;
    public final static int ELEMENT_TYPE_BYTE = 2;
    public final static int ELEMENT_TYPE_SHORT = 3;
    public final static int ELEMENT_TYPE_INT = 4;
    public final static int ELEMENT_TYPE_LONG = 5;
    public final static int ELEMENT_TYPE_FLOAT = 6;
    public final static int ELEMENT_TYPE_DOUBLE = 7;
    public final static int ELEMENT_TYPE_STRING = 8;
    public final static int ELEMENT_TYPE_BOOL_ARRAY = 9;
    public final static int ELEMENT_TYPE_BYTE_ARRAY = 10;
    public final static int ELEMENT_TYPE_SHORT_ARRAY = 11;
    public final static int ELEMENT_TYPE_INT_ARRAY = 12;
    public final static int ELEMENT_TYPE_LONG_ARRAY = 13;
    public final static int ELEMENT_TYPE_FLOAT_ARRAY = 14;
    public final static int ELEMENT_TYPE_DOUBLE_ARRAY = 15;
    public final static int ELEMENT_TYPE_STRING_ARRAY = 16;
    public final static int ELEMENT_TYPE_DATA_ARRAY = 17;
    public final static int ELEMENT_TYPE_DATA = 18;

    /**
     * Transient because default serialization cannot write it; writeObject and readObject carry it
     * as bytes after the default fields.
     */
    private transient ISFSObject sfsObject;

    /**
     * Builds a separate copy by turning the source into bytes and parsing them into a fresh
     * SFSObject, so the copy is not the source's own object.
     */
    static Data createFromData(Data source){
        return new Data(SFSObject.newFromBinaryData(source.sfsObject.toBinary()));
    }

    public Data(){
        this.sfsObject = new SFSObject();
    }

    /**
     * A null argument becomes an empty SFSObject, so sfsObject is not null after either
     * constructor.
     */
    Data(ISFSObject sfsObject){
        if(sfsObject != null){
            this.sfsObject = sfsObject;
        } else {
            this.sfsObject = new SFSObject();
        }
    }

    public String toString(){
        return sfsObject.toJson();
    }

    /**
     * Returns the field itself, not a copy; putData and DataArray.addData rely on this to store
     * the inner object.
     */
    ISFSObject getSfsObject() {
        return sfsObject;
    }

    public Set<String> getKeys() {
        return sfsObject.getKeys();
    }

    public int size(){
        return sfsObject.size();
    }

    public boolean containsKey(String key){
        return sfsObject.containsKey(key);
    }

    public void removeElement(String key){
        sfsObject.removeElement(key);
    }

    /**
     * There is no containsKey check here, unlike the typed getters, so the key must be present
     * before calling.
     */
    public int getElementType(String key){
        return sfsObject.get(key).getTypeId().ordinal();
    }

    //region put / get

    public Boolean getBool(String key){
        // A missing key and a stored null both return null, so the result alone cannot tell them
        // apart; for example after putBool("a", null) getBool("a") is null while containsKey("a")
        // is true.
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getBool(key);
    }

    public void putBool(String key, Boolean value){
        // A null value is written as a null element, so the key stays present and still counts in
        // size; call removeElement to drop the key.
        if(value == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putBool(key, value);
        }
    }

    public Byte getByte(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getByte(key);
    }

    public void putByte(String key, Byte value){
        if(value == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putByte(key, value);
        }
    }

    public Short getShort(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getShort(key);
    }

    public void putShort(String key, Short value){
        if(value == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putShort(key, value);
        }
    }

    public Integer getInt(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getInt(key);
    }

    public void putInt(String key, Integer value){
        if(value == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putInt(key, value);
        }
    }

    public Long getLong(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getLong(key);
    }

    public void putLong(String key, Long value){
        if(value == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putLong(key, value);
        }
    }

    public Float getFloat(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getFloat(key);
    }

    public void putFloat(String key, Float value){
        if(value == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putFloat(key, value);
        }
    }

    public Double getDouble(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getDouble(key);
    }

    public void putDouble(String key, Double value){
        if(value == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putDouble(key, value);
        }
    }

    public String getString(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getUtfString(key);
    }

    public void putString(String key, String value){
        if(value == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putUtfString(key, value);
        }
    }

    public Collection<Boolean> getBoolArray(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getBoolArray(key);
    }

    public void putBoolArray(String key, Collection<Boolean> collection){
        if(collection == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putBoolArray(key, collection);
        }
    }

    /**
     * The byte variant returns a primitive array rather than a Collection, and it follows the same
     * missing-or-null rule as the other getters.
     */
    public byte[] getByteArray(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getByteArray(key);
    }

    public void putByteArray(String key, byte[] value){
        if(value == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putByteArray(key, value);
        }
    }

    public Collection<Short> getShortArray(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getShortArray(key);
    }

    public void putShortArray(String key, Collection<Short> collection){
        if(collection == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putShortArray(key, collection);
        }
    }

    public Collection<Integer> getIntArray(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getIntArray(key);
    }

    public void putIntArray(String key, Collection<Integer> collection){
        if(collection == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putIntArray(key, collection);
        }
    }

    public Collection<Long> getLongArray(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getLongArray(key);
    }

    public void putLongArray(String key, Collection<Long> collection){
        if(collection == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putLongArray(key, collection);
        }
    }

    public Collection<Float> getFloatArray(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getFloatArray(key);
    }

    public void putFloatArray(String key, Collection<Float> collection){
        if(collection == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putFloatArray(key, collection);
        }
    }

    public Collection<Double> getDoubleArray(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getDoubleArray(key);
    }

    public void putDoubleArray(String key, Collection<Double> collection){
        if(collection == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putDoubleArray(key, collection);
        }
    }

    public Collection<String> getStringArray(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        return sfsObject.getUtfStringArray(key);
    }

    public void putStringArray(String key, Collection<String> collection){
        if(collection == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putUtfStringArray(key, collection);
        }
    }

    public DataArray getDataArray(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        // Each call wraps the stored array in a new DataArray, and DataArray does not override
        // equals, so two calls on one key return objects that are not equal.
        return new DataArray(sfsObject.getSFSArray(key));
    }

    public void putDataArray(String key, DataArray value){
        if(value == null){
            sfsObject.putNull(key);
        } else {
            sfsObject.putSFSArray(key, value.getSfsArray());
        }
    }

    public Data getData(String key){
        if(!sfsObject.containsKey(key) || sfsObject.isNull(key)) return null;
        // A new Data wrapper is built on every call; since Data keeps Object's equals, results of
        // separate calls never compare equal.
        return new Data(sfsObject.getSFSObject(key));
    }

    public void putData(String key, Data value){
        if(value == null){
            sfsObject.putNull(key);
        } else {
            // Stores the object returned by value.getSfsObject().
            sfsObject.putSFSObject(key, value.getSfsObject());
        }
    }

    //endregion

    //region putWrapped / getWrapped

    public void put(String key, DataWrapper dataWrapper){
        // No null handling: a null dataWrapper throws NullPointerException when its
        // getSfsDataWrapper is called.
        sfsObject.put(key, dataWrapper.getSfsDataWrapper());
    }

    public DataWrapper get(String key){
        // Unlike the typed getters, there is no presence or null check; whatever sfsObject.get
        // returns is wrapped as it is.
        return new DataWrapper(sfsObject.get(key));
    }

    //endregion

    String getDump(boolean showType){
        return sfsObject.getDump(showType);
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // The reads must mirror writeObject in order: default fields, an int length, then that
        // many bytes; readFully throws EOFException if the stream ends early.
        in.defaultReadObject();
        int lenght = in.readInt();
        byte[] bytes = new byte[lenght];
        in.readFully(bytes, 0, lenght);
        // Replaces the transient field that default deserialization left unset.
        sfsObject = SFSObject.newFromBinaryData(bytes);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // For example, a 12-byte binary form is written as the int 12 followed by those 12 bytes.
        byte[] bytes = sfsObject.toBinary();
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}
