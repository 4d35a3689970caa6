package com.example.a7invensun.aseeglasses;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's start of the app (README's start command), not a test: starts the activity the
 * manifest marks MAIN/LAUNCHER, grants the permissions it asks for, lets the main looper run,
 * and for each screen it reaches writes target/screens/NN-Screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private static final File SCREENS = new File("target/screens");
    private int shots;
    private ShadowActivity.PermissionsRequest granted;
    /** Windows of the screens left behind, which stay under the new one. */
    private final List<View> earlierScreens = new ArrayList<>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = launchIntent(app);
        SCREENS.mkdirs();
        for (File old : SCREENS.listFiles()) {
            old.delete();
        }
        Intent next = launch;
        for (int screen = 0; next != null && screen < 8; screen++) {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, next).setup();
            controller.windowFocusChanged(true);
            Activity activity = controller.get();
            ShadowActivity shadow = shadowOf(activity);
            next = null;
            for (int step = 0; step < 10 && next == null; step++) {
                grantRequestedPermissions(app, activity, shadow);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                if (step == 0) {
                    show(activity);
                }
                for (Intent started = shadow.getNextStartedActivity(); started != null && next == null;
                     started = shadow.getNextStartedActivity()) {
                    ResolveInfo target = app.getPackageManager().resolveActivity(started, 0);
                    if (target != null && app.getPackageName().equals(target.activityInfo.packageName)) {
                        earlierScreens.addAll(WindowManagerGlobal.getInstance().getWindowViews());
                        next = new Intent(started).setClassName(app, target.activityInfo.name);
                    } else {
                        System.out.println("  starts outside the app: " + started);
                    }
                }
            }
        }
    }

    /** The first activity, in the manifest's order, that is marked MAIN/LAUNCHER. */
    private static Intent launchIntent(Application app) throws Exception {
        PackageManager pm = app.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<String> launchers = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            launchers.add(info.activityInfo.name);
        }
        for (ActivityInfo activity : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (launchers.contains(activity.name)) {
                return new Intent(main).setClassName(app, activity.name);
            }
        }
        throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
    }

    /** The system's part: every permission the screen asks for is granted. */
    private void grantRequestedPermissions(Application app, Activity activity, ShadowActivity shadow) {
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || request == granted) {
            return;
        }
        granted = request;
        shadowOf(app).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void show(Activity activity) throws Exception {
        List<String> texts = new ArrayList<>();
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (root.getWidth() == 0 || root.getHeight() == 0 || !root.isShown() || earlierScreens.contains(root)) {
                continue;
            }
            collectTexts(root, texts);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File(SCREENS, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("Screen: " + activity.getClass().getName());
        System.out.println("  texts: " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
