package com.example.a7invensun.aseeglasses;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import com.example.a7invensun.aseeglasses.bean.Data;
import com.example.a7invensun.aseeglasses.socket.TCPServer;
import com.example.a7invensun.aseeglasses.utils.MsgUtil;
import com.example.a7invensun.aseeglasses.utils.SetUtil;
import com.selreno.sdk.CameraCallback;
import com.selreno.sdk.OnInitCallBack;
import com.selreno.sdk.Tracker;
import com.selreno.sdk.callback.CalibrationStatusCallback;
import com.selreno.sdk.tools.EncryptionCheckNative;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
* 封装 Tracker 初始化、校准及摄像头连接回调的基类
*/
public abstract class RemoteBaseActivity extends AppCompatActivity {

    private static final String TAG = "Asapp_appBase";
    public String project_name;
    public String user_id;
    public int cameraConnectState;
    public Context mContext;
    private Toast toast;
    protected Tracker tracker;
    private EncryptionCheckNative encryptionCheckNative;
    public final int CALIBRATION_NONE_START = 0xC9;
    public final int CALIBRATION_START = 0xCA;
    public final int CALIBRATION_POINT_ING = 0xCB;
    public final int CALIBRATION_POINT_COMPLETED = 0xCC;
    public final int CALIBRATION_COMPLETED = 0xCD;
    public final int CALIBRATION_COEFFICIENT = 0xCE;

    protected int calibrationState = CALIBRATION_NONE_START;

    public int calibrationPointCode;//记录校准点的结果码

    public boolean isDelayGo = false;

    public abstract int getLayout();

    public abstract void onActCreate(Bundle bundle);

    public abstract void registerGazeCallback();//提供给子类注册gaze

    protected abstract void calibPointCompleted(int pointIndex, int code);

    protected abstract void openFrontVideo();//提供给子类
    protected abstract void setGamma();//提供给子类
    protected abstract void cameraExceptionSaveInfo();
    public final int MSG_WHAT_NO_FOUND_DEVICES = 303;//未找到摄像头
    public final int MSG_WHAT_DETECTION_CONNECT = 304;
    public ExecutorService executorService = Executors.newSingleThreadExecutor();
    private String encodedText = new String("b490bce666762a9e1acf129214a32cf25\ufffd\ufffdv\u00061F83(($C\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        mContext = this;
        if (getLayout() != 0) {
            setContentView(getLayout());
        }
        onActCreate(bundle);
    }

    int cameraOpenCount;

    protected int initTracker(final Size appBuildResolution) {
        Log.w(TAG, "initTracker: ");
        if (tracker == null) {
            try {
                tracker = new Tracker(mContext);
                configCurrentSDKUser();
            } catch (IOException e) {
                e.printStackTrace();
                return Tracker.RETURN_CODE_FAIL_INITIAL;
            }
        }
        tracker.init(initCallBack);
        return 0;
    }

    protected void configCurrentSDKUser() {
        String currentKey = project_name + "_" + user_id + "_";
        tracker.currentUserKey(currentKey);
        tracker.startTracking(user_id);
    }

    protected int startCalibration(int pointSum, String path) {
        calibrationState = CALIBRATION_START;
        int startCali = tracker.startCalibration(pointSum, path);
        if (startCali != 0) {
            sendToast(mContext.getString(R.string.startCaliFailed) + startCali);
        }
        return startCali;
    }

    protected int calibrationPoint(final int pointIndex, float pointX, float pointY) {
        Log.e(TAG, "startCali--pointX:" + pointX+"-----pointY:"+pointY);
        calibrationState = CALIBRATION_POINT_ING;
        return tracker.calibrationPoint(pointIndex, pointX, pointY, new CalibrationStatusCallback() {
            @Override
            public void onCalProcess(int pCalpointIndex, int pCalProgress) {
                Log.e(TAG, "onCalProcess: progress=" + pCalProgress+";pointIndex:"+pCalpointIndex);
            }

            @Override
            public void onFinishCalPoint(int pCalpointIndex, int pResult) {
                Log.e(TAG, "校准完成 code=" + pResult);
                calibrationPointCode = pResult;
                calibrationState = CALIBRATION_POINT_COMPLETED;
                calibPointCompleted(pCalpointIndex, pResult);
            }
        });
    }

    protected int cancelCalibration() {
        return tracker.cancelCalibration();
    }

    protected int completeCalibration(String userId) {
        calibrationState = CALIBRATION_COEFFICIENT;
        int code = tracker.completeCali();
        Log.e(TAG, "completedCali code : " + code);
        if (code == 0) {
            calibrationState = CALIBRATION_COMPLETED;
        }
        return code;
    }

