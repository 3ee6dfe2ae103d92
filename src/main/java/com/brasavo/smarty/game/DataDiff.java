/*
 * Computes a diff between two Data trees and replays such a diff onto a Data to turn the old tree
 * into the new one. createDiff walks both trees key by key, records added, removed and changed
 * keys under prefixed names, and recurses into nested Data and DataArray values, which enter the
 * diff only if something inside them changed. applyDiff walks a diff the same way, edits the given
 * Data object itself and returns it, throwing IllegalArgumentException when the diff does not fit
 * the data. DataArray values are diffed as Data keyed by index, with a marker key added.
 */
package com.brasavo.smarty.game;

import com.brasavo.smarty.sdk.Data;
import com.brasavo.smarty.sdk.DataArray;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Creates and applies Data diffs.
 */
class DataDiff {
    private static final Logger logger = LoggerFactory.getLogger(DataDiff.class);

    /**
     * Marker key added to a nested diff that came from a DataArray; isDataArrayDiff checks for it
     * and applyDiffInternal skips it as an entry.
     */
    static final String TYPE_KEY = "$t";
    static final byte TYPE_DATA = 0;
    static final byte TYPE_DATA_ARRAY = 1;

    /**
     * Prefixes put in front of each original key in a diff; applyDiffInternal strips them by
     * length to get the key back, so a changed key score appears as ~score.
     */
    public static final String PREFIX_ADDED = "+";
    public static final String PREFIX_CHANGED = "~";
    public static final String PREFIX_REMOVED = "-";

    /**
     * Creates Diff Data:
     *  - Keys with added values are prepended with PREFIX_ADDED.
     *  - Keys with changed values are prepended with PREFIX_CHANGED.
     *  - Keys with removed values are prepended with PREFIX_REMOVED.
     */
    public static Data createDiff(Data oldData, Data newData) {
        logger.trace("Creating diff. oldData: {}, newData: {}", oldData, newData);
        // An empty path starts the recursion; the path only feeds error messages, so a nested key
        // shows up as /outer/inner.
        Data diff = createDiffInternal("", oldData, newData);
        logger.trace("Diff created: {}", diff);
        return diff;
    }

    /**
     * Builds one level of the diff and recurses for nested values. Example: old {a:1, b:2} and new
     * {b:3, c:4} give {+c:4, -a:null, ~b:3}.
     */
    private static Data createDiffInternal(String path, Data oldData, Data newData) {
        Data diff = new Data();
        Set oldDataKeys = oldData.getKeys();
        Set newDataKeys = newData.getKeys();

        // Added keys:
        Set addedKeys = new HashSet(newDataKeys);
        // Added keys are those in newData but not in oldData, and each one carries its full new
        // value.
        addedKeys.removeAll(oldDataKeys);
        for (Object addedKey : addedKeys) {
            diff.put(PREFIX_ADDED + addedKey, newData.get((String) addedKey));
        }

        // Removed keys:
        Set removedKeys = new HashSet(oldDataKeys);
        removedKeys.removeAll(newDataKeys);
        for (Object removedKey : removedKeys) {
            // A removed key only needs a marker, so its value is null; applyDiffInternal looks at
            // the prefix alone.
            diff.putData(PREFIX_REMOVED + removedKey, null);
        }

        // Changed keys
        Set commonKeys = new HashSet(oldDataKeys);
        // Keys present in both are compared first by element type, then by value.
        commonKeys.retainAll(newDataKeys);
        for (Object commonKey : commonKeys) {
            String changedKey = PREFIX_CHANGED + commonKey;
            int oldDataKeyType = oldData.getElementType((String) commonKey);
            int newDataKeyType = newData.getElementType((String) commonKey);
            // On a type change the whole new value is stored, with no nested diff;
            // applyDiffInternal then sees a plain value or, for Data, a Data whose first key has
            // no prefix.
            if (oldDataKeyType != newDataKeyType) {
                diff.put(changedKey, newData.get((String) commonKey));
                continue;
            }

            switch (oldDataKeyType) {
                case Data.ELEMENT_TYPE_NULL:
                    // Both values are null - unchanged
                    break;
                case Data.ELEMENT_TYPE_DATA:
                    // Nested Data
                    Data additionalChanges = createDiffInternal(path + "/" + commonKey, oldData.getData((String) commonKey), newData.getData((String) commonKey));
                    // An empty nested diff is left out, so unchanged subtrees leave no entry.
                    if (additionalChanges.size() != 0) {
                        diff.putData(changedKey, additionalChanges);
                    }
                    break;
                case Data.ELEMENT_TYPE_DATA_ARRAY:
                    // Nested DataArray
                    DataArray newDataArray = newData.getDataArray((String) commonKey);
                    DataArray oldDataArray = oldData.getDataArray((String) commonKey);
                    // Arrays are diffed as Data keyed 0, 1, 2 and so on; old [a,b,c] and new [a,x]
                    // give {~1:x, -2:null}.
                    Data dataArrayDiffData = createDiffInternal(path + "/" + commonKey, dataArrayToData(oldDataArray), dataArrayToData(newDataArray));
                    if (dataArrayDiffData.size() != 0) {
                        // Without this marker applyDiffInternal would read the entry as a nested
                        // Data diff, and its type check against the stored DataArray would throw.
                        dataArrayDiffData.putByte(TYPE_KEY, TYPE_DATA_ARRAY);
                        diff.putData(changedKey, dataArrayDiffData);
                    }
                    break;
                case Data.ELEMENT_TYPE_BOOL:
                case Data.ELEMENT_TYPE_BYTE:
                case Data.ELEMENT_TYPE_SHORT:
                case Data.ELEMENT_TYPE_INT:
                case Data.ELEMENT_TYPE_LONG:
                case Data.ELEMENT_TYPE_FLOAT:
                case Data.ELEMENT_TYPE_DOUBLE:
                case Data.ELEMENT_TYPE_STRING:
                case Data.ELEMENT_TYPE_BOOL_ARRAY:
                case Data.ELEMENT_TYPE_BYTE_ARRAY:
                case Data.ELEMENT_TYPE_SHORT_ARRAY:
                case Data.ELEMENT_TYPE_INT_ARRAY:
                case Data.ELEMENT_TYPE_LONG_ARRAY:
                case Data.ELEMENT_TYPE_FLOAT_ARRAY:
                case Data.ELEMENT_TYPE_DOUBLE_ARRAY:
                case Data.ELEMENT_TYPE_STRING_ARRAY:
                    // Plain values and their array types are compared with equals on the objects
                    // from getObject, and the whole new value is stored when they differ.
                    if (!oldData.get((String) commonKey).getObject().equals(newData.get((String) commonKey).getObject())) {
                        diff.put(changedKey, newData.get((String) commonKey));
                    }
                    break;

                default:
                    // An unknown element type stops the diff instead of being dropped.
                    throw new IllegalArgumentException("Old data is invalid. Key " + path + "/" + commonKey + " has invalid type. oldDataKeyType: " + oldDataKeyType);
            }
        }

        return diff;
    }

