/*
 * Serves as a splash screen on the first launch of the process and as a lock screen afterwards,
 * choosing between them from the static MyApplication.isFirstLauncher flag in onCreate and
 * onNewIntent. On the splash path it animates two progress icons and asks for four runtime
 * permissions. Once all are granted, it posts a delayed message that clears the flag and opens
 * ProjectActivity. On the lock path it shows the project, participant and capture settings, the
 * device IP and a recording-time label refreshed every second, and it opens ProjectActivity when
 * the unlock view reports success. One Handler carries every delayed step, and onPause drops all
 * of its pending messages.
 */
package com.example.a7invensun.aseeglasses;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.a7invensun.aseeglasses.callback.OnUnlockListener;
import com.example.a7invensun.aseeglasses.utils.GlobalField;
import com.example.a7invensun.aseeglasses.utils.LogUtil;
import com.example.a7invensun.aseeglasses.utils.MySockView;
import com.example.a7invensun.aseeglasses.utils.NetworkUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class LockScreenActivity extends AppCompatActivity implements OnUnlockListener {
    private final static String TAG = "Asapp_LockScreenAct";
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Requested as one batch under REQUEST_EXTERNAL_STORAGE. Besides the two storage entries it
     * covers audio recording and the camera, and all four must be granted before the splash screen
     * moves on.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA
    };
    ImageView pcProgress;
    ImageView glassesProgress;
    TextView connectPCText;
    TextView connectGlassesText;
    private MySockView mySockView;
    private boolean hasIMEI = false;
    private static final int MSG_WHAT_COUNT_DOWN = 1;
    private static final int MSG_WHAT_FINISH_ACTIVITY = 2;
    /**
     * Created while the activity is constructed, so it binds to that thread's looper and its
     * messages run on the main thread. It handles three message codes: the delayed jump, the
     * delayed finish and the recording-time refresh.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_COUNT_DOWN:
                    // The first jump ends splash mode: the shared rotation is cancelled and the
                    // flag is cleared, so the next onCreate or onNewIntent shows the lock layout.
                    // The activity itself is not finished here.
                    if (MyApplication.isFirstLauncher) {
                        if (rotate != null) {
                            rotate.cancel();
                        }
                        MyApplication.isFirstLauncher = false;
                    }
                    startActivity(new Intent(LockScreenActivity.this, ProjectActivity.class));
                    break;
                case MSG_WHAT_FINISH_ACTIVITY:
                    finish();
                    break;
                // This message reschedules itself. Each run copies RecordActivity.recordDuration
                // into tvTime and posts itself again one second later, and it stops once that
                // value is an empty string. onResume starts the loop and onPause removes it.
                case MSG_WHAT_UPDATE_RECORD_DURATION:
                    tvTime.setText(RecordActivity.recordDuration);
                    if (!RecordActivity.recordDuration.equals("")) {
                        handler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_RECORD_DURATION, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private Context mContext;
    private TextView lockScreenTestname;
    private TextView lockScreenUsername;
    private TextView lockScreenTestmessage;
    private TextView tvTime;
    /**
     * Kept as a field so the count-down message can cancel the same Animation instance that both
     * progress icons run.
     */
    private Animation rotate;
    private static final int MSG_WHAT_UPDATE_RECORD_DURATION = 3;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Orientation and keep-screen-on are applied before super.onCreate and before any layout
        // is inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        mContext = this;
        LogUtil.e(TAG, "onCreate:");
        Log.e(TAG, "isFirstLaunchr: " + MyApplication.isFirstLauncher);
        // This is the same branch as onNewIntent. The flag selects either the splash layout
        // followed by the permission request, or the lock layout followed by its data.
        if (MyApplication.isFirstLauncher) {
            setContentView(R.layout.activity_main);
            initMainView();
            requestWritePermission();
        } else {
            setContentView(R.layout.activity_lock_screen);
            initLockView();
            initLockData();
        }
    }

    /**
     * Resolves the HOME intent with no flags. When several launchers match and none is set as
     * default, the platform resolves to its chooser activity, so the package returned can be the
     * chooser's rather than a launcher's.
     */
    private String getHomeLauncher() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = this.getPackageManager().resolveActivity(homeIntent, 0);
        return resolveInfo.activityInfo.packageName;
    }

    /**
     * 判断本应用是否是默认Launcher  true:是默认Launcher  false:不是默认Launcher
     */
    public final boolean isDefaultHome() {
        // MATCH_DEFAULT_ONLY limits resolution to activities in the DEFAULT category. The result
        // is true only when the resolved activity belongs to this app's own package.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        ResolveInfo resolveInfo = getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentHomePackage = getPackageName();
        return currentHomePackage.equals(resolveInfo.activityInfo.packageName);
    }

    /**
     * Tries up to four ways to let the user pick a home app, and each is reached only when the
     * previous startActivity threw. In order they are the platform resolver activity, a vendor
     * resolver activity, the system settings' preferred-home page built below, and finally the
     * general application settings screen.
     */
    private void setDefault() {
        Intent intent_setDefault = new Intent(Intent.ACTION_MAIN);
        intent_setDefault.addCategory(Intent.CATEGORY_HOME);
        try {
            /*大部分手机*/
            ComponentName comp = new ComponentName("android", "com.android.internal.app.ResolverActivity");
            intent_setDefault.setComponent(comp);
            startActivity(intent_setDefault);
        } catch (Exception e) {
            try {
                /*华为等手机*/
                ComponentName comp1 = new ComponentName("com.huawei.android.internal.app",
                        "com.huawei.android.internal.app.HwResolverActivity");
                intent_setDefault.setComponent(comp1);
                startActivity(intent_setDefault);
            } catch (Exception e1) {
                e1.printStackTrace();
                try {
                    startHuaweiSettingActOfDefLauncher();
                } catch (Exception e2) {
                    e2.printStackTrace();
                    startActivity(new Intent(Settings.ACTION_APPLICATION_SETTINGS));
                }
            }
        }
    }

    /**
     * 打开系统设置中的默认桌面设置页面
     */
    public void startHuaweiSettingActOfDefLauncher() {
        // Builds a MAIN/HOME filter and an intent taken from its first action and category. It
        // then launches the settings app's preferred-app activity with extras naming this package
        // and class as the home candidate. If that component is absent, startActivity throws and
        // setDefault falls back to the application settings screen.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_HOME);
        Intent intent_setDefault = new Intent(filter.getAction(0));
        intent_setDefault.addCategory(filter.getCategory(0));
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity");
        intent.putExtra("preferred_app_package_name", getPackageName());
        intent.putExtra("preferred_app_class_name", getClass().getName());
        intent.putExtra("is_user_confirmed", true);
        intent.putExtra("preferred_app_intent", intent_setDefault);
        intent.putExtra("preferred_app_intent_filter", filter);
        intent.putExtra("preferred_app_label", "默认桌面设置");
        startActivity(intent);
    }

    /*申请写内存的权限*/
    private void requestWritePermission() {
        // Stops at the first permission that is missing and requests the whole array again;
        // onPermissionsGranted runs here only when all four are already granted.
        for (int i = 0; i < PERMISSIONS_STORAGE.length; i++) {
            if (ActivityCompat.checkSelfPermission(LockScreenActivity.this, PERMISSIONS_STORAGE[i]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                        LockScreenActivity.this,
                        PERMISSIONS_STORAGE,
                        REQUEST_EXTERNAL_STORAGE
                );
                return;
            }
        }
        onPermissionsGranted();
    }

    //主界面
    private void initMainView() {
        pcProgress = findViewById(R.id.pc_progress);
        glassesProgress = findViewById(R.id.glasses_progress);
        connectPCText = findViewById(R.id.connect_PC_text);
        connectGlassesText = findViewById(R.id.connect_Glasses_text);
        // Both icons run this one Animation object, so a single cancel stops both.
        rotate = AnimationUtils.loadAnimation(this, R.anim.clover_rotate);
        pcProgress.startAnimation(rotate);
        glassesProgress.startAnimation(rotate);
    }

    /*刷新数据*/
    private void initLockData() {
        // Remote mode takes every value from GlobalField. The settings line is rewritten only when
        // frequency, resolution and frame rate are all set; otherwise the layout's own text stays.
        // Example: 120, "1920x1080" and 30 give "120HZ · 1920x1080@30fps".
        if (GlobalField.isRemoteMode) {
            lockScreenTestname.setText(mContext.getString(R.string.test) + GlobalField.remoteProjectName);
            if (GlobalField.remoteHz != 0 && !TextUtils.isEmpty(GlobalField.remoteResulotion) && GlobalField.remoteFps != 0) {
                lockScreenTestmessage.setText(GlobalField.remoteHz + "HZ" + " · " + GlobalField.remoteResulotion + "@" + GlobalField.remoteFps + "fps");
            }
            lockScreenUsername.setText(mContext.getString(R.string.participants) + GlobalField.remoteActor);
        } else {
            // Local mode reads the display names of three stored settings and two free-text values
            // from SetUtil. It joins the settings with a bare middle dot, without the spaces that
            // the remote line uses.
            String hzModeName = SetUtil.getInstance().getSetTypeName("hzMode");
            String darkModeName = SetUtil.getInstance().getSetTypeName("darkMode");
            String resolutionName = SetUtil.getInstance().getSetTypeName("resulotion");

            String projectName = SetUtil.getInstance().getOtherMessage("projectName");
            String username = SetUtil.getInstance().getOtherMessage("username");
            lockScreenTestname.setText(mContext.getString(R.string.test) + projectName);
            lockScreenTestmessage.setText(hzModeName + "·" + darkModeName + "·" + resolutionName);
            lockScreenUsername.setText(mContext.getString(R.string.participants) + username);
        }
    }

    /*解锁的View*/
    private void initLockView() {
        lockScreenTestname = findViewById(R.id.lock_screen_testname);
        lockScreenUsername = findViewById(R.id.lock_screen_username);
        lockScreenTestmessage = findViewById(R.id.lock_screen_testmessage);
        tvTime = findViewById(R.id.tv_time);
        TextView tvIP = findViewById(R.id.tv_ip_address);
        TextView tvVersion = findViewById(R.id.tv_version);
        // The IP address is read once, when the view is built, and is not refreshed afterwards.
        tvIP.setText(NetworkUtil.getInstance(this).getIpAddress());
        tvVersion.setText("1.4.12.1");
        mySockView = findViewById(R.id.lock_screen_sockview);
        // Registers this activity as the unlock callback, so a completed unlock on the custom view
        // arrives in setUnlock.
        mySockView.setOnUnlockListener(this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i(TAG, "onNewIntent: ");
        // Repeats the branch in onCreate, so a re-delivered intent re-inflates whichever layout
        // matches the current flag. After the first jump has cleared the flag, this switches the
        // screen to the lock layout.
        if (MyApplication.isFirstLauncher) {
            setContentView(R.layout.activity_main);
            initMainView();
            requestWritePermission();
        } else {
            setContentView(R.layout.activity_lock_screen);
            initLockView();
            initLockData();
        }
    }

    @Override
    public void setUnlock(boolean b) {
        // Only a true result opens ProjectActivity; false is ignored. This activity is not
        // finished, so it stays beneath the new one.
        if (b) {
            startActivity(new Intent(LockScreenActivity.this, ProjectActivity.class));
        }
    }


    /**
     * Acts only on ACTION_CLOSE_SYSTEM_DIALOGS and ignores other actions. It logs the current home
     * package and, unless this app already resolves as the default home, calls setDefault so the
     * user is offered a choice.
     */
    private final BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        final String SYS_KEY = "reason";
        final String SYS_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive");
            if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                Log.i(TAG, "ACTION_CLOSE_SYSTEM_DIALOGS");
                intent.getStringExtra(SYS_KEY);
                Log.i(TAG, "SYS_KEY");
                Log.i(TAG, "home键监听");
                Log.i(TAG, "currentHome="+getHomeLauncher());
                if(isDefaultHome()){
                    return;
                }
                setDefault();
            }
        }
    };

    //md5加密
    public static String md5(String string, String md5key) {
        // Hashes the input with md5key appended, encoded in the platform default charset, and
        // returns 32 lowercase hex digits. Null or empty input, or a platform without MD5, yields
        // an empty string.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest((string + md5key).getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff turns the signed byte into the range 0..255, and a one-digit
                // result is zero-padded. For example, -1 becomes "ff", and 10 becomes "a" and then
                // "0a".
                String temp = Integer.toHexString(b & 0xff);
                if (temp.length() == 1) {
                    temp = "0" + temp;
                }
                result.append(temp);
            }
            return result.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    //权限监听
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Any denied entry leads to the toast and a finish two seconds later. An empty
                // result array, as returned when the request is interrupted, leaves isGranted true
                // and continues to ProjectActivity.
                boolean isGranted = true;
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isGranted = false;
                    }
                }
                if (isGranted) {
                    onPermissionsGranted();
                } else {
                    Toast.makeText(LockScreenActivity.this, getResources().getString(R.string.read_write_permission), Toast.LENGTH_SHORT).show();
                    closeActivity();
                }
                break;
        }
    }

    private void onPermissionsGranted() {
        startActivityDelayed();
    }

    /**
     * Only schedules the delayed jump; MSG_WHAT_COUNT_DOWN then starts ProjectActivity.
     */
    private void startActivityDelayed() {
        // 2秒后跳转
        handler.sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 2000);
    }

    private void closeActivity() {
        // 2秒后关闭页面
        handler.sendEmptyMessageDelayed(MSG_WHAT_FINISH_ACTIVITY, 2000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // tvTime is assigned only in initLockView, so the time loop starts only once the lock
        // layout has been shown.
        if (tvTime != null) {
            handler.sendEmptyMessageDelayed(MSG_WHAT_UPDATE_RECORD_DURATION, 1000);
        }
    }

    /*页面暂停时移除所有待处理消息*/
    @Override
    protected void onPause() {
        // Clearing everything here also drops a pending delayed jump or finish, so leaving the
        // screen within those two seconds cancels it. onResume restarts only the time loop.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //返回键响应
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 拦截返回键事件
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
