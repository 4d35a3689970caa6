/*
 * Robolectric tests that drive the entry screens through their views and check which activity each
 * one starts, what shared state it changes and what toast it shows. Each test runs with external
 * storage reported as mounted and ends with AppProcess.end, so singletons, the database session
 * and flags set in one test do not leak into the next. The last test reads the activity list from
 * the manifest and checks that every activity opens with the expected layout.
 */
package com.example.a7invensun.aseeglasses;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.bean.daobean.NameEntity;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The other ways in: the mode choice (job 10), StartTestActivity, MainActivity and
 * DebugMainActivity (job 11), and every activity of the manifest opening with its layout.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryScreensJobsTest {
    /**
     * This is Robolectric's application for the current test; the tests change its data directory
     * and its permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Mounted storage is set before any activity is built, because screens may check it while
        // they start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void endProcess() {
        AppProcess.end();
    }

    private static String started(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so calls after successive clicks
        // see each start in turn. If nothing was started it returns null, and this line then fails
        // with a NullPointerException.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void modeChoiceOpensLocalOrRemoteAndTurnsRemoteSavingOn() {
        ChooseModeActivity menu = Robolectric.buildActivity(ChooseModeActivity.class).setup().get();
        // The first click on the save-record box sets the remote-saving flag; the second click at
        // the end of the test clears it again.
        menu.findViewById(R.id.cb_save_record).performClick();
        assertTrue(MsgUtil.IS_REOTE_SAVE_RECORD);
        menu.findViewById(R.id.btn_local).performClick();
        assertEquals(ProjectActivity.class.getName(), started(menu));
        menu.findViewById(R.id.btn_remote).performClick();
        assertEquals(RemoteControlActivity.class.getName(), started(menu));
        menu.findViewById(R.id.cb_save_record).performClick();
        assertFalse(MsgUtil.IS_REOTE_SAVE_RECORD);
    }

    /** Nothing in the app starts StartTestActivity; it is opened here as a new test. */
    private StartTestActivity startTest() {
        // The extra data = newTest is the value later expected to reach RecordActivity unchanged.
        return Robolectric.buildActivity(StartTestActivity.class, new Intent().putExtra("data", "newTest")).setup().get();
    }

    @Test
    public void startTestEntersTheParticipantAndStartsANewTest() {
        StartTestActivity screen = startTest();
        ((EditText) screen.findViewById(R.id.username)).setText(" Ann ");
        // A value picked in the attributes dialog arrives as the event AttributesFragment.addNameTable posts.
        EventBus.getDefault().post(new NameEntity(null, "Ann", "Project", "Age", "30"));
        // One posted attribute gives exactly one grid item, which shows the screen subscribed to
        // the event during setup.
        assertEquals(1, ((GridView) screen.findViewById(R.id.user_attribute_grid)).getAdapter().getCount());
        screen.findViewById(R.id.user_accomplish_button).performClick();
        Intent record = shadowOf(screen).getNextStartedActivity();
        assertEquals("newTest", record.getStringExtra("data"));
        // The name was typed with spaces around it, and the stored value Ann shows it is trimmed
        // before saving.
        assertEquals("Ann", SetUtil.getInstance().getOtherMessage("username"));
        assertTrue(screen.isFinishing());
        // The very intent StartTestActivity started is reused to build RecordActivity, so the
        // record screen sees exactly what it was handed.
        ActivityController<RecordActivity> recordScreen = Robolectric.buildActivity(RecordActivity.class, record).setup();
        RecordActivity next = recordScreen.get();
        assertEquals("Ann", ((TextView) next.findViewById(R.id.tv_show_participants)).getText().toString());
        assertEquals(View.VISIBLE, next.findViewById(R.id.ll_participants).getVisibility());
        assertEquals(1, ((GridView) next.findViewById(R.id.rv_attr_list)).getAdapter().getCount());
        recordScreen.pause().stop().destroy(); // its PC servers (standard mode) close with it
    }

    @Test
    public void trackerWhoseConfigCannotBeWrittenIsToldAsAnInitFailure() throws Exception {
        // The phone's storage: the tracker's private config folder cannot be made (a file holds its name).
        assertTrue(new File(app.getDataDir(), "app_config").createNewFile());
        StartTestActivity screen = startTest();
        // Idling the main looper runs the posted work, so the failure toast has been shown before
        // it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("init failed", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void emptyIllegalAndReservedParticipantNamesAreRefused() {
        StartTestActivity screen = startTest();
        // Each row pairs an input with the string resource of the toast it must cause: a blank
        // name, a name with a ? character, and the reserved word aux.
        Object[][] names = {{" ", R.string.hintUsername}, {"Ann?", R.string.illegal_symbol}, {"aux", R.string.illegal_word}};
        for (Object[] name : names) {
            ((EditText) screen.findViewById(R.id.username)).setText((String) name[0]);
            screen.findViewById(R.id.user_accomplish_button).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(app.getString((Integer) name[1]), ShadowToast.getTextOfLatestToast());
            // A refused name never closes the screen, which is why the loop can keep using the
            // same screen.
            assertFalse(screen.isFinishing());
        }
        // After all three refusals the stored name equals Guest, so none of the refused names was
        // saved.
        assertEquals("Guest", SetUtil.getInstance().getOtherMessage("username"));
    }

    @Test
    public void mainAndDebugSplashesOpenTheProjectScreenOnceStorageIsGranted() {
        Class<?>[] splashes = {MainActivity.class, DebugMainActivity.class};
        for (Class<?> type : splashes) {
            // Permissions are denied again on every pass, so each splash has to ask for them
            // itself.
            shadowOf(app).denyPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
            Activity splash = Robolectric.buildActivity(type.asSubclass(Activity.class)).setup().get();
            FirstStartJobsTest.answer(splash, PackageManager.PERMISSION_GRANTED);
            // Moving the main looper's clock forward 2500 ms runs anything posted up to that
            // delay, so a start scheduled after the grant has happened before the check.
            ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
            assertEquals(ProjectActivity.class.getName(), started(splash));
            assertTrue(splash.isFinishing());
        }
    }

    private static void collectIds(View view, List<Integer> ids) {
        // Depth-first walk that records every view id, parents before children; views without an
        // id are skipped, and a repeated id is added each time it appears.
        if (view.getId() != View.NO_ID) {
            ids.add(view.getId());
        }
        // The instanceof test in the loop condition stops the walk at leaf views, so their child
        // count is never read.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collectIds(((ViewGroup) view).getChildAt(i), ids);
        }
    }

    @Test
    public void eachActivityOfTheManifestOpensWithItsLayout() throws Exception {
        // Storage is granted first so the splash screens do not stop at a permission request.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        Map<String, Integer> layouts = new HashMap<>();
        // LockScreenActivity, MainActivity and DebugMainActivity are all expected to use the same
        // activity_main layout.
        layouts.put(LockScreenActivity.class.getName(), R.layout.activity_main);
        layouts.put(ChooseModeActivity.class.getName(), R.layout.activity_choose_mode);
        layouts.put(MainActivity.class.getName(), R.layout.activity_main);
        layouts.put(DebugMainActivity.class.getName(), R.layout.activity_main);
        layouts.put(ProjectActivity.class.getName(), R.layout.activity_set_test);
        layouts.put(ManagementTestActivity.class.getName(), R.layout.activity_management_test);
        layouts.put(StartTestActivity.class.getName(), R.layout.activity_start_test);
        layouts.put(RecordActivity.class.getName(), R.layout.activity_video_new);
        layouts.put(RemoteControlActivity.class.getName(), R.layout.activity_remote_control);
        Map<String, String[]> data = new HashMap<>();
        // RecordActivity with the "data" its callers give; StartTestActivity, which nothing starts, as a new test.
        data.put(RecordActivity.class.getName(), new String[]{"fastTest", "newTest"});
        data.put(StartTestActivity.class.getName(), new String[]{"newTest"});
        ActivityInfo[] activities = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Equal sizes plus the per-name check below mean the map and the manifest list the same
        // activities, so a new activity in the manifest fails this test until its layout is added
        // here.
        assertEquals(layouts.size(), activities.length);
        for (ActivityInfo info : activities) {
            assertNotNull(info.name, layouts.get(info.name));
            // Activities with no listed values run once with a null extra, that is, with no data.
            String[] extras = data.containsKey(info.name) ? data.get(info.name) : new String[]{null};
            for (String extra : extras) {
                Intent intent = new Intent().setClassName(app, info.name).putExtra("data", extra);
                ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                        Class.forName(info.name).asSubclass(Activity.class), intent).setup();
                List<Integer> ids = new ArrayList<>();
                // The expected layout is inflated on its own, and each of its ids must be found in
                // the running screen; a missing id fails with the activity name and the resource
                // entry name.
                collectIds(LayoutInflater.from(screen.get()).inflate(layouts.get(info.name), null), ids);
                for (int id : ids) {
                    assertNotNull(info.name + " " + app.getResources().getResourceEntryName(id), screen.get().findViewById(id));
                }
                // Each screen is taken down through pause, stop and destroy before the next one is
                // built.
                screen.pause().stop().destroy();
            }
        }
    }
}
