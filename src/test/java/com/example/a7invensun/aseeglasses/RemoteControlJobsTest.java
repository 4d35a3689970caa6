package com.example.a7invensun.aseeglasses;

import static com.example.a7invensun.aseeglasses.PcPeer.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.Surface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.codec.DeviceMedia;
import com.example.a7invensun.aseeglasses.utils.FileUtil;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selreno.sdk.EyeData;
import com.selreno.sdk.EyeDataCallback;
import com.selreno.sdk.Tracker;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

/** Remote control by a PC on 127.0.0.1: the remote screen's commands, eye data and streaming. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceMedia.ShadowDeviceCodec.class)
public class RemoteControlJobsTest {
    private Application app;
    /**
     * Null until open runs, and set back to null by a test that destroys the screen itself.
     */
    private ActivityController<RemoteControlActivity> screen;

    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Installed without a size, unlike the record screen's 1280x736 setup.
        DeviceMedia.install();
        // the phone's H.264 encoder takes whole 800x600 frames; each comes out as a short IDR NAL
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC,
                new ShadowMediaCodec.CodecConfig(800 * 600 * 3 / 2, 64, new ShadowMediaCodec.CodecConfig.Codec() {
                    // Reset by onConfigured, so the first output after each configure carries
                    // SPS/PPS and later outputs carry an IDR start.
                    private boolean first;

                    @Override
                    public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                        first = true;
                    }

                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        // An empty input buffer produces no output at all.
                        if (!in.hasRemaining()) return;
                        // The marker bytes are followed by 8 zero bytes, which stay well under the
                        // 64-byte output buffer.
                        out.put(first ? DeviceMedia.SPS_PPS : DeviceMedia.IDR_START).put(new byte[8]);
                        first = false;
                        // Marks the whole input as consumed, so the codec takes one frame per
                        // input buffer.
                        in.position(in.limit());
                    }
                }));
        SetUtil.getInstance().save("resulotion", 3); // the project's camera setting: 800x600
    }

    @After
    public void endProcess() throws Exception {
        // The null check covers the test that already destroyed the screen and cleared the field.
        if (screen != null) screen.pause().stop().destroy();
        DeviceMedia.awaitReleased();
        AppProcess.end();
    }

    private RemoteControlActivity open(Intent intent) {
        screen = Robolectric.buildActivity(RemoteControlActivity.class, intent).setup();
        return screen.get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** req_start as the PC sends it; the dongle check (its stand-in refuses) is passed by the test. */
    private static void start(PcPeer pc, RemoteControlActivity rc) throws Exception {
        // Sent without waiting, because the screen answers only after the dongle check that
        // follows has passed.
        pc.send("req_start", "ctrl_mode", "401", "project_name", "p1", "user_id", "u1",
                "resolution", "203", "environment", "301");
        // passedDongleCheck acts on the screen's tracker, so the tracker must exist and its
        // onInitCallBack field (read by reflection) must be set first.
        until("tracker", () -> rc.tracker != null && ReflectionHelpers.getField(rc.tracker, "onInitCallBack") != null);
        PcPeer.passedDongleCheck(rc.tracker);
        assertEquals("0", pc.state("rsp_start"));
    }

    @Test
    public void pcDrivesTheRemoteScreenFromTheModeChoice() throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // Gives the Wi-Fi connection an IPv4 address, which the remote screen must show in
        // tv_ip_address.
        shadowOf(wifi).setInetAddress(InetAddress.getByName("10.1.2.3"));
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        shadowOf(wifiManager).setConnectionInfo(wifi);
        PcPeer.glasses(app);
        ChooseModeActivity menu = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        ((CompoundButton) menu.findViewById(R.id.cb_save_record)).setChecked(true);
        menu.findViewById(R.id.btn_remote).performClick();
        RemoteControlActivity rc = open(shadowOf(menu).getNextStartedActivity());
        assertEquals("10.1.2.3", text(rc, R.id.tv_ip_address));
        // group_wait_conn visible means the screen is waiting for a PC.
        assertEquals(View.VISIBLE, rc.findViewById(R.id.group_wait_conn).getVisibility());
        try (PcPeer pc = new PcPeer()) {
            JsonObject query = pc.query();
            // The query answer reports state 401 and the device's ports: 5020 for eye data and
            // 5001 for the heartbeat.
            assertEquals("401", query.get("state").getAsString());
            assertEquals("5020", query.get("mobile_port_eye_data").getAsString());
            assertEquals("5001", query.get("mobile_port_heartbeat").getAsString());

            start(pc, rc);
            until("project info", () -> rc.findViewById(R.id.group_project_info).getVisibility() == View.VISIBLE);
            assertEquals("p1", text(rc, R.id.tv_project_name));
            assertTrue(text(rc, R.id.tv_show_resolution).contains("800*600"));
            // After the session starts, the participant set by the PC shows up in
            // tv_show_username.
            assertEquals("0", pc.command("req_set_user_info", "user_id", "u1", "actor_name", "Ann"));
            until("participant", () -> text(rc, R.id.tv_show_username).contains("Ann"));

            // A full one-point calibration at the centre; the point and then the whole calibration
            // report "0".
            assertEquals("0", pc.command("req_start_calib", "points", "1"));
            assertEquals("0", pc.command("req_set_single_point", "x", "0.5", "y", "0.5"));
            assertEquals("0", pc.state("asyn_single_point"));
            // completed: the tracker's gaze then carries each eye's score, and the PC is told
            assertEquals("0", pc.state("asyn_calib_completed"));
            // a calibration cancelled mid-point ends that point and the calibration in failure
            assertEquals("0", pc.command("req_start_calib", "points", "1"));
            assertEquals("0", pc.command("req_set_single_point", "x", "0.5", "y", "0.5"));
            // Cancelling while the point is pending makes that point report -2 and the completion
            // report something other than "0".
            assertEquals("0", pc.command("req_cancel_calib"));
            assertEquals("-2", pc.state("asyn_single_point"));
            assertNotEquals("0", pc.state("asyn_calib_completed"));
            // Changes the environment to 303 in the middle of the session.
            assertEquals("0", pc.command("req_set_parameter", "environment", "303"));

            // The mp4 path is checked right after req_start_record answers, before the stop:
            // SiB_project/p1/r1/r1.mp4 under the external path.
            assertEquals("0", pc.command("req_start_record", "record_name", "r1", "actor", "Ann"));
            File mp4 = new File(FileUtil.getExternalPath(app), "SiB_project/p1/r1/r1.mp4");
            assertTrue(mp4.exists());
            assertEquals("0", pc.command("req_stop_record"));
            assertEquals("0", pc.command("req_stop"));
            // After req_stop, the project info group is hidden again; this is polled because the
            // screen updates on its own thread.
            until("project info cleared", () -> rc.findViewById(R.id.group_project_info).getVisibility() == View.GONE);
        }
    }

    @Test
    public void gazeGoesToThePcWhileItsHeartbeatKeepsTheLink() throws Exception {
        PcPeer.glasses(app);
        // u1 was calibrated in p1 before: the tracker keeps the coefficients, so tracking starts at once
        app.getSharedPreferences("calibrationUserData", Context.MODE_PRIVATE).edit()
                .putString("p1_u1_left", "AQI=").putString("p1_u1_right", "AwQ=").commit();
        // Reaches the remote screen through ProjectActivity's remote-control button, opened from
        // the intent that button started.
        ProjectActivity project = Robolectric.buildActivity(ProjectActivity.class).setup().get();
        project.findViewById(R.id.button_remote_control).performClick();
        RemoteControlActivity rc = open(shadowOf(project).getNextStartedActivity());
        try (PcPeer pc = new PcPeer()) {
            // The eye-data link is opened before the query; the screen shows group_state once the
            // link is connected.
            pc.connectEyeData();
            until("connected", () -> rc.findViewById(R.id.group_state).getVisibility() == View.VISIBLE);
            pc.query();
            start(pc, rc);
            EyeData sample = new Gson().fromJson(pc.frame("eye_info"), EyeData.class);
            // The first eye_info frame after start must carry a positive timestamp.
            assertTrue(sample.getTimestamp() > 0);
            // For 1500 ms, while the heartbeat runs, every frame that arrives is an eye_info
            // frame.
            for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; ) {
                assertEquals("eye_info", pc.frame()[0]);
            }
            // without the heartbeat the device ends the link and waits for the PC again
            pc.stopBeating();
            // Reads at most 500 frames, stopping at the first null. Once the link is dropped,
            // frame() must return null.
            for (int i = 0; i < 500 && pc.frame() != null; i++) ;
            assertNull(pc.frame());
            // With the link gone, the screen goes back to waiting for a PC and hides the project
            // info.
            until("waiting", () -> rc.findViewById(R.id.group_wait_conn).getVisibility() == View.VISIBLE
                    && rc.findViewById(R.id.group_project_info).getVisibility() == View.GONE);
        }
    }

    @Test
    public void sceneVideoAndSoundGoAsRtpToThePortsOfTheQuery() throws Exception {
        PcPeer.glasses(app);
        RemoteControlActivity rc = open(new Intent(app, RemoteControlActivity.class));
        try (PcPeer pc = new PcPeer()) {
            pc.query();
            start(pc, rc);
            // Video packets arrive on the video port given in the query. A first byte of 0x80 is
            // RTP version 2 with no padding, extension or CSRC. The low 7 bits of the second byte
            // give payload type 96, with the marker bit masked off.
            byte[] video = PcPeer.receive(pc.video);
            assertEquals(0x80, video[0] & 0xFF);
            assertEquals(96, video[1] & 0x7F);
            // Byte 12 is the first byte after the 12-byte RTP header, so its low 5 bits are the
            // H.264 NAL type: 7 is SPS and 5 is IDR.
            assertEquals("SPS first", 7, video[12] & 0x1F);
            // Reads up to 50 more packets until one carries an IDR slice (type 5).
            for (int i = 0; i < 50 && (video[12] & 0x1F) != 5; i++) video = PcPeer.receive(pc.video);
            assertEquals("a camera frame", 5, video[12] & 0x1F);
            byte[] audio = PcPeer.receive(pc.audio);
            assertEquals(0x80, audio[0] & 0xFF);
            // The 12 RTP header bytes plus 8 more put the ADTS sync byte 0xFF at index 20.
            assertEquals("ADTS frame after the header and sequence", 0xFF, audio[20] & 0xFF);
        }
    }

    @Test
    public void remoteScreenRefusesWhatItsStateDoesNotAllow() throws Exception {
        RemoteControlActivity rc = open(new Intent(app, RemoteControlActivity.class));
        try (PcPeer pc = new PcPeer()) {
            pc.query();
            // the participant may come before req_start, when no tracker exists yet
            assertEquals("0", pc.command("req_set_user_info", "user_id", "u1", "actor_name", "Ann"));
            // Before req_start, each of these answers 2002 whatever arguments come with it.
            for (String id : new String[]{"req_stop", "req_start_calib", "req_cancel_calib", "req_set_parameter"}) {
                assertEquals(id, "2002", pc.command(id, "points", "1", "environment", "301"));
            }
            // Setting a point with no calibration running answers 3003.
            assertEquals("3003", pc.command("req_set_single_point", "x", "0.5", "y", "0.5"));
            // The remote screen refuses monitor mode (402) with 4001.
            assertEquals("monitor mode", "4001", pc.command("req_start", "ctrl_mode", "402"));
            // Starting a recording with no session answers 4002, and stopping one answers 4003.
            assertEquals("4002", pc.command("req_start_record", "record_name", "r1", "actor", "Ann"));
            assertEquals("4003", pc.command("req_stop_record"));
            MsgUtil.IS_REOTE_SAVE_RECORD = true; // ChooseModeActivity's remote saving box
            // A record name with a parent step such as "../r1" is not a single folder name and is
            // refused with 4002.
            assertEquals("not one folder", "4002", pc.command("req_start_record", "record_name", "../r1", "actor", "Ann"));

            // the phone's storage: a file holds the name of the tracker's private config folder
            File config = new File(app.getDataDir(), "app_config");
            assertTrue(config.createNewFile());
            // While the app_config file exists, req_start answers 1002. The file is deleted right
            // after, so the next request gets past this check.
            assertEquals("1002", pc.command("req_start", "ctrl_mode", "401", "project_name", "p1", "user_id", "u1", "resolution", "203"));
            assertTrue(config.delete());

            // the dongle check refuses (its stand-in): no answer, and leaving the screen ends the wait
            pc.send("req_start", "ctrl_mode", "401", "project_name", "p1", "user_id", "u1", "resolution", "203");
            // await returns null once 500 passes with no rsp_start.
            assertNull(pc.await("rsp_start", 500));
            // no storage to write the video to (neither granted nor mounted here)
            assertEquals("4002", pc.command("req_start_record", "record_name", "r1", "actor", "Ann"));
            // The executor is taken before the screen is destroyed. It must end within 2 seconds,
            // which shows that leaving the screen also ended the pending wait. screen is then
            // cleared so the teardown does not destroy it twice.
            ExecutorService wait = rc.executorService;
            screen.pause().stop().destroy();
            screen = null;
            assertTrue(wait.awaitTermination(2, TimeUnit.SECONDS));
        }
    }

    @Test
    public void recordedGazeOfAFrameWithoutGazeIsMarkedInvalid() throws Exception {
        // the app writes one gaze file at a time: an earlier test's screen may still be ending its file
        for (int i = 0; i < 150 && RecordActivity.writeJsonRunning; i++) Thread.sleep(20);
        PcPeer.glasses(app);
        MsgUtil.IS_REOTE_SAVE_RECORD = true; // ChooseModeActivity's remote saving box
        // u1 was calibrated in p1 before, so tracking starts at once
        app.getSharedPreferences("calibrationUserData", Context.MODE_PRIVATE).edit()
                .putString("p1_u1_left", "AQI=").putString("p1_u1_right", "AwQ=").commit();
        RemoteControlActivity rc = open(new Intent(app, RemoteControlActivity.class));
        // Kept in a one-element array so that the callback lambda can count frames.
        int[] frames = {0};
        // the glasses' tracker: every second frame it finds no gaze in either eye (marked z = -1)
        rc.tracker = new Tracker(rc) {
            @Override
            public void setEyeGazeCallback(int width, int height, EyeDataCallback cb) {
                super.setEyeGazeCallback(width, height, eyeData -> {
                    // frames[0]++ tests the count before incrementing, so frames 1, 3, 5 and so on
                    // lose their gaze: both bitmasks are cleared and the right gaze z becomes -1,
                    // before the frame is passed on unchanged otherwise.
                    if (frames[0]++ % 2 == 1) {
                        eyeData.getLeftGaze().setGazeBitMask(0);
                        eyeData.getRightGaze().setGazeBitMask(0);
                        eyeData.getRightGaze().getGazePoint().setZ(-1);
                    }
                    cb.onEyeData(eyeData);
                });
            }
        };
        try (PcPeer pc = new PcPeer()) {
            pc.query();
            start(pc, rc);
            assertEquals("0", pc.command("req_set_user_info", "user_id", "u1", "actor_name", "Ann"));
            assertEquals("0", pc.command("req_start_record", "record_name", "r1", "actor", "Ann"));
            int from = frames[0];
            // Waits for more than 10 frames after the recording starts, so that both kinds of
            // frame are written.
            until("gaze recorded", () -> frames[0] > from + 10);
            assertEquals("0", pc.command("req_stop_record"));
            File json = new File(FileUtil.getExternalPath(app), "SiB_project/p1/r1/r1.json");
            JsonArray[] written = new JsonArray[1];
            // The JSON array only parses once its end is written after the stop, so reading is
            // retried until it parses.
            until("json end", () -> {
                try {
                    written[0] = JsonParser.parseString(new String(Files.readAllBytes(json.toPath()), StandardCharsets.UTF_8)).getAsJsonArray();
                    return true;
                } catch (Exception e) {
                    return false; // the end is not written yet
                }
            });
            // Element 2 of the written array holds the EyeData list.
            JsonArray eyeData = written[0].get(2).getAsJsonObject().getAsJsonArray("EyeData");
            int gazeless = 0;
            for (JsonElement frame : eyeData) {
                // gazePoint1's z is the -1 that the tracker set. gazeValid must be 0 exactly for
                // those frames and nonzero for all others.
                boolean none = frame.getAsJsonObject().getAsJsonObject("gazePoint1").get("z").getAsFloat() == -1;
                assertEquals(frame.toString(), none, frame.getAsJsonObject().get("gazeValid").getAsInt() == 0);
                if (none) gazeless++;
            }
            // Both gazeless and valid frames must appear among the recorded ones.
            assertTrue(gazeless > 0 && gazeless < eyeData.size());
        }
    }
}
