/*
 * Wraps a native eye-tracking library. The constructor copies config files from assets into a
 * private directory. init runs a permit check, and that check's callback triggers native SDK init.
 * startCamera registers a USB monitor whose listener opens the front or back camera natively when
 * a device connects. Calibration, tracking and camera tuning calls forward to native methods,
 * several of them writing SDK_STATE first. Image and gaze callbacks are registered later through
 * mHandler, and setEyeGazeCallbackSuccess records whether gaze registration succeeded, so
 * startCalibration can wait briefly when it has not.
 */
package com.selreno.sdk;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.selreno.sdk.tools.DeviceConnectImpl;
import com.selreno.sdk.tools.DeviceConnectListener;
import com.selreno.sdk.tools.EncryptionCheckNative;
import com.selreno.sdk.tools.FileUtil;
import com.selreno.sdk.tools.UsbMonitorManager;

import java.io.File;
import java.io.IOException;

public class ASeeTracker {

    /**
     * 系统错误
     */
    public static final int RETURN_CODE_GAZE_CALLBACK = 1006;

    private static final String TAG = "Asapp_ASeeTracker";
    /**
     * Passed as calImageNum to every nativeStartCalibration call made by startCalibration.
     */
    private static final int CALI_COLLECT_IMAGE_COUNT = 40;// 期望收集图片数

    /**
     * Of these, realInit only ever passes the synchronous-double-eye value to native init;
     * mCameraType then carries it into gaze callback registration and stop.
     */
    public static final int CAMERA_TYPE_SINGLE_LEFT_EYE = 1;
    public static final int CAMERA_TYPE_SINGLE_RIGHT_EYE = 2;
    public static final int CAMERA_TYPE_SYNCHRONOUS_DOUBLE_EYE = 3;//同步双目

    protected Context context;
    /**
     * Set by the private init just before native init. It stays 0 until then, so a gaze callback
     * registered earlier passes type 0.
     */
    public int mCameraType;

    /**
     * Null until startCamera runs with a non-null context; release checks for null before
     * unregistering, and does not null it afterwards.
     */
    private UsbMonitorManager mUsbMonitor;
    /**
     * Stored by init so that verifyCallBack, which fires after the permit check, can report to it.
     */
    private OnInitCallBack onInitCallBack;
    /**
     * Lock held only around native image-callback registration.
     */
    private final Object mCameraObject = new Object();
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that constructs
     * this object; that thread must have one.
     */
    private Handler mHandler = new Handler();
    /**
     * 是否设置了眼动回调
     */
    private boolean setEyeGazeCallbackSuccess;
    /**
     * Set after native init returns 0 and cleared only by a release that returns 0; while set,
     * realInit skips native init entirely.
     */
    private boolean initSuccess; //初始化是否成功
    /**
     * Directory holding the copied asset configs; its absolute path is what nativeInitSDK
     * receives.
     */
    private File mConfigDir;

    private static final String CONFIG_DIR = "config";

    /**
     * States written to SDK_STATE in this class: realInit sets INIT_SUCCESS or INIT_FAILURE,
     * startCamera FIND_CAMERA_ING, the camera listener OPEN_CAMERA_SUCCESS or OPEN_CAMERA_FAILURE,
     * startCalibration CALIBRATION_ING, startTracking TRACKING, stopCamera CAMERA_STOP and release
     * SDK_RELEASE.
     */
    public final int NONE_INIT = 0;

    public final int INIT_SUCCESS = 1;

    public final int INIT_FAILURE = 2;

    public final int FIND_CAMERA_ING = 3;
    //相机连接成功
    public final int OPEN_CAMERA_SUCCESS = 4;

    public final int OPEN_CAMERA_FAILURE = 5;

    public final int CALIBRATION_ING = 6;

    public final int CALIBRATION_COMPLETED = 7;

    public final int TRACKING = 8;

    public final int CAMERA_STOP = 9;

    public final int SDK_RELEASE = 10;

    /**
     * Starts at NONE_INIT; this class only writes it, leaving reads to subclasses or other classes
     * in the package.
     */
    protected int SDK_STATE = NONE_INIT;

