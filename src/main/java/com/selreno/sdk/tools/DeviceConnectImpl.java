/*
 * Forwards USB connection events to a CameraCallback and turns camera permission grants into
 * connection requests on UsbMonitorManager. Each forwarded event is dropped when no callback was
 * given. onConnectSuccess and onDisconnect are not overridden, so they fall through to the empty
 * bodies inherited from DeviceConnectProxyImpl.
 */
package com.selreno.sdk.tools;

import android.hardware.usb.UsbDevice;

import com.selreno.sdk.CameraCallback;

public class DeviceConnectImpl extends DeviceConnectProxyImpl {
    private final CameraCallback cameraCallback;
    private final UsbMonitorManager mUsbMonitor;
    public DeviceConnectImpl(CameraCallback cameraCallback, UsbMonitorManager mUsbMonitor) {
        this.cameraCallback = cameraCallback;
        this.mUsbMonitor = mUsbMonitor;
    }
    @Override
    public void onCancel() {
        if(this.cameraCallback != null) {
            this.cameraCallback.onCancel();
        }
    }

    @Override
    public void onConnectNotFound() {
        if(this.cameraCallback != null) {
            this.cameraCallback.onConnectNotFound();
        }
    }

    @Override
    public void onDisconnectNotFound() {
        if(this.cameraCallback != null) {
            this.cameraCallback.onDisconnectNotFound();
        }
    }

    @Override
    public void onAttached() {
        if(this.cameraCallback != null) {
            this.cameraCallback.onAttached();
        }
    }

    @Override
    public void onDetached(boolean isFront) {
        if(this.cameraCallback != null) {
            this.cameraCallback.onDetached(isFront);
        }
    }

    @Override
    public void onConnectFail(boolean frontCameraConnected) {
        if(this.cameraCallback != null) {
            // The listener reports only the front flag, so fixed false and -1 fill the callback's
            // two extra arguments.
            this.cameraCallback.onConnectFail(false, -1, frontCameraConnected);
        }
    }
    @Override
    public void permissionOpen(UsbDevice device, int type) {
        // HID permission grants stop here; only camera types reach processConnect.
        if (type == DeviceConnectListener.FLAG_HID_DEVICES){
            return;
        }
        // Any type other than FLAG_FRONT_CAMERA, including FLAG_BACK_CAMERA or an unknown value,
        // is treated as not front. mUsbMonitor is not null-checked, so a null monitor throws here.
        mUsbMonitor.processConnect(device, type == DeviceConnectListener.FLAG_FRONT_CAMERA);
    }
}
