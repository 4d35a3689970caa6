/*
 * Holds one byte array and returns the same reference it was given, without copying it.
 */
package com.selreno.sdk;

/**
 * 本地方法返回的结果：成功时携带数据（如校准系数），失败时数据为null
 */
public class NativeResult {
    private final byte[] bytes;

    public NativeResult(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }
}
