/*
 * Converts ints, longs and floats to byte arrays, mostly in little-endian order, reads ints back
 * from bytes, and serializes objects with Java serialization.
 */
package com.example.a7invensun.aseeglasses.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 二进制转换工具类
 */
public class BinaryConvertUtil {

    private static final String TAG = "BinaryConvertUtil";


    /**
     * Little-endian: 0x12345678 gives {0x78, 0x56, 0x34, 0x12}.
     */
    public static byte[] convetToByte(int i) {
    	byte[] targets = new byte[4];
    	targets[0] = (byte) (i & 0xFF);
    	targets[1] = (byte) (i >> 8 & 0xFF);
    	targets[2] = (byte) (i >> 16 & 0xFF);
    	targets[3] = (byte) (i >>> 24);
    	return targets;
	}
    /**
     * Inverse of convetToByte(int): reads four bytes from offset, least significant first. Masking
     * with 0xFF stops sign extension. offset+3 must lie inside src.
     */
    public static int bytesToInt(byte[] src, int offset) {
        int value;
        value = ((src[offset] & 0xFF)
                | ((src[offset+1] & 0xFF)<<8)
                | ((src[offset+2] & 0xFF)<<16)
                | ((src[offset+3] & 0xFF)<<24));
        return value;
    }

    /**
     * Big-endian, most significant byte first: {0x12, 0x34, 0x56, 0x78} reads as 0x12345678.
     */
    public static int bytesToIntBigEndian(byte[] src, int offset) {
        int value;
        value = ((src[offset] & 0xFF)<<24
                | ((src[offset+1] & 0xFF)<<16)
                | ((src[offset+2] & 0xFF)<<8)
                | (src[offset+3] & 0xFF));
        return value;
    }

    /**
     * Takes the IEEE 754 bits and writes them most significant first, then reverses them. For
     * example, 1.0f (0x3F800000) ends as {0x00, 0x00, 0x80, 0x3F}.
     */
    public static byte[] convetToByte(float f) {
		int val = Float.floatToIntBits(f);
		byte[] buf = new byte[4];
		for (int i = 0; i < buf.length; i++) 
		buf[i] = (byte) (val >> 8 * (buf.length - i - 1));
		byte[] b= new byte[buf.length];
		System.arraycopy(buf, 0, b, 0, buf.length);
		// reverse to little-endian order
		for (int i = 0; i < b.length / 2; i++) {
		byte temp = b[i];
		int j = b.length - i - 1;
		b[i] = b[j];
		b[j] = temp;
		}
		return b;
    }
    /**
     * Eight bytes, least significant first.
     */
    public static byte[] convetToByte(long i) {
    	byte[] targets = new byte[8];
    	targets[0] = (byte) (i & 0xFF);
    	targets[1] = (byte) (i >> 8 & 0xFF);
    	targets[2] = (byte) (i >> 16 & 0xFF);
    	targets[3] = (byte) (i >> 24 & 0xFF);
    	targets[4] = (byte) (i >> 32 & 0xFF);
    	targets[5] = (byte) (i >> 40 & 0xFF);
    	targets[6] = (byte) (i >> 48 & 0xFF);
    	targets[7] = (byte) (i >>> 56);
    	return targets;
	}
    // 对象转数组  
    public static byte[] objectToByteArray(Object obj) throws IOException {
        // obj must be Serializable, or writeObject throws.
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(bos);
        oos.writeObject(obj);
        bytes = bos.toByteArray();
        return bytes;
    }
}
