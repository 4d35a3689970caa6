/*
 * Drives RecordActivity under Robolectric the way a person would, with the glasses and encoders
 * supplied by TrackerTest and DeviceMedia. Each test attaches three USB devices and installs the
 * encoders in device(), opens screens through start(), and takes the passed dongle state through
 * the tracker's verify callback. idle() runs the main looper in 20 ms steps with real sleeps so
 * that worker threads posting back to it can progress, and waitFor() polls a condition between
 * such steps. Results are read back from views, toasts, shared preferences, the GreenDao record
 * table and the files written under FileUtil's external path.
 */
package com.example.a7invensun.aseeglasses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.codec.DeviceMedia;
import com.example.a7invensun.aseeglasses.bean.daobean.RecordEntity;
import com.example.a7invensun.aseeglasses.utils.EyeImgSurfaceView;
import com.example.a7invensun.aseeglasses.utils.FileUtil;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.selreno.sdk.TrackerTest;
import com.selreno.sdk.tools.EncryptionCheckNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The record screen (RecordActivity) as a person uses it, started as the project screen starts
 * it. The glasses are the device's part: scene, eye cameras and dongle attached through
 * ShadowUsbManager, the tracker's stand-in behind them, and the phone's encoders (DeviceMedia).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MyApplication.class, shadows = DeviceMedia.ShadowDeviceCodec.class,
        qualifiers = "w1280dp-h720dp-land-mdpi")
public class RecordScreenJobsTest {
    /**
     * The Robolectric application, taken fresh in device() before each test.
     */
    private Application app;
    /**
     * Every controller start() built, kept in start order so endProcess() can pause, stop and
     * destroy each one, project screens included.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /**
     * The record screen under test; recordScreen() sets it, and the helpers that read views or the
     * tracker's fields need it set first.
     */
    private RecordActivity record;

    /**
     * Runs before each test, so storage, permissions, encoders and attached devices are all in
     * place before any screen's onCreate reads them.
     */
    @Before
    public void device() {
        app = RuntimeEnvironment.getApplication();
        // Mounted storage lets the recording folder be created;
        // recordingWhoseVideoCannotBeCreatedIsNotStarted switches this to unmounted after the
        // screen is up.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Granted ahead of time so the screens meet no runtime permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // the default project records 1280x720, which the app codes as 1280x736
        DeviceMedia.install(1280, 736);
        // Three devices at fixed bus paths; the test that unplugs the eye cameras looks up the
        // 001/003 entry by this same path.
        TrackerTest.attach(app, "/dev/bus/usb/001/002", 9312);
        TrackerTest.attach(app, "/dev/bus/usb/001/003", 9232);
        TrackerTest.attach(app, "/dev/bus/usb/001/004", 9328);
    }

    /**
     * Tears down after each test even when assertions failed, so no screen or worker outlives the
     * test.
     */
    @After
    public void endProcess() {
        // Destroying each controller in turn lets each screen run its own stop and release code
        // before AppProcess.end() runs.
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        AppProcess.end();
    }

    /** The project screen, behind the SN activation: the test stores what a success leaves ("auth" state 0). */
    private ProjectActivity projectScreen() throws Exception {
        // commit() writes synchronously, so the stored state is already in place when the project
        // screen is created on the next line.
        app.getSharedPreferences("auth", 0).edit().putInt("state", 0).commit();
        return start(ProjectActivity.class, new Intent(app, ProjectActivity.class));
    }

    /**
     * setup() takes the activity through create, start, resume and visible; the controller is
     * recorded for teardown, and 100 ms of idling lets the first posted work run.
     */
    private <T extends Activity> T start(Class<T> type, Intent intent) throws Exception {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        idle(100);
        return controller.get();
    }

    /** The record screen as the project screen's button starts it, behind the dongle check. */
    private RecordActivity recordScreen(Intent intent) throws Exception {
        // The screen started with the dongle refused, so its "init failed" toast must be the
        // latest one before passedDongleCheck() changes that state; swapping these steps would
        // lose the check.
        record = start(RecordActivity.class, intent);
        assertEquals("init failed", ShadowToast.getTextOfLatestToast());
        passedDongleCheck();
        return record;
    }

