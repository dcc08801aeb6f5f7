package com.dorrabex.utils;

public class ByteUtils {

    /** The unsigned value of a byte, 0 to 255. */
    public static int byteToUInt(byte value) {
        return value & 0xFF;
    }
}