    /**
     * Passed as the dataType argument to nativeSetEyeGazeCallback.
     */
    private int EYES_INFO_CALLBACK_BIT_COUNT = 3;//回调数据比特

    protected EncryptionCheckNative encryptionCheckNative;

    /**
     * Copies the six named asset files into the CONFIG_DIR subdirectory before creating the permit
     * checker; an IOException thrown here aborts construction.
     */
    public ASeeTracker(Context context) throws IOException {
        this.context = context;
        mConfigDir = FileUtil.writeAssetsFileToPrivateDir(context, new String[]{
                        "EyeTracking.ini",
                        "GazeCfg.ini",
                        "GearVrCfg.ini",
                        "GlassRTrees.xml",
                        "eyeValid.xml",
                        "FD.ini"},
                CONFIG_DIR);
        encryptionCheckNative = new EncryptionCheckNative(context);
    }

    /**
     * The result does not come back from this method. The permit check reports to verifyCallBack,
     * which calls realInit on success, and the outcome reaches onInitCallBack.
     */
    public void init(OnInitCallBack onInitCallBack) {
        this.onInitCallBack = onInitCallBack;
        checkPermit(verifyCallBack);
    }

    /**
     * Idempotent once the native init has succeeded: a repeat call reports success again without
     * re-entering native init. A non-zero code moves the state to INIT_FAILURE and is reported to
     * onInitFailure.
     */
    private int realInit(OnInitCallBack onInitCallBack) {
        // SDK_STATE is written again here because calls made since the first init may have moved
        // it to another state.
        if (initSuccess) {
            onInitCallBack.onInitSuccess();
            SDK_STATE = INIT_SUCCESS;
            return 0;
        }

        // Always initialises as synchronous double-eye with the front-camera flag off, so the
        // native wearGlass argument is 0.
        int code = init(CAMERA_TYPE_SYNCHRONOUS_DOUBLE_EYE, false);
        if (code == 0) {//调用底层初始化函数返回状态值
            initSuccess = true;
            SDK_STATE = INIT_SUCCESS;
            onInitCallBack.onInitSuccess();
        } else {
            SDK_STATE = INIT_FAILURE;
            onInitCallBack.onInitFailure(code);
        }
        return code;
    }

    /**
     * 关闭相机
     */
    public int stopCamera() {
        // State is written before the native stop, so it reads CAMERA_STOP even if
        // nativeStopCamera returns non-zero.
        SDK_STATE = CAMERA_STOP;
        return nativeStopCamera();
    }

    /**
     * sdk系统资源释放
     *
     * @return 0：成功 非0：失败
     */
    public int release() {
        // SDK_RELEASE is written first whatever the outcome. The USB receiver is unregistered
        // before native release, and mUsbMonitor keeps its reference.
        SDK_STATE = SDK_RELEASE;
        Log.e(TAG, "release");
        if (mUsbMonitor != null) {
            mUsbMonitor.unRegisterUsbReceiver();
            Log.e(TAG, "release > unRegisterUsbReceiver ");
        }
        int ret = releaseSdk();
        Log.e(TAG, "release-result: " + ret);
        // Only a successful release clears initSuccess; after a failed one, a later init still
        // short-circuits to success in realInit.
        if (ret == 0) {
            initSuccess = false;
        }
        return ret;
    }

    public void setGammaValue(int gammaValue) {
        nativeSetFrontCameraGamma(gammaValue);
    }

    public void setEnviromentMode(int mode) {
        nativeChangeEnvironmentMode(mode);
    }

    public String getNativeSdkVersion() {
        return nativeGetSdkVersion();
    }

    /**
     * With a null context this only sets FIND_CAMERA_ING. Otherwise it takes the UsbMonitorManager
     * instance for the application context and installs a NativeCameraListener holding the capture
     * settings. It then enables auto-connect, registers and connects. The camera is opened later
     * in the listener's onConnectSuccess, which is where callback learns the result.
     */
    public void startCamera(final CameraCallback callback, final int width, final int height,
                            final int imageType, final int fps, final int gazeFps) {
        SDK_STATE = FIND_CAMERA_ING;
        if (context != null) {
            Context appContext = context.getApplicationContext();
            mUsbMonitor = UsbMonitorManager.getInstance(appContext);
            mUsbMonitor.setCallBack(new NativeCameraListener(callback, mUsbMonitor, width, height, imageType, fps, gazeFps));
            mUsbMonitor.allowAutoConnect(true);
            mUsbMonitor.register();
            mUsbMonitor.connect();
        }
    }

