/*
 * Static logging wrappers. Each one prefixes the message with the caller's simple class name and
 * method and sends it to logcat under one tag while DEBUG is true. When the private flag open is
 * true, the line is also written to a timestamped text file under external storage. The file name
 * and append state are shared static fields, so every wrapper and writeLog write to the same file
 * for the life of the process.
 */
package com.selreno.sdk.tools;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

    private static final String TAG = "Asapp_LogUtil";
    private static final boolean DEBUG = true;

    public static void d(String msg) {
        msg = createMessage(msg);
        writeLog2SDCard("d", msg);
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }

    /**
     * Takes any Object; the parameter is reassigned to the String from createMessage, and + ""
     * turns it back into a String.
     */
    public static void e(Object msg) {
        msg = createMessage(msg);
        writeLog2SDCard("e", msg + "");
        if (DEBUG) {
            Log.e(TAG, msg + "");
        }
    }

    public static void i(String msg) {
        msg = createMessage(msg);
        writeLog2SDCard("i", msg);
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    public static void v(String msg) {
        msg = createMessage(msg);
        writeLog2SDCard("v", msg);
        if (DEBUG) {
            Log.v(TAG, msg);
        }
    }

    public static void w(String msg) {
        msg = createMessage(msg);
        writeLog2SDCard("w", msg);
        if (DEBUG) {
            Log.w(TAG, msg);
        }
    }

    public static void wtf(String msg) {
        msg = createMessage(msg);
        writeLog2SDCard("wtf", msg);
        if (DEBUG) {
            Log.wtf(TAG, msg);
        }
    }

    public static void println(String msg) {
        msg = createMessage(msg);
        writeLog2SDCard("println", msg);
        if (DEBUG) {
            Log.println(Log.INFO, TAG, msg);
        }
    }

    private static String createMessage(Object msg) {
        // Stack index 2 is the wrapper's caller: 0 is createMessage, 1 the public method. For
        // example, bar in com.x.Foo calling d("hi") gives "Foo.bar(): hi".
        final StackTraceElement ste = new Throwable().getStackTrace()[2];
        String needLogClassName = ste.getClassName();
        // With no dot, lastIndexOf gives -1, so +1 keeps the whole name.
        String className = needLogClassName.substring(needLogClassName
                .lastIndexOf(".") + 1);
        return className + "." + ste.getMethodName() + "(): " + msg + "";
    }


    private static final String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "7invensunLogServer" + File.separator;
    /**
     * Set on the first write to the sdf pattern yyyyMMddHHmmss plus ".txt", then reused until
     * changed.
     */
    public static String fileName = null;
    /**
     * The first write opens the file without append, replacing any old content; after that it is
     * set so later lines append.
     */
    private static boolean isAppend = false;
    /**
     * One formatter serves both the file name and each line's time prefix.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");

    private static void writeLog2SDCard(String tag, String msg) {
        if (!open)//仅用于跟踪bug
            return;
        if (fileName == null)
            fileName = sdf.format(new Date(System.currentTimeMillis())) + ".txt";

        File file = new File(basePath + fileName);
        String time = sdf.format(new Date(System.currentTimeMillis()));
        // Each line reads time==level==message.
        msg = time + "==" + tag + "==" + msg;
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            // The file is opened and closed on every call, so each line is flushed before the
            // method returns.
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, isAppend)));
            writer.write(msg);
            writer.newLine();
            writer.flush();
            writer.close();
            if (!isAppend) {
                isAppend = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static boolean open;

    /**
     * Same as writeLog2SDCard but with no level field, so lines read time==message and skip the
     * caller prefix.
     */
    public static void writeLog(String msg) {//自定义log
        if (!open)//仅用于跟踪bug
            return;
        if (fileName == null)
            fileName = sdf.format(new Date(System.currentTimeMillis())) + ".txt";

        File file = new File(basePath + fileName);
        String time = sdf.format(new Date(System.currentTimeMillis()));
        msg = time + "==" + msg;
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, isAppend)));
            writer.write(msg);
            writer.newLine();
            writer.flush();
            writer.close();
            if (!isAppend) {
                isAppend = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
