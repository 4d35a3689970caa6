/*
 * Receiving side of the audio encoder, which gets raw source samples and encoded buffers;
 * AioEncoderManager implements it to pass both on to its consumers.
 */
package com.example.a7invensun.aseeglasses.codec.impl;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface AioProxyAPIImpl {
    void onAudioSourceDataCallback(byte[] data,int readBytes);
    void onAudioEncodedCallback( ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);
}
