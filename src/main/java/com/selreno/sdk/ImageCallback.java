package com.selreno.sdk;

/**
 * Image callback interface
 */
public interface ImageCallback {
    /**
     * @param code  Result code of the callback
     * @param image The received image
     * @param width The width of the image
     * @param height The height of the image
     * @param timestamp The timestamp of the image
     */
    void onImage(int code, byte[] image, int width, int height, long timestamp);
}
