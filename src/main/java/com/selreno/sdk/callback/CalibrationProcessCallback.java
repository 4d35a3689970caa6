/*
 * Callback for a calibration run: start, per-point start, progress, success, retry and cancel,
 * then both eye codes with their average error.
 */
package com.selreno.sdk.callback;

public interface CalibrationProcessCallback {
    void onStart();

    void onPointStart(int pointNumber);

    void onPointProgress(int pointNumber, float percent);

    void onPointSuccess(int pointNumber);

    boolean onPointRetry(int pointNumber);

    void onPointCancel(int pointNumber);

    void onSuccess(byte[] leftEyeCoe, byte[] rightEyeCoe, float errorAverage);
}
