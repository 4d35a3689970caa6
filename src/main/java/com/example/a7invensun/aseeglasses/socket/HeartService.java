/*
 * Runs a blocking UDP heartbeat responder: it binds port 5001, waits for datagrams, echoes any
 * that come from the expected remote address back to their sender, and calls the subclass hook
 * listenRecv after each packet. The loop runs until release clears the volatile life flag and
 * closes the socket, which also breaks a pending receive so the thread can end.
 */
package com.example.a7invensun.aseeglasses.socket;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 *  功能描述: UDP心跳连接UDPServer
 */
public abstract class HeartService implements Runnable {

    public static final int PORT = 5001;
    private final String TAG = "Asapp_HeartService";
    private DatagramSocket dSocket;
    private InetAddress remoteAddress;
    /**
     * Buffer reused for every received packet; at most 32 bytes of each datagram are kept, and the
     * echo sends this same buffer back.
     */
    private byte[] msg = new byte[32];
    private volatile boolean life = true;

    public HeartService(InetAddress remoteAddress) {
        this.remoteAddress = remoteAddress;
    }

    @Override
    public void run() {
        // 创建接收包
        DatagramPacket dPacket = new DatagramPacket(msg, msg.length);
        // 将接收到的数据报文包的地址设置
        dPacket.setAddress(remoteAddress);
        Log.e(TAG, "heart completed ip:" + remoteAddress);
        try {
            // 绑定端口5001
            DatagramSocket socket = dSocket = new DatagramSocket(PORT);
            while (life) {
                try {
                    // 接受数据包
                    dSocket.receive(dPacket);
                    // After receive the packet's address is the sender's, so this filters by
                    // source and the echo goes back to that sender; listenRecv below is still
                    // called for packets from other hosts.
                    if (remoteAddress.getHostAddress().equals(dPacket.getAddress().getHostAddress())) {
                        // 回应数据包
                        dSocket.send(dPacket);
                    }
                    // 监听
                    listenRecv();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "heart error:" + e.getLocalizedMessage().toString());
                }
            }
            // release 先于绑定时循环不运行，端口在这里释放
            socket.close();
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    public void release() {
        Log.e(TAG, "heart release:");
        life = false;
        if (dSocket!=null && !dSocket.isClosed()) {
            dSocket.close();
            dSocket = null;
        }
    }

    public abstract void listenRecv();

}
