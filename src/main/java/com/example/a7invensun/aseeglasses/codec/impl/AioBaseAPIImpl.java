/*
 * Contract for an audio consumer: it receives raw captured samples and encoded output, and
 * releases its resources when AioEncoderManager unregisters it.
 */
package com.example.a7invensun.aseeglasses.codec.impl;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface AioBaseAPIImpl {
    void releaseResouce();
    void onAudioSourceDataCallback(byte[] data,int readBytes);
    void onAudioEncodedCallback( ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo);
}