    /**
     * 初始化授权码
     *
     * @param mPermitVerifyCallback 回调函数
     */
    private void checkPermit(EncryptionCheckNative.OnEncryptionDogVerify mPermitVerifyCallback) {
        encryptionCheckNative.checkPermit(mPermitVerifyCallback);
    }

    /**
     * Bridges the permit check to native init. Example: onVerifyCompleted(0) runs realInit, while
     * onVerifyCompleted(-1) reports -1 to onInitFailure if a callback is set; a HID error code is
     * reported the same way.
     */
    private EncryptionCheckNative.OnEncryptionDogVerify verifyCallBack = new EncryptionCheckNative.OnEncryptionDogVerify() {
        @Override
        public void onVerifyCompleted(int code) {
            if (code >= 0) {
                realInit(onInitCallBack);
            } else {
                if (onInitCallBack != null) {
                    onInitCallBack.onInitFailure(code);
                }
            }
        }

        @Override
        public void onGainHidError(int code) {
            if (onInitCallBack != null) {
                onInitCallBack.onInitFailure(code);
            }
        }
    };

    /**
     * 开始校正
     *
     * @param calCount 校正次数，大于0
     * @return 0，成功；非0错误
     */
    protected int startCalibration(int calCount) {
        // If gaze registration has not succeeded, this waits 500 ms once and then starts
        // calibration without checking the flag again. The sleep blocks the calling thread, and
        // registration runs on mHandler's thread, so a call made from that thread cannot see a
        // pending registration finish during the wait. An interrupt skips native calibration and
        // returns RETURN_CODE_GAZE_CALLBACK.
        SDK_STATE = CALIBRATION_ING;
        if (setEyeGazeCallbackSuccess) {
            return nativeStartCalibration(calCount, CALI_COLLECT_IMAGE_COUNT);
        } else {
            try {
                //眼动回调尚未设置成功，先延时再开始校正
                Thread.sleep(500);
                return nativeStartCalibration(calCount, CALI_COLLECT_IMAGE_COUNT);
            } catch (InterruptedException e) {
                e.printStackTrace();
                return RETURN_CODE_GAZE_CALLBACK;
            }
        }
    }

    /**
     * 设置默认校正数据
     *
     * @param minX x坐标最小值
     * @param maxX x坐标最大值
     * @param minY y坐标最小值
     * @param maxY y坐标最大值
     * @return 0，成功；非0错误
     */
    public int setDefaultCalibration(float minX, float maxX, float minY, float maxY) {
        Log.i(TAG, "setDefaultCalibration: mCameraType=" + mCameraType + ", minX=" + minX + ", maxX="
                + maxX);
        // Applies the same bounds to eye type 1 and then type 2, the values of the left and right
        // single-eye constants. The second call runs only if the first returned 0, so on a first
        // failure that code is returned and type 2 is left unchanged.
        int nResult = nativeSetDefaultCalibration(1, minX, maxX, minY, maxY);
        if (nResult == 0)
            nResult = nativeSetDefaultCalibration(2, minX, maxX, minY, maxY);

        return nResult;
    }

    /**
     * init() native函数
     *
     * @param eyeType 眼睛类型
     */
    private synchronized int init(int eyeType, boolean useFrontCameraInit) {
        // mCameraType is recorded before the native call, so it holds eyeType even when native
        // init fails. Being synchronized with releaseSdk, native init and release never overlap on
        // one instance.
        mCameraType = eyeType;
        int code = nativeInitSDK(eyeType, useFrontCameraInit ? 1 : 0, mConfigDir.getAbsolutePath());
        Log.d(TAG, "init(" + "eyeType:" + eyeType + ",wearGlass:" + useFrontCameraInit + ",configDirPath:" +
                mConfigDir.getAbsolutePath() + "," + "isSuccess" + code + ")");
        return code;
    }

