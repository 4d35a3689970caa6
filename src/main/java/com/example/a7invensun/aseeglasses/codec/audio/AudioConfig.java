/*
 * Immutable triple of recording settings. bufferSize counts bytes of 16-bit samples, so one read
 * covers bufferSize / (2 × channelCount) frames; for example 4096 / (2 × 2) = 1024.
 */
package com.example.a7invensun.aseeglasses.codec.audio;

/**
 * 录音参数：声道数、采样率、每次读取的 PCM 字节数（16 位采样）
 */
public class AudioConfig {
    private int channelCount;
    private int sampleRate;
    private int bufferSize;

    public AudioConfig(int channelCount, int sampleRate, int bufferSize) {
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.bufferSize = bufferSize;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBufferSize() {
        return bufferSize;
    }
}
