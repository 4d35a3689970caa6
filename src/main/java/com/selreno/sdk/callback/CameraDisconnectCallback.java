/*
 * Reports the outcome of a camera disconnect request, with an error code on failure.
 */
package com.selreno.sdk.callback;

public interface CameraDisconnectCallback {
    void onSuccess();

    void onFail(final int errorCode);

    void onNotFound();

    void onAlreadyDisconnected();
}
