package com.selreno.sdk;

/**
 * EyesInfo callback interface with camera info
 */
interface EyesInfoAndCameraInfoCallback {
    /**
     * @param code       Result code of the callback
     * @param eyesInfo   The structure of the EyesInfo
     * @param eyeImage   Eye image information
     * @param notify_idx Notification index
     * @param num        Number value passed with the notification
     */
    void onEyesInfo(int code, EyesInfo eyesInfo, EyeImageInfo[] eyeImage, int notify_idx, int num);
}
