package com.example.a7invensun.aseeglasses.socket;

import com.example.a7invensun.aseeglasses.utils.ByteUtils;

import java.util.Arrays;

/**
 * RTP 打包用的字节工具
 */
public class CalculateUtil {

    /**
     * 把 buf 的前 size 个字节置为 value
     */
    public static void memset(byte[] buf, int value, int size) {
        Arrays.fill(buf, 0, size, (byte) value);
    }

    /**
     * int 转 4 字节，低字节在前（小端）
     */
    public static byte[] intToByte(int number) {
        return ByteUtils.intToByte(number);
    }
}
