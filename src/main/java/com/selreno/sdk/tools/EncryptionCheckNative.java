/*
 * Talks to a USB HID key device and checks its ID. checkPermit starts a USB monitor; once the
 * listener opens the device, a "uniqueid" command is sent. A full 64-byte reply marks the device
 * as connected and is cached in SharedPreferences. Otherwise the cached copy is used, and the ID
 * goes to a native check whose code reaches the verify callback. The connection and endpoints are
 * shared fields set in permissionOpen, so registerMpuData and unregisterMpuData only do USB work
 * after bConn and bCheckHid are both set. registerMpuData starts a reader thread that turns
 * 64-byte packets into MpuData.
 */
package com.selreno.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.selreno.sdk.ASeeTracker;
import com.selreno.sdk.entity.MpuData;

/**
 * 加密狗。本地版的
 */
public class EncryptionCheckNative {
    private final String TAG = "Asapp_EncryptionCheck";
    private final Context context;
    /**
     * Holds the last ID read from the device, so a check can still run when the live read fails.
     */
    private SharedPreferences spPermit;//保存HID权限的SP库

    //HID相关
    private boolean bConn;             //硬件加密狗连接标志
    /**
     * Set only when the native check returns zero or more.
     */
    private boolean bCheckHid;       //硬件加密狗唯一标识校验通过的标志
    /**
     * Read by the reader thread's loops; clearing it makes that thread stop at its next loop
     * check.
     */
    private boolean bStartMpu;       //硬件MPU数据发送标志

    /**
     * Endpoint 0 of interface 0, read from; set in permissionOpen.
     */
    private UsbEndpoint inEndpoint;
    /**
     * Endpoint 1 of interface 0, written to; set in permissionOpen.
     */
    private UsbEndpoint outEndpoint;
    private UsbDeviceConnection connection;
    private UsbMonitorManager mUsbMonitor;  //UsbMonitor管理类

    private OnEncryptionDogVerify onEncryptionDogVerify;
    private OnMpuDataCallback mOnMpuDataCallback;

    public interface OnEncryptionDogVerify {
        /**
         * 返回授权码
         *
         * @param code 授权码
         */
        void onVerifyCompleted(int code);

        /**
         * 返回没权限的错误码
         *
         * @param code 错误码
         */
        void onGainHidError(int code);
    }

    public interface OnMpuDataCallback {
        /**
         * MPU数据源。在读取数据的子线程中回调。
         *
         * @param mpuData 数据
         */
        void onMpuData(MpuData mpuData);
    }

    public EncryptionCheckNative(Context context) {
        this.context = context;
        spPermit = context.getSharedPreferences("hidPermit", Context.MODE_PRIVATE);
    }

    /**
     * 检测硬件加密狗许可
     *
     * @param onEncryptionDogVerify 校验结果回调
     */
    public void checkPermit(OnEncryptionDogVerify onEncryptionDogVerify) {
        this.onEncryptionDogVerify = onEncryptionDogVerify;
        // Nothing is returned here; the result arrives later through the callback, from the
        // listener's permissionOpen path.
        registerUsb();
    }

    //注册使用USB，以访问硬件
    private void registerUsb() {
        mUsbMonitor = UsbMonitorManager.getInstance(context);
        mUsbMonitor.setCallBack(new HidDevicesListener());
        // Auto connect is switched off, so connect is called explicitly after register.
        mUsbMonitor.allowAutoConnect(false);
        mUsbMonitor.register();
        mUsbMonitor.connect();
    }

    /**
     * 取消硬件加密狗的Usb连接。app退出时调用unregister()，释放Usb资源
     */
    public void unregister() {
        // The receiver is only unregistered while auto connect is off, as registerUsb sets it;
        // mUsbMonitor exists only after checkPermit has run.
        if (!mUsbMonitor.getAutoConn()) {
            mUsbMonitor.unRegisterUsbReceiver();
        }
        onEncryptionDogVerify = null;
    }

    private class HidDevicesListener extends DeviceConnectProxyImpl {

        @Override
        public void onConnectSuccess(DeviceConnectListener.UsbDescription description, boolean ret) {
            Log.i(TAG, "permission hid onConnectSuccess");

        }

        @Override
        public void permissionOpen(UsbDevice usbDevice, int errCode) {
            // Only errCode 12 opens the device; every other code is ignored and no callback fires.
            switch (errCode) {
                case 12:
                    UsbInterface hidInterface = usbDevice.getInterface(0);
                    inEndpoint = hidInterface.getEndpoint(0);
                    outEndpoint = hidInterface.getEndpoint(1);
                    connection = mUsbMonitor.mUsbManager.openDevice(usbDevice);
                    // With force set to true, the claim detaches any kernel driver holding the
                    // interface.
                    connection.claimInterface(hidInterface, true);
                    // Waits 200 ms on the calling thread before the first command is sent.
                    delayms(200);
                    checkHidPermit();
                    break;
            }
        }
    }

    /**
     * Sends the string, reads at most 64 bytes back and only logs the transfer result and the
     * reply.
     */
    private void sendInOutMessage(String msgInOut) {
        byte[] answer = new byte[64];
        byte[] testmsg = msgInOut.getBytes();
        int ret ;
        ret = connection.bulkTransfer(outEndpoint, testmsg, testmsg.length, 1000);
        ret = connection.bulkTransfer(inEndpoint, answer, answer.length, 100);
        Log.i(TAG, "connection ret=" + ret + ", " + new String(answer));
    }