    /**
     * 释放SDK资源
     *
     * @return 释放返回值
     */
    private synchronized int releaseSdk() {
        int code = nativeReleaseSDK();
        Log.d(TAG, "releaseSdk:" + code);
        return code;
    }

    /**
     * 注册图像回调
     *
     * @param cb 图像回调信息
     */
    public void setImageCallback(final ImageCallback cb) {
        // Registration happens later on mHandler's thread, not before this method returns. The
        // native code is only logged, so callers get no failure signal.
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (mCameraObject) {
                        int code = nativeSetCameraImageCallback(cb);
                        Log.d(TAG, "nativeSetCameraImageCallback-code:" + code);
                    }
                }
            });
        }
    }

    /**
     * 设置眼动回调
     *
     * @param width  图像宽度
     * @param height 图像高度
     * @param cb     眼动回调信息
     */
    public void setEyeGazeCallback(final int width, final int height, final EyeDataCallback cb) {
        if (mHandler != null) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // Reads mCameraType when the posted task runs, not when it was posted. Only
                    // this task and stopEyeGazeCallback change the flag that startCalibration
                    // checks.
                    int code = nativeSetEyeGazeCallback(mCameraType, width, height, EYES_INFO_CALLBACK_BIT_COUNT, cb);
                    if (code == 0) {
                        setEyeGazeCallbackSuccess = true;
                    } else {
                        setEyeGazeCallbackSuccess = false;
                    }
                    Log.w(TAG, "nativeSetEyeGazeCallback-code:" + code);
                }
            });
        }
    }

    /**
     * 停止眼动回调
     *
     * @return 0:成功 非0:失败
     */
    public int stopEyeGazeCallback() {
        // Flag is cleared before the native stop, so later calibration waits again even if the
        // stop fails.
        setEyeGazeCallbackSuccess = false;
        return nativeStopEyeGazeCallback(mCameraType);
    }

    /**
     * 设置亮度
     *
     * @param value 设置亮度的值
     * @return 返回值 0：成功 非 0：失败
     */
    public int setBrightness(int value) {
        int code = nativeSetBrightness(value);
        Log.w(TAG, "nativeSetBrightness-code:" + code);
        return code;
    }

    /**
     * 设置曝光
     *
     * @param value 设置曝光的值
     * @return 返回值 0：成功 非 0：失败
     */
    public int setExposure(int value) {
        int code = nativeSetExposure(value);
        Log.w(TAG, "nativeSetExposure-code:" + code);
        return code;
    }

    /**
     * 设置gain
     *
     * @param value 设置gain的值
     * @return 返回值 0：成功 非 0：失败
     */
    public int setVideoGain(int value) {
        int code = nativeSetVideoGain(value);
        Log.w(TAG, "nativeSetVideoGain-code:" + code);
        return code;
    }

    /**
     * 订阅双目中的某一只眼睛
     */
    public int subscribeCameraImage(int byEye) {
        return nativeSubscribeCameraImage(byEye);
    }

    /**
     * Unlike startCalibration, this and the other per-point calibration calls leave SDK_STATE
     * unchanged.
     */
    protected int startCalibrationPoint(int nCalType, int nSerialNO, float x, float y, CalProcessCallback calProcessCallback, FinishCalPointCallback finishCalPointCallback) {
        return nativeStartCalibrationPoint(nCalType, nSerialNO, x, y, calProcessCallback, finishCalPointCallback);
    }

    protected int cancelCalibrationPoint(int nCalType) {
        return nativeCancelCalibrationPoint(nCalType);
    }

    /**
     * 完成校正
     *
     * @return 0，成功；非0错误码
     */
    protected int completeCalibration() {
        return nativeCompleteCalibration();
    }

    /**
     * 启动眼动追踪
     *
     * @param eyemode      眼部模式
     * @param calibraCoefs 校正系数
     */
    protected int startTracking(int eyemode, byte[] calibraCoefs) {
        // State becomes TRACKING before the native call, even if that call then fails.
        SDK_STATE = TRACKING;
        return nativeStartTracking(eyemode, calibraCoefs);
    }

    protected byte[] computeCalibrationCoe(int nCalType) {
        // Returns the bytes from the NativeResult, the form that startTracking takes for its
        // coefficients.
        return nativeComputeCalibrationCoe(nCalType).getBytes();
    }

    protected EvaluateInfo[] computeCalibrationData(int nCalType) {
        return nativeComputeCalibrationData(nCalType);
    }

    /**
     * Holds the capture settings given to startCamera. When the USB monitor reports a device, it
     * opens it natively as the front or back camera, updates SDK_STATE on the paths below and
     * forwards the result to the CameraCallback, which may be null.
     */
    private class NativeCameraListener extends DeviceConnectImpl {

        private final CameraCallback cameraCallback;
        private int width;
        private int height;
        private int imageType;
        private int fps;
        private int gazeFps;

        public NativeCameraListener(CameraCallback cb, UsbMonitorManager usbMonitor, int width, int height, int imageType, int fps, int gazeFps) {
            super(cb, usbMonitor);
            this.cameraCallback = cb;
            this.width = width;
            this.height = height;
            this.imageType = imageType;
            this.fps = fps;
            this.gazeFps = gazeFps;
        }

        @Override
        public void onConnectSuccess(DeviceConnectListener.UsbDescription description, boolean front) {
            Log.e(TAG, "onConnectSuccess: " + description.productId);
            if (front) {
                // The front camera is opened with the caller's imageType, size and fps. Success
                // leaves SDK_STATE unchanged; only failure writes OPEN_CAMERA_FAILURE.
                int code = nativeStartFrontCamera(description.vendorId, description.productId, description.fileDescriptor,
                        description.fsName, description.busId, description.devId, imageType, width, height, fps);
                Log.d(TAG, "Native camera connect:" + "FrontCamera " + " " + description.productId + ", code:" + code);
                if (code == 0) {
                    if (cameraCallback != null) {
                        // Reported as isBack false and isFront true, following CameraCallback's
                        // parameter order.
                        cameraCallback.onConnectSuccess(false, true);
                    }
                } else {
                    SDK_STATE = OPEN_CAMERA_FAILURE;
                    if (cameraCallback != null) {
                        cameraCallback.onConnectFail(false, code, true);
                    }
                }
            } else {
                // The back camera gets zeros for imageType, width and height; of the caller's
                // settings only gazeFps reaches it.
                int code = nativeStartCameraEx(description.vendorId, description.productId, description.fileDescriptor,
                        description.fsName, description.busId, description.devId,0,0,0, gazeFps);
                Log.d(TAG, "Native camera connect: backCamera:" + description.productId + ", code:" + code);
                if (code == 0) {
                    SDK_STATE = OPEN_CAMERA_SUCCESS;
                    if (cameraCallback != null) {
                        cameraCallback.onConnectSuccess(true, false);
                    }
                } else {
                    SDK_STATE = OPEN_CAMERA_FAILURE;
                    if (cameraCallback != null) {
                        // isBusy is false in both failure reports here.
                        cameraCallback.onConnectFail(false, code, false);
                    }
                }
            }
        }

        @Override
        public void onDisconnect(boolean front) {
            // Stops native capture whichever camera detached, then reports the result with the
            // same front flag it received.
            int code = nativeStopCamera();
            Log.d(TAG, "Native camera disconnect:" + "FrontCamera" + code);
            if (code == 0) {
                if (cameraCallback != null) {
                    cameraCallback.onDisconnectSuccess(front);
                }
            } else {
                if (cameraCallback != null) {
                    cameraCallback.onDisconnectFail(front, code);
                }
            }
        }
    }

    /**
     * 得到前置相机的Gamma值
     */
    private native int nativeGetFrontCameraGamma();

    /**
     * 设置前置相机的Gamma值
     */
    private native int nativeSetFrontCameraGamma(int value);

    /**
     * 开启摄像头
     */
    private native int nativeStartCamera(int vendorId, int productId, int fileDescriptor,
                                         String fsName, int busId, int devId);

    private native int nativeStartCameraEx(int vendorId, int productId, int fileDescriptor,
                                         String fsName, int busId, int devId,int imageType, int width, int height, int gazefps);

    private native int nativeStartFrontCamera(int vendorId, int productId, int fileDescriptor,
                                              String fsName, int busId,
                                              int devId, int imageType, int width, int height, int fps);

    private native int nativeStopCamera();

    // 初始化SDK
    private native int nativeInitSDK(int camType, int wearGlass, String configPath);


    // 视线追踪准备工作
    private native int nativeInitCamera(String filename, int camid, int capture_camera_width, int capture_camera_height, String filepath);

    // 释放sdk所占资源
    private static native int nativeReleaseSDK();

    private native int nativeSetReleaseCamera();

    // 开始校正
    private native int nativeStartCalibration(int flag, int calImageNum);

    private native int nativeStartCalibrationPoint(int nCalType, int nSerialNO, float fPCX, float fPCY, CalProcessCallback calProcessCallback, FinishCalPointCallback finishCalPointCallback);

    private native NativeResult nativeComputeCalibrationCoe(int nCalType);

    private native EvaluateInfo[] nativeComputeCalibrationData(int nCalType);

    private native int nativeCancelCalibrationPoint(int nCalType);

    private native int nativeCompleteCalibration();

    // 开始眼动追踪
    private native int nativeStartTracking(int eyeMode, byte[] bs);

    // 实时校正参数
    private native int nativeSetEyeGazeParameter(int value);

    // 输入图像数据
    private native int nativeInputCameraInmage(byte[] input, int height, int width, long timestamp);

    // 输入双目图像cut.
    public native int nativeInputCameraInmagecut(byte[] input, byte[] output, int height, int width);

    // 注册回调函数
    private native int nativeSetCameraImageCallback(ImageCallback imageObj);

    // 注册回调函数
    private native int nativeSetCameraImageCallback(String filename, ImageCallback imageObj);

    // 注册眼动追踪GazeCallback
    private native int nativeSetEyeGazeCallback(int type, int width, int height, int dataType, EyeDataCallback eyeDataCallback);

    // 得到版本信息
    private native String nativeGetSdkVersion();

    // 停止实时眼动回调
    private native int nativeStopEyeGazeCallback(int flag);

    // 停止眼动追踪
    private native int nativeStopTracking();

    //调整相机的曝光
    private native int nativeSetExposure(int value);

    //调整相机的亮度
    private native int nativeSetBrightness(int value);

    //调整相机的增益
    private native int nativeSetVideoGain(int value);

    // 设置标定模式
    private native int nativeSetCalibrationMode(int flag);

    private native int nativeCheckCertificationAcitveStatus(String enrollKey, String publicKey, int status);

    private native int nativeCertificationSnActive(String enrollKey, String privateKey);

    private native int nativeCertificationSignatureActive(String randomNum, String enrollKey);

    private native NativeResult nativeGetCertificationInfo();

    private native NativeResult nativeGetCertificationFingerprint(String mEnrollKey);

    private native NativeResult nativeGetCertificationFingerprint(String mEnrollKey, String mRandomNum);

    private native NativeResult nativeGetCertificationSignature(String mEnrollKey);

    private native int nativeChangeEnvironmentMode(int state);

    private static native int nativeCheckDeviceHid(int vendorId, int productId, int busId, String fsName, int devId, int fileDescriptor);

    public static native int nativeCheckDeviceHidString(String hid32Base64);

    private native int nativeSubscribeCameraImage(int type);

    /**
     * 设置默认校正数据
     *
     * @param eyeType 眼睛类型
     * @param minX    x坐标最小值
     * @param maxX    x坐标最大值
     * @param minY    y坐标最小值
     * @param maxY    y坐标最大值
     * @return 0:成功 ；非0：失败
     */
    private native int nativeSetDefaultCalibration(int eyeType, float minX, float maxX, float minY, float maxY);

    static {
        // Loads the native library once, when the class is initialised, so it is present before
        // any native method is called; if the library is missing, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("ASeeTrackerSDK");
    }

}
