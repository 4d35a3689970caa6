/*
 * Receives the merged per-point progress and result code that Tracker reports.
 */
package com.selreno.sdk.callback;

public interface CalibrationStatusCallback {
    void onCalProcess(int pointNumber, int percent);

    void onFinishCalPoint(int pointNumber, int returnCode);
}
