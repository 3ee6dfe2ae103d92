/*
 * Wraps a SmartFoxServer ISFSArray as an ordered list of typed values that is filled by appending.
 * A null argument to an add method appends a null element, so positions stay in step with the
 * order of the calls. Each typed getter returns null for an index outside the list or for a stored
 * null. Nested values come back as new wrappers. Java serialization writes the array as a length
 * prefix plus its binary form.
 */
package com.brasavo.smarty.sdk;

import com.smartfoxserver.v2.entities.data.ISFSArray;
import com.smartfoxserver.v2.entities.data.SFSArray;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;

public class DataArray implements Serializable {

    /**
     * Fixes the serialized form; changing it breaks reading streams written earlier.
     */
    private static final long serialVersionUID = 1122305L;

    /**
     * Transient because default serialization cannot write it; the custom writeObject and
     * readObject carry it as bytes.
     */
    private transient ISFSArray sfsArray;

    static DataArray createFromDataArray(DataArray source){
        // Copies by writing the source to bytes and parsing them into a new SFSArray, so the
        // result does not wrap the source's array object.
        return new DataArray(SFSArray.newFromBinaryData(source.sfsArray.toBinary()));
    }

    public DataArray(){
        this.sfsArray = new SFSArray();
    }

    /**
     * A null argument becomes an empty SFSArray, so every method here may assume sfsArray is not
     * null.
     */
    DataArray(ISFSArray sfsArray){
        if(sfsArray != null) {
            this.sfsArray = sfsArray;
        } else {
            this.sfsArray = new SFSArray();
        }
    }

    public String toString(){
        return sfsArray.toJson();
    }

    ISFSArray getSfsArray() {
        return sfsArray;
    }

    public int size(){
        return sfsArray.size();
    }

    public void removeElementAt(int index){
        sfsArray.removeElementAt(index);
    }

    /**
     * No containsIndex guard, so the index must lie in 0 to size() - 1.
     */
    public int getElementTypeAt(int index){
        return sfsArray.get(index).getTypeId().ordinal();
    }

    //region add / get

    public Boolean getBool(int index){
        // With size 3, getBool(3) and getBool(-1) both return null instead of throwing, as does an
        // index holding a stored null.
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getBool(index);
    }

    public void addBool(Boolean value){
        // Appending a null element instead of skipping keeps later indexes aligned; adding true,
        // null and false gives size 3 with index 1 null.
        if(value == null){
            sfsArray.addNull();
        } else {
            sfsArray.addBool(value);
        }
    }

    public Byte getByte(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getByte(index);
    }

    /**
     * Same index and null guard as getByte, but the result comes back as an Integer rather than a
     * Byte.
     */
    public Integer getUnsignedByte(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getUnsignedByte(index);
    }

    public void addByte(Byte value){
        if(value == null){
            sfsArray.addNull();
        } else {
            sfsArray.addByte(value);
        }
    }

    public Short getShort(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getShort(index);
    }

    public void addShort(Short value){
        if(value == null){
            sfsArray.addNull();
        } else {
            sfsArray.addShort(value);
        }
    }

    public Integer getInt(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getInt(index);
    }

    public void addInt(Integer value){
        if(value == null){
            sfsArray.addNull();
        } else {
            sfsArray.addInt(value);
        }
    }

    public Long getLong(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getLong(index);
    }

    public void addLong(Long value){
        if(value == null){
            sfsArray.addNull();
        } else {
            sfsArray.addLong(value);
        }
    }

    public Float getFloat(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getFloat(index);
    }

    public void addFloat(Float value){
        if(value == null){
            sfsArray.addNull();
        } else {
            sfsArray.addFloat(value);
        }
    }

    public Double getDouble(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getDouble(index);
    }

    public void addDouble(Double value){
        if(value == null){
            sfsArray.addNull();
        } else {
            sfsArray.addDouble(value);
        }
    }

    public String getString(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getUtfString(index);
    }

    public void addString(String value){
        if(value == null){
            sfsArray.addNull();
        } else {
            sfsArray.addUtfString(value);
        }
    }

