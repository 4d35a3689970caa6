package com.selreno.sdk.tools;

import android.hardware.usb.UsbDevice;

/**
 * Implements every DeviceConnectListener method with an empty body, so a subclass such as
 * DeviceConnectImpl overrides only the events it needs.
 */
public class DeviceConnectProxyImpl implements DeviceConnectListener {
    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached(boolean isFront) {
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onConnectNotFound() {

    }

    @Override
    public void onDisconnectNotFound() {

    }

    @Override
    public void onConnectFail(boolean frontCameraConnected) {

    }

    /**
     * Left empty here, so a permission grant is ignored unless a subclass overrides this method.
     */
    @Override
    public void permissionOpen(UsbDevice device, int type) {

    }

    @Override
    public void onConnectSuccess(UsbDescription description, boolean frontCameraConnected) {

    }

    @Override
    public void onDisconnect(boolean frontCameraDisConnected) {

    }

}
