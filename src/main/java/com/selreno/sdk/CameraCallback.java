/*
 * Receives camera attach, connect and disconnect events. ASeeTracker's listener reports connect
 * and disconnect results here and passes the same object to its DeviceConnectImpl base.
 */
package com.selreno.sdk;

public interface CameraCallback {

		//相机插入事件
        void onAttached();
    
        void onDetached(boolean isFront);
    
        //连接相机
        void onConnectSuccess(boolean isBack,boolean isFront);
    
        void onConnectNotFound();
    
        void onConnectFail(boolean isBusy, int code,boolean isFront);
    
        void onCancel();
    
        void onPermitRefuse(int vendorId);
    
        //断开相机
        void onDisconnectSuccess(boolean isFront);
    
        void onDisconnectNotFound();
    
        void onDisconnectFail(boolean isFront,int code);
}
