/*
 * Static helpers that turn int and long values into little-endian byte arrays, and join byte
 * arrays end to end into newly allocated ones.
 */
package com.example.a7invensun.aseeglasses.utils;

public class ByteUtils {
    public static byte[] intToByte(int ch) {
        byte[] target = new byte[4];
        // Lowest byte first: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. Negative values keep their
        // two's-complement bits, so -1 gives four 0xFF bytes.
        target[0] = (byte) (ch & 0xFF);
        target[1] = (byte) (ch >> 8 & 0xFF);
        target[2] = (byte) (ch >> 16 & 0xFF);
        target[3] = (byte) (ch >> 24 & 0xFF);

        return target;

    }

    public static byte[] long2Byte(long x) {
        byte[] buffer = new byte[8];
        buffer[0] = (byte) (x & 0xff);
        buffer[1] = (byte) ((x >> 8) & 0xff);
        buffer[2] = (byte) ((x >> 16) & 0xff);
        buffer[3] = (byte) ((x >> 24) & 0xff);
        buffer[4] = (byte) ((x >> 32) & 0xff);
        buffer[5] = (byte) ((x >> 40) & 0xff);
        buffer[6] = (byte) ((x >> 48) & 0xff);
        // The unsigned shift leaves only the top byte, so no mask is needed; 0x0102030405060708L
        // ends as {0x08, 0x07, ..., 0x01}.
        buffer[7] = (byte) (x >>> 56);
        return buffer;
    }
    /**
     * 合并byte数组
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2){
        // The result is a fresh array holding byte_1 then byte_2, e.g. {1,2} and {3} give {1,2,3}.
        // An empty input adds nothing, and a null input throws on its length.
        byte[] byte_3 = new byte[byte_1.length+byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }
    /**
     * 合并byte数组
     */
    public static byte[] byteMerger(byte[] byte_1, byte[] byte_2,byte[] byte_3){
        // Same layout, with the third part placed at offset byte_1.length + byte_2.length.
        byte[] byte_4 = new byte[byte_1.length+byte_2.length+byte_3.length];
        System.arraycopy(byte_1, 0, byte_4, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_4, byte_1.length, byte_2.length);
        System.arraycopy(byte_3, 0, byte_4, byte_1.length+byte_2.length, byte_3.length);
        return byte_4;
    }
}
