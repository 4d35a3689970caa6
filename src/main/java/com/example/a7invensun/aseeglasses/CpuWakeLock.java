/*
 * Wraps a partial wake lock that keeps the CPU running. lock releases a lock it still holds, builds
 * a new one and acquires it with no timeout or with one, and unlock releases it (unless its timeout
 * has already released it) and clears the state; both are synchronized on the instance.
 */
package com.example.a7invensun.aseeglasses;

import android.app.Activity;
import android.content.Context;
import android.os.PowerManager;

/**
 * CPU WAKE LOCK
 */
public class CpuWakeLock {
    private PowerManager.WakeLock wakeLock = null;
    /**
     * 当前被锁的状态
     */
    private boolean isLock = false;

    /**
     * 锁CPU
     *
     * @return 锁成功时,返回true;失败时,返回false
     */
    public synchronized boolean lock(Activity activity, long over_time) {
        if (activity == null)
            return false;
        PowerManager pManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (pManager != null) {
            unlock();
            wakeLock = pManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    getClass().getCanonicalName());
            wakeLock.isHeld();
            // 0 means hold until unlock; any other value is a timeout in milliseconds, so 60000
            // releases after 60 seconds.
            if (over_time == 0) {
                wakeLock.acquire();
            } else {
                wakeLock.acquire(over_time);
            }
            isLock = true;
        } else {
            return false;
        }
        return true;
    }

    /**
     * 解锁CPU
     */
    public synchronized void unlock() {
        if (wakeLock != null) {
            if (wakeLock.isHeld())
                wakeLock.release();
            // Clearing the reference makes a second unlock do nothing.
            wakeLock = null;
            isLock = false;
        }
    }

    /**
     * 当前的锁状态
     *
     * @return true:表示已经上锁; false:表示未上锁
     */
    public boolean isLock() {
        return isLock;
    }
}
