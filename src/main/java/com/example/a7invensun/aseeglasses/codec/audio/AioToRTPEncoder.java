/*
 * Sends each encoded AAC buffer as an RTP packet to the address and audio port held in RtpUdp's
 * static fields. Packets are numbered with a running counter. Raw PCM is ignored, and release
 * closes the sender.
 */
package com.example.a7invensun.aseeglasses.codec.audio;

import android.media.MediaCodec;
import android.util.Log;

import com.example.a7invensun.aseeglasses.codec.impl.AioBaseAPIImpl;
import com.example.a7invensun.aseeglasses.rtp.RtpSenderWrapper;
import com.example.a7invensun.aseeglasses.rtp.RtpUdp;

import java.nio.ByteBuffer;

public class AioToRTPEncoder implements AioBaseAPIImpl {
    private final static String TAG = "app_" + AioToRTPEncoder.class.getSimpleName();
    private RtpSenderWrapper mRtpSenderWrapper;
    private long seqNum = 0; //RTP序列号 累计
    public AioToRTPEncoder() {
        this.mRtpSenderWrapper = new RtpSenderWrapper(RtpUdp.pc_ip, RtpUdp.pc_port_audio, false, false);
    }

    //原始未编码的音频数据
    @Override
    public void onAudioSourceDataCallback(byte[] audio, int audioLen) {
    }

    @Override
    public void onAudioEncodedCallback(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
        byte[] data;
        try {
            data = new byte[bufferInfo.size];
            outputBuffer.get(data, 0, bufferInfo.size);
            outputBuffer.clear();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("buffertobyte", "audio exception:" + e.getMessage());
            return;
        }
        // The pre-increment makes the first packet number 1; a buffer that fails to copy returns
        // earlier, so it uses no number.
        mRtpSenderWrapper.sendAacPacket(data, ++seqNum);
    }

    @Override
    public void releaseResouce() {
      mRtpSenderWrapper.close();
    }
}
