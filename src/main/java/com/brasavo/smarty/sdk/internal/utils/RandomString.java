/*
 * Produces random strings of a fixed length drawn from 36 symbols, the digits followed by the
 * lowercase letters. Each instance reuses one char buffer.
 */
package com.brasavo.smarty.sdk.internal.utils;

import java.util.Random;

public class RandomString {

    private static final char[] SYMBOLS;
    static {
        StringBuilder tmp = new StringBuilder();
        for (char ch = '0'; ch <= '9'; ++ch) {
            tmp.append(ch);
        }
        for (char ch = 'a'; ch <= 'z'; ++ch) {
            tmp.append(ch);
        }
        SYMBOLS = tmp.toString().toCharArray();
    }

    private final Random random = new Random();

    private final char[] buf;

    /**
     * A length below 1 is rejected here, so nextString never has to handle an empty buffer.
     */
    public RandomString(int length) {
        if (length < 1) {
            throw new IllegalArgumentException("length < 1: " + length);
        }
        buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; ++i) {
            // Each position is chosen independently and uniformly among the 36 symbols.
            buf[i] = SYMBOLS[random.nextInt(SYMBOLS.length)];
        }
        // new String copies the buffer, so strings already returned are unchanged by later calls.
        return new String(buf);
    }

}
