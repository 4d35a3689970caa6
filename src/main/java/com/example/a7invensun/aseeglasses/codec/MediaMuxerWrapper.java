/*
 * Shares one MP4 MediaMuxer between two encoders. Each encoder calls addTrack once its output
 * format is known, then calls start. The muxer really starts only after two tracks are counted,
 * and notifyAll then wakes any thread waiting on this wrapper. writeSampleData drops samples until
 * then. Each encoder's stop lowers the count, and the last one stops and releases the muxer and
 * reports the file path to the optional release callback. All shared state is changed inside
 * synchronized methods on this object.
 */
package com.example.a7invensun.aseeglasses.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/** 用来管理MediaMuxer的类 */
public class MediaMuxerWrapper {
    private static final boolean DEBUG = true;    // TODO set false on release
    private static final String TAG = "Asapp_MediaMuxerWrapper";

    private String mOutputPath;
    private final MediaMuxer mMediaMuxer;    // API >= 18
    private final int mEncoderCount;
    private int mStatredCount;
    private boolean mIsStarted;
    private ReleaseCallBack releaseCallBack;

    /** Constructor
     * @param outputFile
     * @throws IOException
     */
    public MediaMuxerWrapper(File outputFile) throws IOException {
        // Fixed at two, so start succeeds only after a second addTrack; with a single encoder
        // attached the muxer never starts.
        mEncoderCount = 2;
        mOutputPath = outputFile.getAbsolutePath();
        mMediaMuxer = new MediaMuxer(mOutputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        mStatredCount = 0;
        mIsStarted = false;    // Video用スレッドやAudio用スレッドで開始されるのを待ってから始まる
    }

    public String getOutputPath() {
        return mOutputPath;
    }

    public synchronized boolean isStarted() {
        return mIsStarted;
    }

    /**
     *  開始の準備が終わってから呼ぶ→すべてのstartが呼ばれたらmEncoderCount==mStatedCount
     * encoder thread already start → all encoder start → mMediaMuxer.start()
     */
    public synchronized boolean start() {
        if (DEBUG) Log.v(TAG, "start: " + " ,mStatredCount:" + mStatredCount +" ,mEncoderCount:"+mEncoderCount);
        // Example: after the video track the count is 1, so start returns false; after the audio
        // track the count is 2, so the muxer starts here.
        if (mStatredCount == mEncoderCount) {
            mMediaMuxer.start();
            mIsStarted = true;
            notifyAll();
            if (DEBUG) Log.v(TAG, "MediaMuxer started:");
        } else {
            if (DEBUG) Log.v(TAG, "start MediaMuxer befor start all MediaCodec. mEncoderCount:"+mEncoderCount +" ,mStatredCount:"+mStatredCount);
        }
        return mIsStarted;
    }

    /** all encoder of thread will stopped
     *  mediamuxer → also stoped */
    public synchronized void stop() {
        // Each track owner calls stop once. With two tracks, the first call leaves 1 and the
        // second reaches 0, which finalises the file.
        mStatredCount--;

        if (DEBUG) Log.v(TAG, "stop:mStatredCount=" + mStatredCount);
        if ((mStatredCount == 0) && mIsStarted) {    // stoppedも呼び出されるのでチェックもしておく
            mIsStarted = false;
            mMediaMuxer.stop();
            if (DEBUG) Log.v(TAG, "stop:");
            mMediaMuxer.release();
            if (DEBUG) Log.v(TAG, "release:");
            if (DEBUG) Log.v(TAG, "MediaMuxer stopped:");
            if(null != releaseCallBack)
                releaseCallBack.onRelease(mOutputPath);
        }
    }

    /** Video,Audio用のMediaCodecでフォーマットが入手された時に呼ばれる */
    public synchronized int addTrack(MediaFormat format) {
        mStatredCount++;

        // これは呼ばれるはず無いんだけど
        if (mIsStarted)
            throw new IllegalStateException("muxer already started");

        final int trackIx = mMediaMuxer.addTrack(format);
        if (DEBUG) Log.i(TAG, "addTrack:trackNum=" + mEncoderCount + ",trackIx=" + trackIx + ",format=" + format);
        return trackIx;
    }

    /** startしてある時に送る */
    public synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // Samples that arrive before start, or after the muxer has stopped, are dropped without
        // error.
        if (mIsStarted){
            mMediaMuxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }

    /**
     * Must be set before the final stop; it receives the output path after the muxer is released.
     */
    public void setReleaseCallBack(ReleaseCallBack releaseCallBack) {
        this.releaseCallBack = releaseCallBack;
    }

    public interface ReleaseCallBack{
        void onRelease(String path);
    }
}
