/*
 * Reacts to screen broadcasts. When the screen turns off, it opens the lock-screen activity and
 * may wake the screen again, based on static recording and remote-control flags read from other
 * activities. Screen-on and user-present broadcasts are matched but do nothing. The power manager
 * is fetched once and kept, while each wake creates a new wake lock.
 */
package com.example.a7invensun.aseeglasses.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.example.a7invensun.aseeglasses.LockScreenActivity;
import com.example.a7invensun.aseeglasses.RecordActivity;
import com.example.a7invensun.aseeglasses.RemoteControlActivity;

/**
 * 监听锁屏解锁事件
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    private final String TAG = ScreenStatusReceiver.class.getSimpleName();
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private Context context;

    public ScreenStatusReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Kept in a field because turnOnScreen needs it to look up the power service.
        this.context = context;
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Intent i = new Intent(context, LockScreenActivity.class);
            context.startActivity(i);
            Log.e(TAG, "点亮屏幕");
            // The screen is forced back on unless recording is stopped while neither the
            // remote-control screen nor a remote connection is active.
            if (RecordActivity.currentRecordStatus != RecordActivity.RECORD_STOP || RemoteControlActivity.isLifeCycle || RecordActivity.isRemoteConnect) {
                turnOnScreen();
            }
        } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
        }
    }


    /**
     * 点亮屏幕
     */
    private void turnOnScreen() {
        if (mPowerManager == null) {
            mPowerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        if (mPowerManager != null) {
            // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on; releasing it at
            // once leaves the screen under its normal timeout afterwards.
            mWakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
            mWakeLock.acquire(); //点亮亮屏
            mWakeLock.release(); //任务结束后释放释放资源
        }
    }
}
