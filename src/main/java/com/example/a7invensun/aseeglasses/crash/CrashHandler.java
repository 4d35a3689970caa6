/*
 * The constructor captures whichever handler is the default at that moment, so an instance must be
 * built before it is installed as the default handler.
 */
package com.example.a7invensun.aseeglasses.crash;

/**
 * 全局未捕获异常处理：崩溃时先让正在录制的界面收尾(写完json、存记录)，再交给原来的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler defaultHandler;
    private OnCrashHandler onCrashHandler;

    public CrashHandler() {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    public void setOnCrashHandler(OnCrashHandler onCrashHandler) {
        this.onCrashHandler = onCrashHandler;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Read once into a local so that a concurrent setOnCrashHandler cannot swap the handler
        // between the three calls.
        OnCrashHandler handler = onCrashHandler;
        // The three cleanup steps run in order, and a throw skips the rest. The finally still
        // hands the crash on to the captured handler.
        try {
            if (handler != null) {
                handler.writeJsonUncompletedCrash();
                handler.recordUncompletedCrash();
                handler.saveSqlite();
            }
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(t, e);
            }
        }
    }

    public interface OnCrashHandler {
        //json文件补全结尾
        void writeJsonUncompletedCrash();

        //视频录制未完成
        void recordUncompletedCrash();

        //保存记录到数据库
        void saveSqlite();
    }
}
