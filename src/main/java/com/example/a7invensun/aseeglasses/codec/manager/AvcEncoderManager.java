/*
 * Singleton that feeds one H.264 encoder's output to several consumers and stores the SPS/PPS
 * config frame for them. Callers set the size and frame rate and register consumers; the first
 * consumer attaches the manager and starts the encoder if it reports released. YUV frames are then
 * pushed through enqueueYUVToBuffer. Each output buffer reaches dequeueH264Data, where a consumer
 * whose flag says it lacks SPS/PPS gets a copy of the stored config instead of the current buffer.
 * Only consumers that hold the config receive regular frames. Removing the last consumer, or
 * calling clearAll, queues end of stream, and enqueueYUVToBuffer then drops frames until the next
 * prepare.
 */
package com.example.a7invensun.aseeglasses.codec.manager;

import android.media.MediaCodec;
import android.util.Log;

import com.example.a7invensun.aseeglasses.codec.base.AvcEncoderBase;
import com.example.a7invensun.aseeglasses.codec.impl.AvcBaseApiImpl;
import com.example.a7invensun.aseeglasses.codec.impl.AvcProxyApiImpl;
import com.example.a7invensun.aseeglasses.codec.impl.MuxerOperater;
import com.example.a7invensun.aseeglasses.codec.video.AvcToMP4Encoder;
import com.example.a7invensun.aseeglasses.utils.RGBTraslateYUVUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AvcEncoderManager implements AvcProxyApiImpl {

    private static AvcEncoderManager INSTANCE = new AvcEncoderManager();
    private List<AvcBaseApiImpl> apiList = new ArrayList<>();
    private AvcEncoderBase encoderFunction;
    /**
     * Copy of the latest codec-config (SPS/PPS) payload; it stays null until the encoder emits
     * one.
     */
    private byte[] ppsH264;
    private final String TAG = "Asapp_AvcManager";
    private ByteBuffer ppsByteBuffer;
    /**
     * Describes ppsH264: offset 0, its size, and the original timestamp and flags.
     */
    private MediaCodec.BufferInfo ppsBufferInfo = new MediaCodec.BufferInfo();
    /**
     * Set once end of stream has been queued; while it is true, incoming YUV frames are dropped.
     * prepare clears it.
     */
    private boolean isEndStream;

    private AvcEncoderManager() {
        encoderFunction = AvcEncoderBase.getInstance();
    }

    public void setFormat(int width, int height, int frameRate) {
        encoderFunction.setParams(width, height, frameRate);
    }

    public static AvcEncoderManager getInstance() {
        return INSTANCE;
    }

    public void register(AvcBaseApiImpl callback) {
        /*MP4 consumers receive the encoder's output format through the muxer operator*/
        if (callback instanceof AvcToMP4Encoder) {
            encoderFunction.setMuxerOperater((MuxerOperater) callback);
        }
        apiList.add(callback);
        // The first consumer attaches the manager as the encoder's output target and starts the
        // encoder if it reports released.
        if (apiList.size() == 1) {
            encoderFunction.setAvcApiImpl(this);
            start();
        }
    }

    public void unRegister(AvcBaseApiImpl callback) {
        Log.e(TAG, "unregister execute");
        boolean remove = apiList.remove(callback);
        Log.e(TAG, "unregister: remove"+remove+", size:"+apiList.size());
        // A consumer that is not in the list is left untouched: it is not released and its flag is
        // not changed.
        if (!remove) {
            return;
        }
        callback.releaseResouce();
        // Clearing the flag means that if this consumer registers again, it receives SPS/PPS
        // before any frames.
        callback.containPPs(false);

        if (callback instanceof AvcToMP4Encoder) {
            encoderFunction.setMuxerOperater(null);
        }
        // With no consumers left, the manager detaches and queues end of stream, which also blocks
        // further YUV input.
        if (apiList.size() == 0) {
            encoderFunction.setAvcApiImpl(null);
            sendEndStream();
        }
    }

    /**
     * Example: consumer A is registered from the start, and the config frame is stored when it
     * arrives; A has the flag false, so it gets the copy and its flag is set. Later B joins with
     * the flag false. On the next frame B gets the stored config copy instead of that frame, and
     * from the following frame on it receives regular frames like A.
     */
    @Override
    public synchronized void dequeueH264Data(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo, long pts) {
        // Keep the SPS/PPS config frame so consumers that have not seen it yet get it first
        if(bufferInfo.flags==MediaCodec.BUFFER_FLAG_CODEC_CONFIG){
            try {
                ppsH264 = new byte[bufferInfo.size];

                Log.e(TAG, "sps pps total len:"+encodedData.limit());
                // Copies the config bytes so they survive after the encoder reuses its output
                // buffer; the buffer's position is already at bufferInfo.offset.
                encodedData.get(ppsH264,0,bufferInfo.size);

                ppsBufferInfo = cloneBufferInfo(bufferInfo);
            } catch (Exception e) {
                // If copying fails, the method returns before distribution, so no consumer
                // receives this buffer.
                Log.e("buffertobyte", "avc manager exception:" + e.getMessage());
                return;
            }
        }
        for (int i = 0; i < apiList.size(); i++) {
            if(apiList.get(i) == null) {
                // A null entry ends distribution for this buffer, so consumers listed after it do
                // not receive it.
                return;
            }
            if (!apiList.get(i).isContainPPs()) {
                // Until a config frame has been seen, a consumer without the flag receives
                // nothing.
                if (ppsH264 != null) {
                    apiList.get(i).containPPs(true);
                    // Each call wraps the stored array in a new buffer with position 0 and limit
                    // equal to the config size, so consumers read it independently of one another.
                    apiList.get(i).dequeueH264Data(cloneByteBuffer(ppsH264), ppsBufferInfo, pts);
                }
            } else {
                apiList.get(i).dequeueH264Data(encodedData, bufferInfo, pts);
            }
        }
    }

    /**
     * Wraps rather than copies: the returned buffer shares the array, so writing into it changes
     * the stored config.
     */
    private ByteBuffer cloneByteBuffer(byte[] buffer) {
        return ByteBuffer.wrap(buffer);
    }

    private MediaCodec.BufferInfo cloneBufferInfo(MediaCodec.BufferInfo original) {
        MediaCodec.BufferInfo clone = new MediaCodec.BufferInfo();
        // Describes the copy in ppsH264, which starts at index 0.
        clone.set(0,original.size,original.presentationTimeUs,original.flags);
        return clone;
    }

    private void start() {
        // Prepares and starts only when the encoder reports released, so a first registration
        // while the encoder still runs leaves it running as it is.
        if (isRelease()) {
            prepare();
            startRecording();
        }
    }

    private void prepare() {
        // Clearing this before the encoder is prepared lets YUV frames through again.
        isEndStream = false;
        encoderFunction.prepare();
    }

    private void startRecording() {
        encoderFunction.startRecording();
    }

    public boolean isRelease() {
        return encoderFunction.isRelease();
    }

    /**
     * format and encodeColorFormat are not used; the encoder's color format is fixed when it is prepared.
     */
    public void enqueueYUVToBuffer(byte[] YUVBytes, int format, int encodeColorFormat,long presentationTimeUs) {
        if(isEndStream) {
            return;
        }
        encoderFunction.putYuvFrameToEncoder(YUVBytes,presentationTimeUs);
    }

    /**
     * Two passes through RGBTraslateYUVUtils: rgbData becomes an int array via rgb24ToPixel, which
     * rgb2YCbCr420 turns into the returned bytes at the same width and height.
     */
    public byte[] javaRgbToYuv420(byte[] rgbData, int width, int height) {
        int[] rgbContinuousBuffer = RGBTraslateYUVUtils.rgb24ToPixel(rgbData,width,height);
        return RGBTraslateYUVUtils.rgb2YCbCr420(rgbContinuousBuffer,width,height);
    }
    /**
     * Ends all jobs at once: queues end of stream, then releases every consumer, resets its flag
     * and detaches the manager; it does nothing when the list is already empty.
     */
    public void clearAll() {
        if(apiList.size() == 0) {
            return;
        }
        sendEndStream();
        clearResource();
    }

    private void sendEndStream() {
        isEndStream = true;
        // No input data is passed; the end-of-stream marker only carries the current time from
        // getPTSUs.
        encoderFunction.queueEndOfStream(null,0,getPTSUs());
    }

    private void clearResource() {
        for (int i = 0; i < apiList.size(); i++) {
            apiList.get(i).releaseResouce();
            apiList.get(i).containPPs(false);
        }
        apiList.clear();
        encoderFunction.setAvcApiImpl(null);
        if (ppsBufferInfo != null && ppsByteBuffer != null) {
            ppsBufferInfo = null;
            ((Buffer) ppsByteBuffer).clear();
            ppsByteBuffer = null;
            ppsH264 = null;
        }
    }

    private long getPTSUs() {
        // nanoTime is monotonic rather than wall-clock time; dividing by 1000 gives microseconds,
        // e.g. 5,000,000,000 ns becomes 5,000,000 us.
        return System.nanoTime() / 1000L;
    }

    public int getJobCount() {
        return apiList.size();
    }
}