    public static Data applyDiff(Data data, Data diff) {
        logger.trace("Apply diff. data: {}, diff: {}", data, diff);
        Data resultData;
        try {
            resultData = applyDiffInternal("", data, diff);
        } catch (IllegalArgumentException e) {
            // The message shows data after the partial edit, because applyDiffInternal changes
            // data as it goes, so earlier keys may already be applied.
            throw new IllegalArgumentException("Failed to apply diff. data(with partially applied diff): " + data + ", diff: " + diff, e);
        }

        logger.trace("Data after applying diff: {}", resultData);
        return resultData;
    }

    /**
     * Each diff key is handled by its prefix, and the data must agree with it: + needs the key
     * absent, - and ~ need it present, and any other key except TYPE_KEY throws.
     */
    private static Data applyDiffInternal(String path, Data data, Data diff) {
        Set diffKeys = diff.getKeys();
        for (Object key : diffKeys) {
            if (((String)key).startsWith(PREFIX_ADDED)) {
                // Cutting off the prefix by its length gives back the original key, so +score
                // becomes score.
                String originalKey = ((String) key).substring(PREFIX_ADDED.length());
                if (!data.containsKey(originalKey)) {
                    data.put(originalKey, diff.get((String) key));
                } else {
                    throw new IllegalArgumentException("Diff is invalid. Key " + path + "/" + originalKey + " which is supposed to be added already exists. data: " + data + ", diff: " + diff);
                }
            } else if (((String)key).startsWith(PREFIX_REMOVED)) {
                String originalKey = ((String) key).substring(PREFIX_REMOVED.length());
                if (data.containsKey(originalKey)) {
                    data.removeElement(originalKey);
                } else {
                    throw new IllegalArgumentException("Diff is invalid. Key " + path + "/" + originalKey + " which is supposed to be removed doesn't exist. data: " + data + ", diff: " + diff);
                }
            } else if (((String)key).startsWith(PREFIX_CHANGED)) {
                String originalKey = ((String) key).substring(PREFIX_CHANGED.length());
                if (data.containsKey(originalKey)) {
                    int diffKeyType = diff.getElementType((String) key);
                    // The type of the diff value decides how the change is applied; a null value
                    // stores null.
                    switch (diff.getElementType((String) key)) {
                        case Data.ELEMENT_TYPE_NULL:
                            data.putData(originalKey, null);
                            break;
                        case Data.ELEMENT_TYPE_BOOL:
                        case Data.ELEMENT_TYPE_BYTE:
                        case Data.ELEMENT_TYPE_SHORT:
                        case Data.ELEMENT_TYPE_INT:
                        case Data.ELEMENT_TYPE_LONG:
                        case Data.ELEMENT_TYPE_FLOAT:
                        case Data.ELEMENT_TYPE_DOUBLE:
                        case Data.ELEMENT_TYPE_STRING:
                        case Data.ELEMENT_TYPE_BOOL_ARRAY:
                        case Data.ELEMENT_TYPE_BYTE_ARRAY:
                        case Data.ELEMENT_TYPE_SHORT_ARRAY:
                        case Data.ELEMENT_TYPE_INT_ARRAY:
                        case Data.ELEMENT_TYPE_LONG_ARRAY:
                        case Data.ELEMENT_TYPE_FLOAT_ARRAY:
                        case Data.ELEMENT_TYPE_DOUBLE_ARRAY:
                        case Data.ELEMENT_TYPE_STRING_ARRAY:
                            data.put(originalKey, diff.get((String) key));
                            break;
                        case Data.ELEMENT_TYPE_DATA_ARRAY:
                            // A DataArray here comes from a type change in createDiffInternal and
                            // replaces the old value whole.
                            data.putDataArray(originalKey, diff.getDataArray((String) key));
                            break;
                        case Data.ELEMENT_TYPE_DATA:
                            // The stored value's type is needed to check that a nested diff fits
                            // it.
                            int originalKeyType = data.getElementType(originalKey);
                            if (isDataArrayDiff(diff.getData((String) key))) {
                                if (originalKeyType == Data.ELEMENT_TYPE_DATA_ARRAY) {
                                    // The stored array is turned into index-keyed Data, the diff
                                    // is applied, and the result is rebuilt as a DataArray. With
                                    // the earlier example, {0:a, 1:b, 2:c} loses key 2 and gets
                                    // key 1 set to x, giving [a,x].
                                    data.putDataArray(originalKey, dataArrayFromData(applyDiffInternal(path + "/" + originalKey, dataArrayToData(data.getDataArray(originalKey)), diff.getData((String) key))));
                                } else {
                                    throw new IllegalArgumentException("Diff is invalid. Diff key " + path + "/" + originalKey + " value means 'data key with type DATA_ARRAY changed its value', but data key doesn't have type DATA_ARRAY. data: " + data + ", diff: " + diff);
                                }
                            } else if (isDataDiff(diff.getData((String) key))) {
                                if (originalKeyType == Data.ELEMENT_TYPE_DATA) {
                                    data.putData(originalKey, applyDiffInternal(path + "/" + originalKey, data.getData(originalKey), diff.getData((String) key)));
                                } else {
                                    throw new IllegalArgumentException("Diff is invalid. Diff key " + path + "/" + originalKey + " value means 'data key with type DATA changed its value', but data key doesn't have type DATA. data: " + data + ", diff: " + diff);
                                }
                            } else {
                                // Diff is data key change from other type to DATA
                                if (originalKeyType != Data.ELEMENT_TYPE_DATA) {
                                    // A Data whose first key has no prefix is a whole new value
                                    // from a type change and is stored as it is.
                                    data.putData(originalKey, diff.getData((String) key));
                                } else {
                                    throw new IllegalArgumentException("Diff is invalid. Diff key " + path + "/" + originalKey + " value means 'data key with type other than DATA changed to a new value with type DATA', but data key already has type DATA. data: " + data + ", diff: " + diff);
                                }
                            }
                            break;
                        default:
                            throw new IllegalArgumentException("Diff is invalid. Key " + path + "/" + originalKey + " has invalid type. diffKeyType: " + diffKeyType);
                    }
                } else {
                    throw new IllegalArgumentException("Diff is invalid. Key " + path + "/" + originalKey + " which is supposed to be changed doesn't exist. data: " + data + ", diff: " + diff);
                }
            } else if (!((String)key).equals(TYPE_KEY)) {
                // Invalid diff
                throw new IllegalArgumentException("Diff is invalid. Diff key " + path + "/" + key + " doesn't have prefix (" + PREFIX_ADDED +
                        " or " + PREFIX_CHANGED + " or " + PREFIX_REMOVED + ") and is not type key ($t). data: " + data + ", diff: " + diff);
            }
        }
        // Returns the same data object that was passed in, with every entry of the diff applied.
        return data;
    }

