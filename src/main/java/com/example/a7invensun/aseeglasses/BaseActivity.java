/*
 * Abstract base for screens that drive the eye-tracking Tracker. onCreate reads the configured
 * camera resolution and project name, derives the codec size from it and sets standardMode from
 * the "data" intent extra. It then lets the subclass build itself through onActCreate and only
 * after that initializes the tracker. A successful init starts the camera with cameraCallback,
 * whose connect events pick the image subscription and call the subclass hooks. Toasts from any
 * thread go through handler, and a rear-camera detach releases the tracker, saves once and closes
 * the screen.
 */
package com.example.a7invensun.aseeglasses;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.example.a7invensun.aseeglasses.bean.Data;
import com.example.a7invensun.aseeglasses.utils.FrontCameraWHUtil;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;
import com.example.a7invensun.aseeglasses.utils.Size;
import com.selreno.sdk.CameraCallback;
import com.selreno.sdk.OnInitCallBack;
import com.selreno.sdk.Tracker;
import com.selreno.sdk.entity.MpuData;
import com.selreno.sdk.tools.EncryptionCheckNative;

import java.io.IOException;
import java.util.List;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "Asapp_Base";

    /**
     * Configured pixel modes; only the first entry is used, and it gives the real camera
     * resolution.
     */
    public List<Data.Pixel> pixelList;

    protected int cameraRealWidth;
    protected int cameraRealHeight;
    /**
     * Codec size is read back from the same Size object after FrontCameraWHUtil.getTransSize has
     * been given the real size.
     */
    protected int cameraCodecWidth;
    protected int cameraCodecHeight;

    public String username;
    public String projectName;
    public Context mContext;
    /**
     * 选择新建实验 true
     */
    protected boolean standardMode;
    protected String testType;
    protected Tracker tracker;
    /**
     * Set on the first rear-camera detach so saveInfo runs at most once for this activity.
     */
    public boolean isLauncherSave = false;

    /**
     * 连接状态
     * 1 已连接
     * <p>
     * 0 已断开
     */
    public int cameraConnectState;



    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // A layout id of 0 means the subclass sets no content view here.
        if (getLayout() != 0)
            setContentView(getLayout());

        pixelList = SetUtil.getInstance().getPixel().getPixelList();
        projectName = SetUtil.getInstance().getOtherMessage("projectName");
        // The list must hold at least one entry, because index 0 is read without a check.
        cameraRealWidth = pixelList.get(0).getWidth();
        cameraRealHeight = pixelList.get(0).getHeight();
        Size size = new Size(cameraRealWidth, cameraRealHeight);
        FrontCameraWHUtil.getTransSize(size);
        cameraCodecWidth = size.getWidth();
        cameraCodecHeight = size.getHeight();

        testType = getIntent().getStringExtra("data");
        // Any extra value other than "newTest" leaves standardMode false.
        if (testType.equals("newTest")) {
            standardMode = true;
        } else {
            standardMode = false;
        }

        // Runs before initTracker, so anything the subclass sets up here (such as username) is
        // already in place when configCurrentSDKUser builds the user key.
        onActCreate(savedInstanceState);

        initTracker();
    }


    /**
     * 注册硬件数据回调
     */
    protected void registerHardData() {
        tracker.registerMpuData(hardDataCallback);
    }

    /**
     * Forwards each MPU sample to onHardData. It is only passed to the tracker between
     * registerHardData and unRegisterHardData.
     */
    EncryptionCheckNative.OnMpuDataCallback hardDataCallback = new EncryptionCheckNative.OnMpuDataCallback() {
        @Override
        public void onMpuData(MpuData data) {
            onHardData(data);
        }
    };

    /**
     * 注销硬件数据回调
     */
    protected void unRegisterHardData() {
        tracker.unregisterMpuData();
    }

    protected void initTracker() {
        // The tracker is created only once; later calls reuse it and only run init again.
        if (tracker == null) {
            try {
                tracker = new Tracker(mContext);
                configCurrentSDKUser();
            } catch (IOException e) {
                e.printStackTrace();
                initCallBack.onInitFailure(Tracker.RETURN_CODE_FAIL_INITIAL);
                return;
            }
        }
        tracker.init(initCallBack);
    }

    private OnInitCallBack initCallBack = new OnInitCallBack() {
        @Override
        public void onInitSuccess() {
            // The gaze rate comes from the "hzMode" setting, while the camera frame rate comes
            // from MsgUtil.FRAME.
            int hzMode = SetUtil.getInstance().getSetType("hzMode");
            Log.i(TAG, "initTracker success, startCamera fps:"+MsgUtil.FRAME+", gaze fps:"+hzMode);
            tracker.startCamera(cameraCallback, cameraRealWidth, cameraRealHeight, 1, MsgUtil.FRAME, hzMode);
        }

        @Override
        public void onInitFailure(int code) {
            // Posted to handler so the toast is shown on the thread that owns handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, "init failed", Toast.LENGTH_SHORT).show();
                }
            });
        }
    };

    protected void configCurrentSDKUser() {
        // The key has the form project_user_, so project "P1" and user "u1" give "P1_u1_".
        tracker.currentUserKey(projectName + "_" + username + "_");
    }

    protected void startTracking(String user) {
        // Replaces the key set by configCurrentSDKUser with one for the given user before tracking
        // starts.
        tracker.currentUserKey(projectName + "_" + user + "_");
        tracker.startTracking(user);
    }

    protected int cancelCalibration() {
        // Returns -1 when no tracker has been created yet.
        if (tracker == null) return -1;
        return tracker.cancelCalibration();
    }

    public void saveInfo() {
        // Only when RecordActivity.currentRecordStatus is 2 is the subclass asked to save; in
        // every case a toast is posted.
        if (RecordActivity.currentRecordStatus == RecordActivity.RECORD_RUNNING) {
            cameraExceptionSaveInfo();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendToast(mContext.getString(R.string.cameraBrokenSave));
                }
            });
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendToast(mContext.getString(R.string.cameraBroken));
                }
            });
        }
    }

    private CameraCallback cameraCallback = new CameraCallback() {
        @Override
        public void onAttached() {

        }

        @Override
        public void onConnectSuccess(boolean isCheckSuccess, boolean isFrontCamera) {
            cameraConnectState = 1;
            // The image subscription depends on the mode: 17 for a new test, 273 otherwise.
            if (standardMode) {
                tracker.subscribeCameraImage(17);
            } else {
                tracker.subscribeCameraImage(273);
            }
            // A front-camera connection opens video and applies gamma; any other connection
            // registers the gaze callback instead.
            if (isFrontCamera) {
                openFrontVideo();
                setGamma();
            }else {
                Log.w(TAG, "onConnectSuccess: registerGazeCallback");
                registerGazeCallback();
            }
        }

        @Override
        public void onConnectFail(boolean isCheckSuccess, int oldCode, boolean isFrontCamera) {
            if (isFrontCamera)
                sendToast(mContext.getString(R.string.failsFrontCamera));
            else
                sendToast(mContext.getString(R.string.failsRearCamera));
        }

        @Override
        public void onConnectNotFound() {
            sendToast(mContext.getString(R.string.notFoundCamera));
            cameraConnectState = 0;
        }

        @Override
        public void onDisconnectSuccess(boolean isFrontCamera) {

        }

        @Override
        public void onDisconnectFail(boolean isFrontCamera, int oldCode) {

        }

        @Override
        public void onDisconnectNotFound() {

        }

        @Override
        public void onCancel() {
            sendToast("Cancel");
        }

        @Override
        public void onDetached(boolean isFrontCamera) {
            // Front-camera detaches are ignored; only the rear camera tears down the tracker and
            // the screen.
            if (isFrontCamera) return;

            if (tracker != null) {
                int i = tracker.release();
                Log.i(TAG, "onDetached: code=" + i);
            }
            cameraConnectState = 0;

            // The flag makes repeated detach events save only once.
            if (!isLauncherSave) {
                isLauncherSave = true;
                saveInfo();
            }
            finish();
        }

        @Override
        public void onPermitRefuse(int oldCode) {

        }
    };



    protected abstract void openFrontVideo();

    protected abstract void setGamma();
    /**
     * 相机断开且正在录制时保存信息
     */
    protected abstract void cameraExceptionSaveInfo();

    /**
     * 加载布局
     */
    public abstract int getLayout();

    protected abstract void onHardData(MpuData data);

    public abstract void onActCreate(Bundle savedInstanceState);

    public abstract void registerGazeCallback();


    /**
     * Only messages with what == 2 are handled; their text is carried under the key "content".
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 2) {
                String obj = msg.getData().getString("content");
                showToast(obj);
            }
        }
    };

    /**
     * Callable from any thread; the text is wrapped in a what=2 message and handled on handler's
     * thread.
     */
    public void sendToast(String s) {
        Message message = handler.obtainMessage();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("content", s);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * One Toast is reused, so a new message replaces the text on screen instead of queuing another
     * toast.
     */
    private Toast toast;

    private synchronized void showToast(String s) {
        if (toast == null) {
            toast = Toast.makeText(mContext, s, Toast.LENGTH_SHORT);
            toast.setText(s);
        } else {
            toast.setText(s);
        }
        toast.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
