/*
 * Singleton that shares one audio encoder among several consumers. The first consumer to register
 * attaches the manager as the encoder's callback target, and the encoder is prepared and started
 * if it reports released. Encoded and raw buffers then arrive through the AioProxyAPIImpl methods
 * and go to every consumer in registration order. When the last consumer unregisters, the encoder
 * is terminated and the manager is detached. While an AioToMP4Encoder is registered, it also
 * serves as the encoder's muxer operator.
 */
package com.example.a7invensun.aseeglasses.codec.manager;

import android.media.MediaCodec;

import com.example.a7invensun.aseeglasses.codec.audio.AioToMP4Encoder;
import com.example.a7invensun.aseeglasses.codec.base.AioEncoderBase;
import com.example.a7invensun.aseeglasses.codec.impl.AioBaseAPIImpl;
import com.example.a7invensun.aseeglasses.codec.impl.AioProxyAPIImpl;
import com.example.a7invensun.aseeglasses.codec.impl.MuxerOperater;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class AioEncoderManager implements AioProxyAPIImpl {

    private static AioEncoderManager INSTANCE = new AioEncoderManager();
    private List<AioBaseAPIImpl> apiList = new ArrayList<>();

    private final AioEncoderBase encoderFunction;

    private AioEncoderManager() {
        encoderFunction = AioEncoderBase.getInstance();
    }

    public static AioEncoderManager getInstance() {
        return INSTANCE;
    }

    public void register(AioBaseAPIImpl callback) {

        // The identity check skips a consumer that is already listed, so registering it twice
        // neither duplicates its callbacks nor restarts the encoder.
        for (int i = 0; i < apiList.size(); i++) {
            if (apiList.get(i) == callback) {
                return;
            }
        }
        /*MP4 consumers receive the encoder's output format through the muxer operator*/
        if (callback instanceof AioToMP4Encoder) {
            encoderFunction.setMuxerOperater((MuxerOperater) callback);
        }
        apiList.add(callback);
        // Only the first consumer starts the encoder; later ones join the running stream. The
        // manager is attached before start so that the first output already has a receiver.
        if (apiList.size() == 1) {
            encoderFunction.setApiImpl(this);
            start();
        }
    }

    public void unRegister(AioBaseAPIImpl callback) {
        // releaseResouce runs before the membership check, so even a consumer that was never
        // registered is released.
        callback.releaseResouce();
        boolean remove = apiList.remove(callback);

        if (!remove) {
            return;
        }
        if (callback instanceof AioToMP4Encoder) {
            encoderFunction.setMuxerOperater(null);
        }
        // No consumers remain, so the encoder is terminated and the manager detached; the next
        // register call makes the list size 1 again and goes through start.
        if (apiList.size() == 0) {
            encoderFunction.terminal();
            encoderFunction.setApiImpl(null);
        }
    }

    private void prepare() {
        encoderFunction.prepare();
    }

    private void start() {
        if (isRelease()) {
            prepare();
            startRecording();
        }
    }

    private void startRecording() {
        encoderFunction.startRecording();
    }

    @Override
    public void onAudioEncodedCallback(ByteBuffer encodedData, MediaCodec.BufferInfo bufferInfo) {
        for (int i = 0; i < apiList.size(); i++) {
            apiList.get(i).onAudioEncodedCallback(encodedData, bufferInfo);
        }
    }

    @Override
    public void onAudioSourceDataCallback(byte[] data, int readBytes) {
        for (int i = 0; i < apiList.size(); i++) {
            apiList.get(i).onAudioSourceDataCallback(data, readBytes);
        }
    }

    /**
     * Ends every job at once: terminates the encoder, then releases and drops all consumers; it
     * does nothing when none are registered.
     */
    public void clearAll() {
        if(apiList.size() == 0) {
            return;
        }
        encoderFunction.terminal();
        clearResource();
    }

    public boolean isRelease() {
        return encoderFunction.isRelease();
    }

    private void clearResource() {
        for (int i = 0; i < apiList.size(); i++) {
            apiList.get(i).releaseResouce();
        }
        apiList.clear();
        encoderFunction.setApiImpl(null);
    }

    public int getJobCount() {
        return apiList.size();
    }

}
