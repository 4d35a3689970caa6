/*
 * Watches battery broadcasts and reports level changes and low-battery alarms to one callback.
 * start registers a receiver once, with a low-power threshold. Each broadcast turns level and
 * scale into a percent and calls onStatus with -1 for a low battery that is not charging, or 0
 * otherwise. stop must follow start to unregister the receiver.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class BatteryMonitor {
    private static final String TAG = "BatteryMonitor";
    private Context context;
    private BatteryReceiver receiver;

    public interface BatteryCallback {
        void onStatus(int status, int percent);
    }

    public BatteryMonitor(Context context) {
        this.context = context;
    }

    /**
     * Returns false only when there is no context. A second start while a receiver is registered
     * keeps the first callback and threshold. Battery-changed is a sticky broadcast, so the
     * current state is normally delivered straight after registration.
     */
    public boolean start(final BatteryCallback callback, int lowPower) {
        if (context == null) {
            Log.w(TAG, "context is null");
            return false;
        }

        if (receiver == null) {
            receiver = new BatteryReceiver(callback, lowPower);
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            context.registerReceiver(receiver, iFilter);
        }
        return true;
    }

    public void stop() {
        context.unregisterReceiver(receiver);
        receiver = null;
    }

    private class BatteryReceiver extends BroadcastReceiver {
        private BatteryCallback batteryCallback;
        /**
         * Starts at 0, so the first broadcast above the threshold with a non-zero percent always
         * reports.
         */
        private int lastPercent = 0;
        private int lowPower = 0;
        public BatteryReceiver(BatteryCallback batteryCallback, int lowPower) {
            this.batteryCallback = batteryCallback;
            this.lowPower = lowPower;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            int max = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
            int cur = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 1);
            // Missing extras default to 1/1, which gives 100. A level of 45 on a scale of 100
            // gives 45.
            int percent = cur * 100 / max;
            // send callback
            if (percent <= lowPower){
                // The threshold is inclusive. With lowPower 20 and a battery at 15% that is not
                // charging, -1 is reported on every broadcast and lastPercent is not updated.
                // Plugging in at 15% then reports 0 once.
                int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS ,0);
                if (status != BatteryManager.BATTERY_STATUS_CHARGING) { //未在充电，报警
                    Log.w(TAG, "battery not enough, percent= " + percent);
                    batteryCallback.onStatus(-1, percent);
                } else { //正在充电，取消报警
                    if (lastPercent != percent) {
                        Log.w(TAG, "BATTERY_STATUS_CHARGING");
                        lastPercent = percent;
                        batteryCallback.onStatus(0, percent);
                    }
                }
            } else {
                if (lastPercent != percent) {
                    lastPercent = percent;
                    batteryCallback.onStatus(0, percent);
                }
            }

        }
    }
}
