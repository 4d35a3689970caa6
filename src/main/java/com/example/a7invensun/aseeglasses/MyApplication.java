/*
 * Performs process-wide setup and holds shared static state. onCreate stores the application
 * context, creates a keyguard lock, initialises the database, preference and settings helpers,
 * installs the crash handler as the default uncaught-exception handler, starts logcat capture and
 * initialises crash reporting. The static isFirstLauncher flag starts true in each new process and
 * is cleared by LockScreenActivity after its first jump, which switches that activity to its lock
 * layout. The static accessors and keyguard helpers depend on onCreate having run.
 */
package com.example.a7invensun.aseeglasses;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.util.Log;

import com.example.a7invensun.aseeglasses.crash.CrashHandler;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;
import com.example.a7invensun.aseeglasses.utils.LogcatHelper;
import com.example.a7invensun.aseeglasses.utils.SetUtil;
import com.example.a7invensun.aseeglasses.utils.SharedPUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

public class MyApplication extends Application {

    public static boolean isFirstLauncher = true;
    public static boolean isFirstInstall;
    private static KeyguardManager.KeyguardLock keyguardLock;
    private static Context applicationContext;
    private static CrashHandler crashHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the helpers below, each of which is initialised with this context.
        applicationContext = getApplicationContext();

        //锁屏控制
        KeyguardManager mKeyguardManager = (KeyguardManager) applicationContext.getSystemService(Context.KEYGUARD_SERVICE);
        keyguardLock = mKeyguardManager.newKeyguardLock("");

        GreenDaoUtil.init(applicationContext);
        SharedPUtils.init(applicationContext);
        SetUtil.getInstance().initSp(applicationContext);
        //捕获异常信息
        crashHandler = new CrashHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        //log记录工具类
        LogcatHelper.getInstance(this).start();
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
    }

    public static CrashHandler getCrashHandler() {
        return crashHandler;
    }

    //获取全局的Context
    public static Context getAppContext() {
        return applicationContext;
    }


    /**
     * Re-enables the keyguard through the same lock object that hideGuardLock uses to disable it.
     */
    public static void showGuardLock() {
        keyguardLock.reenableKeyguard();
    }

    public static void hideGuardLock() {
        keyguardLock.disableKeyguard();
    }
    /*判断应用是否处于后台*/
    public static boolean isBackground(Context context) {
        // Returns true when this package's process has any importance other than foreground, and
        // false when it is foreground. It also returns false when no running process carries the
        // package name.
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);

        List<ActivityManager.RunningAppProcessInfo> appProcesses =
                activityManager.getRunningAppProcesses();

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(context.getPackageName())) {
                Log.i(context.getPackageName(), "此appimportace ="
                        + appProcess.importance
                        + ",context.getClass().getName()="
                        + context.getClass().getName());
                if (appProcess.importance !=
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    Log.i(context.getPackageName(), "处于后台"
                            + appProcess.processName);
                    return true;
                } else {
                    Log.i(context.getPackageName(), "处于前台"
                            + appProcess.processName);
                    return false;
                }
            }
        }
        return false;
    }
}
