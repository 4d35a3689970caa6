package com.example.a7invensun.aseeglasses;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.bean.daobean.RecordEntity;
import com.example.a7invensun.aseeglasses.utils.GreenDaoUtil;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;
import com.selreno.sdk.TrackerTest;
import com.selreno.sdk.tools.EncryptionCheckNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowUsbDeviceConnection;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The project screen's jobs: the SN activation (2), projects (3), from there the test
 * management screen (4), and the dongle and IMU buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectScreenJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File root = Environment.getExternalStorageDirectory();

    @Before
    public void setUp() {
        // The device's part and the splash's: storage mounted, the permissions granted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA);
    }

    @After
    public void endProcess() {
        AppProcess.end();
    }

    private ProjectActivity open() {
        return Robolectric.buildActivity(ProjectActivity.class).setup().windowFocusChanged(true).get();
    }

    /** Behind the SN activation: the state AuthManager keeps once the licence server accepted an SN. */
    private ProjectActivity openActivated() {
        app.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putInt("state", 0).commit();
        ProjectActivity screen = open();
        assertNull(shadowOf(app).getLatestPopupWindow());
        return screen;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void assertShows(ProjectActivity screen, String project, int resolution, int hz) {
        View window = screen.getWindow().getDecorView();
        assertEquals(project, text(window, R.id.tv_experiemnt_name));
        assertEquals(app.getString(R.string.cameraSet) + ": " + app.getString(resolution), text(window, R.id.tv_show_resolution));
        assertEquals(app.getString(R.string.frequencySet) + ": " + app.getString(hz), text(window, R.id.tv_show_hz));
    }

    @Test
    public void unactivatedScreenSendsAnEightCharacterSnAndShowsTheRefusal() throws Exception {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e21b74d86");
        open();
        View auth = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals("5f3a9c0e21b74d86", text(auth, R.id.tv_android_id));
        EditText sn = auth.findViewById(R.id.et_auth);
        sn.setText("AB12CD3");
        click(auth.findViewById(R.id.active));
        assertEquals(app.getString(R.string.lengthRequired), text(auth, R.id.tv_auth_hint));

        sn.setText("AB12CD34");
        auth.findViewById(R.id.active).performClick();
        PcPeer.until("the SN refusal", () -> text(auth, R.id.tv_auth_hint).equals(app.getString(R.string.snIsInvalid)));
        assertEquals(app.getString(R.string.snIsInvalid), text(auth, R.id.tv_auth_hint));
        assertEquals(View.VISIBLE, auth.findViewById(R.id.active).getVisibility());
        assertEquals("AB12CD34", sn.getText().toString());

        // The check stays in force: the screen opened again shows the refusal with the SN.
        open();
        View again = shadowOf(app).getLatestPopupWindow().getContentView();
        assertTrue(again != auth && shadowOf(app).getLatestPopupWindow().isShowing());
        assertEquals("AB12CD34", text(again, R.id.et_auth));
        assertEquals(app.getString(R.string.snIsInvalid), text(again, R.id.tv_auth_hint));
    }

    @Test
    public void projectsAreCreatedSwitchedAndEdited() {
        ProjectActivity screen = openActivated();
        assertShows(screen, "Project", R.string.cameraMedianText, R.string.frequencyTextMax);
        click(screen.findViewById(R.id.new_test_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.message_edit)).setText("Lab1");
        dialog.findViewById(R.id.camera_max).performClick();
        dialog.findViewById(R.id.frequency_min).performClick();
        click(dialog.findViewById(R.id.affirm_button));
        assertFalse(dialog.isShowing());
        assertShows(screen, "Lab1", R.string.cameraMaxText, R.string.frequencyTextMin);
        assertTrue(new File(root, "SiB_project/Lab1").isDirectory());

        // Switch back from the list of the other projects.
        click(screen.findViewById(R.id.rl_experiment_name));
        PopupWindow list = shadowOf(app).getLatestPopupWindow();
        RecyclerView projects = list.getContentView().findViewById(R.id.rv_experiment);
        assertEquals(1, projects.getChildCount());
        click(projects.getChildAt(0).findViewById(R.id.tv_experiment_name1));
        assertFalse(list.isShowing());
        assertShows(screen, "Project", R.string.cameraMedianText, R.string.frequencyTextMax);
        assertEquals("Project", SetUtil.getInstance().getOtherMessage("projectName"));

        // Edit mode: the light mode and the eye-image switch; other actions are refused.
        CompoundButton saveEye = screen.findViewById(R.id.sc_saveEye);
        assertFalse(saveEye.isEnabled());
        click(screen.findViewById(R.id.set_button_compile));
        click(screen.findViewById(R.id.tv_dark));
        click(saveEye);
        assertTrue(screen.findViewById(R.id.iv_dark).isSelected());
        assertEquals(2, SetUtil.getInstance().getSetType("darkMode"));
        assertTrue(MsgUtil.IS_SAVE_EYE_IMAGE);
        click(screen.findViewById(R.id.new_test_button));
        assertEquals(app.getString(R.string.notallow_opreated), ShadowToast.getTextOfLatestToast());
        click(screen.findViewById(R.id.set_button_compile));
        click(screen.findViewById(R.id.tv_indoor));
        assertFalse(saveEye.isEnabled());
        assertEquals(2, SetUtil.getInstance().getSetType("darkMode"));
    }

    @Test
    public void emptyIllegalAndReservedProjectNamesAreRefused() {
        ProjectActivity screen = openActivated();
        click(screen.findViewById(R.id.new_test_button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        Object[][] names = {{"  ", R.string.nameNUll}, {"Lab.1", R.string.illegal_symbol}, {"a/b", R.string.illegal_symbol},
                {"com1", R.string.illegal_word}};
        for (Object[] name : names) {
            ((EditText) dialog.findViewById(R.id.message_edit)).setText((String) name[0]);
            click(dialog.findViewById(R.id.affirm_button));
            assertEquals(app.getString((Integer) name[1]), ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        assertEquals(Arrays.asList("Project"), Arrays.asList(new File(root, "SiB_project").list()));
        assertEquals(1, GreenDaoUtil.getInstance().queryFromExperimentAttrTable().size());
    }

    /** Recording is behind the dongle check: this is the folder and row that a recording leaves. */
    private RecordEntity recorded(String project, String name, boolean folderKept) throws Exception {
        RecordEntity record = new RecordEntity(null, name.split("_")[0], "2025-01-01 10:10:10", "00:00:05",
                "SiB_project/" + project + "/" + name, project);
        File folder = new File(root, record.getSavePath());
        if (folderKept) {
            assertTrue(folder.mkdirs() && new File(folder, name + ".mp4").createNewFile());
        }
        GreenDaoUtil.getInstance().insertToRecordTable(record);
        return record;
    }

    @Test
    public void managementListsTheProjectsRecordsAndDeletesOneAfterConfirm() throws Exception {
        ProjectActivity project = openActivated();
        RecordEntity ann = recorded("Project", "Ann_250101101010", true);
        RecordEntity bob = recorded("Project", "Bob_250101111111", true);
        recorded("Project", "Cy_250101121212", false);
        recorded("Lab1", "Dee_250101131313", true);
        click(project.findViewById(R.id.manage_test_button));
        Intent next = shadowOf(project).getNextStartedActivity();
        ManagementTestActivity screen = Robolectric.buildActivity(ManagementTestActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        ListView records = screen.findViewById(R.id.management_test_listview);
        assertEquals(2, records.getChildCount());
        assertEquals("Ann", text(records.getChildAt(0), R.id.test_username));
        assertEquals(ann.getSavePath(), text(records.getChildAt(0), R.id.test_savePath));
        // The row whose folder is gone has left the database too.
        assertEquals(2, GreenDaoUtil.getInstance().queryFromRecordTable("Project").size());

        click(records.getChildAt(1).findViewById(R.id.delete_test_button));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button));
        assertEquals(2, records.getAdapter().getCount());
        assertTrue(new File(root, bob.getSavePath()).exists());

        click(records.getChildAt(1).findViewById(R.id.delete_test_button));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.affirm_button));
        assertEquals(app.getString(R.string.deleteSuccess), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(root, bob.getSavePath()).exists());
        assertTrue(new File(root, ann.getSavePath()).exists());
        List<RecordEntity> left = GreenDaoUtil.getInstance().queryFromRecordTable("Project");
        assertEquals(1, left.size());
        assertEquals(ann.getId(), left.get(0).getId());
        assertEquals(1, records.getAdapter().getCount());
    }

    /**
     * The dongle's part (a device), answering its bulk transfers: "uniqueid" gets a 64-byte id;
     * after "startMPU" an IMU packet comes every 10 ms, quaternion 0.25, 0.5, 0.75, 1, until
     * "stopMPU", which is acknowledged; with nothing to send, an IN transfer waits out its timeout.
     */
    @Implements(UsbDeviceConnection.class)
    public static class Dongle extends ShadowUsbDeviceConnection {
        static final List<String> commands = new CopyOnWriteArrayList<>();
        static final AtomicInteger packets = new AtomicInteger();
        private volatile String last = "";

        @Override
        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            try {
                if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                    last = new String(buffer, 0, length - 1, StandardCharsets.US_ASCII);
                    commands.add(last);
                    return length;
                }
                ByteBuffer in = ByteBuffer.wrap(buffer).order(ByteOrder.LITTLE_ENDIAN);
                switch (last) {
                    case "uniqueid":
                        in.put("3f9a0c41d7e25b6880f1aa4c93d0e712".getBytes(StandardCharsets.US_ASCII));
                        last = "";
                        return 64;
                    case "startMPU":
                        Thread.sleep(10);
                        in.put(0, (byte) 1).putFloat(4, 0.25f).putFloat(8, 0.5f).putFloat(12, 0.75f).putFloat(16, 1f);
                        packets.incrementAndGet();
                        return 64;
                    case "stopMPU":
                        in.put(0, (byte) 0);
                        last = "";
                        return 64;
                    default:
                        Thread.sleep(timeout);
                        return -1;
                }
            } catch (InterruptedException e) {
                return -1;
            }
        }
    }

    private static View button(ProjectActivity screen, int text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, screen.getString(text), View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        return found.get(0);
    }

    @Test
    @Config(shadows = Dongle.class)
    public void dongleCheckedThenTheImuReadAndStopped() throws Exception {
        Dongle.commands.clear();
        TrackerTest.attach(app, "/dev/bus/usb/001/004", 9328);
        ProjectActivity screen = openActivated();
        click(button(screen, R.string.get_hid));
        assertEquals(Arrays.asList("uniqueid"), Dongle.commands);
        assertFalse(app.getSharedPreferences("hidPermit", Context.MODE_PRIVATE).getString("uniqueid", "").isEmpty());
        // The stand-in refused the check, so the IMU is not read.
        click(button(screen, R.string.get_mpu));
        assertEquals(1, Dongle.commands.size());

        // Behind the dongle check: the test sets what a passed check leaves (bConn and bCheckHid true).
        EncryptionCheckNative dongle = ReflectionHelpers.getField(screen, "encryptionCheckNative");
        assertTrue(ReflectionHelpers.<Boolean>getField(dongle, "bConn"));
        ReflectionHelpers.setField(dongle, "bCheckHid", true);
        click(button(screen, R.string.get_mpu));
        PcPeer.until("the IMU reading", () -> text(screen.getWindow().getDecorView(), R.id.tv_mpu).equals("0.25, 0.5"));
        click(button(screen, R.string.stop_mpu));
        assertEquals(Arrays.asList("uniqueid", "startMPU", "stopMPU"), Dongle.commands);
        Thread.sleep(50);
        int read = Dongle.packets.get();
        Thread.sleep(200);
        assertEquals(read, Dongle.packets.get());
    }
}
