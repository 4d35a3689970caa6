/*
 * Implemented by callers and handed to native code by setEyeGazeCallback, to receive EyeData
 * samples.
 */
package com.selreno.sdk;

public interface EyeDataCallback {

    void onEyeData(EyeData eyeData);
}
