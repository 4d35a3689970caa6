/*
 * Calls must come in this order: init creates the recorder, setCallback registers the receiver,
 * start launches the reader thread, stop ends it and waits for it, and release frees the recorder.
 * A volatile flag is the only state shared between the caller's thread and the reader.
 */
package com.example.a7invensun.aseeglasses.codec.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.example.a7invensun.aseeglasses.codec.impl.SourceDataCallback;

/**
 * 麦克风录音：单例，在自己的线程里读 PCM，每次读到的数据放进新数组交给回调
 * （AudioComponent 把数组引用直接放进队列，所以不能复用缓冲区）。
 * 44.1kHz 双声道 16 位，与 RTP/ADTS 头里固定的参数一致；每次读 1024 个采样，即一帧 AAC 的输入。
 */
public class AudioRecordController {
    private static final String TAG = "Asapp_AudioRecord";
    private static final int SAMPLE_RATE = 44100;
    private static final int CHANNEL_COUNT = 2;
    /**
     * 1024 frames × 2 channels × 2 bytes = 4096 bytes for each read.
     */
    private static final int BUFFER_SIZE = 1024 * CHANNEL_COUNT * 2;

    /**
     * Built eagerly when the class loads; every getInstance call returns this one object.
     */
    private static AudioRecordController INSTANCE = new AudioRecordController();

    private AudioRecord audioRecord;
    private AudioConfig audioConfig;
    private SourceDataCallback callback;
    private volatile boolean isRecording;
    private Thread recordThread;

    private AudioRecordController() {
    }

    public static AudioRecordController getInstance() {
        return INSTANCE;
    }

    public void init() {
        audioConfig = new AudioConfig(CHANNEL_COUNT, SAMPLE_RATE, BUFFER_SIZE);
        // 录音缓冲区留 4 次读取的量（约 93ms）
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO,
                AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE * 4);
    }

    public void setCallback(SourceDataCallback callback) {
        this.callback = callback;
    }

    public AudioConfig getAudioConfig() {
        return audioConfig;
    }

    public void start() {
        // Recording starts before the flag is set and the thread launched, so the first read never
        // hits a recorder that has not started.
        audioRecord.startRecording();
        isRecording = true;
        recordThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (isRecording) {
                    byte[] buffer = new byte[BUFFER_SIZE];
                    // The call blocks until data arrives. It can return fewer bytes than asked,
                    // zero, or a negative error code.
                    int readBytes = audioRecord.read(buffer, 0, BUFFER_SIZE);
                    // readBytes is passed on so a short read is not taken as full. A zero read
                    // simply loops again. The second isRecording check drops data that was read
                    // after stop was called.
                    if (readBytes > 0 && isRecording && callback != null) {
                        callback.onAudioSourceDataCallback(buffer, readBytes);
                    } else if (readBytes < 0) {
                        Log.e(TAG, "read error:" + readBytes);
                        break;
                    }
                }
            }
        });
        recordThread.start();
    }

    public void stop() {
        // The flag is cleared before audioRecord.stop, so the reader sees it once its read
        // returns. The join then waits for the thread, so no callback arrives after stop returns.
        isRecording = false;
        audioRecord.stop();
        try {
            recordThread.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "stop: " + e.getMessage(), e);
        }
    }

    public void release() {
        // Must come after stop. audioRecord is then null, so a new start needs init first.
        audioRecord.release();
        audioRecord = null;
    }
}
