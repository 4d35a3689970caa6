/*
 * Forwards encoded audio to a shared MediaMuxerWrapper. formatPrepare registers the audio track
 * and tries to start the muxer, and encoded buffers are then written under that track. Release
 * calls the wrapper's stop.
 */
package com.example.a7invensun.aseeglasses.codec.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.example.a7invensun.aseeglasses.codec.MediaMuxerWrapper;
import com.example.a7invensun.aseeglasses.codec.impl.AioBaseAPIImpl;
import com.example.a7invensun.aseeglasses.codec.impl.MuxerOperater;

import java.nio.ByteBuffer;

/**
 *         <p>
 *         音频编码的回调写到MP4
 */
public class AioToMP4Encoder implements AioBaseAPIImpl, MuxerOperater {
    public MediaMuxerWrapper muxer;
    private int trackIndex = -1;

    public AioToMP4Encoder(MediaMuxerWrapper muxer) {
        this.muxer = muxer;
    }


    //原始未编码的音频数据
    @Override
    public void onAudioSourceDataCallback(byte[] audio, int audioLen) {

    }

    @Override
    public void onAudioEncodedCallback(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        // The index stays -1 until formatPrepare runs, so output produced before then is dropped.
        if (trackIndex == -1) return;
        muxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
    }

    @Override
    public void releaseResouce() {
        // Only lowers the wrapper's track count; the file is finished when the other track's owner
        // stops as well.
        muxer.stop();
    }

    @Override
    public void formatPrepare(MediaFormat mediaFormat) {
        trackIndex = muxer.addTrack(mediaFormat);
        muxer.start();
    }
}
