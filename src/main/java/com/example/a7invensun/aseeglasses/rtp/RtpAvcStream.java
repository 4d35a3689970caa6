/*
 * RTP stream for H.264 video: payload type 96, 90 kHz clock, with H.264 packetising enabled.
 */
package com.example.a7invensun.aseeglasses.rtp;

public class RtpAvcStream extends RtpStream{

    public RtpAvcStream(RtpSocket socket) {
        super(96, 90000, socket,true);
    }
}
