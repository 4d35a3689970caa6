/*
 * Owns the app's sockets: a static UDP command server whose messages go to the current
 * SocketCallback, a restartable UDP heartbeat, and the TCPServer singleton used for gaze data.
 * Each UDP role has its own single-thread executor, so server, heartbeat and outgoing commands
 * never share a thread and each runs its work in submission order. TCP connection events pass
 * through onOwnConnectListener, which records isConnect before forwarding to the caller's
 * listener, and sendTCPEyeInfo relies on that flag.
 */
package com.example.a7invensun.aseeglasses.socket;

import android.util.Log;

import java.net.InetAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SocketManage {

    private static final String TAG = "Asapp_SocketManage";
    private static SocketManage instance;
    /**
     * Static so the static server's listen override can reach it; while null, incoming messages
     * are dropped.
     */
    private static SocketCallback socketCallback;

    private ExecutorService executorSendMsg = Executors.newSingleThreadExecutor();
    private static ExecutorService executorServiceServer = Executors.newSingleThreadExecutor();
    private static ExecutorService executorHeartServer = Executors.newSingleThreadExecutor();
    private TCPServer.OnConnectListener onConnectListener;

    private static UDPServer server = new UDPServer() {
        @Override
        protected void listen(String jsonMessage) {
            if (socketCallback!=null)
                socketCallback.onListen(jsonMessage);
        }
    };

    private HeartServiceProxy heartServiceProxy;
    private ThreadPoolExecutor executorEyeInfo;
    private Boolean isConnect;

    public static synchronized SocketManage getInstance() {
        if (instance == null) {
            instance = new SocketManage();
        }
        return instance;
    }

    public void startUDPServer(SocketCallback _socketCallback) {
        socketCallback = _socketCallback;
        // The executor has one thread, so calling this again queues another run of the same server
        // behind the first rather than running both at once.
        executorServiceServer.execute(server);
    }

    public void startUDPHeartServer(HeartCallback heartCallback, InetAddress remoteAddress) {
        // A previous heartbeat is released first, so its run frees the port and the single thread.
        stopUDPHeartServer();
        heartServiceProxy = new HeartServiceProxy(heartCallback, remoteAddress);
        executorHeartServer.execute(heartServiceProxy);
    }

    public void stopUDPHeartServer() {
        if (heartServiceProxy!=null) heartServiceProxy.release();
        heartServiceProxy = null;
    }

    public void stopUDPService() {
        server.release();
        socketCallback = null;
    }

    public void sendUDPCmd(final String cmdJson) {
        executorSendMsg.execute(new Runnable() {
            @Override
            public void run() {
                server.send(cmdJson);
            }
        });
    }

    public void startTCPServer() {
        if (executorEyeInfo == null) {
            // One worker and a queue of two: when a send is running and two are waiting,
            // DiscardOldestPolicy drops the oldest waiting frame, so stale eye info is lost rather
            // than blocking the caller.
            executorEyeInfo = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingDeque<>(2));
            executorEyeInfo.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
        }
        // A new thread is started on every call, so the caller returns at once while TCPServer
        // starts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TCPServer.getInstance().startTCPServer();
            }
        }).start();
    }


    public void stopTCPServer() {
        TCPServer.getInstance().stopTCPServer();
    }

    public void closeTcpServer() {
        TCPServer.getInstance().closeService();
    }

    public void sendTCPEyeInfo(final byte[] json) {
        // isConnect is null until the first connect or disconnect event, and Boolean.TRUE.equals
        // treats null as not connected.
        if (!Boolean.TRUE.equals(isConnect)) {
            Log.e(TAG, "TCP Server 连接未完成");
            return;
        }
        // executorEyeInfo exists only after startTCPServer, so that call has to come before a
        // connection sets isConnect.
        executorEyeInfo.execute(new Runnable() {
            @Override
            public void run() {
                TCPServer.getInstance().sendEyeInfo(json);
            }
        });
    }

    public void sendProjectInfo(byte[] projectInfo) {
        // Unlike eye info, this is not gated on isConnect and runs on the caller's thread.
        TCPServer.getInstance().sendProjectInfo(projectInfo);
    }

    /**
     * Carries one gaze sample and sends it through TCPServer when run.
     */
    class SendEyeInfoRunnable implements Runnable {
        private final int gazeStatus;
        private final long timestamp;
        private final float leftX;
        private final float leftY;
        private final float rightX;
        private final float rightY;

        public SendEyeInfoRunnable(int gazeStatus, long timestamp, float eyeLeftPointX, float eyeLeftPointY,
                                   float eyeRightPointX, float eyeRightPointY) {
            this.gazeStatus = gazeStatus;
            this.timestamp = timestamp;
            this.leftX = eyeLeftPointX;
            this.leftY = eyeLeftPointY;
            this.rightX = eyeRightPointX;
            this.rightY = eyeRightPointY;
        }

        @Override
        public void run() {
            TCPServer.getInstance().sendEyeInfo(gazeStatus, timestamp, leftX, leftY, rightX, rightY);
        }
    }

    public void setTcpListener(TCPServer.OnConnectListener connectListener) {
        this.onConnectListener = connectListener;
        // The caller's listener is kept here while TCPServer gets the internal wrapper, so
        // connection state is tracked whatever the caller's listener does.
        TCPServer.getInstance().setOnConnectListener(onOwnConnectListener);
    }

    public void detectionConnect() {

    }

    TCPServer.OnConnectListener onOwnConnectListener = new TCPServer.OnConnectListener() {
        @Override
        public void onDisconnect() {
            isConnect = false;
            if (onConnectListener != null) onConnectListener.onDisconnect();
        }

        @Override
        public void onConnect(InetAddress receiveTcpAddress) {
            // Set before forwarding, so a caller that sends from onConnect already passes the
            // isConnect check.
            isConnect = true;
            if (onConnectListener != null) onConnectListener.onConnect(receiveTcpAddress);
        }

        @Override
        public void receiver(String key, byte[] message, int length) {
            if (onConnectListener != null) onConnectListener.receiver(key, message, length);
        }
    };

}
