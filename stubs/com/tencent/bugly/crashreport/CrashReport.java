package com.tencent.bugly.crashreport;

import android.content.Context;

/**
 * Stand-in for Tencent Bugly's crash reporting. The served SDK runs under Robolectric only with
 * errors from its own threads (it reads /proc and uploads to its server), and the app passes a
 * placeholder app id, so this stand-in reports nothing.
 */
public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