    private static boolean isDataArrayDiff(Data data) {
        // Only array diffs carry TYPE_KEY, which createDiffInternal sets.
        return data.containsKey(TYPE_KEY);
    }

    private static boolean isDataDiff(Data data) {
        // Decided by the prefix of the first key
        Set keys = data.getKeys();
        Iterator iterator = keys.iterator();
        // An empty Data has no prefixed key, so it is treated as a whole new value and not as a
        // diff.
        if (!iterator.hasNext()) {
            return false;
        }

        String firstKey = (String) iterator.next();
        // Only the first key from the set iterator is checked; the other keys are not looked at.
        return firstKey.startsWith(PREFIX_ADDED) || firstKey.startsWith(PREFIX_CHANGED) || firstKey.startsWith(PREFIX_REMOVED);
    }

    private static Data dataArrayToData(DataArray dataArray) {
        Data data = new Data();
        for (int i = 0; i < dataArray.size(); ++i) {
            // Each element is stored under its index as a decimal string, so element 2 goes under
            // key 2.
            data.put(Integer.toString(i), dataArray.get(i));
        }
        return data;
    }

    private static DataArray dataArrayFromData(Data data) {
        DataArray dataArray = new DataArray();
        // Reads keys 0 to size()-1 in order, so the Data must hold exactly those contiguous index
        // keys.
        for (int i = 0; i < data.size(); ++i) {
            dataArray.add(data.get(Integer.toString(i)));
        }
        return dataArray;
    }
}
