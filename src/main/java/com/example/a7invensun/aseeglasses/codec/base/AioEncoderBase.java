/*
 * Singleton audio recorder-encoder that drives AudioRecordController and the encoder inherited
 * from AudioComponent through prepare, startRecording, stopRecording and releaseMedia, each
 * allowed only from the state the previous call leaves, otherwise throwing IllegalStateException.
 * Raw audio arrives through onAudioSourceDataCallback, is fed to the inherited encoder and also
 * forwarded to the optional AioProxyAPIImpl. Encoded output returns through onAudioEncodedCallback
 * and goes to the same proxy.
 */
package com.example.a7invensun.aseeglasses.codec.base;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.example.a7invensun.aseeglasses.codec.audio.AudioComponent;
import com.example.a7invensun.aseeglasses.codec.audio.AudioRecordController;
import com.example.a7invensun.aseeglasses.codec.impl.AioProxyAPIImpl;
import com.example.a7invensun.aseeglasses.codec.impl.EncodedDataCallback;
import com.example.a7invensun.aseeglasses.codec.impl.MediaImpl;
import com.example.a7invensun.aseeglasses.codec.impl.SourceDataCallback;

import java.nio.ByteBuffer;

/**
 * 音频编码
 */

public class AioEncoderBase extends AudioComponent implements MediaImpl, EncodedDataCallback, SourceDataCallback {

    private final String TAG = "Asapp_AioEncoder";

    private final int STATE_INITIALIZATION = 11;
    private final int STATE_START = 12;
    private final int STATE_STOP = 13;
    private final int STATE_RELEASED = 14;
    /**
     * Starts as released so the first legal call is prepare; the cycle is RELEASED ->
     * INITIALIZATION -> START -> STOP -> RELEASED.
     */
    private int currentState = STATE_RELEASED;
    private AudioRecordController audioRecord;

    /**
     * Built eagerly when the class loads, so the recorder controller singleton is fetched at that
     * moment too.
     */
    private static AioEncoderBase INSTANCE = new AioEncoderBase();

    public static AioEncoderBase getInstance() {
        return INSTANCE;
    }

    private AioEncoderBase() {
        audioRecord = AudioRecordController.getInstance();
    }

    //引用代理API接口
    private AioProxyAPIImpl apiImpl;

    @Override
    public void prepare() {
        if (currentState != STATE_RELEASED) {
            // 初始化准备前首先查看状态，此时不应该是初始化后的造状态。
            throwError();
        }
        // The recorder is initialised before its config is read to configure the encoder, and this
        // object registers for both raw and encoded data.
        audioRecord.init();
        audioRecord.setCallback(this);
        config(audioRecord.getAudioConfig());
        setEncodedDataCallback(this);
        currentState = STATE_INITIALIZATION;
        Log.i(TAG, "audio prepare");
    }

    @Override
    public void startRecording() {
        if (currentState != STATE_INITIALIZATION) {
            // 首先应该判断状态，该状态准备只能从准备后开始。
            throwError();
        }
        audioRecord.start();
        start();
        currentState = STATE_START;
        Log.i(TAG, "audio startRecoding");
    }

    @Override
    public void stopRecording() {
        // 首先应该判断状态，该状态停止只能从启动中开始。
        if (currentState != STATE_START) {
            throwError();
        }
        audioRecord.stop();
        stop();
        currentState = STATE_STOP;
        Log.i(TAG, "audio stopRecording");

    }


    /**
     * 如果此时还不处于停止状态则一律不允许释放。
     */
    @Override
    public void releaseMedia() {
        if (currentState != STATE_STOP) {
            throwError();
        }
        audioRecord.release();
        // The encode thread may have released the codec already; otherwise it is released here.
        if (mAudioEncoder != null) release();
        currentState = STATE_RELEASED;
        // Detaching the encoded callback means the next cycle relies on prepare registering it
        // again, which it does.
        setEncodedDataCallback(null);
        Log.e(TAG, "audio releaseMedia");
    }


    @Override
    public void onAudioSourceDataCallback(byte[] buffer, int readBytes) {
        // Feeds the encoder first, then forwards the same buffer and byte count to the proxy if
        // one is set.
        putData(buffer);
        //此处再向外传递一遍音频原数据
        if (apiImpl != null) {
            apiImpl.onAudioSourceDataCallback(buffer, readBytes);
        }
    }

    @Override
    public synchronized void onAudioEncodedCallback(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        if (apiImpl != null) {
            apiImpl.onAudioEncodedCallback(outputBuffer, bufferInfo);
        }
    }

    public MediaFormat getFormat() {
        // Throws rather than returning null whenever the inherited encoder reference is absent.
        if (mAudioEncoder == null) {
            throw new NullPointerException("audioencoder getOutputFormat in a null reference");
        }
        return mAudioEncoder.getOutputFormat();
    }

    private void throwError() {
        throw new IllegalStateException("audio operater state error");
    }

    public void setApiImpl(AioProxyAPIImpl apiImpl) {
        this.apiImpl = apiImpl;
    }

    /**
     * Valid only while recording: stopRecording throws unless the state is START, and releaseMedia
     * then runs from STOP.
     */
    public void terminal() {
        stopRecording();
        releaseMedia();
    }

    /**
     * 是否处于已释放状态
     */
    public boolean isRelease() {
        return currentState == STATE_RELEASED;
    }

}
