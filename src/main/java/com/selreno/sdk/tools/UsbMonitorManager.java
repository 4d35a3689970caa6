/*
 * Watches USB attach, detach and permission broadcasts and enumerates connected devices, acting
 * only on those that match the filters read from the device_filter XML resource, and reports
 * camera and HID events to one DeviceConnectListener. Each matching device is sorted by product ID
 * into a front camera group, a back camera group or an HID device group. With autoConn on, a front
 * camera is connected at once, while a back camera is only stored and is then requested from the
 * front camera's successful open. With autoConn off, only the HID group is asked for permission.
 * Opening a device runs on a single-thread executor, while attach, detach and permission handling
 * runs in the broadcast receiver; register() must be called before any broadcast reaches this
 * code.
 */
package com.selreno.sdk.tools;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.selreno.sdk.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * UsbMonitorManager类
 * 用于检测USB设备是否插入或连接
 */
public class UsbMonitorManager {
    private final String TAG = "asApp_usbmonitor";

    private static final String ACTION_USB_PERMISSION_BASE = "com.selreno.USB_PERMISSION";

    /**
     * Created by the first getInstance() call; later calls return it whatever Context they pass.
     */
    private static UsbMonitorManager INSTANCE;
    private final Context appContext;
    public final UsbManager mUsbManager;
    /**
     * One worker thread, so opens and cancels run one at a time in the order they were queued; the
     * listener's success, fail and cancel callbacks arrive on this thread.
     */
    private final ExecutorService executor;
    private DeviceConnectListener deviceListener;
    /**
     * Loaded once in the constructor; a device must match at least one of these before any
     * broadcast or enumeration acts on it.
     */
    private final List<DeviceFilter> xmlFileters;
    private Object lock = new Object();
    /**
     * Back camera waiting for a front camera to open. It is set only when autoConn is on, read in
     * processConnect, and cleared by its detach broadcast.
     */
    private UsbDevice backDevice; // 后置
    private UsbDevice frontDevice; // 前置
    private UsbDevice hidDevice;
    /**
     * These product IDs sort a matching device into the front group (three IDs), the back group
     * (two IDs) or the HID device group (one ID).
     */
    private final int oldFrontCameraPID = 5461;
    private final int newFrontCameraPID = 5769;
    private final int sameBackCameraPID = 17424;
    private final int hidFrontCameraPID = 9312;
    private final int hidBackCameraPID = 9232;
    private final int hidDevicesPID = 9328;
    /**
     * Its value at the moment connect() runs, or when an attach broadcast arrives, decides which
     * branch a device takes.
     */
    private boolean autoConn = false;  // 是否自动连接相机

    // 追加hashCode()，使权限广播的action与本实例对应
    private final String ACTION_USB_PERMISSION = ACTION_USB_PERMISSION_BASE + hashCode();

    private UsbMonitorManager(Context context) {
        appContext = context;
        executor = Executors.newSingleThreadExecutor();
        mUsbManager = (UsbManager) appContext.getSystemService(Context.USB_SERVICE);
        xmlFileters = DeviceFilter.getDeviceFilters(appContext, R.xml.device_filter);  // 读取device_filter.xml，过滤usb列表
        for (int i = 0; i < xmlFileters.size(); i++)
            Log.e(TAG, "xml vid:" + xmlFileters.get(i).mVendorId + ", pid:" + xmlFileters.get(i).mProductId);
    }

    // 设置设备连接回调
    public void setCallBack(DeviceConnectListener listener) {
        // There is only one listener, and a later call replaces it. Every use checks for null, so
        // passing null silences all callbacks.
        this.deviceListener = listener;
    }

    /**
     * register the receiver for usb permission and attach/detach events
     */
    public void register() {
        IntentFilter intentFilter = new IntentFilter();
        //添加一些过滤活动，比如插拔事件和自定义权限
        intentFilter.addAction(this.ACTION_USB_PERMISSION);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        // UsbReceiver ignores a second register() until unregister, so the receiver is never added
        // twice.
        mUsbReceiver.register(appContext, intentFilter);
        Log.v(TAG, "Register listener for USB Device attached and detached!");
    }

    /**
     * unregister the receiver registered in register()
     */
    public synchronized void unRegisterUsbReceiver() {
        // Unregistering when not registered returns false without calling the system, so repeated
        // calls are harmless; any exception from the system is logged and swallowed.
        if (appContext != null) {
            try {
                mUsbReceiver.unregister(appContext);
                Log.v(TAG, "Unregister listener for USB Device attached and detached!");
            } catch (Exception e) {
                Log.e(TAG, "catch exception =" + e.getMessage());
            }
        }
    }

