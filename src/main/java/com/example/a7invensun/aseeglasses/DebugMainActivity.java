/*
 * Splash screen that spins two progress icons while it makes sure WRITE_EXTERNAL_STORAGE is
 * granted. Once permission is held, a delayed handler message opens ProjectActivity after 2.5
 * seconds and closes the splash. If the user denies it, a toast is shown and the activity finishes
 * without going on.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class DebugMainActivity extends AppCompatActivity {

    /**
     * Request code that onRequestPermissionsResult matches to tell this request apart from others.
     */
    private static int REQUEST_PERMISSION_CODE = 1;

    /**
     * CLASS COMPONENT
     */
    ImageView pcProgress, glassesProgress;

    TextView connectPCText, connectGlassesText;

    private static final int MSG_WHAT_COUNT_DOWN = 1;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_WHAT_COUNT_DOWN) {
                // Finishing the splash keeps back navigation from returning to it.
                startActivity(new Intent(DebugMainActivity.this, ProjectActivity.class));
                DebugMainActivity.this.finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        initFindView();
        requestWrite();
    }

    private void initFindView() {
        pcProgress = findViewById(R.id.pc_progress);
        glassesProgress = findViewById(R.id.glasses_progress);
        connectPCText = findViewById(R.id.connect_PC_text);
        connectGlassesText = findViewById(R.id.connect_Glasses_text);
        // One Animation instance drives both icons, so they rotate together.
        Animation rotate = AnimationUtils.loadAnimation(this, R.anim.clover_rotate);
        pcProgress.startAnimation(rotate);
        glassesProgress.startAnimation(rotate);
    }

    private void requestWrite() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_PERMISSION_CODE);
        } else {
            // Permission already granted: schedule the move on after 2500 ms.
            handler.sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 2500);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CODE){
           // An empty result array, such as from a cancelled dialog, is treated the same as a
           // denial.
           if (grantResults.length> 0&& grantResults[0] == PackageManager.PERMISSION_GRANTED){
               handler.sendEmptyMessageDelayed(MSG_WHAT_COUNT_DOWN, 2500);
           }else
           {
               Toast.makeText(this, getResources().getString(R.string.grantedUse), Toast.LENGTH_SHORT).show();
               finish();
           }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending countdown so a destroyed splash never starts ProjectActivity.
        handler.removeCallbacksAndMessages(null);
    }
}
