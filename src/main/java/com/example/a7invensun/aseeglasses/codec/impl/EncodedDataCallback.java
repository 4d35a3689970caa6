/*
 * Single-method callback that takes an encoded audio buffer and its MediaCodec buffer info.
 */
package com.example.a7invensun.aseeglasses.codec.impl;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface EncodedDataCallback {
    void onAudioEncodedCallback(  ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);
}
