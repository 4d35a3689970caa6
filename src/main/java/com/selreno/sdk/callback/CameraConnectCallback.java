/*
 * Reports camera connection events: attach, detach, not found, cancel, manual and automatic
 * connect or disconnect results, with error codes on failure.
 */
package com.selreno.sdk.callback;

public interface CameraConnectCallback {
    void onAttached();

    void onDetached();

    void onNotFound();

    void onCancel();

    void onAutoConnectedSuccess();

    void onSuccess();

    void onAlreadyConnected();

    void onAutoConnectedFail(int errorCode);

    void onAutoDisconnectedSuccess();

    void onFail(int errorCode);

    void onAutoDisconnectedFail(int errorCode);
}
