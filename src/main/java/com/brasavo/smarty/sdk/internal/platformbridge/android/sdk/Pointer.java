package com.brasavo.smarty.sdk.internal.platformbridge.android.sdk;

/**
 * Native address wrapped for log messages: it prints as hexadecimal, e.g. "0x7f3a2c10".
 */
public class Pointer {
    private final long address;

    public Pointer(long address) {
        this.address = address;
    }

    @Override
    public String toString() {
        return "0x" + Long.toHexString(address);
    }
}
