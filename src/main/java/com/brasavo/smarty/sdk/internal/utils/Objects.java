/*
 * Static helpers for null-tolerant equality and hashing, and a reflection-based toString. toString
 * reads only the fields declared by the object's own class, skipping static and transient ones.
 * Arrays are printed element by element, and characters and strings are printed in quotes.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;

/**
 * Utility class containing helper methods.
 */
public final class Objects {
    private Objects() {

    }

    /**
     * Value: first == null ? second == null : first.equals(second)
     */
    public static boolean equal(Object o1, Object o2) {
        // The identity test covers two nulls and the same instance. Otherwise a null first
        // argument gives false without calling equals.
        return o1 == o2 || (o1 != null && o1.equals(o2));
    }

    /**
     * Value: o == null ? 0 : o.hashCode()
     */
    public static int hashCode(Object o) {
        return o == null ? 0 : o.hashCode();
    }

    /**
     * Returns string representation of an object.
     * Prints out simple and array field types, skipping static and transient fields.
     * If field value is a composite object, then it refers to it's toString method.
     */
    public static String toString(Object object) {
        // The object must not be null, or getClass throws. Inherited fields are not listed. Field
        // order follows getDeclaredFields, whose order the platform does not guarantee. Example:
        // an object of a class Point with int x = 1 and String s = "a" prints as Point[x=1,s="a"].
        Class<?> classOfObject = object.getClass();
        StringBuilder builder = new StringBuilder();
        builder.append(classOfObject.getSimpleName()).append('[');
        int fieldCounter = 0;
        for (Field field : classOfObject.getDeclaredFields()) {
            int flags = field.getModifiers();
            // A field is kept only when neither the STATIC bit nor the TRANSIENT bit is set in its
            // modifiers.
            if ((flags & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
                // This lets private fields be read. IllegalAccessException is therefore not
                // expected, and it is rethrown as an AssertionError rather than declared.
                field.setAccessible(true);
                try {
                    Object fieldValue = field.get(object);
                    // The counter rises only after a successful read, so commas fall between
                    // printed fields, never before the first.
                    fieldCounter++;
                    if (fieldCounter > 1) {
                        builder.append(',');
                    }
                    builder.append(field.getName());
                    builder.append('=');
                    if (fieldValue == null) {
                        builder.append("null");
                    } else if (fieldValue.getClass().isArray()) {
                        // A primitive array cannot be cast to Object[], so each primitive type
                        // needs its own Arrays.toString overload. Any other array goes to the
                        // Object[] branch, where nested arrays show their identity strings.
                        if (fieldValue.getClass().equals(boolean[].class)) {
                            builder.append(Arrays.toString((boolean[]) fieldValue));
                        } else if (fieldValue.getClass() == byte[].class) {
                            builder.append(Arrays.toString((byte[]) fieldValue));
                        } else if (fieldValue.getClass() == char[].class) {
                            builder.append(Arrays.toString((char[]) fieldValue));
                        } else if (fieldValue.getClass() == double[].class) {
                            builder.append(Arrays.toString((double[]) fieldValue));
                        } else if (fieldValue.getClass() == float[].class) {
                            builder.append(Arrays.toString((float[]) fieldValue));
                        } else if (fieldValue.getClass() == int[].class) {
                            builder.append(Arrays.toString((int[]) fieldValue));
                        } else if (fieldValue.getClass() == long[].class) {
                            builder.append(Arrays.toString((long[]) fieldValue));
                        } else if (fieldValue.getClass() == short[].class) {
                            builder.append(Arrays.toString((short[]) fieldValue));
                        } else {
                            builder.append(Arrays.toString((Object[]) fieldValue));
                        }
                    } else {
                        // Quotes set character and string values apart from numbers and other
                        // objects, which print through their own toString.
                        if (fieldValue.getClass() == Character.class) {
                            builder.append('\'').append(fieldValue).append('\'');
                        } else if (fieldValue.getClass() == String.class) {
                            builder.append('"').append(fieldValue).append('"');
                        } else {
                            builder.append(fieldValue);
                        }
                    }
                } catch (IllegalAccessException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return builder.append("]").toString();
    }
}
