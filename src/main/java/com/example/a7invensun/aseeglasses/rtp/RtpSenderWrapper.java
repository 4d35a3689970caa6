/*
 * Creates one UDP sender for a host and port and a single stream on it. The stream is either H.264
 * video or 44.1 kHz AAC audio, chosen at construction. The send methods forward frames to it, and
 * close shuts the socket.
 */
package com.example.a7invensun.aseeglasses.rtp;

public class RtpSenderWrapper {
    private RtpAacStream mRtpAacStream;
    private RtpUdp mRtpUdp;
    private RtpAvcStream mRtpAvcStream;

    public RtpSenderWrapper(String ip, int port, boolean Isbroadcast, boolean IsH264Stream) {
        mRtpUdp = new RtpUdp(ip, port,Isbroadcast);

        if (mRtpUdp!=null){
            if (IsH264Stream){
                mRtpAvcStream = new RtpAvcStream(mRtpUdp);
            }else {
                mRtpAacStream = new RtpAacStream(44100,mRtpUdp);
            }
        }
    }


    public void sendAacPacket(byte[] data, long seq_l_num) {
        // A wrapper built for H.264 has no audio stream, so AAC frames are silently ignored.
        if(mRtpAacStream!=null){
            mRtpAacStream.packageRTP(data,data.length,seq_l_num);
        }
    }

    /**
     * Only valid on a wrapper built with IsH264Stream true; otherwise the video stream is null.
     */
    public void H264ToRtp(byte[] data,int h264len ,boolean isKey) {
        mRtpAvcStream.h264ToRtp(data, h264len, isKey);
    }


    public void close() {
        if(mRtpUdp != null)
            mRtpUdp.close();
    }
}
