/*
 * Pairs one frame's raw bytes with its timestamp. The array is kept by reference, not copied.
 */
package com.example.a7invensun.aseeglasses.bean;

/*
 * @des: 等待编码的一帧图像及其时间戳
 * */
public class ImageData {

    private byte[] data;

    private long timestamp;

    public ImageData(byte[] data, long timestamp) {
        this.data = data;
        this.timestamp = timestamp;
    }

    public byte[] getData() {
        return data;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
