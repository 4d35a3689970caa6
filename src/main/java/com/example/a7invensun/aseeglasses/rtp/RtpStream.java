/*
 * Base RTP stream that holds the transport and, for H.264 streams, an encoder that splits frames
 * into RTP packets. h264ToRtp queues each admitted frame on a single worker thread. The encoder
 * then calls h264ToRtpResponse once per packet, and sendRtp writes each packet to the socket, so
 * packets leave in frame order.
 */
package com.example.a7invensun.aseeglasses.rtp;

import android.util.Log;

import com.example.a7invensun.aseeglasses.socket.RtspPacketEncode;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class RtpStream {
    private static final String TAG = "Asapp_RtpStream";
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private short sequenceNumber;
    private int payloadType;
    private int sampleRate;
    private RtpSocket socket;
    final AtomicInteger count = new AtomicInteger();

    private RtspPacketEncode rtspPacketEncode;
    private long timeold;

    private RtspPacketEncode.H264ToRtpLinsener h264ToRtpLinsener = new RtspPacketEncode.H264ToRtpLinsener() {
        @Override
        public void h264ToRtpResponse(byte[] data, int sizes) {
            sendRtp(data,sizes);
        }
    };

    public RtpStream(int payloadType, int sampleRate , RtpSocket socket, boolean H264Stream){
        this.payloadType = payloadType;
        this.sampleRate = sampleRate;
        this.socket = socket;
        if (H264Stream){
            this.rtspPacketEncode = new RtspPacketEncode(h264ToRtpLinsener);
        }

    }

    public void h264ToRtp(final byte[] data, final int h264len, final boolean isKey){
        // Up to five frames may be queued or in progress. At count 5 a non-key frame is dropped,
        // while a key frame is queued anyway and takes the count to 6.
        if (count.get()<5||isKey){//限制5帧,超过五帧丢包
            count.incrementAndGet();
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    // Requires a stream built with H264Stream true; otherwise the encoder is null.
                    rtspPacketEncode.h264ToRtp(data,h264len);
                    count.decrementAndGet();
                }
            });
        }else {
            Log.e(TAG, "跳过该h264帧");
        }
    }

    /**
     * Send errors are printed and dropped, so one failed packet does not stop the stream.
     */
    protected void sendRtp(final byte[] data, int size) {
        try {
            socket.sendPacket(data, 0, size);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