    public Collection<Boolean> getBoolArray(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getBoolArray(index);
    }

    public void addBoolArray(Collection<Boolean> collection){
        if(collection == null){
            sfsArray.addNull();
        } else {
            sfsArray.addBoolArray(collection);
        }
    }

    public byte[] getByteArray(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getByteArray(index);
    }

    public void addByteArray(byte[] value){
        if(value == null){
            sfsArray.addNull();
        } else {
            sfsArray.addByteArray(value);
        }
    }

    public Collection<Short> getShortArray(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getShortArray(index);
    }

    public void addShortArray(Collection<Short> collection){
        if(collection == null){
            sfsArray.addNull();
        } else {
            sfsArray.addShortArray(collection);
        }
    }

    public Collection<Integer> getIntArray(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getIntArray(index);
    }

    public void addIntArray(Collection<Integer> collection){
        if(collection == null){
            sfsArray.addNull();
        } else {
            sfsArray.addIntArray(collection);
        }
    }

    public Collection<Long> getLongArray(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getLongArray(index);
    }

    public void addLongArray(Collection<Long> collection){
        if(collection == null){
            sfsArray.addNull();
        } else {
            sfsArray.addLongArray(collection);
        }
    }

    public Collection<Float> getFloatArray(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getFloatArray(index);
    }

    public void addFloatArray(Collection<Float> collection){
        if(collection == null){
            sfsArray.addNull();
        } else {
            sfsArray.addFloatArray(collection);
        }
    }

    public Collection<Double> getDoubleArray(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getDoubleArray(index);
    }

    public void addDoubleArray(Collection<Double> collection){
        if(collection == null){
            sfsArray.addNull();
        } else {
            sfsArray.addDoubleArray(collection);
        }
    }

    public Collection<String> getStringArray(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return sfsArray.getUtfStringArray(index);
    }

    public void addStringArray(Collection<String> collection){
        if(collection == null){
            sfsArray.addNull();
        } else {
            sfsArray.addUtfStringArray(collection);
        }
    }

    public DataArray getDataArray(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return new DataArray(sfsArray.getSFSArray(index));
    }

    public void addDataArray(DataArray value){
        if(value == null){
            sfsArray.addNull();
        } else {
            // Reads the private field of the other instance directly, which Java allows within the
            // same class.
            sfsArray.addSFSArray(value.sfsArray);
        }
    }

    public Data getData(int index){
        if(!containsIndex(index) || sfsArray.isNull(index)) return null;
        return new Data(sfsArray.getSFSObject(index));
    }

    public void addData(Data value){
        if(value == null){
            sfsArray.addNull();
        } else {
            sfsArray.addSFSObject(value.getSfsObject());
        }
    }

    //endregion

    //region addWrapped / getWrapped

    public DataWrapper get(int index){
        // Unlike the typed getters, there is no containsIndex or null check here.
        return new DataWrapper(sfsArray.get(index));
    }

    public void add(DataWrapper dataWrapper){
        // A null dataWrapper throws NullPointerException, because its getSfsDataWrapper is called
        // with no check.
        sfsArray.add(dataWrapper.getSfsDataWrapper());
    }

    //endregion

    String getDump(boolean showType){
        return sfsArray.getDump(showType);
    }

    /**
     * Valid indexes run from 0 up to, but not including, size(); for an empty array every index
     * fails.
     */
    private boolean containsIndex(int index){
        return index >= 0 && index < sfsArray.size();
    }

    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        // Reads must mirror writeObject: default fields, an int length, then exactly that many
        // bytes, and readFully throws EOFException on a short stream.
        in.defaultReadObject();
        int lenght = in.readInt();
        byte[] bytes = new byte[lenght];
        in.readFully(bytes, 0, lenght);
        sfsArray = SFSArray.newFromBinaryData(bytes);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // For example, a 20-byte binary form goes out as the int 20 and then those 20 bytes.
        byte[] bytes = sfsArray.toBinary();
        out.writeInt(bytes.length);
        out.write(bytes);
    }
}
