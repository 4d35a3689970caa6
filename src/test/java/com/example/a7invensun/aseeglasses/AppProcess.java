/*
 * Clears the app's per-process static state after a test, so the next test in the same JVM starts
 * as if the app were freshly launched.
 */
package com.example.a7invensun.aseeglasses;

import com.example.a7invensun.aseeglasses.authorization.AuthManager;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;
import com.example.a7invensun.aseeglasses.utils.NetworkUtil;
import com.example.a7invensun.aseeglasses.utils.SharedPUtils;
import com.ivensun.greendaodemo.db.DaoSession;
import com.selreno.sdk.tools.UsbMonitorManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app keeps some state once per process (database session, singletons, first-launch flag);
 * Robolectric makes a new application per test, so a test ends the "process" with end().
 */
public final class AppProcess {
    private AppProcess() {
    }

    public static void end() {
        // The fields are reached by name through reflection, so renaming one of them in the app
        // breaks this only at run time, not at compile time.
        DaoSession session = ReflectionHelpers.getStaticField(GreenDaoUtil.class, "daoSession");
        if (session != null) {
            // The open database is closed before the session is dropped, so the next test opens a
            // new connection instead of leaving the old one behind.
            session.getDatabase().close();
        }
        ReflectionHelpers.setStaticField(GreenDaoUtil.class, "daoSession", null);
        ReflectionHelpers.setStaticField(SharedPUtils.class, "INSTANCE", null);
        ReflectionHelpers.setStaticField(AuthManager.class, "instance", null);
        ReflectionHelpers.setStaticField(UsbMonitorManager.class, "INSTANCE", null);
        MyApplication.isFirstLauncher = true;
        MsgUtil.IS_SAVE_EYE_IMAGE = MsgUtil.IS_REOTE_SAVE_RECORD = false;
        RecordActivity.recordDuration = "";
        // With the default bus cleared, EventBus.getDefault builds a new one, so subscribers left
        // over from earlier tests' activities receive nothing.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        RecordActivity.currentRecordStatus = RecordActivity.RECORD_STOP;
        ReflectionHelpers.setStaticField(NetworkUtil.class, "instance", null);
    }
}
