/*
 * Receiver that the H.264 encoder hands each output buffer to; AvcEncoderManager implements it to
 * distribute frames.
 */
package com.example.a7invensun.aseeglasses.codec.impl;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface AvcProxyApiImpl {
    void dequeueH264Data(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo, long presentationTimeUs);
}
