/*
 * Converts a hex string into bytes, two characters per byte with the high nibble first. An odd
 * length or any non-hex character throws IllegalArgumentException, and upper and lower case digits
 * are both accepted.
 */
package com.torvoto.commands.ModbusHexCmd;

/**
 * Turns a hex string such as "FE2401FF" into its bytes.
 */
public class DatatypeConverter {

    public static byte[] parseHexBinary(String hex) {
        if (hex.length() % 2 != 0) {
            throw new IllegalArgumentException("hexBinary needs to be even-length: " + hex);
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new IllegalArgumentException("contains illegal character for hexBinary: " + hex);
            }
            // Example: "FE" gives hi 15 and lo 14, so (15 << 4) | 14 = 254, which is stored as the
            // byte -2.
            out[i] = (byte) ((hi << 4) | lo);
        }
        return out;
    }
}
