/*
 * Package-private helpers for reading an integer room variable with a fallback and for three-way
 * comparison of booleans and ints.
 */
package com.brasavo.smarty.sdk;

import sfs2x.client.entities.variables.RoomVariable;

class Utils {

    /**
     * defValue is returned only when the room has no variable under key.
     */
    public static Integer getRoomVariableInteger(sfs2x.client.entities.Room room, String key, Integer defValue) {
        RoomVariable var = room.getVariable(key);
        return (var != null ? var.getIntValue() : defValue);
    }


    /**
     * false orders before true: booleanCompare(true, false) is 1 and booleanCompare(false, true)
     * is -1.
     */
    public static int booleanCompare(boolean lhs, boolean rhs) {
        return lhs == rhs ? 0 : (lhs ? 1 : -1);
    }

    /**
     * Compares instead of subtracting, so intCompare(Integer.MIN_VALUE, 1) is -1, where MIN_VALUE
     * - 1 would overflow to a positive number.
     */
    public static int intCompare(int lhs, int rhs) {
        return (lhs < rhs ? -1 : (lhs == rhs ? 0 : 1));
    }

}
