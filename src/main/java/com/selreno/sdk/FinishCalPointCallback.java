package com.selreno.sdk;

/**
 * Callback interface when a calibration point is finished
 */
interface FinishCalPointCallback {
    /**
     * @param eyeType     Eye the point was calibrated for: 1 left, 2 right
     * @param pointNumber Sequence number of calibration point
     * @param returnCode  Calibration point completed code, success or fail
     */
    void onFinishCalPoint(int eyeType, int pointNumber, final int returnCode);
}
