/*
 * Defines the events a USB device monitor reports: attach and detach, permission grants, connect
 * and disconnect outcomes, and cases where no device was found or the user cancelled. The type
 * constants tag which kind of device a permissionOpen call refers to.
 */
package com.selreno.sdk.tools;

import android.hardware.usb.UsbDevice;

public interface DeviceConnectListener {
    void onAttached();
    void onDetached(boolean isFront);

    /**
     * Interface fields are implicitly public static final; these are the type codes passed to
     * permissionOpen.
     */
    int FLAG_FRONT_CAMERA = 10;
    int FLAG_BACK_CAMERA = 11;
    int FLAG_HID_DEVICES = 12;
    void onCancel();

    void onConnectNotFound();

    void onDisconnectNotFound();
    void onConnectFail(boolean frontCameraConnected);

    void permissionOpen(UsbDevice device, int type);
    void onConnectSuccess(UsbDescription description, boolean frontCameraConnected);

    void onDisconnect(boolean frontCameraDisConnected);

    /**
     * A mutable holder for a connected device's USB identity and open file descriptor, passed to
     * onConnectSuccess.
     */
    class UsbDescription{
        public int vendorId;
        public int productId;
        public int fileDescriptor;
        public String fsName;
        public int busId;
        public int devId;
        public UsbDescription(int vendorId, int productId,
                              int fileDescriptor, String fsName,
                              int busId, int devId){
            this.vendorId = vendorId;
            this.productId = productId;
            this.fileDescriptor = fileDescriptor;
            this.fsName = fsName;
            this.busId = busId;
            this.devId = devId;
        }
    }
}