    /**
     * 设置是否自动连接相机
     *
     * @param allow true为自动连接相机
     */
    public void allowAutoConnect(boolean allow) {
        this.autoConn = allow;
    }

    /**
     * 打开设备并回调连接结果
     *
     * @param device
     */
    public synchronized void processConnect(final UsbDevice device, final boolean isFront) {
        // The open is queued, so this method returns at once and holds the lock only while
        // queuing.
        executor.execute(new Runnable() {
            public void run() {
                Log.v(TAG, "processConnect USB device:" + device.getProductId());
                UsbDeviceConnection connection = mUsbManager.openDevice(device);
                if (connection != null) {
                    String devicePath = device.getDeviceName();
                    String[] split = null;
                    // An empty device name leaves split null, and the description then carries bus
                    // and device numbers of 0.
                    if (!TextUtils.isEmpty(devicePath)) {
                        split = devicePath.split("/");// 根据斜杠去切割
                    }
                    DeviceConnectListener.UsbDescription description = null;  //自定义类，用以返回usb响应的属性。
                    if (split != null) {
                        // 例如路径为/dev/bus/usb/001/003
                        int busnum = Integer.parseInt(split[split.length - 2]);
                        int devnum = Integer.parseInt(split[split.length - 1]);

                        description = new DeviceConnectListener.UsbDescription(device.getVendorId(), device.getProductId(),
                                connection.getFileDescriptor(), DeviceFilter.getUSBFSName(device.getDeviceName()), busnum, devnum);
                    } else {
                        description = new DeviceConnectListener.UsbDescription(device.getVendorId(), device.getProductId(),
                                connection.getFileDescriptor(), DeviceFilter.getUSBFSName(device.getDeviceName()), 0, 0);
                    }
                    //连接成功，对连接的设备进行处理。
                    if (deviceListener != null)
                        deviceListener.onConnectSuccess(description, isFront);
                    // The back camera is connected only after the front one connects successfully.
                    // Its attach or enumeration only records it in backDevice, so the front side
                    // always goes first; the monitor waits for connect() to finish enumerating.
                    synchronized (UsbMonitorManager.this) {
                        // backDevice is not cleared here, so every later front success with
                        // autoConn on requests the same back device again, until its detach
                        // broadcast sets it to null.
                        if (isFront && autoConn && backDevice != null)
                            requestConnect(backDevice, false); // 连接后置
                    }
                } else {
                    // openDevice gives null when the device cannot be opened; only the isFront
                    // flag reaches the listener.
                    if (deviceListener != null)
                        deviceListener.onConnectFail(isFront);
                }
            }
        });
    }

    /**
     * this method should be call when cancel the permisssion dialog
     */
    private final void processCancel() {
        // This runs on the same executor, so the cancel reaches the listener after any open that
        // was already queued.
        executor.execute(new Runnable() {
            public void run() {
                Log.v(TAG, "USB device is canceled!");
                if (deviceListener != null)
                    deviceListener.onCancel();
            }
        });
    }

    /**
     * Tracks its own registration, so register and unregister can each be called more than once
     * without registering twice or unregistering a receiver the system does not hold.
     */
    private abstract class UsbReceiver extends BroadcastReceiver {
        private boolean isRegistered;

        public UsbReceiver() {
        }

        public Intent register(Context context, IntentFilter filter) {
            Intent result;
            try {
                // When already registered, nothing is added and null is returned.
                if (!this.isRegistered) {
                    // 仅在未注册时注册广播
                    // Apps targeting Android 14 must say whether the receiver is exported; this one
                    // takes only the system's USB broadcasts and this app's permission result.
                    Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                            ? context.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED)
                            : context.registerReceiver(this, filter);
                    return intent;
                }
                result = null;
            } finally {
                // The flag is set in finally, so after the first call every later call takes the
                // null path until unregisterInternal clears it.
                this.isRegistered = true;
            }
            return result;
        }

        public boolean unregister(Context context) {
            if (this.isRegistered) {
                return this.unregisterInternal(context);
            }
            return false;
        }

