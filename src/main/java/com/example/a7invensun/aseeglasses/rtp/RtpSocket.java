/*
 * Packet transport used by RTP streams: send a byte range, then close.
 */
package com.example.a7invensun.aseeglasses.rtp;

import java.io.IOException;

public interface RtpSocket {
	void close();
	void sendPacket(byte[] buf,int offset, int length) throws IOException;
}
