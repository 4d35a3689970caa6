/*
 * Listens for screen-off broadcasts while the service is alive and answers each one by launching
 * LockScreenActivity, then waking the display depending on RecordActivity's recording and
 * remote-connection flags. onCreate registers the receiver and raises the static isRunning flag,
 * and onDestroy unregisters it and lowers the flag, so isIsRunning reports whether the receiver is
 * currently registered.
 */
package com.example.a7invensun.aseeglasses.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.util.Log;

import com.example.a7invensun.aseeglasses.LockScreenActivity;
import com.example.a7invensun.aseeglasses.RecordActivity;

/**
 * <pre>
 *
 *     desc   : 在service中监听锁屏广播，监听到后启动LockScreenActivity
 * </pre>
 */

public class StartLockScreenService extends Service {

    private static final String TAG = "Asapp_LockScreenService";
    /**
     * Static so other classes can read it without binding to the service; true only between
     * onCreate and onDestroy.
     */
    public static boolean isRunning = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        private PowerManager mPowerManager;
        private PowerManager.WakeLock mWakeLock;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intent.setAction 会 intern 动作字符串，因此可以用 == 比较
            if (intent.getAction() == Intent.ACTION_SCREEN_OFF) {
                // Started from a service context, so the activity is launched in a new task.
                Intent mIntent = new Intent(StartLockScreenService.this, LockScreenActivity.class);
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mIntent);
                // Logged on every screen-off, even when the wake below is skipped.
                Log.e(TAG, "点亮屏幕");
                // The screen is woken unless recording is stopped, but a remote connection
                // forces the wake even then.
                if (RecordActivity.currentRecordStatus != RecordActivity.RECORD_STOP || RecordActivity.isRemoteConnect) {
                    turnOnScreen();
                }
            } else if (intent.getAction() == Intent.ACTION_USER_PRESENT) {
                //解锁
            } else if (intent.getAction() == Intent.ACTION_SCREEN_ON) {
                //开屏
            }
        }

        // Acquiring a wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on at once, and
        // releasing it straight after lets the display fall back to its normal timeout instead of
        // being held bright. The PowerManager is looked up once and cached, but a new wake lock is
        // made on each call.
        private void turnOnScreen() {
            if (mPowerManager == null) {
                mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            }
            mWakeLock = mPowerManager.newWakeLock((PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP), "tag");
            mWakeLock.acquire();
            mWakeLock.release();
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The receiver stays registered until onDestroy, which must unregister this same instance.
        registerReceiver(receiver, filter);
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    public static boolean isIsRunning() {
        return isRunning;
    }


    @Override
    public void onDestroy() {
        Log.e(TAG, "onDestroy");
        unregisterReceiver(receiver);
        isRunning = false;
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
