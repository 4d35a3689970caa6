/*
 * Single-method callback that takes raw audio bytes and the count of valid bytes read.
 */
package com.example.a7invensun.aseeglasses.codec.impl;

public interface SourceDataCallback {
    void onAudioSourceDataCallback(byte[] data,int readBytes);
}
