/*
 * Counts heartbeats received by HeartService and, on an RxJava timer started in the constructor,
 * reports a lost connection for each one-second tick in which the count did not change.
 */
package com.example.a7invensun.aseeglasses.socket;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

public class HeartServiceProxy extends HeartService {

    private final HeartCallback callBack;
    private final Disposable subscribe;
    private int heartRecvCount;
    private int lastHeartCount;
    private boolean isDetection = false;

    public HeartServiceProxy(HeartCallback callback, InetAddress remoteAddr) {
        super(remoteAddr);
        this.callBack = callback;
        heartRecvCount = 0;
        // 每秒检查一次，期间未收到心跳则回调断开
        subscribe = Observable.interval(1, TimeUnit.SECONDS).subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
                // Example: a count of 4 at one tick and still 4 at the next means no heartbeat
                // arrived, so heartRecv(false) fires; since both counters start at 0, the first
                // tick reports false unless a packet came in. Nothing in this class reports true.
                if (heartRecvCount == lastHeartCount) {
                    if (!isDetection && callback != null) callback.heartRecv(false);
                }
                lastHeartCount = heartRecvCount;
            }
        });
    }

    @Override
    public void listenRecv() {
        isDetection = false;
        heartRecvCount++;
    }

    @Override
    public void release() {
        super.release();
        // Disposing stops the timer, so no disconnect reports arrive after release.
        subscribe.dispose();
    }
}
