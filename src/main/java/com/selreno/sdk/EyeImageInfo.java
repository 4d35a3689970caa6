/*
 * Holds one image as a byte array plus its size, width, height and bitCount, set by the
 * constructors or by direct writes to the public fields.
 */
package com.selreno.sdk;

import android.os.Parcel;

public class EyeImageInfo {
    public byte[] image;
    public int size;
    public int width;
    public int height;
    public int bitCount;

    public EyeImageInfo() {
    }

    public EyeImageInfo(byte[] image, int size, int width, int height, int bitCount) {
        this.image = image;
        this.size = size;
        this.width = width;
        this.height = height;
        this.bitCount = bitCount;
    }

    /**
     * Parcel reads are positional: the byte array comes first, then four ints in the order
     * written.
     */
    protected EyeImageInfo(Parcel in) {
        image = in.createByteArray();
        size = in.readInt();
        width = in.readInt();
        height = in.readInt();
        bitCount = in.readInt();
    }

}
