/*
 * Writes H.264 samples into an MP4 track through MediaMuxerWrapper. AvcEncoderManager sets it as
 * the encoder's muxer operator, so formatPrepare receives the output format, adds the track and
 * starts the muxer. Until then trackIndex stays -1 and frames are dropped. releaseResouce stops
 * the muxer.
 */
package com.example.a7invensun.aseeglasses.codec.video;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.example.a7invensun.aseeglasses.codec.MediaMuxerWrapper;
import com.example.a7invensun.aseeglasses.codec.impl.AvcBaseApiImpl;
import com.example.a7invensun.aseeglasses.codec.impl.MuxerOperater;

import java.nio.ByteBuffer;

public class AvcToMP4Encoder extends AvcImplManagerBase implements MuxerOperater, AvcBaseApiImpl {

    private int trackIndex = -1;
    private final String TAG = AvcToMP4Encoder.class.getSimpleName();
    private MediaMuxerWrapper muxer;

    public AvcToMP4Encoder(MediaMuxerWrapper muxer) {
        this.muxer = muxer;
        trackIndex = -1;
    }

    @Override
    public void dequeueH264Data(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo,long presentationTimeUs) {
        // No track until the output format has been delivered
        if(trackIndex == -1) {
            return;
        }
        // The buffer and its info are passed on as received, including the config buffer the
        // manager forwards first.
        muxer.writeSampleData(trackIndex, encodedData, bufferInfo);
    }

    @Override
    public void releaseResouce() {
        muxer.stop();
    }

    @Override
    public boolean isContainPPs() {
        return isContainPPs;
    }

    @Override
    public void formatPrepare(MediaFormat format) {
        // The track has to be added before the muxer starts, and the returned index is kept for
        // every later sample.
        trackIndex = muxer.addTrack(format);
        muxer.start();
    }

    @Override
    public void containPPs(boolean isContainPPs) {
        this.isContainPPs = isContainPPs;
    }

    public void setFirstTimeListener(OnFirstTimeCallBack callBack) {
    }

    public interface OnFirstTimeCallBack {
        void onFirstTime(long pts);
    }
}
