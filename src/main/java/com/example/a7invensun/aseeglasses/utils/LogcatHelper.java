/*
 * A lazily created singleton holds the app's external log directory. start() launches a daemon
 * thread that runs logcat -v time and copies its output into a new file until the stream ends or
 * an IOException occurs. The thread then destroys the logcat process.
 */
package com.example.a7invensun.aseeglasses.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 把本进程的 logcat 输出写到应用外部私有目录 log/ 下的文件中，每次启动一个文件。
 */
public class LogcatHelper {
    private static final String TAG = "LogcatHelper";
    private static LogcatHelper instance;
    private final File logDir;
    private Thread dumper;

    private LogcatHelper(Context context) {
        logDir = context.getExternalFilesDir("log");
    }

    public static synchronized LogcatHelper getInstance(Context context) {
        if (instance == null) {
            // The context is used only to look up the log directory, and the singleton keeps just
            // that File.
            instance = new LogcatHelper(context.getApplicationContext());
        }
        return instance;
    }

    public synchronized void start() {
        // dumper is never cleared, so start() runs at most once per instance. A null logDir, which
        // is returned when external storage is unavailable, turns the call into a no-op.
        if (dumper != null || logDir == null) {
            return;
        }
        // The name embeds the start time down to the second as fourteen digits, so each start
        // writes its own file.
        final File file = new File(logDir, "logcat-"
                + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()) + ".log");
        dumper = new Thread(new Runnable() {
            @Override
            public void run() {
                Process process = null;
                try {
                    logDir.mkdirs();
                    process = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "time"});
                    InputStream in = process.getInputStream();
                    // The file is opened in append mode, and flushing after every read keeps it
                    // current even if the process is killed.
                    OutputStream out = new FileOutputStream(file, true);
                    try {
                        byte[] buffer = new byte[4096];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            out.flush();
                        }
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    Log.w(TAG, "logcat dump stopped: " + e.getMessage());
                } finally {
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        }, TAG);
        // Being a daemon thread, it does not keep the VM alive.
        dumper.setDaemon(true);
        dumper.start();
    }
}
