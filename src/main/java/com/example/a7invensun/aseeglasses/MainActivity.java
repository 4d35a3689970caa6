/*
 * Works as a splash screen that animates two progress icons and asks for read and write storage
 * access. With access, it opens ProjectActivity after two seconds and finishes; on denial, it
 * shows a toast and finishes after two seconds. Both delays travel through one Handler, whose
 * pending messages are removed in onDestroy.
 */
package com.example.a7invensun.aseeglasses;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MainActivity extends AppCompatActivity{
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static final int REQUEST_PHONE_STATE = 2;
    /**
     * Both storage permissions are requested together, although only the write permission is
     * checked before asking.
     */
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    ImageView pcProgress;
    ImageView glassesProgress;
    TextView connectPCText;
    TextView connectGlassesText;
    private boolean hasIMEI = false;
    /**
     * True from the start: the phone-state request that a second granted result would answer is
     * never made, so the storage grant alone runs onPermissionsGranted.
     */
    private boolean isGranted=true;
    private static final int MSG_WHAT_COUNT_DOWN = 1;
    private static final int MSG_WHAT_FINISH_ACTIVITY = 2;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Unlike the lock-screen variant, this jump also finishes the splash activity, so
                // pressing back from ProjectActivity does not return here.
                case MSG_WHAT_COUNT_DOWN:
                    startActivity(new Intent(MainActivity.this, ProjectActivity.class));
                    finish();
                    break;
                case MSG_WHAT_FINISH_ACTIVITY:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initFindView();
        requestWritePermission();
    }

    private void onPermissionsGranted() {
        startActivityDelayed();
    }
    private void startActivityDelayed(){
        // 2秒后跳转
        handler.sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 2000);
    }
    private void closeActivity(){
        // 2秒后关闭页面
        handler.sendEmptyMessageDelayed(MSG_WHAT_FINISH_ACTIVITY, 2000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE:
                // Only the first entry, which is the read-storage result, decides the outcome. An
                // empty result array takes the denial branch and closes the screen.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isGranted){
                        onPermissionsGranted();
                    }else {
                        isGranted=true;
                    }
                } else {
                    Toast.makeText(MainActivity.this, "读写文件权限被拒绝,即将退出应用", Toast.LENGTH_SHORT).show();
                    closeActivity();
                }
                break;
            case REQUEST_PHONE_STATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (isGranted){
                        onPermissionsGranted();
                    }else {
                        isGranted=true;
                    }
                } else {
                    Toast.makeText(MainActivity.this, "权限被拒绝,即将退出应用", Toast.LENGTH_SHORT).show();
                    closeActivity();
                }
                break;
        }
    }

    /*初始化View*/
    private void initFindView() {
        pcProgress = findViewById(R.id.pc_progress);
        glassesProgress = findViewById(R.id.glasses_progress);
        connectPCText = findViewById(R.id.connect_PC_text);
        connectGlassesText = findViewById(R.id.connect_Glasses_text);
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.clover_rotate);
        pcProgress.startAnimation(rotate);
        glassesProgress.startAnimation(rotate);
    }

    /*申请写内存的权限*/
    private void requestWritePermission() {
        // When write access is already held, the dialog is skipped and the code goes straight to
        // the delayed jump.
        if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    MainActivity.this,
                    PERMISSIONS_STORAGE,
                    REQUEST_EXTERNAL_STORAGE
            );
        } else {
            onPermissionsGranted();
        }
    }

    //md5加密
    public static String md5(String string, String md5key) {
        // Produces the same digest as LockScreenActivity.md5: the input with md5key appended,
        // hex-encoded with zero padding. It returns an empty string for empty input or when MD5 is
        // missing.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest((string + md5key).getBytes());
            StringBuilder result = new StringBuilder();
            for (byte b : bytes) {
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing pending messages keeps a queued jump or finish from running against a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null);
    }

}
