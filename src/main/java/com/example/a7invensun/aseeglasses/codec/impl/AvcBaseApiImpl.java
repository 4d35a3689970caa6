/*
 * Contract for an H.264 consumer fed by AvcEncoderManager: it takes encoded buffers, releases
 * resources, and keeps a flag telling the manager whether it has already received the SPS/PPS
 * config frame.
 */
package com.example.a7invensun.aseeglasses.codec.impl;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public interface AvcBaseApiImpl {

    void dequeueH264Data(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo,long presentationTimeUs);
    void releaseResouce();
    boolean isContainPPs();
    void containPPs(boolean isContainPPs);
}
