/*
 * Start menu that sends the user either to ProjectActivity for local work or to
 * RemoteControlActivity, with a checkbox that sets the global remote-save flag. While it exists it
 * receives screen off, on and user-present broadcasts and keeps the keyguard hidden; onDestroy
 * reverses both.
 */
package com.example.a7invensun.aseeglasses;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.example.a7invensun.aseeglasses.broadcastreceiver.ScreenStatusReceiver;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;

/*
 *DES : show Button
 */

public class ChooseModeActivity extends AppCompatActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "ChooseModeActivity";
    private Button btnLocal;
    private Button btnRemote;
    private ScreenStatusReceiver screenReceiver;
    private AppCompatCheckBox cbSaveRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenReceiver = new ScreenStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // this activity.
        registerReceiver(screenReceiver,filter);
        // Paired with MyApplication.showGuardLock in onDestroy.
        MyApplication.hideGuardLock();
        setContentView(R.layout.activity_choose_mode);
        btnLocal = findViewById(R.id.btn_local);
        btnRemote = findViewById(R.id.btn_remote);
        cbSaveRecord = findViewById(R.id.cb_save_record);
        TextView tvVersion = findViewById(R.id.tv_version);
        tvVersion.setText("Version:1.4.12.1");

        btnLocal.setOnClickListener(this);
        btnRemote.setOnClickListener(this);
        cbSaveRecord.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_local:
                // This activity is not finished, so it stays below the started screen as the menu
                // to return to.
                startActivity(new Intent(this,ProjectActivity.class));
                break;
            case R.id.btn_remote:
                startActivity(new Intent(ChooseModeActivity.this,RemoteControlActivity.class));
                break;
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means this menu cannot be left with back.
        if (keyCode == KeyEvent.KEYCODE_BACK)return true;
        return super.onKeyDown(keyCode,event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);
        MyApplication.showGuardLock();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Writes a static flag shared with other screens each time the box changes.
        MsgUtil.IS_REOTE_SAVE_RECORD = isChecked;
    }
}
