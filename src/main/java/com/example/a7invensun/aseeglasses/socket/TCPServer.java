/*
 * Runs a single-client TCP server on port 5020 that streams gaze data to one connected peer and
 * hands whatever the peer sends to a listener. getInstance lazily creates the singleton and binds
 * the shared static ServerSocket if it is missing or closed. startTCPServer then blocks to accept
 * one client, stores its socket and streams in fields, and reads chunks into the listener until
 * the peer closes. The send methods write framed payloads through the same shared output stream.
 * getInstance must run before startTCPServer, which otherwise logs and returns at once;
 * closeService releases the port.
 */
package com.example.a7invensun.aseeglasses.socket;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import com.example.a7invensun.aseeglasses.utils.BinaryConvertUtil;
import com.example.a7invensun.aseeglasses.utils.Constants;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class TCPServer {

    /**
     * Static, so shared by every caller; getInstance rebinds it when it is null or closed, and
     * closeService nulls it.
     */
    private static ServerSocket eyeInfoServer;
    /**
     * Socket of the accepted client, or null when none; only startTCPServer sets it, while
     * stopTCPServer, detectionConnect and the byte-array senders clear it.
     */
    private static Socket eyeInfoSocket;
    /**
     * Output stream of eyeInfoSocket; the send methods fetch it again from the socket when it is
     * null.
     */
    private static OutputStream eyeInfoOs;

    public static final int SERVER_PORT_EYE_INFO = 5020;
    private static final String TAG = "Asapp_TCPService";  //调试Log的标识
    private static TCPServer INSTANCE;
    /**
     * Only one listener is held; setting another replaces it.
     */
    private OnConnectListener onConnectListener;

    /**
     * Set true on accept and cleared on peer disconnect or a failed byte-array send; stopTCPServer
     * alone does not reset it.
     */
    private boolean isConnect = false;

    /**
     * Synchronized so two threads cannot both create an instance or bind the port. If binding
     * throws, the error is only printed and the instance is still returned with the server left
     * null or closed, so startTCPServer later returns without accepting.
     */
    public static synchronized TCPServer getInstance() {
        try {
            if (null == INSTANCE) {
                INSTANCE = new TCPServer();
            }
            // 创建ServerSocket对象，并指定端口号
            if (eyeInfoServer == null || eyeInfoServer.isClosed()) {
                // Binding happens here rather than in the constructor, so calling getInstance
                // after closeService opens the port again.
                eyeInfoServer = new ServerSocket(SERVER_PORT_EYE_INFO);
                Log.e(TAG, "startTCPServer");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return INSTANCE;
    }

    private TCPServer() {

    }

    /**
     * Unlike the socket and output stream, this is an instance field; startTCPServer sets it on
     * accept.
     */
    InputStream inputStream;

    /**
     * Blocks the calling thread in accept and then in read, so it must run off the UI thread; it
     * returns only after the peer disconnects, a read fails, or the server was never bound.
     */
    public void startTCPServer() {
        Socket accepted = null;
        try {
            Log.e(TAG, "wait tcp connect:");
            if (eyeInfoServer == null) {
                Log.e(TAG, "端口 " + SERVER_PORT_EYE_INFO + " 未能绑定");
                return;
            }
            // Kept in a local so the cleanup after the loop can tell whether eyeInfoSocket still
            // refers to this connection or was closed or replaced elsewhere.
            eyeInfoSocket = accepted = eyeInfoServer.accept();
            Log.e(TAG, "startTCPServer success:" + eyeInfoSocket.getInetAddress().getHostName());
            eyeInfoOs = eyeInfoSocket.getOutputStream();
            inputStream = eyeInfoSocket.getInputStream();
            isConnect = true;
            if (null != onConnectListener) {
                onConnectListener.onConnect(eyeInfoSocket.getInetAddress());
            }
            //循环监听客户端发来的消息
            while (true) {
                // A fresh zeroed 4 KB array per read, so the zero scan never counts bytes left
                // from an earlier, longer message and the listener may keep the array.
                byte[] bt = new byte[1024 * 4];

                int length = inputStream.read(bt);

                if ((length != -1)) {

                    // The length passed on is the count of bytes before the first zero, not the
                    // read count: a 5-byte read of nonzero bytes gives 5, while "ab\0cd" gives 2,
                    // so payloads containing zero bytes are cut short.
                    int validLength = getValidLength(bt);

                    if (null != onConnectListener) {
                        onConnectListener.receiver("update_user", bt, validLength);
                    }
                } else {
                    // read returns -1 once the peer has closed its side of the connection.
                    break;
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 客户端断开或读取出错（连接不是本端关闭的）：关闭连接并通知断开
        if (accepted != null && accepted == eyeInfoSocket && !accepted.isClosed()) {
            // If a send failure or stopTCPServer already closed this socket, the check above fails
            // and onDisconnect is not sent, so the listener only hears of disconnects this loop
            // detects.
            stopTCPServer();
            isConnect = false;
            if (null != onConnectListener) {
                onConnectListener.onDisconnect();
            }
        }
    }

    /**
     * Counts leading nonzero bytes: {65, 66, 0, 67} gives 2, and null, empty or a leading zero
     * gives 0.
     */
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
     * Drops only the client connection; the ServerSocket stays bound so startTCPServer can accept
     * again. Neither isConnect nor the listener is touched here, so callers do that, as the read
     * loop does.
     */
    public void stopTCPServer() {
        try {
            if (null != eyeInfoSocket && !eyeInfoSocket.isClosed()) {
                eyeInfoSocket.close();
                eyeInfoSocket = null;
            }

            if (null != eyeInfoOs) {
                eyeInfoOs.close();
                eyeInfoOs = null;
            }

            if (null != inputStream) {
                inputStream.close();
                inputStream = null;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the port and nulls the field so a later getInstance binds again; an accepted client
     * socket stays open.
     */
    public void closeService() {
        if (null != eyeInfoServer && !eyeInfoServer.isClosed()) {
            try {
                eyeInfoServer.close();
                eyeInfoServer = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Probes the peer with one urgent byte and treats any IOException as a closed connection.
     * eyeInfoSocket must be non-null, which detectionConnect checks first.
     */
    public Boolean isServerClose() {
        try {
            // 紧急数据不进入对端的数据流，不打乱消息帧
            eyeInfoSocket.sendUrgentData(0xFF);
            return false;
        } catch (IOException se) {
            return true;
        }
    }

    /**
     * Returns false only when a connection existed and failed the probe, after closing it; it
     * returns true both when healthy and when no client is connected, and it neither notifies the
     * listener nor clears isConnect.
     */
    public boolean detectionConnect() {
        if (!isConnect) {
            return true;
        }
        if (eyeInfoSocket == null || eyeInfoOs == null) {
            return true;
        }
        if (isServerClose()) {
            //断开socket
            try {
                if (null != eyeInfoOs) {
                    eyeInfoOs.close();
                    eyeInfoOs = null;
                }

                if (null != inputStream) {
                    inputStream.close();
                    inputStream = null;
                }

                if (null != eyeInfoSocket) {
                    eyeInfoSocket.close();
                    eyeInfoSocket = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * 发送眼图信息到客户端
     */
    public synchronized boolean sendEyeInfo(byte[] eyeMessage) {
        boolean isSendSuccess = false;
        // Frame layout: tag at offset 0, payload length as decimal text at offset 16, payload from
        // offset 32. A 250-byte payload gives a 282-byte frame with "250" at bytes 16 to 18 and
        // zeros through byte 31. The tag must fit in 16 bytes or the length overwrites it.
        byte[] headMessage = new byte[32 + eyeMessage.length];
        try {
            // No client yet, so report failure without writing.
            if (eyeInfoSocket == null) {
                isSendSuccess = false;
                return isSendSuccess;
            }
            if (eyeInfoOs == null) {
                eyeInfoOs = eyeInfoSocket.getOutputStream();
            }
            //定义消息头，消息体长度
            byte[] bLenght = String.valueOf(eyeMessage.length).getBytes();
            //拷贝到消息实体并发送给客户端
            System.arraycopy(Constants.eye_info_tag, 0, headMessage, 0, Constants.eye_info_tag.length);
            // The length goes out as text digits in the platform default charset, not as a binary
            // integer.
            System.arraycopy(bLenght, 0, headMessage, 16, bLenght.length);
            System.arraycopy(eyeMessage, 0, headMessage, 32, eyeMessage.length);
            // One write of the whole frame, plus the synchronized method, keeps frames from
            // different threads from interleaving on the shared stream.
            eyeInfoOs.write(headMessage);
            eyeInfoOs.flush();
            isSendSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "文件找不到.");

        } catch (IOException e) {
            // A failed write is treated as a lost connection: clearing the socket and streams
            // makes later sends fail at the null check, and the read loop then sees a different
            // socket and sends no onDisconnect.
            e.printStackTrace();
            isSendSuccess = false;
            Log.e(TAG, "眼图消息发送失败." + e.getMessage().toString());
            try {
                if (null != eyeInfoSocket) {
                    eyeInfoSocket.close();
                    eyeInfoSocket = null;
                }
                if (null != eyeInfoOs) {
                    eyeInfoOs.close();
                    eyeInfoOs = null;
                }
                if (null != inputStream) {
                    inputStream.close();
                    inputStream = null;
                }
                isConnect = false;
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(TAG, "IndexOutOfBoundsException:" + e.getMessage().toString());
        } catch (ArrayStoreException e) {
            e.printStackTrace();
            Log.e(TAG, "ArrayStoreException:" + e.getMessage().toString());

        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "NullPointerException:" + e.getMessage().toString());
        }
        return isSendSuccess;
    }

    /**
     * 发送ProjectInfo信息到客户端
     */
    public synchronized boolean sendProjectInfo(byte[] eyeMessage) {
        boolean isSendSuccess = false;

        // Same framing as the byte-array sendEyeInfo, but starting with the project info tag.
        byte[] headMessage = new byte[32 + eyeMessage.length];

        try {
            if (eyeInfoSocket == null) {
                isSendSuccess = false;
                return isSendSuccess;
            }
            if (eyeInfoOs == null) {
                eyeInfoOs = eyeInfoSocket.getOutputStream();
            }

            //定义消息头，消息体长度
            byte[] bLenght = String.valueOf(eyeMessage.length).getBytes();
            //拷贝到消息实体并发送给客户端
            System.arraycopy(Constants.project_info_tag, 0, headMessage, 0, Constants.project_info_tag.length);
            System.arraycopy(bLenght, 0, headMessage, 16, bLenght.length);
            System.arraycopy(eyeMessage, 0, headMessage, 32, eyeMessage.length);
            eyeInfoOs.write(headMessage);
            eyeInfoOs.flush();
            isSendSuccess = true;
            Log.e(TAG, "send projectinfo success");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "文件找不到.");
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "工程消息发送失败." + e.getMessage().toString());
            // Clears the socket, output stream and isConnect; the input stream field stays set,
            // though closing the socket closes that stream too.
            try {
                if (null != eyeInfoSocket) {
                    eyeInfoSocket.close();
                    eyeInfoSocket = null;
                }
                if (null != eyeInfoOs) {
                    eyeInfoOs.close();
                    eyeInfoOs = null;
                }
                Log.e("TCP_Info", "发送失败断开连接");
                isConnect = false;
            } catch (IOException e1) {
                e1.printStackTrace();

            }
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();

            Log.e(TAG, "IndexOutOfBoundsException:" + e.getMessage().toString());
        } catch (ArrayStoreException e) {
            e.printStackTrace();
            Log.e(TAG, "ArrayStoreException:" + e.getMessage().toString());

        } catch (NullPointerException e) {
            e.printStackTrace();

            Log.e(TAG, "NullPointerException:" + e.getMessage().toString());
        }
        return isSendSuccess;
    }

    /**
     * 发送眼图信息到客户端
     */
    public synchronized boolean sendEyeInfo(int gazeStatus, long timeStamp, float lgX, float lgY, float rgX, float rgY) {
        boolean isSendSuccess = false;
        try {
            if (eyeInfoSocket == null) {
                isSendSuccess = false;
                return isSendSuccess;
            }
            if (eyeInfoOs == null) {
                eyeInfoOs = eyeInfoSocket.getOutputStream();
            }
            // Sends 56 bytes per sample: a 32-byte block with the status in its first 4 bytes,
            // then 24 bytes holding the timestamp (8) followed by left X, left Y, right X and
            // right Y (4 each). The fixed copy lengths need convetToByte to return at least that
            // many bytes.
            byte[] gazeSatatus = new byte[32];
            byte[] gazeMessage = new byte[24];
            System.arraycopy(BinaryConvertUtil.convetToByte(gazeStatus), 0, gazeSatatus, 0, 4);
            byte[] timeBytes = BinaryConvertUtil.convetToByte(timeStamp);
            byte[] lgXBytes = BinaryConvertUtil.convetToByte(lgX);
            byte[] lgYBytes = BinaryConvertUtil.convetToByte(lgY);
            byte[] rgXBytes = BinaryConvertUtil.convetToByte(rgX);
            byte[] rgYBytes = BinaryConvertUtil.convetToByte(rgY);
            System.arraycopy(timeBytes, 0, gazeMessage, 0, 8);
            System.arraycopy(lgXBytes, 0, gazeMessage, 8, 4);
            System.arraycopy(lgYBytes, 0, gazeMessage, 12, 4);
            System.arraycopy(rgXBytes, 0, gazeMessage, 16, 4);
            System.arraycopy(rgYBytes, 0, gazeMessage, 20, 4);
            eyeInfoOs.write(gazeSatatus);
            eyeInfoOs.write(gazeMessage);
            eyeInfoOs.flush();
            isSendSuccess = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "文件找不到");
        } catch (IOException e) {
            e.printStackTrace();
            isSendSuccess = false;
            Log.e(TAG, "消息发送失败" + e.getMessage().toString());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            Log.e(TAG, "IndexOutOfBoundsException:" + e.getMessage().toString());
        } catch (ArrayStoreException e) {
            e.printStackTrace();
            Log.e(TAG, "ArrayStoreException:" + e.getMessage().toString());

        } catch (NullPointerException e) {
            e.printStackTrace();
            Log.e(TAG, "NullPointerException:" + e.getMessage().toString());
        }
        return isSendSuccess;

    }

    public void setOnConnectListener(OnConnectListener onConnectListener) {
        this.onConnectListener = onConnectListener;
    }

    /**
     * Callbacks run on the thread running startTCPServer; receiver gets the key update_user and a
     * new array each time, of which only the first length bytes are meaningful.
     */
    public interface OnConnectListener {
        void onConnect(InetAddress address);

        void onDisconnect();

        void receiver(String key, byte[] message, int length);
    }

    /**
     * True while a client socket is held and not closed here; a peer that vanished without closing
     * still counts as linked, which is what detectionConnect probes for.
     */
    public boolean IsLinked() {
        if (eyeInfoSocket == null)
            return false;
        return !eyeInfoSocket.isClosed();
    }

}
