/*
 * Singleton H.264 video encoder: callers set size and frame rate with setParams, then go through
 * prepare, startRecording, stopRecording and releaseMedia, each allowed only from the state the
 * previous one leaves. Frames pushed by putYuvFrameToEncoder go into a bounded queue that a
 * dedicated encoder thread drains into MediaCodec, passing the output format to the MuxerOperater
 * and each encoded buffer to the AvcProxyApiImpl. A one-byte frame from queueEndOfStream makes the
 * thread send end of stream, drain the rest and release the codec itself; otherwise releaseMedia
 * joins the thread before releasing the codec. The volatile isRunning flag is the state shared
 * between callers and the thread.
 */
package com.example.a7invensun.aseeglasses.codec.base;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.util.Log;

import com.example.a7invensun.aseeglasses.bean.ImageData;
import com.example.a7invensun.aseeglasses.codec.impl.AvcProxyApiImpl;
import com.example.a7invensun.aseeglasses.codec.impl.MediaImpl;
import com.example.a7invensun.aseeglasses.codec.impl.MuxerOperater;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * java类作用描述:视频编码
 */
public class AvcEncoderBase implements MediaImpl {

    private final static String TAG = "Asapp_AvcEncoder";
    /**
     * Used as the queue poll timeout and as the MediaCodec dequeue timeouts, all in microseconds:
     * 10000 is 10 ms.
     */
    private int TIMEOUT_USEC = 10000;
    private MediaCodec mMediaCodec;
    private int frameRate;
    public int width;
    public int height;
    private MuxerOperater muxerOperater;


    /**
     * 存储yuv数据集合
     */
    private int yuvQueueSize = 5;
    private final int STATE_INITIALIZATION = 11;
    private final int STATE_START = 12;
    private final int STATE_STOP = 13;
    private final int STATE_RELEASED = 14;

    private int currentState = STATE_RELEASED;

    /**
     * Capacity yuvQueueSize (5); producers drop the oldest frame instead of blocking when it is
     * full.
     */
    private ArrayBlockingQueue<ImageData> yuvImageQueue = new ArrayBlockingQueue<>(yuvQueueSize);


    private Disposable encodeDisposable;
    private Thread encoderThread;
    private static AvcEncoderBase INSTANCE = new AvcEncoderBase();
    private AvcProxyApiImpl avcApiImpl;
    /**
     * 防止MediaFormat 没有回调
     */
    private boolean isFormatCallback = false;

    private AvcEncoderBase() {

    }

    public static AvcEncoderBase getInstance() {
        return INSTANCE;
    }


    /**
     * Must run before prepare, since init reads width, height and frameRate when building the
     * format.
     */
    public void setParams(int w, int h, int frameRate) {
        this.frameRate = frameRate;
        this.width = w;
        this.height = h;
        Log.i(TAG, "setParams: w=" + this.width + ", h=" + this.height);
    }

    @Override
    public void prepare() {
        if (currentState != STATE_RELEASED) {
            // 初始化准备前首先查看状态，此时不应该是初始化后的造状态。
            throwError();
        }

        // The codec is configured and started here, before the encoder thread exists; a second
        // prepare without releaseMedia throws before reaching this.
        init();
        currentState = STATE_INITIALIZATION;
        // Reset so the muxer is handed the output format again in the new session.
        isFormatCallback = false;
        Log.e(TAG, "video prepare");
    }

    @Override
    public void startRecording() {
        if (currentState != STATE_INITIALIZATION) {
            // 首先应该判断状态，该状态准备只能从准备后开始。
            throwError();
        }

        startEncoderThread();
        currentState = STATE_START;
        Log.e(TAG, "video startRecording");
    }

    @Override
    public void stopRecording() {
        // 首先应该判断状态，该状态停止只能从启动中开始。
        if (currentState != STATE_START) {
            throwError();
        }
        // Only clears the flag; the thread leaves on its next loop check and the codec stays alive
        // until releaseMedia.
        isRunning = false;
        currentState = STATE_STOP;
        Log.e(TAG, "video stopRecording");

    }


    /**
     * 如果此时还不处于停止状态则一律不允许释放。
     */
    @Override
    public void releaseMedia() {
        if (currentState != STATE_STOP) {
            throwError();
        }
        try {
            // Cleared again here so a thread still looping exits on its next check; the codec is
            // released only once that thread has left its loop.
            isRunning = false;
            // When terminal calls this on the encoder thread after end of stream, joining itself
            // would never return, so the join is skipped there.
            if (encoderThread != null && encoderThread != Thread.currentThread()) {
                encoderThread.join();
            }
            stopEncoder();
            yuvImageQueue.clear();
            currentState = STATE_RELEASED;
            Log.i(TAG, "releaseMedia");
        } catch (Exception e) {
            Log.e(TAG, "releaseMedia: " + e.getMessage(), e);
        }

    }

