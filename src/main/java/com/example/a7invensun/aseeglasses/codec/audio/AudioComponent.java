/*
 * Encodes PCM chunks to AAC with MediaCodec on a background thread. config must run first: it
 * creates a ten-slot queue, computes how long one chunk lasts and configures the encoder; start
 * then starts the codec and the thread. Producers push chunks through putData. The thread stamps
 * each chunk with a time, queues it to the codec, drains encoded output to the EncodedDataCallback
 * and hands the output format to an optional MuxerOperater. stop ends the thread; a stopped thread
 * that finds the queue empty releases the codec itself.
 */
package com.example.a7invensun.aseeglasses.codec.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.example.a7invensun.aseeglasses.codec.impl.EncodedDataCallback;
import com.example.a7invensun.aseeglasses.codec.impl.MuxerOperater;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.TimeUnit;

public class AudioComponent {

    private final String TAG = "AudioComponent";

    //超时时间
    protected static final int TIMEOUT_USEC = 10000;
    private volatile boolean isEncoding = false;
    private boolean isFormatCallback = false;

    // parameters for the encoder
    private final int BIT_RATE = 30000;
    private double buffer_duration_us;
    private int mAudioSampleRate;
    private int mAudioChanelCount;
    private int mAudioBufferSize;

    //Audio数据 队列
    private ArrayBlockingQueue<byte[]> queue;

    //编码器
    public MediaCodec mAudioEncoder;
    private MediaCodec.BufferInfo mAudioEncodeBufferInfo;
    private ByteBuffer[] encodeInputBuffers;
    private ByteBuffer[] encodeOutputBuffers;
    private Thread mEncodeThread;
    private long pts;
    private long firstPresentationTimeUs = 0L;
    private EncodedDataCallback mEncodedDataCallback;
    private boolean isRelease;
    private MediaFormat outputFormat;
    private MuxerOperater muxerOperater;
    int mCount = 0;

    public void config(AudioConfig audioConfig) {
        queue = new ArrayBlockingQueue<>(10);
        this.mAudioChanelCount = audioConfig.getChannelCount();
        this.mAudioSampleRate = audioConfig.getSampleRate();
        this.mAudioBufferSize = audioConfig.getBufferSize();
        // Assumes two bytes per sample. Example: 4096 bytes, 2 channels and 44100 Hz give 4096/2/2
        // = 1024 frames, which is 1024/44100 s, about 23220 microseconds per chunk.
        buffer_duration_us = (double)this.mAudioBufferSize / this.mAudioChanelCount / 2 / this.mAudioSampleRate * 1000000;
        initAudioEncoder();
    }

    public int getAudioSampleRate() {
        return mAudioSampleRate;
    }

    public int getAudioChanelCount() {
        return mAudioChanelCount;
    }

    public void setEncodedDataCallback(EncodedDataCallback encodedDataCallback) {
        mEncodedDataCallback = encodedDataCallback;
    }