    /**
     * Behind the dongle check: the stand-in refused it when the screen started; the test takes the
     * state a passed check leaves by calling the tracker's verify callback with code 0.
     */
    private void passedDongleCheck() throws Exception {
        // Reads the private "tracker" field and its "verifyCallBack" by name, so renaming either
        // field fails here at run time, not at compile time.
        EncryptionCheckNative.OnEncryptionDogVerify verify =
                ReflectionHelpers.getField(ReflectionHelpers.getField(record, "tracker"), "verifyCallBack");
        verify.onVerifyCompleted(0);
        // Waits until the cameras count as connected and the tracker has a participant key; both
        // are set off the main thread after the callback.
        waitFor(() -> record.cameraConnectState == 1 && tracking() != null);
    }

    private RecordActivity recordScreen(String data) throws Exception {
        return recordScreen(new Intent(app, RecordActivity.class).putExtra("data", data));
    }

    /** Where the tracker takes the stored coefficients from: the participant's key. */
    private String tracking() {
        // The key is project, participant and a trailing underscore, e.g. "Project_Guest_" for the
        // default participant; it changes when another participant is chosen.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(record, "tracker"), "userKey");
    }

    /**
     * Rounds up to whole 20 ms steps: idle(100) makes five steps and idle(30) makes two, each
     * advancing the looper clock 20 ms and sleeping 20 ms of real time.
     */
    private void idle(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * At most 300 polls of idle(20); the condition is checked once more after the loop so a
     * timeout fails through assertTrue instead of passing silently.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A tap on an enabled, shown view of the screen's window. */
    private void click(Activity screen, int id) throws InterruptedException {
        click(screen.getWindow().getDecorView(), id);
    }

    /**
     * Asserts the view is enabled and shown before clicking, so a disabled or hidden control fails
     * the test instead of taking a click no person could make; an id not found under window fails
     * with a NullPointerException.
     */
    private void click(View window, int id) throws InterruptedException {
        View view = window.findViewById(id);
        assertTrue(view.isEnabled() && view.isShown());
        view.performClick();
        idle(40);
    }

    /** A person's tap: a touch sent to the window at the view's centre on the screen. */
    private void tap(int id) throws InterruptedException {
        // Unlike click(), the tap goes through the window's touch dispatch, so any touch listener
        // or interception on the way sees it as it would a finger.
        View view = record.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Centre in window coordinates: a 80x40 view placed at (1000, 600) is tapped at (1040,
        // 620).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        View window = record.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event carries an event time 80 ms after the down at the same point, which keeps
        // it a short tap, not a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, x, y, 0));
        idle(40);
    }

    private String text(int id) {
        return ((TextView) record.findViewById(id)).getText().toString();
    }

    /** Two fingers move the calibration target by (dx, dy) over the scene. */
    private void drag(float dx, float dy) {
        // Events go straight to the scene frame, not through the window; only a pointer-down and
        // one move are sent, with no ACTION_DOWN or ACTION_UP.
        View scene = record.findViewById(R.id.video_content_frame_parent);
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
        }
        long t = SystemClock.uptimeMillis();
        // The pointer-down action carries pointer index 1 in its index bits, marking the second
        // finger as the one going down.
        int[] actions = {MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), MotionEvent.ACTION_MOVE};
        for (int step = 0; step < 2; step++) {
            MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
            for (int i = 0; i < 2; i++) {
                at[i] = new MotionEvent.PointerCoords();
                // Fingers start at (400, 300) and (500, 300); the move shifts both by (dx, dy), so
                // for point 2 (dx 400, dy 200) they end at (800, 500) and (900, 500).
                at[i].x = 400 + 100 * i + step * dx;
                at[i].y = 300 + step * dy;
            }
            // Two pointers with precision 1 and zero meta, button, device, edge, source and flag
            // values.
            MotionEvent event = MotionEvent.obtain(t, t, actions[step], 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
            scene.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** The score icon of a point, once the score row is laid out. */
    private int scoreIcon(int point) {
        // Adapter positions start at 0, so point 1 is row 0.
        RecyclerView.ViewHolder score = ((RecyclerView) record.findViewById(R.id.calibration_score))
                .findViewHolderForAdapterPosition(point - 1);
        // Returns 0 while the row has no laid-out holder, which keeps waitFor polling; otherwise
        // the drawable resource id the icon's background was created from.
        return score == null ? 0 : shadowOf(score.itemView.findViewById(R.id.calibration_score_item_image)
                .getBackground()).getCreatedFromResId();
    }

    @Test
    public void threePointCalibrationStoresTheParticipantsCoefficients() throws Exception {
        // Starting calibration turns the calibration label into "cancel" and hides the record
        // button for its duration.
        recordScreen("newTest");
        click(record, R.id.tv_calibration);
        assertEquals(app.getString(R.string.cancle), text(R.id.tv_calibration));
        assertEquals(View.GONE, record.findViewById(R.id.video_record).getVisibility());
        View target = record.findViewById(R.id.drag_position_image);
        float[][] sdk = new float[3][];
        // Each pass drags the target to a new spot, records where it stands, waits for the point's
        // icon to show image2, taps the target, then waits for calibrationsucceed before the next
        // point.
        for (int point = 1; point <= 3; point++) {
            // A final copy of the loop counter for the lambdas below.
            final int done = point;
            drag(200 * point, 100 * point);
            idle(40);
            View scene = record.findViewById(R.id.video_content_frame_parent);
            // Worked example of the conversion below: a target centre at x 960 in a 1280 wide
            // scene gives (0.75 - 0.5) * 1280 = 320, and y 552 in a 736 high scene gives (0.75 -
            // 0.5) * 736 = 184.
            float x = target.getLeft() + target.getWidth() / 2, y = target.getTop() + target.getHeight() / 2;
            // the tracker's pixels, from the centre of the coded 1280x736 scene
            sdk[point - 1] = new float[]{(x / scene.getWidth() - 0.5f) * 1280, (y / scene.getHeight() - 0.5f) * 736};
            waitFor(() -> scoreIcon(done) == R.drawable.image2);
            click(record, R.id.drag_position_image);
            waitFor(() -> scoreIcon(done) == R.drawable.calibrationsucceed);
        }
        // After the third point the hint shows calibration success, the gaze view appears, the
        // label turns back to "calibration", the record button returns and the target is hidden.
        waitFor(() -> text(R.id.tv_hint).equals(app.getString(R.string.calibrationSuccess)));
        waitFor(() -> record.findViewById(R.id.gaze_view).getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.calibration), text(R.id.tv_calibration));
        assertEquals(View.VISIBLE, record.findViewById(R.id.video_record).getVisibility());
        assertEquals(View.GONE, target.getVisibility());

        // The participant's coefficients, under the project and participant; the tracker's block
        // holds each point where the target stood.
        String left = app.getSharedPreferences("calibrationUserData", 0).getString("Project_Guest_left", "");
        // The stored string is Base64 of a native-order block of floats; the float at byte 4 is
        // expected to be 3, one for each point taken.
        ByteBuffer block = ByteBuffer.wrap(Base64.decode(left, Base64.DEFAULT)).order(ByteOrder.nativeOrder());
        assertEquals(3f, block.getFloat(4), 0);
        for (int point = 1; point <= 3; point++) {
            // Point n's coordinates sit at bytes 8n and 8n + 4, so point 1 is at 8 and 12 and
            // point 3 at 24 and 28, compared with 0.01 tolerance.
            assertArrayEquals(sdk[point - 1], new float[]{block.getFloat(8 * point), block.getFloat(8 * point + 4)}, 0.01f);
        }
        // The tracker's key must match the preference key prefix the coefficients were stored
        // under.
        assertEquals("Project_Guest_", tracking());
    }

    @Test
    public void newTestRecordsVideoGazeAndEyeImagesThatTheManagementScreenLists() throws Exception {
        ProjectActivity project = projectScreen();
        // edit mode, eye images on, done
        click(project, R.id.set_button_compile);
        click(project, R.id.sc_saveEye);
        click(project, R.id.set_button_compile);
        click(project, R.id.start_new_test_button);
        // Starts the record screen with the intent the project screen actually launched, so the
        // extras it passes are the ones under test.
        recordScreen(shadowOf(project).getNextStartedActivity());
        // The eye-image switch set on the project screen carries over to the record screen.
        assertTrue(((CompoundButton) record.findViewById(R.id.cb_save_eye_image)).isChecked());

        // Right after the tap the button stops taking clicks, so a second tap cannot stop the
        // recording at once.
        tap(R.id.video_record);
        assertFalse(record.findViewById(R.id.video_record).isClickable());
        // a person can stop it once the button takes clicks again, after about 3 s
        waitFor(() -> record.findViewById(R.id.video_record).isClickable());
        // The hint is the running timer, expected at 3 or 4 seconds when the button takes clicks
        // again.
        assertTrue(text(R.id.tv_hint), text(R.id.tv_hint).matches("00 : 00 : 0[3-4]"));
        tap(R.id.video_record);
        // The hint switches to the save path once stopping is done; DeviceMedia.awaitReleased() is
        // then called before any output file is read.
        waitFor(() -> text(R.id.tv_hint).startsWith(app.getString(R.string.savePath)));
        DeviceMedia.awaitReleased();

        // The first row of the project's record table; the folder name after
        // "SiB_project/Project/" is "Guest_" followed by twelve digits.
        RecordEntity row = GreenDaoUtil.getInstance().queryFromRecordTable("Project").get(0);
        String name = row.getSavePath().substring("SiB_project/Project/".length());
        assertTrue(name, name.matches("Guest_\\d{12}"));
        File dir = new File(FileUtil.getExternalPath(app), row.getSavePath());
        byte[] mp4 = Files.readAllBytes(new File(dir, name + ".mp4").toPath());
        // The JSON file is written apart from the video, so the test waits until it has content
        // and the static writeJsonRunning flag is clear.
        waitFor(() -> new File(dir, name + ".json").length() > 0 && !RecordActivity.writeJsonRunning);
        JsonArray json = JsonParser.parseString(new String(Files.readAllBytes(new File(dir, name + ".json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
        // Both byte patterns must appear after offset 0, so the file holds both coded video and
        // audio.
        assertTrue(DeviceMedia.indexOf(mp4, DeviceMedia.IDR_START) > 0 && DeviceMedia.indexOf(mp4, DeviceMedia.AAC_MARK) > 0);
        // Element 1 holds the "User" array, whose first entry names the participant under the key
        // "参试者".
        assertEquals("Guest", json.get(1).getAsJsonObject().getAsJsonArray("User").get(0).getAsJsonObject().get("参试者").getAsString());
        // Element 2 must carry more than ten EyeData entries for a roughly three-second recording;
        // element 3's Data gives a video_fps of 30.
        assertTrue(json.get(2).toString(), json.get(2).getAsJsonObject().getAsJsonArray("EyeData").size() > 10);
        assertEquals(30, json.get(3).getAsJsonObject().getAsJsonObject("Data").get("video_fps").getAsInt());
        // With the switch on, both eye folders under images hold saved frames.
        assertTrue(new File(dir, "images/left").list().length > 0 && new File(dir, "images/right").list().length > 0);

        click(project, R.id.manage_test_button);
        // The management screen is opened from the intent the project screen's button started.
        Activity list = start(ManagementTestActivity.class, shadowOf(project).getNextStartedActivity());
        ListView records = list.findViewById(R.id.management_test_listview);
        // The list shows exactly one recording, the one just made, matched by its save path.
        assertEquals(1, records.getAdapter().getCount());
        assertEquals(row.getSavePath(), ((RecordEntity) records.getAdapter().getItem(0)).getSavePath());
    }

    @Test
    public void fastStartRecordsTheGuestInTheQuickStartFolder() throws Exception {
        // A saved username that the fast start ignores: the recording is still made for the
        // default participant.
        SetUtil.getInstance().save("username", "alice");
        ProjectActivity project = projectScreen();
        click(project, R.id.fast_start_button);
        recordScreen(shadowOf(project).getNextStartedActivity());
        // Fast start hides the participant row.
        assertEquals(View.GONE, record.findViewById(R.id.ll_participants).getVisibility());

        tap(R.id.video_record);
        waitFor(() -> record.findViewById(R.id.video_record).isClickable());
        tap(R.id.video_record);
        waitFor(() -> text(R.id.tv_hint).startsWith(app.getString(R.string.savePath)));
        DeviceMedia.awaitReleased();

        RecordEntity row = GreenDaoUtil.getInstance().queryFromRecordTable("Project").get(0);
        assertEquals("Guest", row.getUserName());
        // Fast-start recordings go under "SiB_quick_start" instead of "SiB_project", named like
        // the project ones.
        assertTrue(row.getSavePath(), row.getSavePath().matches("SiB_quick_start/Project/Guest_\\d{12}"));
        File dir = new File(FileUtil.getExternalPath(app), row.getSavePath());
        String[] files = dir.list();
        // Exactly one file in the folder, read back as the video.
        assertEquals(1, files.length);
        byte[] mp4 = Files.readAllBytes(new File(dir, files[0]).toPath());
        assertTrue(DeviceMedia.indexOf(mp4, DeviceMedia.IDR_START) > 0 && DeviceMedia.indexOf(mp4, DeviceMedia.AAC_MARK) > 0);
    }

    @Test
    public void participantCreatedWithAttributesAndSwitchedFromTheList() throws Exception {
        recordScreen("newTest");

        click(record, R.id.create_participants);
        // The participant dialog is found by its fragment tag "attributes".
        DialogFragment dialog = (DialogFragment) record.getSupportFragmentManager().findFragmentByTag("attributes");
        View form = dialog.getView();
        ((EditText) form.findViewById(R.id.username)).setText("alice");
        // the project's attribute "Hand" with its values, typed in the dialog's editor
        click(form, R.id.dialog_add_attribute);
        ((EditText) form.findViewById(R.id.dialog_edit_attribute_name)).setText("Hand");
        // Each value cell of the attribute editor is clicked to make it editable, then typed into.
        RecyclerView editor = form.findViewById(R.id.rv_add_content);
        String[] typed = {"left", "right"};
        for (int i = 0; i < typed.length; i++) {
            click(editor.getChildAt(i), R.id.dialog_grid_item_attribute_content);
            View row = editor.getChildAt(i);
            ((EditText) row.findViewById(R.id.dialog_grid_item_attribute_edit)).setText(typed[i]);
            idle(40);
            // An edited row must span the editor's full inner width, its width minus both side
            // paddings.
            assertEquals(editor.getWidth() - editor.getPaddingLeft() - editor.getPaddingRight(), row.getWidth());
        }
        // The first dialog_exit click leaves the attribute editor; the second, further down,
        // closes the dialog with the chosen values.
        click(form, R.id.dialog_exit);
        RecyclerView attributes = form.findViewById(R.id.rv_attribute_show);
        // Checks the first attribute, then opens its value list as a popup.
        attributes.getChildAt(0).findViewById(R.id.checkbox).performClick();
        idle(40);
        attributes.getChildAt(0).findViewById(R.id.invisible_layout).performClick();
        ListView values = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        // Position 1 of the popup picks the second typed value, "right".
        values.performItemClick(null, 1, 1);
        idle(40);
        click(form, R.id.dialog_exit);

        // Closing the dialog makes the new participant current: it is shown, saved as "username",
        // and the tracker key follows it.
        assertEquals("alice", text(R.id.tv_show_participants));
        assertEquals("alice", SetUtil.getInstance().getOtherMessage("username"));
        assertEquals("Project_alice_", tracking());
        GridView shown = record.findViewById(R.id.rv_attr_list);
        // One attribute is shown, and its chosen value is stored in the name table for this
        // participant and project.
        assertEquals(1, shown.getAdapter().getCount());
        assertEquals("right", GreenDaoUtil.getInstance().queryFromNameTable("alice", "Project").get(0).getContent());

        // The participant label opens a popup listing participants, the new one before the default
        // "Guest".
        click(record, R.id.tv_show_participants);
        RecyclerView people = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.rv_experiment);
        idle(40);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < people.getChildCount(); i++) {
            names.add(((TextView) people.getChildAt(i).findViewById(R.id.tv_experiment_name2)).getText().toString());
        }
        assertEquals("[alice, Guest]", names.toString());
        // Choosing Guest switches the key back to "Project_Guest_" and empties the shown
        // attributes, since Guest has none.
        people.getChildAt(1).findViewById(R.id.tv_experiment_name2).performClick();
        idle(40);
        assertEquals("Guest", text(R.id.tv_show_participants));
        assertEquals("Project_Guest_", tracking());
        assertEquals(0, shown.getAdapter().getCount());
    }

    @Test
    public void leftDrawerShowsBothEyesAndTheMenuIsOpen() throws Exception {
        recordScreen("newTest");
        DrawerLayout drawer = record.findViewById(R.id.video_test_drawer);
        // At start the end-side menu drawer is open with the calibration item selected.
        assertTrue(drawer.isDrawerOpen(GravityCompat.END));
        assertTrue(record.findViewById(R.id.tv_calibration).isSelected());

        // The person swipes the eye drawer out from the left edge.
        long down = SystemClock.uptimeMillis();
        float y = drawer.getHeight() / 2f;
        // Seventeen events from x 2 to 802 in 50 px steps: a down at 2, moves, an up at 802, each
        // followed by 16 ms of looper time.
        for (int x = 2; x <= 802; x += 50) {
            int action = x == 2 ? MotionEvent.ACTION_DOWN : x == 802 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            drawer.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // About 960 ms of 16 ms frames; computeScroll() is called each frame for the drawer to
        // keep settling.
        for (int frame = 0; frame < 60; frame++) {
            // The display's part: each frame drawn lets the drawer's settle animation go on.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        idle(500);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // Each eye container's first child must receive a frame; its bitmap is expected to be 640
        // pixels wide.
        for (int id : new int[]{R.id.video_previewContainerLeft, R.id.video_previewContainerRight}) {
            ViewGroup container = record.findViewById(id);
            EyeImgSurfaceView eye = (EyeImgSurfaceView) container.getChildAt(0);
            waitFor(() -> ReflectionHelpers.getField(eye, "bitmap") != null);
            Bitmap shown = ReflectionHelpers.getField(eye, "bitmap");
            assertEquals(640, shown.getWidth());
        }
    }

    @Test
    public void onePointChosenFromThePointListAndAPointCancelled() throws Exception {
        recordScreen("newTest");
        // The point list popup offers the choice; picking one point leaves a single row in the
        // score list.
        click(record, R.id.tv_point);
        click(shadowOf(app).getLatestPopupWindow().getContentView(), R.id.one_point);
        assertEquals(app.getString(R.string.onePoint), text(R.id.tv_point));
        assertEquals(1, ((RecyclerView) record.findViewById(R.id.calibration_score)).getAdapter().getItemCount());

        // a second tap on "cancel" while the point runs ends the calibration
        click(record, R.id.tv_calibration);
        // Starts the single point; the next click on the label, now "cancel", ends the
        // calibration.
        click(record, R.id.drag_position_image);
        click(record, R.id.tv_calibration);
        View target = record.findViewById(R.id.drag_position_image);
        waitFor(() -> target.getVisibility() == View.GONE);
        assertEquals(app.getString(R.string.calibration), text(R.id.tv_calibration));
        assertEquals(View.VISIBLE, record.findViewById(R.id.video_record).getVisibility());
        // After cancelling, the point's icon goes back to image2, and a new run from the start
        // then succeeds.
        waitFor(() -> scoreIcon(1) == R.drawable.image2);

        click(record, R.id.tv_calibration);
        click(record, R.id.drag_position_image);
        waitFor(() -> text(R.id.tv_hint).equals(app.getString(R.string.calibrationSuccess)));
        waitFor(() -> scoreIcon(1) == R.drawable.calibrationsucceed);
    }

    @Test
    public void refusalsBeforeTheCamerasWhileCalibratingAndRecording_noEyeImagesWithTheSwitchOff() throws Exception {
        // Started without passedDongleCheck(), so the cameras do not count as connected.
        record = start(RecordActivity.class, new Intent(app, RecordActivity.class).putExtra("data", "newTest"));
        for (int id : new int[]{R.id.video_record, R.id.tv_calibration}) {
            click(record, id);
            assertEquals(app.getString(R.string.connectCamera), ShadowToast.getTextOfLatestToast());
        }
        // Neither refused click may have started a recording.
        assertEquals(RecordActivity.RECORD_STOP, RecordActivity.currentRecordStatus);

        passedDongleCheck();
        // While calibrating, each participant and point control is refused with its toast.
        click(record, R.id.tv_calibration);
        for (int id : new int[]{R.id.create_participants, R.id.tv_show_participants, R.id.tv_point}) {
            click(record, id);
            assertEquals(app.getString(R.string.calibrateNotAllow), ShadowToast.getTextOfLatestToast());
        }
        // Cancelling shows the record button again; it is then started with a plain click.
        click(record, R.id.tv_calibration);
        waitFor(() -> record.findViewById(R.id.video_record).getVisibility() == View.VISIBLE);

        click(record, R.id.video_record);
        // While recording, calibration, participant creation and the point list are all refused.
        for (int id : new int[]{R.id.tv_calibration, R.id.create_participants, R.id.tv_point}) {
            click(record, id);
            assertEquals(app.getString(R.string.runningNotAllow), ShadowToast.getTextOfLatestToast());
        }
        // The back key is consumed with a toast and the screen stays open while recording.
        assertTrue(record.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(app.getString(R.string.recordingNoAllow), ShadowToast.getTextOfLatestToast());
        assertFalse(record.isFinishing());
        // Stopped as soon as the button takes clicks again.
        waitFor(() -> record.findViewById(R.id.video_record).isClickable());
        click(record, R.id.video_record);
        DeviceMedia.awaitReleased();

        // the project screen's eye-image switch was left off
        assertFalse(((CompoundButton) record.findViewById(R.id.cb_save_eye_image)).isChecked());
        RecordEntity row = GreenDaoUtil.getInstance().queryFromRecordTable("Project").get(0);
        assertFalse(new File(FileUtil.getExternalPath(app), row.getSavePath() + "/images").exists());
    }

    @Test
    public void recordingWhoseVideoCannotBeCreatedIsNotStarted() throws Exception {
        recordScreen("newTest");
        // Storage is unmounted after the screen is up, so only the recording start meets it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        tap(R.id.video_record);
        // The tap leaves the status stopped and the button clickable, ready for another try.
        assertEquals(RecordActivity.RECORD_STOP, RecordActivity.currentRecordStatus);
        assertTrue(record.findViewById(R.id.video_record).isClickable());
    }

    @Test
    public void eyeCameraUnpluggedWhileRecordingSavesTheRecordingAndStopsItsEyeImages() throws Exception {
        // Sets the static switch directly instead of going through the project screen.
        MsgUtil.IS_SAVE_EYE_IMAGE = true; // the project screen's eye-image switch
        recordScreen("newTest");
        tap(R.id.video_record);
        // Records for 1.5 s so some eye frames are saved before the unplug.
        idle(1500);
        // the wearer pulls the eye cameras' cable
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbDevice eyes = usb.getDeviceList().get("/dev/bus/usb/001/003");
        // The device is removed from the USB manager first, so a handler that reads the device
        // list no longer finds it when the detach broadcast arrives.
        shadowOf(usb).removeUsbDevice(eyes);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_DETACHED).putExtra(UsbManager.EXTRA_DEVICE, eyes));
        // The detach finishes the screen; the saved recording must still be in the record table.
        waitFor(() -> record.isFinishing());
        DeviceMedia.awaitReleased();
        RecordEntity row = GreenDaoUtil.getInstance().queryFromRecordTable("Project").get(0);
        File left = new File(FileUtil.getExternalPath(app), row.getSavePath() + "/images/left");
        // The count taken after release must not grow during five more seconds, showing eye image
        // saving stopped.
        int saved = left.list().length;
        assertTrue(saved > 0);
        idle(5000);
        assertEquals(saved, left.list().length);
    }
}
