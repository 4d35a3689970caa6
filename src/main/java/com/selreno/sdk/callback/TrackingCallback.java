/*
 * Receives each tracking result as a single x and y coordinate pair.
 */
package com.selreno.sdk.callback;

public interface TrackingCallback {
    void onTracking(float x, float y);
}
