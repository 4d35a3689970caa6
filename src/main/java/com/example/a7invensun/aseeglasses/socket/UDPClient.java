/*
 * Sends a file from external storage to UDP port 4000 on serverIP. It first sends a datagram with
 * the text name:size, then the file contents in datagrams of up to 1024 bytes. It returns true
 * once every datagram has been handed to the socket; UDP itself confirms neither delivery nor
 * order.
 */
package com.example.a7invensun.aseeglasses.socket;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPClient {


    private static final String TAG = "Asapp_UDPClient";
    private static final int SERVER_PORT = 4000;
    /**
     * Public and static, so it is shared by all instances and read again on each sendFile call.
     */
    public static String serverIP = "192.168.0.118";

    /**
     * relativeDirectory is resolved under the external storage root; a missing directory or file,
     * or any I/O failure, returns false, and detail collects progress text for the final log line.
     */
    public boolean sendFile(String filename, String relativeDirectory) {
        boolean result = false;
        StringBuilder detail = new StringBuilder();
        BufferedInputStream buffer = null;
        DatagramSocket socket = null;
        try {
            //获取文件
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            File directory = new File(externalStorageDirectory, relativeDirectory);
            if (!directory.exists()) {
                Log.e(TAG, "目录不存在");
                return result;
            }
            File file = new File(directory, filename);
            if (!file.exists()) {
                Log.e(TAG, filename + "文件不存在");
                return result;
            }
            buffer = new BufferedInputStream(new FileInputStream(file));
            //用UDP发送文件
            Log.w(TAG, "ip:" + serverIP);
            InetAddress serverAddress = InetAddress.getByName(serverIP);
            detail.append("已找到服务器,连接中...");
            socket = new DatagramSocket();
            detail.append("正在连接服务器...");

            // 模拟握手
            String msg = filename + ":" + file.length();
            // For a 2048-byte log.txt this sends "log.txt:2048", followed by two 1024-byte data
            // datagrams.
            byte[] msgBytes = msg.getBytes();
            DatagramPacket dPacket = new DatagramPacket(msgBytes,
                    msgBytes.length,
                    serverAddress,
                    SERVER_PORT);
            socket.send(dPacket);
            Log.w(TAG, "msg=" + msg + "; dpackage=" + dPacket.getData() + "; dPacket.length=" + dPacket.getLength());
            detail.append("消息发送成功!");

            // Send the file
            byte[] buf = new byte[1024];
            int read;
            while ((read = buffer.read(buf)) != -1) {
                // Each datagram carries only the bytes just read, so the last one is short: a
                // 2500-byte file goes as 1024, 1024 and 452. buf can be reused because each send
                // finishes before the next read.
                DatagramPacket packet = new DatagramPacket(buf, read,
                        serverAddress,
                        SERVER_PORT);
                socket.send(packet);
            }
            detail.append("文件发送成功!");
            result = true;
            Log.e(TAG, "sendFile-success:" + detail);
            return result;
        } catch (UnknownHostException e) {
            detail.append("未找到服务器.");
            e.printStackTrace();
        } catch (SocketException e) {
            e.printStackTrace();
            detail.append("服务器连接失败.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            detail.append("文件找不到.");
        } catch (IOException e) {
            e.printStackTrace();
            detail.append("消息发送失败.");
        } finally {
            // Runs on success, on failure and on the early returns, so the socket and file stream
            // are closed on every path; either may still be null here.
            if (socket != null) socket.close();
            try {
                if (buffer != null) buffer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "sendFile-failed:" + detail);
        return result;
    }
}