    /**
     * 是否处于已释放状态
     */
    public boolean isRelease() {
        return currentState == STATE_RELEASED;
    }

    private void init() {
        MediaCodecInfo codecInfo = null;
        int mediaCodecCount = MediaCodecList.getCodecCount();
        // Picks the first encoder in list order that lists video/avc; the loop condition stops as
        // soon as one is found.
        for (int i = 0; i < mediaCodecCount && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            boolean hasSupportedType = false;
            String[] types = info.getSupportedTypes();
            for (int j = 0; j < types.length && !hasSupportedType; j++) {
                if (types[j].equals("video/avc")) {
                    hasSupportedType = true;
                    Log.e(TAG, "找到 avc 编码器");
                }
            }
            if (hasSupportedType) {
                codecInfo = info;
            }
        }

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
        int[] codeFormat = capabilities.colorFormats;

        // Only logs the supported color formats; the format used below is fixed regardless of this
        // list.
        for (int i = 0; i < codeFormat.length; i++) {
            if (codeFormat[i] <= 100) {
                Log.i(TAG, "支持的数据格式 " + codeFormat[i]);
            } else {
                Log.i(TAG, "支持的数据格式 " + Integer.toHexString(codeFormat[i]));
            }
        }

        int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                colorFormat);
        // frameRate/5 uses integer division before multiplying by the pixel count: at 30 fps and
        // 1280x720 the bit rate is 6 * 921600 = 5529600.
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, frameRate / 5 * width * height);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mediaFormat.setInteger(MediaFormat.KEY_INTRA_REFRESH_PERIOD, 30);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE,
                MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
        mediaFormat.setInteger(MediaFormat.KEY_PROFILE, MediaCodecInfo.CodecProfileLevel.AVCProfileMain);
        mediaFormat.setInteger(MediaFormat.KEY_LEVEL, MediaCodecInfo.CodecProfileLevel.AVCLevel41);
        try {
            mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        } catch (IOException e) {
            Log.e(TAG, "init: " + e.getMessage(), e);
        }
        // No surface or crypto: input arrives as byte buffers, and start is needed before input
        // buffers can be dequeued.
        mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
    }

    private void stopEncoder() {
        // Nulling the field lets getFormat and flush detect a released codec and makes a repeat
        // call do nothing.
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
    }


    public void putYuvFrameToEncoder(byte[] yuvFrame, long timestamp) {
        ImageData imageData = new ImageData(yuvFrame, timestamp);
        // When full, removes the oldest queued frame and retries once: with 5 frames waiting, a
        // sixth evicts the first. The retry fails only if another producer took the freed slot in
        // between, and the frame is then lost.
        if (!yuvImageQueue.offer(imageData)) {
            Log.w(TAG, "yuv image queue full, size=" + yuvQueueSize);
            yuvImageQueue.poll();
            boolean isSuccess = yuvImageQueue.offer(imageData);
            if (!isSuccess) {
                Log.w(TAG, "putYuvFrameToEncoder: offer error");
            }
        }
    }


    /**
     * 放入长度为1的数据作为结束标记，编码线程收到后发送结束流
     */
    public void queueEndOfStream(ByteBuffer inputBuffer, int length, long presentationTimeUs) {
        // No marker is queued unless the encoder thread is running.
        if (!isRunning) {
            return;
        }
        // A one-byte array is the end-of-stream marker the encoder thread detects by length; it
        // goes through the same drop-oldest path as frames.
        ImageData imageData = new ImageData(new byte[1], presentationTimeUs);
        if (!yuvImageQueue.offer(imageData)) {
            Log.w(TAG, "yuv image queue full, size=" + yuvQueueSize);
            yuvImageQueue.poll();
            boolean isSuccess = yuvImageQueue.offer(imageData);
            if (!isSuccess) {
                Log.w(TAG, "putYuvFrameToEncoder: offer error");
            }
        }
    }


    /**
     * Written by callers and by the encoder thread, so volatile.
     */
    public volatile boolean isRunning = false;

    private void startEncoderThread() {
        isRunning = true;
        encoderThread = new Thread(new Runnable() {
            private MediaFormat outputFormat;

            @Override
            public void run() {
                long presentationTimeUs;
                MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

                try {
                    // Frames queued during this 200 ms pause pile up, and beyond five the oldest
                    // are dropped.
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Log.e(TAG, "run: " + e.getMessage(), e);
                }
                while (isRunning) {
                    ImageData imageData;
                    try {
                        // Waits at most 10 ms for a frame, so an idle thread sees isRunning turn false.
                        imageData = yuvImageQueue.poll(TIMEOUT_USEC, TimeUnit.MICROSECONDS);
                    } catch (InterruptedException e) {
                        Log.e(TAG, "run: " + e.getMessage(), e);
                        break;
                    }
                    if (imageData == null) {
                        continue;
                    }
                    byte[] input = imageData.getData();
                    long timestamp = imageData.getTimestamp();
                    if (input == null) {

                        continue;
                    }
                    // A frame already taken from the queue is discarded when no input buffer frees
                    // up within 10 ms, since it is not put back.
                    int inputBufferIndex = mMediaCodec.dequeueInputBuffer(TIMEOUT_USEC);
                    if (inputBufferIndex < 0) {

                        continue;
                    }

                    ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
                    if (inputBuffer == null) {

                        continue;
                    }
                    // Presentation time comes from the clock at encode time, not from the frame's
                    // timestamp, which only goes to the proxy.
                    presentationTimeUs = getPTSUs();
                    // The marker is queued with size 0 and the EOS flag, and isRunning drops so
                    // the outer loop ends after this round's drain.
                    if (input.length == 1) {
                        Log.w(TAG, "input.length=" + input.length);
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, 0, presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        isRunning = false;
                    } else {
                        inputBuffer.put(input);
                        mMediaCodec.queueInputBuffer(inputBufferIndex, 0, input.length, presentationTimeUs, 0);
                    }

                    int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);

                    // The format-changed signal is a negative index, so the drain loop is skipped
                    // this round and ready output waits for a later iteration.
                    if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        outputFormat = mMediaCodec.getOutputFormat();
                        if (muxerOperater != null) {
                            muxerOperater.formatPrepare(outputFormat);
                            isFormatCallback = true;
                        }
                    }

                    // Covers a muxer set after the format change was seen: the saved format is
                    // sent on a later round, and setMuxerOperater resets the flag so a new muxer
                    // gets it as well.
                    if (!isFormatCallback) {
                        if (muxerOperater != null && outputFormat != null) {
                            muxerOperater.formatPrepare(outputFormat);
                            isFormatCallback = true;
                        }
                    }

                    while (outputBufferIndex >= 0) {

                        ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(outputBufferIndex);

                        if (avcApiImpl != null) {
                            // Every buffer drained in this round is tagged with the timestamp of
                            // the frame just queued, not of the frame it encodes.
                            avcApiImpl.dequeueH264Data(outputBuffer, mBufferInfo, timestamp);
                        }

                        mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);

                        // Leaves once the buffer carrying the codec's EOS flag has been delivered.
                        if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            isRunning = false;
                            break;
                        }

                        // Keeps draining output that is already ready; after the EOS marker it
                        // waits up to 10 ms for each remaining buffer.
                        outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, input.length == 1 ? TIMEOUT_USEC : 0);
                    }

                }
                // Runs on the encoder thread when its loop ends; after the EOS marker it frees the
                // codec from that thread.
                terminal();
            }
        });
        encoderThread.start();
    }

    /**
     * An interrupted poll also breaks the loop with the state still START, so that path releases
     * the codec here too.
     */
    private void terminal() {
        Log.e(TAG, "video 内部release编码器");

        // Only when the loop ended on the EOS marker: after a caller's stopRecording, the caller's
        // releaseMedia frees the codec.
        if (currentState == STATE_START) {
            stopRecording();
            releaseMedia();
        }

        if (encodeDisposable != null) {
            encodeDisposable.dispose();
        }
    }

    public MediaFormat getFormat() {
        // Throws before prepare and after releaseMedia, because stopEncoder nulls the field.
        if (mMediaCodec == null) {
            throw new NullPointerException("videoEncoder getOutputFormat in a null reference");
        }
        return mMediaCodec.getOutputFormat();
    }


    public void setAvcApiImpl(AvcProxyApiImpl avcApiImpl) {
        this.avcApiImpl = avcApiImpl;
    }


    public void setMuxerOperater(MuxerOperater muxerOperater) {
        // Cleared so the encoder thread hands this muxer the output format on its next round.
        isFormatCallback = false;
        this.muxerOperater = muxerOperater;
    }


    protected long getPTSUs() {
        // Microseconds from a monotonic clock with an arbitrary origin, so the values only make
        // sense relative to each other.
        return System.nanoTime() / 1000L;
    }


    private void throwError() {
        throw new IllegalStateException("video operater state error");
    }

    public void flush() {
        // Does nothing once the codec has been released or before prepare.
        if (mMediaCodec != null) {
            mMediaCodec.flush();
        }
    }
}
