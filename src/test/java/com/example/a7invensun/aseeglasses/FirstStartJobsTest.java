package com.example.a7invensun.aseeglasses;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Job 1, first start, from the launcher: the manifest's first MAIN/LAUNCHER is the splash, which
 * asks for the permissions and, granted, opens the project screen with its activation pop-up.
 */
@RunWith(RobolectricTestRunner.class)
public class FirstStartJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void endProcess() {
        AppProcess.end();
    }

    /** The user answers the screen's last permission request in the system's dialog. */
    static void answer(Activity activity, int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Starts the app from its launcher and lets the splash run; returns the project screen's intent. */
    static Intent startFromLauncher(Application app) throws Exception {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : app.getPackageManager().queryIntentActivities(main, 0)) {
            launchers.add(info.activityInfo.name);
        }
        String first = null;
        for (ActivityInfo activity : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (first == null && launchers.contains(activity.name)) {
                first = activity.name;
            }
        }
        assertEquals(LockScreenActivity.class.getName(), first);
        LockScreenActivity splash = Robolectric.buildActivity(LockScreenActivity.class, main.setClassName(app, first)).setup().get();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO, CAMERA},
                shadowOf(splash).getLastRequestedPermission().requestedPermissions);
        answer(splash, PackageManager.PERMISSION_GRANTED);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProjectActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void launcherStartsSplashThenProjectScreenWithActivation() throws Exception {
        // The device's part: its Android ID.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c0e21b74d86");
        Intent project = startFromLauncher(app);
        Robolectric.buildActivity(ProjectActivity.class, project).setup().windowFocusChanged(true);
        PopupWindow auth = shadowOf(app).getLatestPopupWindow();
        assertTrue(auth.isShowing());
        assertEquals("5f3a9c0e21b74d86", ((TextView) auth.getContentView().findViewById(R.id.tv_android_id)).getText().toString());
    }

    @Test
    public void refusedPermissionsAreToldAndTheSplashCloses() {
        Object[][] splashes = {
                {LockScreenActivity.class, app.getString(R.string.read_write_permission)},
                {MainActivity.class, "读写文件权限被拒绝,即将退出应用"},
                {DebugMainActivity.class, app.getString(R.string.grantedUse)}};
        for (Object[] splash : splashes) {
            Activity activity = Robolectric.buildActivity((Class<? extends Activity>) splash[0]).setup().get();
            answer(activity, PackageManager.PERMISSION_DENIED);
            assertEquals(splash[1], ShadowToast.getTextOfLatestToast());
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            assertTrue(splash[0] + " closes", activity.isFinishing());
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }
}