    private void initAudioEncoder() {
        try {
            mAudioEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        MediaFormat audioFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, this.mAudioSampleRate, this.mAudioChanelCount);
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, mAudioBufferSize);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mAudioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        isFormatCallback = false;
    }

    /**
     * Zeroes the time base so the first chunk after this start sets it again; if the encoder was
     * never created, nothing starts.
     */
    public void start() {
        firstPresentationTimeUs = 0L;
        isRelease = false;
        isEncoding = true;
        if (mAudioEncoder != null) {
            mAudioEncoder.start();
            encodeInputBuffers = mAudioEncoder.getInputBuffers();
            encodeOutputBuffers = mAudioEncoder.getOutputBuffers();
            mAudioEncodeBufferInfo = new MediaCodec.BufferInfo();
            mEncodeThread = new Thread(new EncodeRunnable());
            mEncodeThread.start();
        }
    }

    public void stop() {
        // Ends the encode loop after its current pass and waits for it; that pass may have released
        // the codec already.
        isEncoding = false;
        try {
            if (mEncodeThread != null) mEncodeThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "stop: " + e.getMessage(), e);
        }
        if (mAudioEncoder != null) mAudioEncoder.stop();
    }

    private boolean encodePCM() {
        if (isRelease) return true;
        byte[] audioData;
        try {
            // Waits at most 10 ms for a chunk, so the loop sees a stop; an interrupt returns false
            // and ends the encode loop.
            audioData = queue.poll(TIMEOUT_USEC, TimeUnit.MICROSECONDS);
        } catch (InterruptedException e) {
            Log.e(TAG, "encodePCM: " + e.getMessage(), e);
            return false;
        }
        if (audioData == null) return true;

        // Zero marks an unset time base; it is read from the monotonic clock when the first chunk
        // arrives.
        if (firstPresentationTimeUs == 0L) {
           firstPresentationTimeUs = getPTSUs();
        }

        // Does not wait: if no input buffer is free, this chunk is dropped and mCount stays the
        // same, so its time slot goes to the next chunk.
        final int inputBufIndex = mAudioEncoder.dequeueInputBuffer(0);
        if (inputBufIndex >= 0) {
            final ByteBuffer inputBuffer = encodeInputBuffers[inputBufIndex];
            inputBuffer.clear();
            inputBuffer.limit(audioData.length);
            inputBuffer.put(audioData);

            // Example: base 1,000,000, mCount 100 and duration 23220 give a pts of 3,322,000. If
            // the clock reads 3,700,000, the lag of 378,000 moves the base to 1,378,000 and the
            // pts becomes 3,700,000.
            pts = (long) (firstPresentationTimeUs + mCount * buffer_duration_us);
            // 落后当前时间超过300ms时，重新对齐起始时间
            if (getPTSUs() - pts > 300000) {
                firstPresentationTimeUs += getPTSUs() - pts;
                pts = (long) (firstPresentationTimeUs + mCount * buffer_duration_us);
            }
            mCount++;
            mAudioEncoder.queueInputBuffer(inputBufIndex, 0, audioData.length, pts, 0);
        }

        // Waits up to 10 ms for output; the format-changed and buffers-changed codes are negative,
        // so they are handled here and skip the drain loop.
        int outputBufferIndex = mAudioEncoder.dequeueOutputBuffer(mAudioEncodeBufferInfo, TIMEOUT_USEC);
        if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            outputFormat = mAudioEncoder.getOutputFormat();
            if (muxerOperater != null) {
                muxerOperater.formatPrepare(outputFormat);
                isFormatCallback = true;
            }
        } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            Log.v(TAG, "INFO_OUTPUT_BUFFERS_CHANGED");
            encodeOutputBuffers = mAudioEncoder.getOutputBuffers();
        }
        // Covers an operater attached after the format arrived: the stored format is handed over
        // on the next pass.
        if (!isFormatCallback && muxerOperater != null && outputFormat != null) {
            muxerOperater.formatPrepare(outputFormat);
            isFormatCallback = true;
        }

        // Drains every ready output buffer without further waiting, passing non-empty ones to the
        // callback before returning each to the codec.
        while (outputBufferIndex >= 0 && mAudioEncoder != null) {

            final ByteBuffer outputBuffer = encodeOutputBuffers[outputBufferIndex];

            if (mEncodedDataCallback != null && mAudioEncodeBufferInfo.size > 0) {
                mEncodedDataCallback.onAudioEncodedCallback(outputBuffer, mAudioEncodeBufferInfo);
            }
            mAudioEncoder.releaseOutputBuffer(outputBufferIndex, false);
            outputBufferIndex = mAudioEncoder.dequeueOutputBuffer(mAudioEncodeBufferInfo, 0);
        }
        // Once stopped, the pass that finds the queue empty releases the codec on this thread;
        // isRelease then turns later passes into no-ops.
        if (!isEncoding && queue.size() == 0) {
            release();
            Log.e(TAG, "内部release编码器");
        }
        return true;
    }

    protected void putData(byte[] buffer) {
        // When all ten slots are full, the oldest chunk is discarded to make room, so a slow
        // encoder loses old audio rather than new.
        if (!queue.offer(buffer)) {
            queue.poll();
            queue.offer(buffer);
        }
    }

    public void release() {

        mAudioEncoder.release();
        mAudioEncoder = null;
        isRelease = true;
    }

    private class EncodeRunnable implements Runnable {

        @Override
        public void run() {
            // Numbering restarts on each run, matching the fresh time base set in start.
            mCount = 0;
            while (isEncoding) {
                if (!encodePCM()) {
                    break;
                }
            }
        }
    }

    public void setMuxerOperater(MuxerOperater muxerOperater) {
        isFormatCallback = false;
        this.muxerOperater = muxerOperater;
    }

    /**
     * get next encoding presentationTimeUs
     *
     * @return
     */
    protected long getPTSUs() {
        // Microseconds from the monotonic clock, so these values compare only with each other,
        // never with wall time.
        return System.nanoTime() / 1000;
    }

}
