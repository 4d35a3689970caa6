/*
 * Wraps the base tracker with per-user calibration: it checks arguments, drives calibration of eye
 * 1 (left) and eye 2 (right) according to mCameraType, merges the per-eye progress and finish
 * callbacks into one CalibrationStatusCallback, and stores computed eye codes in
 * SharedPreferences. A typical order is currentUserKey, startCalibration, calibrationPoint for
 * each point, then completeCali, which computes and saves the codes and restarts tracking from
 * them. Eye codes are keyed by userKey plus "left" or "right", while the set of calibrated users
 * holds user ids, so both values must be set before saving.
 */
package com.selreno.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.selreno.sdk.callback.CalibrationStatusCallback;
import com.selreno.sdk.tools.EncryptionCheckNative;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class Tracker extends ASeeTracker {


    private static final String TAG = "Asapp_Tracker";
    public static final String leftFlag = "left";
    public static final String rightFlag = "right";
    /**
     * Error codes returned by the public methods; 0 is treated as success, and codes from the base
     * class are passed back unchanged.
     */
    public static final int RETURN_CODE_FAIL_INITIAL = 1002;
    public static final int INVALID_PARAMETER = 1001;
    public static final int RETURN_CODE_USER_NOT_EXIST = 1003;
    public static final int RETURN_CODE_COMPUTE_RETURN_NULL = 1004;
    public static final int RETURN_CODE_USER_SAVE_FAILED = 1005;

    private SharedPreferences sharedPref;

    private String caliUserId;//当前测试的用户
    /**
     * Prefix of the preference keys for eye codes, set by currentUserKey; while it is null, string
     * concatenation yields keys such as "nullleft".
     */
    private String userKey;

    private CalibrationStatusCallback mCaliStatusCallback;
    /**
     * Latest progress of each eye for the current point, reset to 0 when that eye's point starts
     * and merged in mCalProcessCallback.
     */
    private int mLeftEyePercent;
    private int mRightEyePercent;
    private final String SHARED_PREFERENCE_KEY = "calibratedUsers";   //已经校正过的用户
    /**
     * Per-eye finished flags and result codes for the current point; -100 marks a code not yet
     * reported, and mFinishCalPointCallback reads them to decide when every active eye is done.
     */
    private AtomicBoolean mLeftEyeCaliFinish;
    private AtomicBoolean mRightEyeCaliFinish;
    private AtomicInteger mLeftEyeCaliFinishCode;
    private AtomicInteger mRightEyeCaliFinishCode;


    public void currentUserKey(String userKey) {
        this.userKey = userKey;
    }


    /**
     * Opens the private "calibrationUserData" preferences, which hold the eye codes, the default
     * codes and the set of calibrated user ids.
     */
    public Tracker(Context context) throws IOException {
        super(context);
        sharedPref = this.context.getSharedPreferences("calibrationUserData", Context.MODE_PRIVATE);
        mLeftEyeCaliFinish = new AtomicBoolean();
        mRightEyeCaliFinish = new AtomicBoolean();
        mLeftEyeCaliFinishCode = new AtomicInteger(-100);
        mRightEyeCaliFinishCode = new AtomicInteger(-100);
    }

    /**
     * Accepts 1 to 9 points and a non-empty user id; on invalid input the previous caliUserId is
     * kept, and a valid id is remembered for completeCali.
     */
    public int startCalibration(int pointNumber, String userId) {
        if (pointNumber < 1
                || pointNumber > 9
                || userId == null
                || userId.equals("")) {
            return INVALID_PARAMETER;
        }
        caliUserId = userId;

        return super.startCalibration(pointNumber);
    }

    /**
     * Returns -1 when neither code is started, otherwise the result of the last start call;
     * because userExist always returns true, RETURN_CODE_USER_NOT_EXIST is never returned here.
     */
    public int startTracking(String userId) {

        if (userExist(userId)) {
            byte[] leftEyeCode = getUserEyeCode(userId, leftFlag);
            byte[] rightEyeCode = getUserEyeCode(userId, rightFlag);
            int returnValue = -1;
            // Eye 1 is started first; eye 2 is started only if eye 1 returned 0, or on right-eye-only
            // glasses (mode 2), whose calibration saves no left code.
            if (leftEyeCode != null && leftEyeCode.length > 0)
                returnValue = super.startTracking(1, leftEyeCode);
            if ((returnValue == 0 || mCameraType == CAMERA_TYPE_SINGLE_RIGHT_EYE) && rightEyeCode != null && rightEyeCode.length > 0)
                returnValue = super.startTracking(2, rightEyeCode);
            return returnValue;
        } else {
            return RETURN_CODE_USER_NOT_EXIST;
        }
    }


    /**
     * Starts one point on each eye the camera type uses, with the two internal callbacks merging
     * their reports into callback; the left eye starts first, and a nonzero result from it is
     * returned before the right eye is started.
     */
    public int calibrationPoint(int pointNumber, float x, float y, CalibrationStatusCallback callback) {
        if (pointNumber < 1 || pointNumber > 9 || callback == null) {
            return INVALID_PARAMETER;
        }
        mCaliStatusCallback = callback;
        int returnValue = 0;
        if (mCameraType == CAMERA_TYPE_SINGLE_LEFT_EYE || mCameraType == CAMERA_TYPE_SYNCHRONOUS_DOUBLE_EYE) {
            returnValue = startCalibrationPointForEye(1, pointNumber, x, y);
        }

        if (returnValue != 0) {
            return returnValue;
        }

        if (mCameraType == CAMERA_TYPE_SINGLE_RIGHT_EYE || mCameraType == CAMERA_TYPE_SYNCHRONOUS_DOUBLE_EYE) {
            returnValue = startCalibrationPointForEye(2, pointNumber, x, y);
        }
        return returnValue;
    }

    /**
     * Clears the chosen eye's progress, flag and code before starting, so the merge callbacks
     * never mix in values from the previous point; any type other than 1 or 2 gives
     * INVALID_PARAMETER.
     */
    private int startCalibrationPointForEye(int type, int pointNumber, float x, float y) {
        if (type == 1) {
            mLeftEyePercent = 0;
            mLeftEyeCaliFinish.set(false);
            mLeftEyeCaliFinishCode = new AtomicInteger(-100);
            return startCalibrationPoint(1, pointNumber, x, y, mCalProcessCallback, mFinishCalPointCallback);
        } else if (type == 2) {
            mRightEyePercent = 0;
            mRightEyeCaliFinish.set(false);
            mRightEyeCaliFinishCode = new AtomicInteger(-100);
            return startCalibrationPoint(2, pointNumber, x, y, mCalProcessCallback, mFinishCalPointCallback);
        } else {
            return INVALID_PARAMETER;
        }
    }

    /**
     * Cancels the point on each active eye, left first, stopping at the first nonzero result just
     * as calibrationPoint does.
     */
    public int cancelCalibration() {
        Log.d(TAG, "stopCalibration");
        int returnValue = 0;
        if (mCameraType == CAMERA_TYPE_SINGLE_LEFT_EYE || mCameraType == CAMERA_TYPE_SYNCHRONOUS_DOUBLE_EYE) {
            returnValue = cancelCalibrationPoint(1);
        }

        if (returnValue != 0) {
            return returnValue;
        }

        if (mCameraType == CAMERA_TYPE_SINGLE_RIGHT_EYE || mCameraType == CAMERA_TYPE_SYNCHRONOUS_DOUBLE_EYE) {
            returnValue = cancelCalibrationPoint(2);
        }
        return returnValue;
    }

    /**
     * Needs a prior valid startCalibration. The state is set before computing, so it stays
     * CALIBRATION_COMPLETED even when computing fails; on success the base calibration is
     * completed and tracking restarts for caliUserId, whose result is not returned.
     */
    public int completeCali() {
        if (TextUtils.isEmpty(caliUserId)) {
            return RETURN_CODE_USER_NOT_EXIST;
        }
        SDK_STATE = CALIBRATION_COMPLETED;
        int returnValue = computeCalibration();
        if (returnValue == 0) {
            returnValue = super.completeCalibration();
            Log.w(TAG, "completeCalibrationResult: " + returnValue);
            startTracking(caliUserId);
        }
        return returnValue;
    }

    public int getCurrentState() {
        return SDK_STATE;
    }


    /**
     * A null code returns RETURN_CODE_COMPUTE_RETURN_NULL at once, so in double-eye mode the left
     * code may already be saved when the right one fails. The commit results of the code saves are
     * ignored; only saving the user id decides between 0 and RETURN_CODE_USER_SAVE_FAILED.
     */
    public int computeCalibration() {
        if (mCameraType == CAMERA_TYPE_SINGLE_LEFT_EYE || mCameraType == CAMERA_TYPE_SYNCHRONOUS_DOUBLE_EYE) {
            byte[] leftEyeCode = computeCalibrationCoe(1);
            if (leftEyeCode == null) {
                Log.e(TAG, "computeCalibration: leftEyeCode = null");
                return RETURN_CODE_COMPUTE_RETURN_NULL;
            } else {
                saveUserEyeCode(leftEyeCode, userKey + leftFlag);
            }
        }

        if (mCameraType == CAMERA_TYPE_SINGLE_RIGHT_EYE || mCameraType == CAMERA_TYPE_SYNCHRONOUS_DOUBLE_EYE) {
            byte[] rightEyeCode = computeCalibrationCoe(2);
            if (rightEyeCode == null) {
                Log.e(TAG, "computeCalibration: rightEyeCode = null");
                return RETURN_CODE_COMPUTE_RETURN_NULL;
            } else {
                saveUserEyeCode(rightEyeCode, userKey + rightFlag);
            }
        }
        if (saveUserId()) {
            return 0;
        }
        Log.e(TAG, "RETURN_CODE_USER_SAVE_FAILED");
        return RETURN_CODE_USER_SAVE_FAILED;
    }

    /**
     * Mean Euclidean distance between gaze and input points, e.g. gaze (3,4) against input (0,0)
     * adds 5. Entries with a null point add nothing but still count in the divisor, and an empty
     * array gives 0 divided by 0, which is NaN.
     */
    private float computeCalibrationDiff(int cameraType) {
        float diff = 0;
        List<EvaluateInfo> evaluateInfos = Arrays.asList(super.computeCalibrationData(cameraType));
        for (EvaluateInfo info : evaluateInfos) {
            PointF gazePoint = info.gazePoint;
            PointF inputPoint = info.inputPoint;
            if (gazePoint == null || inputPoint == null) {
                continue;
            }
            float diffX = Math.abs(gazePoint.x - inputPoint.x);
            float diffY = Math.abs(gazePoint.y - inputPoint.y);
            diff += (float) Math.sqrt(Math.pow(diffX, 2) + Math.pow(diffY, 2));
        }
        diff /= evaluateInfos.size();
        return diff;
    }

    private boolean saveUserEyeCode(byte[] data, String key) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Codes are kept as Base64 text because SharedPreferences has no byte-array type; commit
        // writes synchronously and reports whether it succeeded.
        editor.putString(key, Base64.encodeToString(data, Base64.DEFAULT));

        return editor.commit();
    }

    private boolean saveUserId() {
        SharedPreferences.Editor editor = sharedPref.edit();

        // 复制一份，避免直接修改SharedPreferences返回的集合
        Set<String> usersSet = new HashSet<String>(sharedPref.getStringSet(SHARED_PREFERENCE_KEY, new HashSet<String>()));
        usersSet.add(caliUserId);
        editor.putStringSet(SHARED_PREFERENCE_KEY, usersSet);

        return editor.commit();
    }

    /**
     * 登录用户id名称数组
     */
    public String[] getUserIdArray() {
        // No copy is needed here since the set is only read; the order of the returned array is
        // unspecified.
        Set<String> usersSet = sharedPref.getStringSet(SHARED_PREFERENCE_KEY, new HashSet<String>());

        return usersSet.toArray(new String[]{});
    }

    /**
     * 删除保存的用户信息，返回true表示删除成功，返回false表示该用户不存在
     *
     * @param userId 用户ID
     * @return true:删除成功，false，表示该用户不存在
     */
    public boolean removeUser(String userId) {
        // Works on a copy, like saveUserId, and writes back only when the id was present; only the
        // id leaves the set, while eye codes stored under userKey remain.
        Set<String> usersSet = new HashSet<String>(sharedPref.getStringSet(SHARED_PREFERENCE_KEY, new HashSet<String>()));

        boolean removed = usersSet.remove(userId);
        if (removed) {
            sharedPref.edit().putStringSet(SHARED_PREFERENCE_KEY, usersSet).commit();
        }
        return removed;
    }

    /**
     * userId only passes through userExist; the lookup key is userKey plus key, so the result
     * depends on the last currentUserKey. With no stored code, the preference "Default_" plus key
     * is read instead, e.g. "Default_left".
     */
    public byte[] getUserEyeCode(String userId, String key) {
        if (userExist(userId)) {
            String codeStr = sharedPref.getString(userKey + key, "");
            if (codeStr.equals("")) {
                byte[] bytes = getDefaultCode("Default_" + key);
                if (bytes != null) {
                    Log.e(TAG, "未找到，使用默认的:" + "Default_" + key);
                    return bytes;
                } else {
                    return null;
                }
            } else {
                Log.e(TAG, "找到了:" + userKey + key);
                return Base64.decode(codeStr, Base64.DEFAULT);
            }

        }
        return null;
    }

    /**
     * 注册惯性传感器数据回调接口
     */
    public int registerMpuData(EncryptionCheckNative.OnMpuDataCallback onMpuDataCallback) {
        // Delegates to the native helper held by the base class and passes its result code back.
        return encryptionCheckNative.registerMpuData(onMpuDataCallback);
    }

    /**
     * 取消惯性传感器数据回调注册
     */
    public void unregisterMpuData() {
        encryptionCheckNative.unregisterMpuData();
    }

    private byte[] getDefaultCode(String key) {
        String codeStr = sharedPref.getString(key, "");
        return Base64.decode(codeStr, Base64.DEFAULT);
    }

    /**
     * Every id counts as existing, so the checks in startTracking and getUserEyeCode always pass.
     */
    public boolean userExist(String userId) {
        return true;  //始终视为用户存在
    }

    /**
     * Records each eye's point result from the base class and reports to the app only once every
     * eye of the camera type has finished that point.
     */
    private FinishCalPointCallback mFinishCalPointCallback = new FinishCalPointCallback() {
        @Override
        public void onFinishCalPoint(int eyeType, int pointNumber, int returnValue) {
            Log.d(TAG, "onFinishCalPoint: eyeType:" + eyeType + "; pointIndex:" + pointNumber + "; code:" + returnValue);
            if (eyeType == 1) {
                mLeftEyeCaliFinish.set(true);
                mLeftEyeCaliFinishCode = new AtomicInteger(returnValue);
            } else if (eyeType == 2) {
                mRightEyeCaliFinish.set(true);
                mRightEyeCaliFinishCode = new AtomicInteger(returnValue);
            }

            // Without a registered callback the flags and codes are still recorded, but nothing is
            // reported.
            if (mCaliStatusCallback != null) {
                if ((mCameraType == CAMERA_TYPE_SINGLE_LEFT_EYE && mLeftEyeCaliFinish.get())
                        || (mCameraType == CAMERA_TYPE_SINGLE_RIGHT_EYE && mRightEyeCaliFinish.get())
                        || (mCameraType == CAMERA_TYPE_SYNCHRONOUS_DOUBLE_EYE && mLeftEyeCaliFinish.get() && mRightEyeCaliFinish.get())) {
                    Log.i(TAG, ">>mCaliStatusCallback.onFinishCalPoint");
                    // In double-eye mode the code is 0 only if both eyes returned 0, otherwise the
                    // left code wins: left 0 and right 7 give 7, left 3 and right 7 give 3. In
                    // single-eye modes the eye's own code passes through.
                    if (mCameraType == CAMERA_TYPE_SYNCHRONOUS_DOUBLE_EYE) {
                        if (mLeftEyeCaliFinishCode.get() == 0 &&
                                mRightEyeCaliFinishCode.get() == 0) {
                            returnValue = 0;
                        } else if (mLeftEyeCaliFinishCode.get() != 0) {
                            returnValue = mLeftEyeCaliFinishCode.get();
                        } else if (mRightEyeCaliFinishCode.get() != 0) {
                            returnValue = mRightEyeCaliFinishCode.get();
                        }
                    }
                    mCaliStatusCallback.onFinishCalPoint(pointNumber, returnValue);
                }
            }
        }
    };

    private CalProcessCallback mCalProcessCallback = new CalProcessCallback() {
        @Override
        public void onCalProcess(int eyeType, int pointNumber, int percent) {
            Log.d(TAG, "onCalProcess: eyeType:" + eyeType + "; pointIndex:" + pointNumber + "; percent:" + percent);
            if (eyeType == 1) {
                mLeftEyePercent = percent;
            } else if (eyeType == 2) {
                mRightEyePercent = percent;
            }

            // Reports one figure: the active eye's percent, or in double-eye mode the slower
            // eye's, e.g. left 80 and right 60 report 60; an unknown camera type reports 0.
            int totalPercent = 0;
            if (mCameraType == CAMERA_TYPE_SINGLE_LEFT_EYE) {
                totalPercent = mLeftEyePercent;
            } else if (mCameraType == CAMERA_TYPE_SINGLE_RIGHT_EYE) {
                totalPercent = mRightEyePercent;
            } else if (mCameraType == CAMERA_TYPE_SYNCHRONOUS_DOUBLE_EYE) {
                totalPercent = Math.min(mLeftEyePercent, mRightEyePercent);
            }
            if (mCaliStatusCallback != null) {
                mCaliStatusCallback.onCalProcess(pointNumber, totalPercent);
            }
        }
    };

}
