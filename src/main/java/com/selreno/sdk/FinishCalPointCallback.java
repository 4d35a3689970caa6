package com.selreno.sdk;

/**
 * Callback interface when a calibration point is finished
 */
interface FinishCalPointCallback {
    /**
     * @param code          Calibration point completed code, success or fail
     * @param finishedCount Sequence number of calibration point
     * @param state         Current state of the calibration
     */
    void onFinishCalPoint(int code, int finishedCount, final int state);
}
