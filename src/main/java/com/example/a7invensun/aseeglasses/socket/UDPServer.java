/*
 * Abstract UDP listener on port 6000, meant to run on its own thread. run binds the port, receives
 * datagrams of up to 1024 bytes, decodes the bytes before the first zero as UTF-8 and passes the
 * text to the subclass's listen. It records the sender of the latest datagram so send can reply
 * there from a new socket. release ends the loop and closes the socket, which breaks a blocked
 * receive.
 */
package com.example.a7invensun.aseeglasses.socket;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public abstract class UDPServer implements Runnable {

    private static final int PORT = 6000;
    private static final String TAG = "Asapp_UDPServer";

    /**
     * Replaced after each message so the zero scan never counts bytes left from a longer earlier
     * datagram.
     */
    private byte[] msgBuffer = new byte[1024];
    private DatagramSocket dSocket;
    /**
     * Loop flag; release clears it, and run sets it true again when it starts.
     */
    private boolean life = true;
    /**
     * Sender of the latest datagram, overwritten on each receive and cleared by release; send
     * replies to it.
     */
    private InetAddress targetAddress;
    private int targetPort;

    public boolean isLife() {
        return life;
    }

    public void setLife(boolean life) {
        this.life = life;
    }

    @Override
    public void run() {
        DatagramPacket dPacket;
        // Resetting the flag here means a setLife(false) made before run starts has no effect.
        life = true;
        dPacket = new DatagramPacket(msgBuffer, msgBuffer.length);
        try {
            // If binding fails, the SocketException ends run without entering the loop.
            dSocket = new DatagramSocket(PORT);
            while (life) {
                try {
                    dSocket.receive(dPacket);
                    byte[] bs = dPacket.getData();
                    // A buffer holding {"a":1} followed by zeros yields 7.
                    int validLength = getValidLength(bs);
                    String info = new String(dPacket.getData(), dPacket.getOffset(), validLength, StandardCharsets.UTF_8);
                    Log.i(TAG, "收到消息=" + info + ", length=" + validLength);
                    // 记录目标地址和端口，反馈使用
                    targetAddress = dPacket.getAddress();
                    targetPort = dPacket.getPort();
                    Log.i(TAG, "address:" + dPacket.getAddress() + "port:" + dPacket.getPort() + "socketAddress:" + dPacket.getSocketAddress());
                    // 处理消息
                    listen(info);
                    // 清空数据
                    msgBuffer = new byte[1024];
                    // setData also resets the packet length to the full 1024, since receive
                    // shrinks it to the last datagram's size.
                    dPacket.setData(msgBuffer);
                } catch (IOException e) {
                    // Receive errors, including the one release causes by closing the socket, are
                    // logged and the loop checks life again.
                    e.printStackTrace();
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * life is cleared before the close so the receive error the close causes ends the loop instead
     * of waiting for another datagram.
     */
    public void release() {
        life = false;
        if (dSocket != null && !dSocket.isClosed()) {
            dSocket.close();
            targetAddress = null;
            targetPort = -1;
            dSocket = null;
        }
    }

    public int getValidLength(byte[] src) {
        int length = 0;
        if (src != null && src.length != 0) {
            for (int i = 0; i < src.length; i++) {
                if (src[i] == 0) {
                    break;
                } else {
                    length++;
                }
            }
        }
        return length;
    }

    /**
     * Replies from a new ephemeral socket, not the listening one, to the address and port of the
     * latest datagram, so a message must have arrived first. The text is padded with zeros or cut
     * to exactly 1024 bytes: a 30-byte message goes out as 30 bytes and 994 zeros.
     */
    public void send(String msg) {
        DatagramSocket ds = null;
        DatagramPacket packet = null;
        byte[] bytes = null;
        Log.w(TAG, "send json:" + msg);
        try {
            ds = new DatagramSocket();
            Log.e(TAG, "InetAddress.getLocalHost():" + InetAddress.getLocalHost().toString());
            // msgBuffer only gives the packet its initial data; setData below replaces it with the
            // padded bytes.
            packet = new DatagramPacket(msgBuffer, msgBuffer.length, this.targetAddress, this.targetPort);
            bytes = Arrays.copyOf(msg.getBytes(), 1024);    //  确保长度一致
            Log.e(TAG, "dSocket:" + ds + ",,,dPacket:" + packet);
            packet.setData(bytes);
            ds.send(packet);
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (ds != null) ds.close();
        }
    }

    /**
     * Called on the run thread for each datagram, with the text up to the first zero byte.
     */
    protected abstract void listen(String jsonMessage);
}