    private void checkHidPermit() {
        int ret;
        // The command is a NUL-terminated string, and the reply is read into a 64-byte buffer.
        byte[] out = "uniqueid\0".getBytes();
        byte[] inPermit = new byte[64];
        connection.bulkTransfer(outEndpoint, out, out.length, 100);
        ret = connection.bulkTransfer(inEndpoint, inPermit, inPermit.length, 100);
        Log.i(TAG, "connection ret=" + ret + ", uniqueid=" + new String(inPermit));

        // Only a reply that fills all 64 bytes counts as a live device; a short read or -1 falls
        // back to the cached ID.
        if (ret == 64) {
            bConn = true;
            boolean mret = saveUniqueid(inPermit);//保存到SP
            if (!mret) {
                Log.w(TAG, "checkPermit: save permit fail");
            }
        } else {
            bConn = false;
            inPermit = getUniqueid(); //从SP中读取
            // With no cached ID, onGainHidError gets the transfer result (for example -1), and
            // onVerifyCompleted is not called.
            if (inPermit == null) {
                Log.w(TAG, "permission hid fail: not found");
                if (onEncryptionDogVerify != null) {
                    onEncryptionDogVerify.onGainHidError(ret);
                }
                return;
            }
        }

        char[] chars = new String(inPermit).toCharArray();
        // Puts a NUL after the first 32 characters; the string passed on keeps the reply's full
        // length.
        chars[32] = '\0';//结束
        int code = ASeeTracker.nativeCheckDeviceHidString(String.valueOf(chars));
        // bCheckHid follows the sign of the code, but the code reaches onVerifyCompleted either
        // way.
        if (code >= 0) {
            bCheckHid = true;
        } else {
            bCheckHid = false;
            Log.w(TAG, "permission hid fail: code=" + code);
        }

        if (onEncryptionDogVerify != null) {
            onEncryptionDogVerify.onVerifyCompleted(code);
        }
    }

    private boolean saveUniqueid(byte[] uid) {
        SharedPreferences.Editor edit = spPermit.edit();
        // Encoded as Base64 because preferences hold strings; commit writes synchronously and
        // returns whether the write succeeded.
        edit.putString("uniqueid", Base64.encodeToString(uid, Base64.DEFAULT));
        return edit.commit();
    }

    private byte[] getUniqueid() {
        String uid = spPermit.getString("uniqueid", "");
        // The empty default means nothing is stored, so null is returned.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return Base64.decode(uid, Base64.DEFAULT);
    }

    private void delayms(int msTime) {
        try {
            Thread.sleep(msTime);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 注册MPU数据的代码。在connect连接后有效
     *
     * @param callback 回调函数
     */
    public int registerMpuData(OnMpuDataCallback callback) {
        // Returns -1 unless both the connection flag and the ID check are set.
        if (!bConn || !bCheckHid) {
            Log.i(TAG, "registerMpuData fail: bConn=" + bConn + ", bCheckHid=" + bCheckHid);
            return -1;
        }
        // If a reader is already running, its flag and callback are cleared and a 200 ms wait lets
        // it stop before the new callback is installed.
        if (bStartMpu) {
            bStartMpu = false;
            mOnMpuDataCallback = null;
            delayms(200);
        }
        mOnMpuDataCallback = callback;

        byte[] outMpu = "startMPU\0".getBytes();
        bStartMpu = true;
        //1、启线程读取数据
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret;
                byte[] inMPU = new byte[64];
                // The outer loop starts a fresh miss count after each valid packet.
                while (bStartMpu) {
                    int count = 0;
                    do {
                        ret = connection.bulkTransfer(inEndpoint, inMPU, inMPU.length, 10);
                        // A packet is valid when the transfer did not fail and its first byte is
                        // 1.
                        if (ret != -1 && inMPU[0] == 1) {
                            if (mOnMpuDataCallback != null) {
                                MpuData mpuData = new MpuData(inMPU);
                                mOnMpuDataCallback.onMpuData(mpuData);
                            }
                            break;
                        } else if (++count < 50) {//max wait=50*10ms=500ms
                            delayms(10);
                        } else {
                            //多次读取无效后结束读取线程
                            Log.w(TAG, "MpuData invalid: ret=" + ret + "; count:" + count);
                            if (mOnMpuDataCallback != null) {
                                mOnMpuDataCallback.onMpuData(new MpuData());
                            }
                            return;
                        }
                    } while (bStartMpu);
                }
            }
        }).start();

        // The reader is started before the command is sent; 0 is returned whatever the send
        // result.
        delayms(500);
        int ret = connection.bulkTransfer(outEndpoint, outMpu, outMpu.length, 10);
        Log.i(TAG, "startMPU: out=" + ret);
        return 0;
    }

    /**
     * 注销数据监听。在connect连接后有效
     */
    public void unregisterMpuData() {
        // The flag and callback are cleared before the check, so the reader stops even when the
        // device was never verified.
        bStartMpu = false;
        mOnMpuDataCallback = null;
        if (!bConn || !bCheckHid) {
            Log.i(TAG, "registerMpuData fail: bConn=" + bConn + ", bCheckHid=" + bCheckHid);
            return;
        }
        byte[] out = "stopMPU\0".getBytes();
        byte[] in = new byte[64];
        connection.bulkTransfer(outEndpoint, out, out.length, 100);
        int ret = connection.bulkTransfer(inEndpoint, in, in.length, 100);
        // The stop reply is only checked for a 64-byte length, and a mismatch is just logged.
        if (ret != 64) {
            Log.w(TAG, "unregisterMpuData fail: ret=" + ret);
        }
    }

}