    private OnInitCallBack initCallBack = new OnInitCallBack() {
        @Override
        public void onInitSuccess() {
            Log.w(TAG, "initTracker success ");
            List<Data.Pixel> pixelList = SetUtil.getInstance().getPixel().getPixelList();
            int gazeFps = SetUtil.getInstance().getSetType("hzMode");
            Log.e(TAG, "startCamera Fps:" + MsgUtil.FRAME + ",,,gaze fps:" + gazeFps);
            tracker.startCamera(cameraCallback, pixelList.get(0).getWidth(), pixelList.get(0).getHeight(), 1, MsgUtil.FRAME, gazeFps);
        }

        @Override
        public void onInitFailure(int errorCode) {
            Toast.makeText(mContext,"failed", Toast.LENGTH_SHORT).show();
        }
    };
    public boolean isLauncherSave;
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_WHAT_NO_FOUND_DEVICES:                          //未找到设备
                    isDelayGo = true;
                    break;
                case MSG_WHAT_DETECTION_CONNECT:
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // 连接仍有效时每秒重新检测一次
                            if (TCPServer.getInstance().detectionConnect()) {
                                handler.sendEmptyMessageDelayed(MSG_WHAT_DETECTION_CONNECT, 1000);
                            }
                        }
                    });
                    break;
                case 2:
                    Bundle data = msg.getData();
                    String content = data.getString("content");
                    showToast(content);
                    break;
            }
        }
    };

    public void sendToast(String content) {
        Message msg = handler.obtainMessage();
        msg.what = 2;
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
    private synchronized void showToast(String content) {
        if (toast == null) {
            toast = Toast.makeText(mContext, content, Toast.LENGTH_SHORT);
            toast.setText(content);
        } else {
            toast.setText(content);
        }
        toast.show();
    }

    private CameraCallback cameraCallback = new CameraCallback() {
        @Override
        public void onConnectSuccess(boolean pIsPortrait, boolean pIsBinocular) {
            Log.e(TAG, "onConnectSuccess");
            RemoteBaseActivity.this.cameraConnectState = 1;
            tracker.subscribeCameraImage(273);//订阅眼图及场景YUV(12)，推流与录制都用它
            if (pIsBinocular) {
                cameraOpenCount++;
                openFrontVideo();
                setGamma();
            } else {
                cameraOpenCount++;
                Log.w(TAG, "onConnectSuccess: registerGazeCallback");
                registerGazeCallback();
            }
        }

        @Override
        public void onConnectFail(boolean pIsPortrait, int pErrorType, boolean pIsBinocular) {
            Log.e(TAG, "onConnectFail");
            cameraConnectState = 2;
            if (pIsBinocular) {
                sendToast(mContext.getString(R.string.failsFrontCamera));
            } else {
                sendToast(mContext.getString(R.string.failsRearCamera));
            }
        }

        @Override
        public void onConnectNotFound() {
            Log.e(TAG, "onConnectNotFound");
            sendToast(mContext.getString(R.string.notFoundCamera));
            cameraConnectState = 0;
        }

        @Override
        public void onDisconnectNotFound() {
            Log.e(TAG, "onDisconnectNotFound");
            cameraConnectState = 0;
        }

        @Override
        public void onCancel() {
            cameraConnectState = 2;
            Log.e(TAG, "onCancel");
            sendToast("Cancel");
        }

        @Override
        public void onAttached() {
            Log.e(TAG, "onAttached");
        }

        @Override
        public void onDetached(boolean pIsBinocular) {
            if (tracker != null) {
                tracker.stopCamera();
            }
            Log.e(TAG, "onDetached");
            sendToast(mContext.getString(R.string.cameraBroken));
            cameraConnectState = 0;
            if (!isLauncherSave){
                isLauncherSave = true;
                saveInfo();
            }

        }

        @Override
        public void onPermitRefuse(int pErrorCode) {

        }

        @Override
        public void onDisconnectSuccess(boolean pIsBinocular) {
            Log.e(TAG, "onDisconnectSuccess");
            cameraConnectState = 0;
        }

        @Override
        public void onDisconnectFail(boolean pIsBinocular, int pErrorType) {
            Log.e(TAG, "onDisconnectFail");
        }
    };

    public void saveInfo(){
        if (RecordActivity.currentRecordStatus == RecordActivity.RECORD_RUNNING) {
            cameraExceptionSaveInfo();

        }
    }

    public void releaseSDK(){
        if (tracker != null) {
            calibrationState = CALIBRATION_NONE_START;
            tracker.release();
            tracker = null;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

}
