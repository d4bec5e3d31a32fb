/*
 * Formats part of a byte array as uppercase hex pairs separated by spaces. Bytes 0x0A and 0xFF
 * give "0A FF", and a length of 0 gives "".
 */
package com.jallalor.mds.sdk.config.storage;

public class ByteUtils {
    /**
     * data[offset, offset+length) 的十六进制, 以空格分隔
     */
    public static String toHex(byte[] data, int offset, int length) {
        StringBuilder hex = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            // Negative bytes are printed as their unsigned value, so (byte) -1 gives "FF", not a
            // sign-extended value.
            hex.append(String.format("%02X ", data[i]));
        }
        // trim drops the space left after the last pair.
        return hex.toString().trim();
    }
}