        private boolean unregisterInternal(Context context) {
            context.unregisterReceiver(this);
            this.isRegistered = false;
            return true;
        }
    }

    /**
     * 监听USB权限结果及插拔事件
     */
    private final UsbReceiver mUsbReceiver = new UsbReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Permission results and attach and detach broadcasts all carry the device; a
            // broadcast without one is ignored.
            final UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            Log.v(TAG, "Receive usb device action:" + action + "device:" + (device != null ? device.getProductId() : null));
            if (device != null) {
                Iterator<DeviceFilter> iterator = xmlFileters.iterator();

                DeviceFilter filter;
                // Stops at the first filter that matches; if none matches, the method returns
                // before any callback or state change.
                do {
                    if (!iterator.hasNext()) {
                        return;
                    }

                    filter = iterator.next();
                } while (!filter.matches(device));

                // The manager's lock serializes this handling with connect(), requestConnect,
                // requestPermission and the back camera check in processConnect.
                synchronized (UsbMonitorManager.this) {
                    if (ACTION_USB_PERMISSION.equals(action)) {
                        Log.e(TAG, "权限监听");
                        final boolean permission = intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false);// 用户是否同意获取这个USB的权限
                        // A grant reports the device with 10 for the front IDs, 11 for the back
                        // IDs and 12 for the HID device ID, and a granted device with any other ID
                        // gets no callback. A refusal of any device goes to onCancel through
                        // processCancel.
                        if (permission) {
                            if (device.getProductId() == hidFrontCameraPID || device.getProductId() == newFrontCameraPID || device.getProductId() == oldFrontCameraPID) {
                                if (deviceListener != null)
                                    deviceListener.permissionOpen(device, 10);
                                Log.e(TAG, "同意权限，连接前置");
                            } else if (device.getProductId() == hidBackCameraPID || device.getProductId() == sameBackCameraPID) {
                                if (deviceListener != null)
                                    deviceListener.permissionOpen(device, 11);
                                Log.e(TAG, "同意权限，连接后置");
                            } else if (device.getProductId() == hidDevicesPID) {
                                if (deviceListener != null)
                                    deviceListener.permissionOpen(device, 12);
                            }

                        } else processCancel();
                    } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {//插入监听
                        Integer index = Integer.valueOf(0);
                        Log.e(TAG, "插入监听");
                        // onAttached fires for every matching device before it is classified,
                        // whatever autoConn is.
                        if (deviceListener != null)
                            deviceListener.onAttached();
                        // 插入前置且允许自动连接时直接连接
                        // 插入后置且允许自动连接时先记录，待前置连接后再连
                        // HID设备且不自动连接时申请权限
                        if ((device.getProductId() == hidFrontCameraPID || device.getProductId() == newFrontCameraPID || device.getProductId() == oldFrontCameraPID) && autoConn) {
                            Log.e(TAG, "插入前置");
                            requestConnect(device, true);
                        } else if ((device.getProductId() == hidBackCameraPID || device.getProductId() == sameBackCameraPID) && autoConn) {
                            // The device is only stored here; the front camera's successful open
                            // picks it up. With autoConn off, a back camera attach does nothing
                            // beyond onAttached.
                            backDevice = device;
                            Log.e(TAG, "插入后置");
                        } else if (device.getProductId() == hidDevicesPID && !autoConn)
                            requestPermission(device);
                    } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {//断开监听
                        Log.v(TAG,"USB device is detached");
                        if (deviceListener != null){
                            // Because && binds tighter than ||, the hid and new front IDs report a
                            // front detach whatever autoConn is, while the old front ID reports
                            // one only with autoConn on; the back branch groups its hid and same
                            // IDs the same way. Both branches sit inside the listener null check,
                            // so without a listener backDevice is not cleared.
                            if (device.getProductId() == hidFrontCameraPID || device.getProductId() == newFrontCameraPID || (device.getProductId() == oldFrontCameraPID && autoConn)) {
                                deviceListener.onDetached(true);
                            } else if (device.getProductId() == hidBackCameraPID || (device.getProductId() == sameBackCameraPID) && autoConn){
                                backDevice = null; // gone: the next front connect must not open it
                                deviceListener.onDetached(false);
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * 获取单例
     */
    public static UsbMonitorManager getInstance(Context context) {
        // Double-checked creation, so the Context given on the first call is the one the instance
        // keeps.
        if (INSTANCE == null) {
            synchronized (UsbMonitorManager.class) {
                if (INSTANCE == null)
                    INSTANCE = new UsbMonitorManager(context);
            }
        }
        return INSTANCE;
    }

    /**
     * Opens straight away when permission is already held. Otherwise it asks for permission, and
     * the grant reaches the listener as permissionOpen rather than opening here.
     */
    private synchronized void requestConnect(final UsbDevice device, boolean isFront) {
        if (mUsbManager.hasPermission(device)) {  // 判断有没有权限
            processConnect(device, isFront);
        } else {
            requestPermission(device);
        }
    }

    /**
     * request permission
     *
     * @param device
     */
    private synchronized void requestPermission(final UsbDevice device) {
        // Every request uses request code 0 with FLAG_UPDATE_CURRENT, so all permission requests
        // share one PendingIntent. The action carries this instance's hashCode, so the result
        // reaches only the receiver registered in register(). It is mutable, so the system can add
        // the device and the grant, and names this package, as Android 14 asks of mutable ones.
        final PendingIntent PI = PendingIntent.getBroadcast(appContext, 0, new Intent(ACTION_USB_PERMISSION).setPackage(appContext.getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        mUsbManager.requestPermission(device, PI); //该代码执行后，系统弹出一个对话框，若想接收结果，需捕捉ACTION_USB_PERMISSION消息
    }

    /**
     * connect usb camera
     */
    public synchronized void connect() {
        Log.e(TAG, "connect 时候 allow:" + autoConn);
        // Classifies each device like the attach handler, except that an HID device that already
        // has permission goes straight to permissionOpen with 12.
        List<UsbDevice> deviceList = getMatchDeviceList(xmlFileters);
        Log.e(TAG, "connect: deviceListSize = " + deviceList.size());
        for (int i = 0; i < deviceList.size(); i++) {
            Log.i(TAG, "设备PID：" + deviceList.get(i).getProductId());
            // A device that matches two filters appears twice in the list, so it can be requested
            // twice here.
            if ((deviceList.get(i).getProductId() == hidFrontCameraPID || deviceList.get(i).getProductId() == oldFrontCameraPID || deviceList.get(i).getProductId() == newFrontCameraPID) && autoConn) {
                requestConnect(deviceList.get(i), true); // 连接前置
                Log.i(TAG, "主动连 找到前置相机");
            } else if ((deviceList.get(i).getProductId() == hidBackCameraPID || deviceList.get(i).getProductId() == sameBackCameraPID) && autoConn) {
                backDevice = deviceList.get(i);
                Log.e(TAG, "主动连 找到后置相机：");
            } else if (deviceList.get(i).getProductId() == hidDevicesPID && !autoConn) {
                hidDevice = deviceList.get(i);
                Log.i(TAG, "打开HID权限：" + deviceList.get(i).getProductId());
                if (mUsbManager.hasPermission(hidDevice)) {
                    if (deviceListener != null)
                        deviceListener.permissionOpen(hidDevice, 12);
                } else {
                    requestPermission(hidDevice);
                }
                // The loop stops at the first HID device, so devices listed after it are not
                // examined.
                break;
            }
        }
        // Fires only for an empty list. Matching devices that fall into no branch, such as cameras
        // while autoConn is off, produce no callback at all.
        if (deviceList.size() == 0) {
            if (deviceListener != null)
                deviceListener.onConnectNotFound();
        }
    }

    /**
     * get USB device list
     * 主要是usb枚举、过滤用，无权限也可以获取。
     */
    private List<UsbDevice> getMatchDeviceList(List<DeviceFilter> filters) {
        // Enumeration needs no permission; the map's keys are device names and are not used.
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        List<UsbDevice> result = new ArrayList<UsbDevice>();
        if (deviceList != null) {
            for (UsbDevice device : deviceList.values()) {
                Log.w(TAG, "vid: " + device.getVendorId() + ", pid: " + device.getProductId());
                // Each filter is tested with no break, so a device matching several filters is
                // added once per match.
                for (DeviceFilter filter : filters) {
                    if (filter.matches(device)) {
                        result.add(device);
                    }
                }
            }
        }
        return result;
    }

    /**
     * 是否自动连接相机
     */
    public boolean getAutoConn() {
        return autoConn;
    }

    /**
     * 设置是否自动连接相机
     *
     * @param state 为true时自动连接相机
     */
    public void setAutoConn(boolean state) {
        // Writes the same field as allowAutoConnect; the new value affects only the next connect()
        // or broadcast, not devices already handled.
        this.autoConn = state;
    }
}
