/*
 * Base for H.264 consumers that need plain byte arrays. bufferToByte converts an encoded buffer
 * through ByteBufferUtils. On failure it clears the registered consumer's SPS/PPS flag, so
 * AvcEncoderManager resends the config frame before any further frames.
 */
package com.example.a7invensun.aseeglasses.codec.video;

import android.media.MediaCodec;

import com.example.a7invensun.aseeglasses.codec.impl.AvcBaseApiImpl;
import com.example.a7invensun.aseeglasses.utils.ByteBufferUtils;

import java.nio.ByteBuffer;

public class AvcImplManagerBase {

    private AvcBaseApiImpl callback;
    /**
     * Public flag that each subclass reads and writes through isContainPPs and containPPs.
     */
    public boolean isContainPPs = false;
    private final ByteBufferUtils bufferUtils = new ByteBufferUtils();

    protected void setCallback(AvcBaseApiImpl callback) {
        this.callback = callback;
    }
    public byte[] bufferToByte(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {

        byte[] dst = bufferUtils.bufferToByte(encodedData,bufferInfo);
        if(dst == null) {
            // Conversion failed: the consumer has to receive SPS/PPS again
            if(callback != null) {
                callback.containPPs(false);
            }
            return null;
        }
        // A one-byte result is also treated as nothing to send, but the flag is left as it is.
        if(dst.length == 1) {
            return null;
        }
        return dst;
    }
}
