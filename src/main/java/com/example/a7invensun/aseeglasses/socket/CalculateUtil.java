package com.example.a7invensun.aseeglasses.socket;

/**
 * RTP 打包用的字节工具
 */
public class CalculateUtil {

    /**
     * 把 buf 的前 size 个字节置为 value
     */
    public static void memset(byte[] buf, int value, int size) {
        for (int i = 0; i < size; i++) {
            buf[i] = (byte) value;
        }
    }

    /**
     * int 转 4 字节，低字节在前（小端）
     */
    public static byte[] intToByte(int number) {
        byte[] b = new byte[4];
        b[0] = (byte) (number & 0xFF);
        b[1] = (byte) (number >> 8 & 0xFF);
        b[2] = (byte) (number >> 16 & 0xFF);
        b[3] = (byte) (number >> 24 & 0xFF);
        return b;
    }
}
