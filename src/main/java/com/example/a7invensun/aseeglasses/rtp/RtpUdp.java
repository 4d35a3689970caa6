/*
 * UDP transport that sends each packet as one datagram to a single address and port fixed at
 * construction. The socket is not bound to a chosen port, so the system picks a local one.
 * Broadcast is switched on only when requested.
 */
package com.example.a7invensun.aseeglasses.rtp;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class RtpUdp implements RtpSocket {
    private static final String TAG = "appRtpUdp";
    private DatagramSocket mSocket;
    private InetAddress mInetAddress;
    private int mPort;

    public static String pc_ip;
    public static int  pc_port_audio;
    public static int pc_port_eye_img;
    public static int pc_port_scene_img;

    public RtpUdp(String ip, int port,boolean isbroadcast) {

        try {
            mInetAddress = InetAddress.getByName(ip);
            mPort = port;
            mSocket = new DatagramSocket();
            // Needed before sending to a broadcast address.
            mSocket.setBroadcast(isbroadcast);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        mSocket.close();
    }

    @Override
    public void sendPacket(final byte[] buf,final int offset, final int length) {
        try {
            // offset and length select the slice of buf that is sent, so callers can pass a larger
            // reused buffer.
            DatagramPacket dp = new DatagramPacket(buf,offset ,length , mInetAddress, mPort);
            mSocket.send(dp);
        } catch (IOException e) {
            // Errors are logged and not rethrown, so callers never receive an IOException from
            // this method.
            e.printStackTrace();
            Log.e(TAG, "send packet error:" + e.getMessage().toString());
        }
    }
}
