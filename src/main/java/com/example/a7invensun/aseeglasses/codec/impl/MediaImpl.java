/*
 * Lifecycle contract for a media pipeline: prepare, start and stop recording, and release.
 */
package com.example.a7invensun.aseeglasses.codec.impl;

public interface MediaImpl {
    void prepare();

    void stopRecording();

    void startRecording();

    void releaseMedia();
}
