/*
 * Drives the record screen from the PC side through PcPeer and checks how it answers remote
 * commands in control mode (401) and monitor mode (402). Before each test, DeviceMedia is set up
 * for 1280x736 frames, PcPeer prepares the glasses, and RecordActivity is built with a "newTest"
 * extra. After each test, the screen is destroyed, its codecs are awaited and the app process is
 * ended, so static state such as RecordActivity.currentRecordStatus does not carry into the next
 * test. A start request succeeds only after cameraOn has passed the tracker's dongle check and
 * seen the camera connect; until then the screen answers -2. The screen changes its state on its
 * own threads, so results are polled with until rather than read at once.
 */
package com.example.a7invensun.aseeglasses;

import static com.example.a7invensun.aseeglasses.PcPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.example.a7invensun.aseeglasses.codec.DeviceMedia;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selreno.sdk.EyeData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The record screen in standard mode takes the PC's commands by its own rules (control 401, monitor 402). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMedia.ShadowDeviceCodec.class)
public class RecordScreenRemoteJobsTest {
    private Application app;
    /**
     * Kept so that the teardown destroys the same activity that setup built.
     */
    private ActivityController<RecordActivity> screen;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        DeviceMedia.install(1280, 736); // the default project's 1280x720, coded as 1280x736
        PcPeer.glasses(app);
        // setup() takes the activity through create, start and resume before any test body runs.
        screen = Robolectric.buildActivity(RecordActivity.class,
                new Intent(app, RecordActivity.class).putExtra("data", "newTest")).setup();
    }

    @After
    public void endProcess() throws Exception {
        // The screen is torn down first, then the wait for released codecs, then the process
        // reset, so that each step sees the one before it finished.
        screen.pause().stop().destroy();
        DeviceMedia.awaitReleased();
        AppProcess.end();
    }

    /**
     * The camera only connects after the tracker's dongle check has passed, so any test that needs
     * a successful req_start calls this first.
     */
    private static void cameraOn(RecordActivity rec) throws InterruptedException {
        PcPeer.passedDongleCheck(rec.tracker);
        until("camera", () -> rec.cameraConnectState == 1);
    }

    @Test
    public void pcInControlCalibratesTheWearerAndGetsTheProjectAndGaze() throws Exception {
        RecordActivity rec = screen.get();
        cameraOn(rec);
        try (PcPeer pc = new PcPeer()) {
            // Opens the eye-data link; the project_info and eye_info frames read below arrive over
            // it.
            pc.connectEyeData();
            JsonObject tree = JsonParser.parseString(pc.frame("project_info")).getAsJsonObject();
            assertEquals("Project", tree.get("project_name").getAsString());
            pc.query();
            // Asks for control mode with resolution 202 and environment 301; "0" means the screen
            // accepted.
            assertEquals("0", pc.command("req_start", "ctrl_mode", "401", "resolution", "202", "environment", "301"));
            // In control mode the screen starts LockScreenActivity on its own thread, so the
            // started intents are polled until it shows up.
            until("lock screen", () -> {
                Intent next = shadowOf(rec).getNextStartedActivity();
                return next != null && LockScreenActivity.class.getName().equals(next.getComponent().getClassName());
            });
            // While the PC is in control, the wearer loses the record button, the right drawer
            // (intercepting a touch returns true, so the drawer swallows it) and the back key
            // (onKeyDown returns true).
            assertEquals(View.GONE, rec.findViewById(R.id.video_record).getVisibility());
            assertTrue("right drawer locked", ((ViewGroup) rec.findViewById(R.id.video_right_drawer_layout))
                    .onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
            assertTrue("back refused", rec.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));

            // A one-point calibration: start it, place the single point at the centre (0.5, 0.5),
            // then expect the point's asynchronous state to be "0".
            assertEquals("0", pc.command("req_start_calib", "points", "1"));
            assertEquals("0", pc.command("req_set_single_point", "x", "0.5", "y", "0.5"));
            assertEquals("0", pc.state("asyn_single_point"));
            // Waits up to 10000 for the completion message, which must carry state "0" and a left
            // score of "10".
            JsonObject completed = pc.await("asyn_calib_completed", 10000);
            assertEquals("0", completed.get("state").getAsString());
            assertEquals("10", completed.get("left_score").getAsString());
            until("gaze shown", () -> rec.findViewById(R.id.gaze_view).getVisibility() == View.VISIBLE);
            // The gaze x in the next eye_info frame must match the x of the calibrated centre
            // point, 0.5, within 0.001.
            EyeData sample = new Gson().fromJson(pc.frame("eye_info"), EyeData.class);
            assertEquals("gaze in scene units", 0.5f, sample.getRecomGaze().getGazePoint().getX(), 1e-3f);
            assertEquals("0", pc.command("req_stop"));
        }
    }

    @Test
    public void recordScreenAnswersByItsOwnRules() throws Exception {
        RecordActivity rec = screen.get();
        try (PcPeer pc = new PcPeer()) {
            pc.query();
            // the dongle check refused (its stand-in): no camera
            assertEquals("-2", pc.command("req_start", "ctrl_mode", "402", "resolution", "202"));
            // Each of these commands gets the same extra arguments. Before any session starts,
            // each must answer 2002, and the id in the message names the one that failed.
            for (String id : new String[]{"req_stop", "req_start_calib", "req_cancel_calib", "req_set_parameter"}) {
                assertEquals(id, "2002", pc.command(id, "points", "1", "environment", "301"));
            }
            // Stopping a recording that never started answers 4003.
            assertEquals("4003", pc.command("req_stop_record"));

            cameraOn(rec);
            // Once the camera is on, monitor mode is accepted. Unlike control mode, the record
            // button stays visible and no lock screen is started.
            assertEquals("monitor", "0", pc.command("req_start", "ctrl_mode", "402", "resolution", "202"));
            assertEquals(View.VISIBLE, rec.findViewById(R.id.video_record).getVisibility());
            assertNull(shadowOf(rec).getNextStartedActivity());
            assertEquals("0", pc.command("req_start_record"));
            until("recording", () -> RecordActivity.currentRecordStatus == RecordActivity.RECORD_RUNNING);
            // A second req_start_record while a recording runs answers 4002.
            assertEquals("4002", pc.command("req_start_record"));
            // Switching to control mode is refused with -3 while a recording runs.
            assertEquals("no control while recording", "-3", pc.command("req_start", "ctrl_mode", "401", "resolution", "202"));
            assertEquals("0", pc.command("req_stop_record"));
            // The stop lands asynchronously, so RECORD_STOP is awaited before the next recording
            // starts.
            until("stopped", () -> RecordActivity.currentRecordStatus == RecordActivity.RECORD_STOP);
            // a calibration the PC starts during a recording ends that recording
            assertEquals("0", pc.command("req_start_record"));
            until("recording", () -> RecordActivity.currentRecordStatus == RecordActivity.RECORD_RUNNING);
            assertEquals("0", pc.command("req_start_calib", "points", "1"));
            // The recording state is polled, because the calibration ends the recording on the
            // screen's own thread.
            until("ended by the calibration", () -> RecordActivity.currentRecordStatus == RecordActivity.RECORD_STOP);
        }
    }
}
