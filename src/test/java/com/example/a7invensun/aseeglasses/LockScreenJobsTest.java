package com.example.a7invensun.aseeglasses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.service.StartLockScreenService;
import com.example.a7invensun.aseeglasses.utils.NetworkUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 9: with the screen turned off, the lock screen shows the project, participant, settings, IP
 * and recording time; sliding to the end unlocks to the project screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LockScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endProcess() {
        AppProcess.end();
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void slide(View slider, float toX) {
        long now = SystemClock.uptimeMillis();
        float y = slider.getHeight() / 2f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 2, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, toX, y, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, toX, y, 0));
    }

    @Test
    public void screenOffShowsTheLockScreenAndSlidingUnlocks() throws Exception {
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class, FirstStartJobsTest.startFromLauncher(app)).setup().get();
        // The record screen's part (behind the dongle check): its participant and a running recording's time.
        SetUtil.getInstance().save("username", "Ann");
        RecordActivity.recordDuration = "00:01:05";

        // The system's part: SCREEN_OFF reaches the receiver the project screen registered, with that
        // activity as its context, as Android hands it (Robolectric would hand its ContextImpl).
        Intent off = new Intent(Intent.ACTION_SCREEN_OFF);
        List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(off);
        assertEquals(1, receivers.size());
        receivers.get(0).onReceive(project, off);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        LockScreenActivity screen = Robolectric.buildActivity(LockScreenActivity.class, lock).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View window = screen.getWindow().getDecorView();
        assertEquals(app.getString(R.string.test) + "Project", text(window, R.id.lock_screen_testname));
        assertEquals(app.getString(R.string.participants) + "Ann", text(window, R.id.lock_screen_username));
        assertEquals(app.getString(R.string.frequencyTextMax) + "·" + app.getString(R.string.indoor) + "·"
                + app.getString(R.string.cameraMedianText), text(window, R.id.lock_screen_testmessage));
        assertEquals(NetworkUtil.getInstance(app).getIpAddress(), text(window, R.id.tv_ip_address));
        assertEquals("00:01:05", text(window, R.id.tv_time));

        View slider = screen.findViewById(R.id.lock_screen_sockview);
        slide(slider, slider.getWidth() / 2f);
        assertNull(shadowOf(screen).getNextStartedActivity());
        slide(slider, slider.getWidth());
        assertEquals(ProjectActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void screenOffWhileTheLockServiceRunsShowsTheLockScreen() {
        StartLockScreenService service = Robolectric.buildService(StartLockScreenService.class).create().get();
        // The system's part: SCREEN_OFF reaches the receiver the service registered.
        Intent off = new Intent(Intent.ACTION_SCREEN_OFF);
        shadowOf(app).getReceiversForIntent(off).get(0).onReceive(service, off);
        Intent lock = shadowOf(app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue((lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void cpuWakeLockTakenTwiceOrPastItsTimeoutEndsWithUnlock() {
        ChooseModeActivity screen = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        CpuWakeLock cpu = new CpuWakeLock();
        cpu.lock(screen, 0);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        cpu.lock(screen, 0);
        cpu.unlock();
        assertFalse(first.isHeld());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // held for one minute; the unlock comes after it
        cpu.lock(screen, 60000);
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        cpu.unlock();
        assertFalse(cpu.isLock());
    }
}
