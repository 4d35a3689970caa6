package com.selreno.sdk;

/**
 * EyesInfo callback interface
 */
public interface EyesInfoCallback {
    /**
     * @param code       Result code of the callback
     * @param eyesInfo   The structure of the EyesInfo
     * @param eyeImage   Eye image information
     */
    void onEyesInfo(int code, EyesInfo eyesInfo, EyeImageInfo[] eyeImage);
}
